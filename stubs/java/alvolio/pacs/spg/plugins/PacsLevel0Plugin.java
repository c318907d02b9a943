// Stand-in for the instrument's telemetry decoding: each file of the folder hcss.tmfiles.datadir
// is a keyword=value text file that becomes one level-0 entry named after the file.
package alvolio.pacs.spg.plugins;

import alvolio.ia.dataset.MetaData;
import alvolio.ia.dataset.Product;
import alvolio.ia.obs.ObservationContext;
import alvolio.ia.pal.MapContext;
import alvolio.ia.pal.pool.hsa.HsaReadPool;
import alvolio.ia.pg.ProcessEnvironment;
import alvolio.share.util.Configuration;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;

/**
 * Builds level 0 of an observation from its telemetry files.
 */
public final class PacsLevel0Plugin {

    private static final PacsLevel0Plugin INSTANCE = new PacsLevel0Plugin();

    private PacsLevel0Plugin() {
    }

    /** @return the one plugin */
    public static PacsLevel0Plugin getInstance() {
        return INSTANCE;
    }

    /**
     * Sets level 0 from the telemetry files and adds to the meta data the keywords it lacks.
     *
     * @param obs the observation
     * @param env the processing environment
     * @throws IOException when a file cannot be read
     */
    public void populate(ObservationContext obs, ProcessEnvironment env) throws IOException {
        File[] files = new File(Configuration.getProperty("hcss.tmfiles.datadir")).listFiles();
        Arrays.sort(files);
        MapContext level0 = new MapContext();
        for (File file : files) {
            Product entry = new Product();
            MetaData keywords = HsaReadPool.readMeta(file);
            entry.getMeta().putAll(keywords);
            level0.set(file.getName().replaceFirst("\\.[^.]*$", ""), entry);
            keywords.forEach(obs.getMeta()::putIfAbsent);
        }
        obs.setLevel0(level0);
    }
}
