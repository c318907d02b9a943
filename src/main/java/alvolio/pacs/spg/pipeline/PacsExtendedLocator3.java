package alvolio.pacs.spg.pipeline;

/**
 * The level-3 locator for the PACS pipeline. It obtains the
 * dependent observation obs-ids from files whose names are set 
 * in the configuration properties
 * alvolio.pacs.spg.phot.extendedlocatorfile3 and alvolio.pacs.spg.spec.extendedlocatorfile3.
 * Each line holds semicolon separated obsids, starting with a
 * reference-obsid, followed by any number of semicolon
 * separated dependent obsids.
 * 
 */
public class PacsExtendedLocator3 extends AbstractPacsExtendedLocator 
{

	/**
	 * Constructor.
	 */
	public PacsExtendedLocator3() 
	{
		// "3" is the property key suffix; at this level spec files match on any column, as phot
		// files do.
		super("3");
	}
}
