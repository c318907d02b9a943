// Stand-in for the instrument's view of a level-0 context.
package alvolio.pacs.signal.context;

import alvolio.ia.pal.MapContext;

/**
 * The level-0 data of an observation.
 */
public class PacsContext {

    private final MapContext _level0;

    /**
     * @param level0 the level-0 context
     */
    public PacsContext(MapContext level0) {
        _level0 = level0;
    }

    /** @return the averaged ramps, which are available when level 0 has an entry "averaged" */
    public Data getAveraged() {
        return new Data(_level0.get("averaged") != null);
    }

    /**
     * A kind of level-0 data.
     */
    public static class Data {

        private final boolean _available;

        Data(boolean available) {
            _available = available;
        }

        /** @return whether level 0 holds this kind of data */
        public boolean isAvailable() {
            return _available;
        }
    }
}
