package alvolio.pacs.spg.pipeline;

import alvolio.ia.numeric.Long1d;
import alvolio.ia.pg.ExtendedLocator;
import alvolio.ia.pg.Instrument;
import alvolio.ia.pg.ProcessEnvironment;
import alvolio.share.util.Configuration;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.security.GeneralSecurityException;

/**
 *
 * An {@link ExtendedLocator} for the PACS pipelines. 
 * Reads a file with obsids whose location is given by a configuration
 * property.
 *
 */
abstract class AbstractPacsExtendedLocator implements ExtendedLocator 
{

	/**
	 * Name of the property keyword for phot used to store the
	 *  location of the file to read
	 */
	private String _propertyPhot;
	
	/**
	 * Name of the property keyword for spec used to store the
	 *  location of the file to read
	 */
	private String _propertySpec;
	
	/** level of data (e.g. "25" or "3") - set by subclasses */
	private String _level;
	
	
	/** 
	 * Constructor for specialized classes.
	 * @param level Level to process 
	 */
	AbstractPacsExtendedLocator(String level) 
	{
		// Both keys are a fixed prefix with the level appended, so level "25" reads
		// alvolio.pacs.spg.phot.extendedlocatorfile25 and
		// alvolio.pacs.spg.spec.extendedlocatorfile25.
		_propertyPhot = "alvolio.pacs.spg.phot.extendedlocatorfile" + level;
		_propertySpec = "alvolio.pacs.spg.spec.extendedlocatorfile" + level;
		// readFile compares this to "25" to choose first-column matching for spec files.
		_level = level;
	}

	 // Javadoc is handed down!!
	public long[] find(long obsid, Instrument instr, ProcessEnvironment env)
	               throws IOException, GeneralSecurityException 
	{
	      
		File file = null;
		boolean found = false;
		Long1d obsnumberarray = new Long1d();
	
		// look up the file name from the property (key-word is alvolio.pacs.spg.phot.extendedlocatorfile<level>)
		String filename;
	
		// first search the phot file
		try 
		{
			filename = Configuration.getProperty(_propertyPhot);
		} 
		catch (Exception e) 
		{
		    	throw new RuntimeException("there is no extendedlocatorfile property " + e);
		}
		file = new File(filename);
	  
		try 
		{
			// A missing or unreadable phot file is only printed, and the search goes on to the
			// spec file.
			obsnumberarray = readFile(obsid, file, "phot");
		} 
		catch(FileNotFoundException fne) 
		{
			fne.printStackTrace();
		} 
		catch(IOException ioe) 
		{
			ioe.printStackTrace();
		}
		// A match in the phot file returns at once, so the spec file is only read when phot gives
		// nothing.
		if (obsnumberarray.length() > 0)
		{
			found = true;
			return obsnumberarray.toArray();
		}
		// look up the file name from the property (key-word is alvolio.pacs.spg.spec.extendedlocatorfile<level>)
		// then search the spec file
		try 
		{
			filename = Configuration.getProperty(_propertySpec);
		} 
		catch (Exception e) 
		{
		    	throw new RuntimeException("there is no specextendedlocatorfile property " + e);
		}
		file = new File(filename);
		try 
		{
			obsnumberarray = readFile(obsid, file, "spec");
		} 
		catch(FileNotFoundException fne) 
		{
			fne.printStackTrace();
		} 
		catch(IOException ioe) 
		{
			ioe.printStackTrace();
		} 
	  	if (obsnumberarray.length() > 0)
	  	{
	  		found = true;
	  		return obsnumberarray.toArray();	 
	  	}
	  	if (!found)
		{
	  		// When neither file lists the obsid, the result is the obsid alone, so the array
	  		// always has at least one element.
	  		obsnumberarray.append(obsid);
		}
		return obsnumberarray.toArray();
	}


	/**
	 * Read a file for a particular obsid.
	 * 
	 * @see alvolio.ia.pg.ExtendedLocator
	 * @param obsid Obsid for which to find dependencies
	 * @param file File to read
	 * @param inst Instrument for which to search: "phot" or "spec"
	 * @return List of obsids starting with the given obsid, or an empty list
	 */
	public Long1d readFile(long obsid, File file, 
			String inst) throws IOException, GeneralSecurityException 
	{ 
		InputStream inStream = null;
		BufferedReader br = null; // for a text based file of obsids

		inStream = new FileInputStream(file);
		br = new BufferedReader(new InputStreamReader(inStream));
		boolean found = false;
		Long1d obsnumberarray = new Long1d();
		Long obsnumber = null;

		try
		{
			String strLine;
			while ((strLine = br.readLine()) != null) 
			{
				// All spaces are removed before splitting, so "10; 20" and "10;20" read the same.
				// Every field must parse as a long, and an empty field makes parseLong throw
				// NumberFormatException.
				strLine = strLine.replace(" ", ""); // remove white space
				String[] values = strLine.split(";"); // split on components
				// for spec at level 2.5 only the first column is matched, otherwise any column
				if (!(inst.equals("spec") & _level.equals("25")))
				{
					for (int i = 0; i < values.length; i++) 
					{
						// Any column may match here. The matched obsid goes first, then the other
						// values in line order without copies of it. For example, line "10;20;30" with
						// obsid 20 gives [20, 10, 30].
						obsnumber = Long.parseLong(values[i]);
						if (obsnumber == obsid) 
						{
							found = true;
							obsnumberarray.append(obsnumber);
							for (String val : values)
							{
								if (Long.parseLong(val) != obsnumber) obsnumberarray.append(Long.parseLong(val));
							}
							break;
						}
					}
				}
				else
				{
					// Only the first column is the reference obsid here, so line "10;20;30" with obsid
					// 20 matches nothing.
					obsnumber = Long.parseLong(values[0]);
					if (obsnumber == obsid)
					{
						found = true;
						obsnumberarray.append(obsnumber);
						for (int i = 1; i < values.length; i++)
						{
							if (Long.parseLong(values[i]) != obsnumber)
								obsnumberarray.append(Long.parseLong(values[i]));
						}
					}
				}
				// Only the first matching line is used; the rest of the file is not read.
				if (found)
				{
					break;
				}
			}
		}
		finally
		{
			br.close();
			inStream.close();
		}

		return obsnumberarray;
	}

}
