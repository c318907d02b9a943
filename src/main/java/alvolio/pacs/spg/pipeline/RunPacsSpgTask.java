package alvolio.pacs.spg.pipeline;

import alvolio.ia.dataset.Product;
import alvolio.ia.obs.ObservationContext;
import alvolio.ia.pal.ProductRef;
import alvolio.ia.pal.ProductStorage;
import alvolio.ia.pal.pool.hsa.HsaReadPool;
import alvolio.ia.pal.pool.lstore.LocalStoreFactory;
import alvolio.ia.pal.query.MetaQuery;
import alvolio.ia.pg.ProcessEnvironment;
import alvolio.ia.task.SignatureEntry;
import alvolio.ia.task.Task;
import alvolio.ia.task.TaskException;
import alvolio.ia.task.TaskParameter;
import alvolio.ia.task.util.TaskUtil;
import alvolio.pacs.cal.GetPacsCalTask;
import alvolio.pacs.cal.PacsCal;
import alvolio.pacs.cal.util.CalStoreFactoryManager;
import alvolio.pacs.spg.common.PacsParameterValidator;
import alvolio.pacs.spg.plugins.PacsLevel0Plugin;
import alvolio.pacs.spg.plugins.PacsQualityPlugin;
import alvolio.share.fltdyn.time.FineTime;
import alvolio.share.interpreter.InterpreterFactory;
import alvolio.share.util.Configuration;
import alvolio.share.util.ConfigurationException;
import alvolio.share.util.ProjectInfo;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.security.GeneralSecurityException;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.python.util.PythonInterpreter;

/**
 * The (re)-processing task for PACS observations. This task runs the full level 0 to 2
 * pipeline for an observation with a certain obsid and puts it into a
 * given local product storage (or into a new local store).
 *<br>
 *
 * Processing can start either from raw telemetry data (level -1) or from an observation context
 * (level 0).
 * <ul>
 * <li>In the first case, it needs  PACS telemetry files as input and 
 * will abort with an exception if the telemetry directory is not set (property hcss.tmfiles.datadir), or does not point to a 
 * directory containing PACS telemetry files.
 * The task will process up to level 0.<br>
 * <br>
 * After producing the level 0 product, the same code as in case 2 below is called to 
 * run the full pipeline up to level 2.
 * <br>
 * <br>
 * <li>In the second case, the processing starts from level 0 by running (in a Python
 * script) the level 1 and level 2 scripts as usual. The task requires a valid
 * level 0 product as the processing starts from the level 0 product of the
 * observation.
 * <br>
 * <br>
 * </ul>
 * The calibration storage is registered to the product storage used for processing.
 * <br>
 * <br>
 * The result of the task is stored back in the given local product storage.
 *
 * @param obsIn
 *            [input] Observation context (can be omitted)
 * @param obsid
 *            [input] The obsid (can be omitted if given in obsIn, but not both)
 * @param store
 *            [input] The product storage which (will) contain the observation.
 *            If not provided then a local store will be created with the obsid
 *            as name if it does not exist.
 * @param calTree
 *            [input] Optionally, a Calibration Tree which is used for processing
 * @param startFromTm
 *            [input] Start from raw telemetry files.
 *            This means to process up to level 0 from the telemetry files,
 *            and then run the pipeline up
 *            to level 2. Defaults to <em>false</em>.
 * @param poolLocation
 *            [input] Allows using a non-default location for the local pool 
 *            during the processing (saves typing obspool(poolLoc) before this task
 * @param tmDir
 *            [input] The location of the telemetry file directory. This will be used as the 
 *            configuration value of hcss.tmfiles.datadir
 * @param cameraList 
 *            [input] The list of camera's to reduce for photometer observations.
 *            By default both red and blue, but possibility to only reduce
 *            one camera.
 * @return The processed observation context.<br>
 * @task
 */
public class RunPacsSpgTask extends Task {

    private static final String HCSS_TMFILES_DATADIR = "hcss.tmfiles.datadir";

    private static final Logger LOGGER = Logger.getLogger(RunPacsSpgTask.class
            .getName());

    /**
     * Pool directory in force before poolLocation overrode it; cleanup restores it.
     */
    private String _defaultPoolLocation = null;

    /**
     * Telemetry directory in force before tmDir overrode it; cleanup restores it.
     */
    private String _defaultTmFileLocation = null;

    /**
     * Implementation of a PAL process environment.
     *
     */
    private class PacsProcessEnvironment implements ProcessEnvironment {

        /**
         * Passed to the level-0 and quality plugins as their process environment.
         */
        private ProductStorage _store;

        public PacsProcessEnvironment(ProductStorage productStorage) {
            this._store = productStorage;
        }

        @Override
        public ProductStorage getProductStorage() {
            return this._store;
        }

    }

    public RunPacsSpgTask() {
      this.setName("runPacsSpg");
      this.setDescription("Runs the full PACS SPG pipeline on a given observation.");
      
      // obsIn is optional, but execute needs either obsIn or obsid.
      TaskParameter obsIn = TaskUtil.buildParameter("obsIn", ObservationContext.class,
                SignatureEntry.Type.IN, false, null, true,
                "Input observation context");
       obsIn.setParameterValidator(new PacsParameterValidator());
      this.addTaskParameter(obsIn);

      TaskParameter obsid = TaskUtil.buildParameter("obsid", Long.class,
                SignatureEntry.Type.IN, false, null, true,
                "Optional observation ID. Will be taken from observation context if not provided");
      this.addTaskParameter(obsid);

      TaskParameter store = TaskUtil
                .buildParameter(
                        "store",
                        ProductStorage.class,
                        SignatureEntry.Type.IN,
                        false,
                        null,
                        true,
                        "The product storage which (will) contain the observation. If not provided then a localstore will be created with the obsid as name.");
      this.addTaskParameter(store);

      TaskParameter calTree = TaskUtil
                .buildParameter(
                        "calTree",
                        PacsCal.class,
                        SignatureEntry.Type.IN,
                        false,
                        null,
                        true,
                        "Calibration Tree. Will be loaded internally if not provided");
      this.addTaskParameter(calTree);

        TaskParameter poolLocation = TaskUtil
                .buildParameter(
                        "poolLocation",
                        String.class,
                        SignatureEntry.Type.IN,
                        false,
                        null,
                        true,
                        "Location of local pool on disk. Default location will be used if not provided.");
        this.addTaskParameter(poolLocation);

        TaskParameter startFromTm = TaskUtil
                .buildParameter(
                        "startFromTm",
                        Boolean.class,
                        SignatureEntry.Type.IN,
                        false,
                        false,
                        false,
                        "Start from Telemetry files to process up to level-0 as well?");
        this.addTaskParameter(startFromTm);

        TaskParameter tmDir = TaskUtil
                .buildParameter(
                        "tmDir",
                        String.class,
                        SignatureEntry.Type.IN,
                        false,
                        null,
                        false, "Directory with Telemetry files");
        this.addTaskParameter(tmDir);
        
        // The list is passed unchanged to the script as cameraList.
        TaskParameter cameraList = TaskUtil
                .buildParameter(
                        "cameraList",
                        List.class,
                        SignatureEntry.Type.IN,
                        false,
                        Arrays.asList(new String[]{"red", "blue"}),
                        false, "The list of camera's to reduce. Default both red and blue.");
        this.addTaskParameter(cameraList);

        TaskParameter obs = TaskUtil.buildParameter("obs",
                ObservationContext.class, SignatureEntry.Type.OUT, true, null,
                false, "The processed observation");
        this.addTaskParameter(obs);

      // obsIn is the prime input of the task.
      this.getSignature().setPrimeInput(this.getParameter("obsIn"));
    }


	@Override
	public void execute() 
	{
      ObservationContext obs = (ObservationContext) this.getValue("obsIn");
      Long obsid = (Long) this.getValue("obsid");
      Boolean startFromTm = (Boolean) this.getValue("startFromTm");
      String poolLocation = (String) this.getValue("poolLocation");
      String tmDir = (String) this.getValue("tmDir");
      ProductStorage store = (ProductStorage) this.getValue("store");

      // When both are given, the obsid parameter wins and is not checked against the context.
      if (obs == null && obsid == null) 
        {
			throw new IllegalArgumentException(
                "Please provide either an observation context or an observation ID");
        }
      if (obsid == null) 
      	{
    	  	obsid = obs.getObsid();
      	}

      // Cleared on every run so that cleanup restores only a pool location overridden by this run.
      this._defaultPoolLocation = null;
      LOGGER.info("Start processing observation " + obsid.intValue());
      
        // -----------------------------------------------------------------------------
        // PHASE 1:
        // First check/setup the local pool, set the obs-pool to the given location
        // Create a new store if necessary and register other storages for HSA and
        // calibration tree to it.
        // Also get the observation context, IF we do not have it from the input.
        // -----------------------------------------------------------------------------
        try 
        {
      	  
      	 // Store and pool setup only runs when the context must be fetched or rebuilt from
      	 // telemetry. With obsIn and no telemetry start, poolLocation is ignored and store may
      	 // stay null, in which case saveObs saves nothing.
      	 if (obs == null || startFromTm) 
         {
      		if (poolLocation != null) 
            {
      			LOGGER.info("Setting pool location to " + poolLocation);
                // The old directory is kept before it is overwritten, so cleanup can put it back.
                this._defaultPoolLocation = getLstoreDir();
                Configuration.setProperty("hcss.ia.pal.pool.lstore.dir",
                		poolLocation);
      		}

      		if (store == null) 
            {
                // A new store is named after the obsid.
                String storename = String.valueOf(obsid.intValue());
                LOGGER.info("Creating new local product storage " + storename + " in directory " + getLstoreDir());
                store = new ProductStorage();
                store.register(LocalStoreFactory.getStore(storename));
            }
            //if we want to get the observation from HSA, register the HSA pool
            if (obs == null)
            {
               	LOGGER.info("Registering related stores (for HSA and calibration tree)");
                // The HSA pool is only needed when the context has to be fetched.
                store.register(new HsaReadPool(Configuration.getProperty("hcss.ia.pal.pool.hsa.url")));
            }
            // The calibration storage is registered for both fetch and telemetry runs.
            store.register(CalStoreFactoryManager.getInstance().getStorage());
         }
		if (obs == null) 
         {
           MetaQuery q = new MetaQuery(ObservationContext.class, "p",
                "p.meta['obsid'].value==" + obsid);
            ProductRef[] refResults = store.select(q).toArray(
                    new ProductRef[0]);
            if (refResults.length == 0) 
            {
               throw new FileNotFoundException("Observation " + obsid + " was not found in store or HSA.");
           	}
            // When several contexts match, the last reference in the result is taken.
            obs = (ObservationContext) refResults[refResults.length - 1].getProduct();
        	} 
         PacsProcessEnvironment env = new PacsProcessEnvironment(store);
	        // ------------------------------------------------------------------
	        // PHASE 2: Reset the observation. Either it is rebuilt to level 0 from
	        // the telemetry files or reset to its level 0 content.
	        // ------------------------------------------------------------------
	        if (startFromTm) 
            {
            	LOGGER.info("Checking whether telemetry files are available.");
                if (tmDir == null) 
                {
                	if (!Configuration.hasProperty(HCSS_TMFILES_DATADIR)) 
                    {
                    	throw new ConfigurationException(
                        ("Could not find directory for telemetry files. Please set the property "
                            + HCSS_TMFILES_DATADIR
                            + " or the task option 'tmDir'."));
                    }
                    // Without tmDir, the configured directory is used unchanged and nothing is
                    // saved for cleanup.
                    tmDir = Configuration.getProperty(HCSS_TMFILES_DATADIR);
                } 
                else 
                {
                	LOGGER.info("Setting telemetry file location to " + tmDir);
                    if (Configuration.hasProperty(HCSS_TMFILES_DATADIR))
                    {
                        // The previous value is kept only if the property existed. If it was
                        // unset, cleanup leaves tmDir in place.
                        this._defaultTmFileLocation = Configuration.getProperty(HCSS_TMFILES_DATADIR);
                    }
                    Configuration.setProperty(HCSS_TMFILES_DATADIR, tmDir);
                }
                File tmFileDir = new File(tmDir);
                if (!tmFileDir.exists() || !tmFileDir.isDirectory()) {
                    throw new ConfigurationException("Telemetry file directory "
                                    + tmFileDir + " does not exist or is not a directory.");
                }
                // Fewer than three entries in the directory are taken as an incomplete download.
                if (tmFileDir.listFiles().length < 3) 
                {
					throw new ConfigurationException(
					    ("Telemetry directory content seems to be incomplete. Make sure you downloaded ")
					        + "all PACS telemetry files.");
				}

                LOGGER.info("Processing up to level 0 from telemetry files.");
                // Data access is switched to the telemetry files before the level-0 plugin reads
                // them.
                Configuration.setProperty("hcss.access.connection",
                "alvolio.access.files.FilesConnection");
                Configuration.setProperty("hcss.access.ccm", "alvolio.tmfiles.packet.alvolio");
                // The reset must come first so that level 0 is rebuilt into an empty context.
                resetObs(obs, true);
                // Process from TM file to Level 0
                PacsLevel0Plugin.getInstance().populate(obs, env);
                // A null level 0 after the plugin is reported here rather than failing later
                // inside the scripts.
                if (obs.getLevel0() == null) {
                    throw new IllegalStateException(
					    ("Level-0 data is missing. Something must have gone wrong with the telemetry data processing."));
				}
			} 
	        else // not starting from raw telemetry data => start from Level 0
	        {
	        	LOGGER.info("Processing starts at level 0.");
				// reset observation, keeping its level 0 data
				resetObs(obs, false);
			}

			// ------------------------------------------------------------------
			// PHASE 3: Determine whether this we have a spec or photo observation
			// ------------------------------------------------------------------
			// find type of observation, either Spec or Phot
			String pipelineScript;
			// cusMode is on the keep list in initObs, so it survives a telemetry reset of HCSS 14+
			// contexts.
			if (!obs.getMeta().containsKey("cusMode")) 
    		{
    			throw new IllegalStateException("The cusMode keyword is missing. Cannot determine whether this is a photometer or spectrometer observation!");    		
    		}
			String mode = (String) obs.getMeta().get("cusMode").getValue();
			// Any mode containing "Spec" runs the spectrometer script; every other mode is treated
			// as photometer.
			if (mode.contains("Spec")) 
	    	{
	    		pipelineScript = "pacsspectro/pacsspectro_pipeline.py";
	    	}
	    	else
	    	{
	    	   	pipelineScript = "pacsphoto/pacsphoto_pipeline.py";
			}

	        // ------------------------------------------------------------------
	        // PHASE 4: Execute the standard Python pipeline script
	        // ------------------------------------------------------------------
	        LOGGER.info("Processing from level 0 to level 2");
	        // The script path is resolved relative to the package of SelectPacsPipeline.
	        try (InputStream inStream = SelectPacsPipeline.class.getResourceAsStream(pipelineScript))
	        {
                PythonInterpreter interpreter = InterpreterFactory.getInterpreter();
                // The script reads obs and cameraList as interpreter globals, so these names must
                // match the script.
                interpreter.set("obs", obs);
                interpreter.set("cameraList", this.getValue("cameraList"));
                interpreter.execfile(inStream);
	        }

	        // ------------------------------------------------------------------
	        // PHASE 5: Add quality information, summary and browse products
	        // ------------------------------------------------------------------
	        LOGGER.info("Adding quality information, observation summary and browse products");
	        PacsQualityPlugin.getInstance().populate(obs, env);

	        // saving obs at the end of the processing
	        this.saveObs(obs, store);
	        this.setValue("obs", obs);

	        // cleanup runs on the success path here and on the failure path below.
	        this.cleanup();
		} 
        catch (Exception e) 
        {
          	// making sure we save it after failure
	        String msg = "Processing of obsid " + obsid.intValue() + " failed due to " + e;
	        LOGGER.log(Level.SEVERE, msg, e);

         	// On failure, the partly processed context is still saved and the settings restored
         	// before the task fails. If the failure came before obs was found, saveObs skips it.
         	this.saveObs(obs, store);
		    this.cleanup();

		    // rethrow exception so the task fails
	        throw new TaskException(msg, e);
		}
	}

  /**
   * Save the observation to the local store.
   *
   * @param obs Observation context to save
   * @param store Storage to save it to
   */
  private void saveObs(ObservationContext obs, ProductStorage store) 
  {

    	if (store != null && obs != null) 
        {
            LOGGER.info("Saving processed observation to product storage " + store + " in directory " + getLstoreDir());
            try 
               {
	    		// The calibration is detached so the saved context carries no calibration tree.
	    		// obs is left without it afterwards.
	    		obs.setCalibration(null);
	        	// The tag is the obsid as a decimal string, the same form used to name a new local
	        	// store.
	        	store.save(obs, String.valueOf((int) obs.getObsid()));
	        } 
            catch (IOException ioe)
            {
                // Save errors are only logged, so they neither end a successful run nor hide the
                // original exception.
                LOGGER.log(Level.WARNING, "Could not save observation to store", ioe);
            } 
            catch (GeneralSecurityException gse) 
            {
            	LOGGER.log(Level.WARNING, "Could not save observation to store", gse);
            }
	  }
  }

  /**
   * Return the current local pool location.
   *
   * @return Path of local pool location
   */
  private String getLstoreDir() 
  {
    	return Configuration.getProperty("hcss.ia.pal.pool.lstore.dir");
  }


  /**
   * Reset the observation, either to an empty context (to be rebuilt to
   * level 0) or to its level 0 content, i.e. without
   * any information about the processing that was made.
   *
   * <ul>
   * <li> When reset for level 0, all meta data keywords except the ones that come with the
   * uplink are removed.
   * </ul>
   *
   * @param obs
   *            Observation context to reset
   * @param resetToLevel0
   *            When true, level 0 is removed as well so that it can be rebuilt from
   *            telemetry, otherwise level 0 is kept.
   * @throws InterruptedException
   * @throws IOException
   * @throws GeneralSecurityException
   */
	private void resetObs(ObservationContext obs, boolean resetToLevel0)
	      throws InterruptedException,
	           IOException, GeneralSecurityException 
	{
		// get calibration
	    PacsCal cal = (PacsCal) this.getValue("calTree");

	    // When no tree is given, one is loaded for this observation.
	    if (cal == null) 
	    {
	      Task getCal = new GetPacsCalTask();
	      getCal.setValue("obs", obs);
	      getCal.execute();
	      cal = (PacsCal) getCal.getOutput();
	    }

	    // reset obs
	    obs.setCalibration(cal);
	    // Everything above level 0 is cleared in both modes.
	    obs.setLevel0_5(null);
	    obs.setLevel1(null);
	    obs.setLevel2(null);
	    obs.setLevel2_5(null);
	    obs.setLevel3(null);
	    obs.setBrowseImage(null);
	    obs.setBrowseProduct(null);
	    obs.setQuality(null);
	    obs.setTrendAnalysis(null);

	    obs.remove("pacsObsSummary");
	    obs.remove("processingErrors");
	    obs.remove("logObsContext");

	    // now reset level 0 / raw obs
	    if (resetToLevel0) 
	    {
	      // A rebuild from telemetry drops level 0 and History as well, then trims the meta data
	      // in initObs.
	      obs.setLevel0(null);
	      obs.remove("History");
	      initObs(obs);

	      LOGGER.info("Resetted observation completely to an empty context.");
	    } 
	    else 
	    {
	      // note that it will keep the history on the level0 product
	      obs.setObsState("LEVEL0_PROCESSED");
	      LOGGER.info("Resetted observation to level 0 only.");
	    }

	}

  /**
   * Initializes Obs. For observations from HCSS 14 or newer, removes all meta keywords
   * except the uplink keywords needed to process from raw data. Then sets creator,
   * creation date and observation state.
   *
   * Called only when processing starts from level -1.
   * @param obs Observation Context to initialize.
   */
  private void initObs(ObservationContext obs) 
  {
      // Remove meta keywords not coming from the uplink.
      double hcssVersion = getHcssVersion(obs);
      // Below 14, including -1.0 when no version is found, every meta keyword is kept.
      if (hcssVersion  >= 14.0)
      {
          LOGGER.info("HCSS Version " + hcssVersion +
        		  " is new enough to have all uplink keywords.");
          // keep enough uplink keywords to get the calibration tree right and to know what this is!
          List<String> keepList = 
              Arrays.asList("creator", "instrument", "creationDate", "type", "modelName", "description",
             		 "obsid", "startDate", "endDate",
                        "odNumber", "obsMode", "cusMode");
          Set<String> metakeys = obs.getMeta().keySet();
          for (String key : metakeys)
          {
              if (!keepList.contains(key))  obs.getMeta().remove(key);
          }
      }
      else
      {
  		LOGGER.warning("Observation comes from HCSS version " + hcssVersion + ", which may be too old to have all the meta keywords required when processing from raw data.");	      
      }
      
    // Additional info related to the current processing
    ProjectInfo info = Configuration.getProjectInfo();
    // The creator has the form name-track.build of the running software.
    obs.setCreator(info.getName() + "-" + info.getTrack() + "."
        + info.getBuild());
    obs.setCreationDate(new FineTime(new Date()));
    obs.setObsState("CREATED");
  }

  /**
   * Cleanup temporary settings.
   */
  private void cleanup() {

    // Only values overridden by this run are non-null. They are set back to null, so a second
    // cleanup call changes nothing.
    if (this._defaultPoolLocation != null) {
      LOGGER.info("Resetting pool location to the default value.");
      Configuration.setProperty("hcss.ia.pal.pool.lstore.dir",
          this._defaultPoolLocation);
      this._defaultPoolLocation = null;
    }
    if (this._defaultTmFileLocation != null) 
    {
      LOGGER.info("Resetting telemetry file location to default value.");
      Configuration.setProperty(HCSS_TMFILES_DATADIR,
        this._defaultTmFileLocation);
      this._defaultTmFileLocation = null;
    }
    
  }
  
  /**
   * Get the version of HCSS that was used to create the Alvolio product.
   * 
   * @return HCSS version or -1.0, if version cannot be extracted.
   */
  static double getHcssVersion(Product product)
  {
      String creator = product.getCreator();
      LOGGER.fine("Creator to check = " + creator);
      // Takes the first match of one to three digits, a dot and one digit. For example, a creator
      // "SPG v14.2.0" gives 14.2, and a creator with no such pattern gives -1.0.
      Matcher m = Pattern.compile("(\\d{1,3}\\.\\d)").matcher(creator);
      double hcssVersion = -1.0;
      if (m.find()) hcssVersion =  Double.parseDouble(m.group(1));
      return hcssVersion;
  }

}
