// Stand-in for the host framework's reference to a product in a pool.
package alvolio.ia.pal;

import alvolio.ia.dataset.Product;

/**
 * A product found in a pool.
 */
public class ProductRef {

    private final Product _product;

    /**
     * @param product the product referred to
     */
    public ProductRef(Product product) {
        _product = product;
    }

    /** @return the product referred to */
    public Product getProduct() {
        return _product;
    }
}
