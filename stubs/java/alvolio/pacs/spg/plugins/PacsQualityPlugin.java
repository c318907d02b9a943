// Stand-in for the instrument's quality plugin: it records which levels the run produced.
package alvolio.pacs.spg.plugins;

import alvolio.ia.dataset.Parameter;
import alvolio.ia.dataset.Product;
import alvolio.ia.obs.ObservationContext;
import alvolio.ia.pal.MapContext;
import alvolio.ia.pg.ProcessEnvironment;

import java.util.ArrayList;
import java.util.List;

/**
 * Adds the quality product, the observation summary and the browse product.
 */
public final class PacsQualityPlugin {

    private static final PacsQualityPlugin INSTANCE = new PacsQualityPlugin();

    private PacsQualityPlugin() {
    }

    /** @return the one plugin */
    public static PacsQualityPlugin getInstance() {
        return INSTANCE;
    }

    /**
     * @param obs the processed observation
     * @param env the processing environment
     */
    public void populate(ObservationContext obs, ProcessEnvironment env) {
        Product quality = new Product();
        List<String> levels = new ArrayList<>();
        for (String name : obs.keySet()) {
            if (name.startsWith("level")) {
                levels.add(name);
                quality.getMeta().set(name + "Entries",
                        new Parameter((long) ((MapContext) obs.get(name)).keySet().size()));
            }
        }
        obs.setQuality(quality);
        Product summary = new Product();
        summary.getMeta().set("obsid", new Parameter(obs.getObsid()));
        summary.getMeta().set("cusMode", obs.getMeta().get("cusMode"));
        summary.getMeta().set("levels", new Parameter(String.join(",", levels)));
        obs.set("pacsObsSummary", summary);
        obs.setBrowseProduct(obs.getLevel2());
    }
}
