// Stand-in for the instrument's calibration tree product.
package alvolio.pacs.cal;

import alvolio.ia.dataset.Product;

/**
 * The calibration tree for processing an observation.
 */
public class PacsCal extends Product {

    private static final long serialVersionUID = 1L;
}
