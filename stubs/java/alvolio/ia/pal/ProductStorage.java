// Stand-in for the host framework's product storage: a list of registered pools.
package alvolio.ia.pal;

import alvolio.ia.dataset.Product;
import alvolio.ia.pal.query.MetaQuery;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.util.ArrayList;
import java.util.List;

/**
 * Saves into the first registered pool and searches all of them.
 */
public class ProductStorage {

    private final List<ProductPool> _pools = new ArrayList<>();

    /**
     * @param pool a pool to add after those registered before
     */
    public void register(ProductPool pool) {
        _pools.add(pool);
    }

    /**
     * Saves a product into the first registered pool.
     *
     * @param product the product
     * @param tag its tag
     * @throws IOException when no pool is registered or saving fails
     * @throws GeneralSecurityException never here; the host's pools may refuse access
     */
    public void save(Product product, String tag) throws IOException, GeneralSecurityException {
        if (_pools.isEmpty()) {
            throw new IOException("No pool is registered to save " + tag + " in.");
        }
        _pools.get(0).save(tag, product);
    }

    /**
     * @param query what to look for
     * @return the matching products of all pools, in pool order
     * @throws IOException when a pool cannot be read
     */
    public List<ProductRef> select(MetaQuery query) throws IOException {
        List<ProductRef> refs = new ArrayList<>();
        for (ProductPool pool : _pools) {
            refs.addAll(pool.select(query));
        }
        return refs;
    }

    @Override
    public String toString() {
        return _pools.toString();
    }
}
