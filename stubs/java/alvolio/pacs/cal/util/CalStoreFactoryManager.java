// Stand-in for the instrument's calibration store manager: a local pool for calibration products.
package alvolio.pacs.cal.util;

import alvolio.ia.pal.ProductPool;
import alvolio.ia.pal.pool.lstore.LocalStoreFactory;

/**
 * Gives the calibration pool.
 */
public final class CalStoreFactoryManager {

    private static final CalStoreFactoryManager INSTANCE = new CalStoreFactoryManager();

    private CalStoreFactoryManager() {
    }

    /** @return the one manager */
    public static CalStoreFactoryManager getInstance() {
        return INSTANCE;
    }

    /** @return the calibration pool, the local store pacs_calibration */
    public ProductPool getStorage() {
        return LocalStoreFactory.getStore("pacs_calibration");
    }
}
