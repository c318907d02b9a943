// Stand-in for the host framework's process environment.
package alvolio.ia.pg;

import alvolio.ia.pal.ProductStorage;

/**
 * What a processing step works in.
 */
public interface ProcessEnvironment {

    /** @return the storage of the processing */
    ProductStorage getProductStorage();
}
