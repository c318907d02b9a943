package alvolio.pacs.spg.pipeline;

import alvolio.ia.dataset.MetaData;
import alvolio.ia.obs.ObservationContext;
import alvolio.ia.pal.MapContext;
import alvolio.pacs.signal.context.PacsContext;
import alvolio.share.util.Configuration;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * This class selects the appropriate pipeline scripts for processing PACS spectrometer and photometer data.
 * 
 * <h3>EXAMPLE</h3>
 * <pre>
     import alvolio.pacs.spg.pipeline.SelectPacsPipeline;
     ...
     SelectPacsPipeline scp = new SelectPacsPipeline(pacsProd.getObservation().getContext(), !isPhot);
     String l05script = scp.getLevel05Script();
 * </pre>
 *
 */

public class SelectPacsPipeline {
    private static final Logger LOGGER = Logger.getLogger("alvolio.pacs.spg.pipeline");

    /** Private class members */
    private String _level05Script = null;
    private String _level1Script = null; 
    private String _level2Script = null; 
    private String _level25Script = null; 
    private String _level3Script = null;
    private boolean _isSpec = false;
    private String _location = null;
   
    /* Used to add a pixel size to specProject calls so that the unit tests still pass */
    private static boolean _useUnitTestHooks = false; 
    
    
    /** define the property where one can specify the selectPacsPipeline (SPG) script directory */
    public static final String LOC_PROP = "pacs.spg.pipeline.dir";
   
    /**
     * Resolves the script directory from LOC_PROP, or else from var.hcss.dir. For example, "/hcss"
     * gives "/hcss/scripts/pacs/spg/pipeline" on Unix.
     */
    public SelectPacsPipeline(boolean isSpec) {
        // choose the pipeline to use
        _isSpec = isSpec;
        if (!Configuration.hasProperty(LOC_PROP)) {
            _location = Configuration.getProperty("var.hcss.dir") 
                        + File.separator + "scripts" + File.separator + "pacs" + File.separator + "spg" + File.separator + "pipeline";
        } else {
            _location = Configuration.getProperty(LOC_PROP);
        }
        LOGGER.info("Running pipeline scripts from directory " + _location);
    }

    /**
     * If you use this constructor, then the pipeline will work out which pipeline scripts should be used.
     * @param oc the observation context for which you require the pipeline scripts
     * @param isSpec true if it is for spectroscopy data (i.e. not photometry data)
     * @throws Exception 
     */
    public SelectPacsPipeline(ObservationContext oc, boolean isSpec) throws Exception{
        // You should have already decided whether these are spec or phot
        this(isSpec);
        
        MetaData md = oc.getMeta();
        String obsmode = "";
        String smap = null;
        Boolean gratScan = false;
        
        
        //---------------------------------------------------------------
        // Protection against non-standard spectrometer spg processing
        //---------------------------------------------------------------
        if (md.containsKey("cusMode")) {
        	// cusMode is read before the spec/phot split because both branches compare against it.
        	obsmode = (String) md.get("cusMode").getValue();
        } else {
        	throw new IllegalArgumentException("The observation context must contain the cusMode meta keyword");
        }
        //---------------------------------------------------------------
        // Check whether source associated to smapMode
        //---------------------------------------------------------------
        if ( md.containsKey("source") ) {
        	smap = (String) md.get("source").getValue();
        }
        else {
        	// Spectrometer observations without source are refused; only photometry has a
        	// fallback.
        	if ( isSpec ) {
            	throw new IllegalArgumentException("Keyword 'source' is missing. " +
            			"The SPG pipeline cannot run on this non-standard spectrometer test/calibration observation.");
            }
            else {
                if( md.containsKey("instMode") ) {
                    String instmode = (String) md.get("instMode").getValue();
                    // Parallel-mode photometry without source is processed as a scan map.
                    if (instmode.equalsIgnoreCase("SpirePacsParallel")) {
                        smap = "largeScan";
                    } else {
                        throw new IllegalArgumentException("The observation context must contain the source " +
                              "meta keyword or instMode = SpirePacsParallel");
                    }
                } else {
                    throw new IllegalArgumentException("The observation context must contain the source or " +
                          "instMode meta keyword");
                }
            }
        }

        // smap is non-null from here on for every path that did not throw.
        if (isSpec) {
            //---------------------------------------------------------------
            // Spectrometer pipeline script selection
            //---------------------------------------------------------------
            Boolean chopNod = null;
            if (md.containsKey("chopNod")) {
                chopNod = (Boolean) md.get("chopNod").getValue();
            } else {
                throw new IllegalArgumentException("The observation context must contain the chopNod meta keyword");
            }

            // optional grating scan flag, used for the unchopped selection
            if (md.containsKey("gratScan"))
                gratScan = (Boolean) md.get("gratScan").getValue();

            // Level 0 must be a MapContext. Ramps processing is chosen whenever averaged data are
            // available, otherwise frames.
            PacsContext pact = new PacsContext((MapContext)oc.getLevel0());
            if(pact.getAveraged().isAvailable()){
                    _level05Script = "L05_Ramps";
            } else
            _level05Script = "L05_Frames";

            // chopNod must be a Boolean; it is unboxed here.
            if (chopNod) {
                // The other source values fall through and leave levels 1 and 2 null, which the
                // checks below reject.
                if (obsmode.equals("OBCP_grat_line_scan_chop_2_OBS") || smap.equals("point")) {
                    _level1Script = "L1_ChopNod";
                    _level2Script = "L2_ChopNod";
                } else if (smap.equals("dithered") || smap.equals("large")) {
                    _level1Script = "L1_ChopNod";
                    _level2Script = "L2_ChopNod";
                } else {
                    //Nothing
                }
            } else {
                // gratScan defaults to false when the keyword is absent, so only PacsLineSpec can
                // then select a script.
                if (obsmode.equals("PacsLineSpec") && !gratScan) {
                    // simple line scan
                    _level1Script = "L1_Unchopped";
                    _level2Script = "L2_Unchopped";
                } else if (gratScan) {
                    // grating scan
                    _level1Script = "L1_Unchopped";
                    _level2Script = "L2_Unchopped";
                    // if dealing with a range, then we have another level 2.5 processing step
                    if (obsmode.equals("PacsRangeSpec")) {
                        // Any other grating-scan mode gets no level 2.5 script.
                        _level25Script = "L25_UnchoppedRange";
                    }
                } else {
                    //Nothing
                }
            }
            // Every spectrometer observation that gets past the checks uses the same level 3
            // script.
            _level3Script = "L3_All";
        }
        if (!isSpec) {
            //---------------------------------------------------------------
            // Photometer pipeline script selection
            //---------------------------------------------------------------
            _level05Script = "L05_phot";
            // "dummy" makes the level 1 null check below unreachable for photometry, so an unknown
            // source value fails only at the level 2 check.
            _level1Script = "dummy";
            if( smap.equals("point") ) {
                _level1Script = "L1_pointSource";
                _level2Script = "L2_pointSource";
            } else if( smap.equals("small") ) {
                _level1Script = "L1_smallSource";
                _level2Script = "L2_smallSource";
            } else if ( smap.equals("largeScan") || smap.equals("largeRaster")) {
                // scan maps and rasters currently share the same scripts
                _level1Script = "L1_scanMapPhotProject";
                _level2Script = "L2_scanMapPhotProject";
            }

        }
        // Only levels 0.5, 1 and 2 are mandatory. Levels 2.5 and 3 may stay null.
        if (_level05Script==null) {
            throw new IllegalArgumentException("Could not identify a level 0 -> 0.5 pipeline script");
        }
        if (_level1Script==null) {
            throw new IllegalArgumentException("Could not identify a level 0.5 -> 1 pipeline script");
        }
        if (_level2Script==null) {
            throw new IllegalArgumentException("Could not identify a level 1 -> 2 pipeline script");
        }

    }
    
  /**
   * 
   * @return the level 0.5 script (as a String) 
   * @throws ClassNotFoundException 
   * @throws IOException 
   */
    public String getLevel05Script() throws ClassNotFoundException, IOException{
        LOGGER.info("run pipeline script: " +_level05Script);
        return createPath(_level05Script);
    }
    /**
     * 
     * @return the level 1 script (as a String) 
     * @throws ClassNotFoundException 
     * @throws IOException 
     */
    public String getLevel1Script() throws ClassNotFoundException, IOException{
        LOGGER.info("run pipeline script: " +_level1Script);
        return createPath(_level1Script);
    }
    /**
     * 
     * @return the level 2 script (as a String) 
     * @throws ClassNotFoundException 
     * @throws IOException 
     */
    public String getLevel2Script() throws ClassNotFoundException, IOException{
        LOGGER.info("run pipeline script: " +_level2Script);
        return createPath(_level2Script);
    }
    /**
     * 
     * @return the level 2.5 script (as a String), or null when none was selected. The level 2.5 script is only needed for range scans
     * @throws ClassNotFoundException 
     * @throws IOException 
     */
    public String getLevel25Script() throws ClassNotFoundException, IOException{
        LOGGER.info("run pipeline script: " +_level25Script);
        // _level25Script is set only for unchopped PacsRangeSpec grating scans.
        return createPath(_level25Script);
    }
    /**
     * 
     * @return the level 3 script (as a String), or null when none was selected
     * @throws ClassNotFoundException 
     * @throws IOException 
     */
    public String getLevel3Script() throws ClassNotFoundException, IOException{
        LOGGER.info("run pipeline script: " +_level3Script);
        // _level3Script is set only for spectroscopy.
        return createPath(_level3Script);
    }
    
    public String createPath(String levelScript) throws ClassNotFoundException, IOException{
        String dataDir = _isSpec? "spec" : "phot";

        String baseDir = "ipipe";

        // A level without a selected script has none.
        if (levelScript == null) {
            return null;
        }
        // A script in the script directory, e.g. <dir>/ipipe/spec/L1_ChopNod.py, comes first. Otherwise
        // the relative resource name resolves under the class's own package on the classpath, e.g.
        // alvolio/pacs/spg/pipeline/ipipe/spec/L1_ChopNod.py.
        File script = new File(_location, baseDir + File.separator + dataDir + File.separator + levelScript + ".py");
        InputStream is = script.isFile() ? new FileInputStream(script)
                : Class.forName("alvolio.pacs.spg.pipeline.SelectPacsPipeline").getResourceAsStream(baseDir + "/" + dataDir + "/" +levelScript + ".py");

        return inputStream2String(is);

    }
    
    /**
     * Always reads from the phot directory, whatever _isSpec is.
     */
    public String createPathExtended(String levelScript) throws ClassNotFoundException, IOException{
        String dataDir = "phot";
        String baseDir = "ipipe";

        File script = new File(_location, baseDir + File.separator + dataDir + File.separator + levelScript + ".py");
        InputStream is = script.isFile() ? new FileInputStream(script)
                : Class.forName("alvolio.pacs.spg.pipeline.SelectPacsPipeline").getResourceAsStream(baseDir + "/" + dataDir + "/" +levelScript + ".py");

        return inputStream2String(is);

    }

    
    /**
     * Utility method that transforms an inputstream into a string
     */
    private String inputStream2String(InputStream is) throws IOException {
        StringBuffer result = new StringBuffer();
        String text;
        // InputStreamReader uses the platform default charset, and a missing resource makes this
        // constructor throw NullPointerException.
        BufferedReader br = new BufferedReader(new InputStreamReader(is));
        for (;;) {
            text = br.readLine();
            if (text==null) {
                break;
            } else {
            	if ( _useUnitTestHooks ) {
            		// add the pixelSize parameter in front of specProject calls
                	text = doMinimumPixelSizeHook( text );
            	}
                // readLine strips the line terminator, so every line, including the last, ends
                // with a single "\n" and CRLF scripts come back with LF endings.
                result.append(text+"\n");
            }
        }
        // The stream is closed only after the whole script has been read without error.
        is.close();
        return result.toString();
    }
    
    /**
     * Unit test hack: inserts a pixelSize parameter line in front of any
     * script line that uses specProject, keeping the line's indentation.
     * 
     * @param text a script line
     * @return text with pixelSize added (for instance)
     */
    private String doMinimumPixelSizeHook(String text) {
    	/* For ensuring spaces are copied from one line to another */
    	Pattern pp = Pattern.compile( "^(\\s+)" );
    	// This is a plain substring test, so a comment or string mentioning specProject also gets
    	// the extra line.
    	if ( text.contains( "specProject" ) ) {
    		Matcher mm = pp.matcher( text );
			String whitespace = "";
			if ( mm.lookingAt() ) {
				whitespace = mm.group( 1 );
			}
			// For example, "    specProject(x)" becomes "    pixelSize=3.0\n    specProject(x)".
			// Because the match anchors at the start and needs at least one whitespace character,
			// an unindented line gets an unindented pixelSize line.
			text = whitespace + "pixelSize=3.0\n" + text;
		}
    	return text;
	}
    
    /**
     * For internal use only. Only use during unit testing when you're very confident
     * enabling unit test hooks won't break real pipeline runs
     *  
     * @param shouldUseUnitTestHooks
     */
	 static void setUseUnitTestHooks(boolean shouldUseUnitTestHooks) {
		// The flag is static, so it affects every instance in the JVM until it is reset.
		if ( shouldUseUnitTestHooks ) {
			LOGGER.info( "Enabling unit tests hooks. This should never happen outside the unit tests!!" );
		} else {
			LOGGER.info( "Disabling unit test hooks." );
		}
		_useUnitTestHooks = shouldUseUnitTestHooks;
	}

	/**
	 * To assist with unit test 
	 * @return the location of the scripts
	 */
	String getLocation() {
		return _location;
	}
          
}
