// Stand-in for the host framework's observation context: its levels and products are named entries.
package alvolio.ia.obs;

import alvolio.ia.dataset.Parameter;
import alvolio.ia.dataset.Product;
import alvolio.ia.pal.MapContext;

/**
 * An observation with its meta data, its processing levels and the products made from them.
 */
public class ObservationContext extends MapContext {

    private static final long serialVersionUID = 1L;

    /** @return the obsid keyword */
    public long getObsid() {
        return ((Number) getMeta().get("obsid").getValue()).longValue();
    }

    /** @return the obsState keyword, or null */
    public String getObsState() {
        Parameter state = getMeta().get("obsState");
        return state == null ? null : (String) state.getValue();
    }

    /** @param state the processing state */
    public void setObsState(String state) {
        getMeta().set("obsState", new Parameter(state));
    }

    /** @return level 0, or null */
    public Product getLevel0() {
        return get("level0");
    }

    /** @return level 0.5, or null */
    public Product getLevel0_5() {
        return get("level0_5");
    }

    /** @return level 1, or null */
    public Product getLevel1() {
        return get("level1");
    }

    /** @return level 2, or null */
    public Product getLevel2() {
        return get("level2");
    }

    /** @return level 2.5, or null */
    public Product getLevel2_5() {
        return get("level2_5");
    }

    /** @return the quality product, or null */
    public Product getQuality() {
        return get("quality");
    }

    /** @param level level 0; null removes it */
    public void setLevel0(Product level) {
        set("level0", level);
    }

    /** @param level level 0.5; null removes it */
    public void setLevel0_5(Product level) {
        set("level0_5", level);
    }

    /** @param level level 1; null removes it */
    public void setLevel1(Product level) {
        set("level1", level);
    }

    /** @param level level 2; null removes it */
    public void setLevel2(Product level) {
        set("level2", level);
    }

    /** @param level level 2.5; null removes it */
    public void setLevel2_5(Product level) {
        set("level2_5", level);
    }

    /** @param level level 3; null removes it */
    public void setLevel3(Product level) {
        set("level3", level);
    }

    /** @param product the browse image; null removes it */
    public void setBrowseImage(Product product) {
        set("browseImage", product);
    }

    /** @param product the browse product; null removes it */
    public void setBrowseProduct(Product product) {
        set("browseProduct", product);
    }

    /** @param product the quality product; null removes it */
    public void setQuality(Product product) {
        set("quality", product);
    }

    /** @param product the trend analysis product; null removes it */
    public void setTrendAnalysis(Product product) {
        set("trendAnalysis", product);
    }

    /** @param product the calibration tree; null removes it */
    public void setCalibration(Product product) {
        set("calibration", product);
    }
}
