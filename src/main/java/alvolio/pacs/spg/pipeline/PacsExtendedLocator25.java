package alvolio.pacs.spg.pipeline;

/**
 * The level-2.5 locator for the PACS pipeline. It obtains the
 * dependent observation obs-ids from files whose names are set 
 * in the configuration properties
 * alvolio.pacs.spg.phot.extendedlocatorfile25 and alvolio.pacs.spg.spec.extendedlocatorfile25.
 * Each line holds semicolon separated obsids, starting with a
 * reference-obsid, followed by any number of semicolon
 * separated dependent obsids.
 * 
 */
public class PacsExtendedLocator25 extends AbstractPacsExtendedLocator
{

	/**
	 * Constructor.
	 */
	public PacsExtendedLocator25() 
	{
		// "25" is the property key suffix and also turns on first-column-only matching in spec
		// files.
		super("25");
	}
}
