// Stand-in for the host framework's product pool.
package alvolio.ia.pal;

import alvolio.ia.dataset.Product;
import alvolio.ia.pal.query.MetaQuery;

import java.io.IOException;
import java.util.List;

/**
 * A place where products are kept.
 */
public interface ProductPool {

    /**
     * Keeps a product under a tag, replacing what the tag named before.
     *
     * @param tag the tag
     * @param product the product
     * @throws IOException when it cannot be kept
     */
    void save(String tag, Product product) throws IOException;

    /**
     * @param query what to look for
     * @return the products that match
     * @throws IOException when the pool cannot be read
     */
    List<ProductRef> select(MetaQuery query) throws IOException;
}
