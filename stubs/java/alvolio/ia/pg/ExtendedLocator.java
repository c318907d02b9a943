// Stand-in for the host framework's extended locator, called by its systematic processing.
package alvolio.ia.pg;

import java.io.IOException;
import java.security.GeneralSecurityException;

/**
 * Tells which observations are processed together with an observation.
 */
public interface ExtendedLocator {

    /**
     * @param obsid the observation
     * @param instr its instrument
     * @param env the processing environment
     * @return the obsids that belong together with it
     * @throws IOException when a source cannot be read
     * @throws GeneralSecurityException when a source refuses access
     */
    long[] find(long obsid, Instrument instr, ProcessEnvironment env)
            throws IOException, GeneralSecurityException;
}
