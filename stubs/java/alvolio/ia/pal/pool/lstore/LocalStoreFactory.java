// Stand-in for the host framework's local store factory: pools in folders on this disk.
package alvolio.ia.pal.pool.lstore;

import alvolio.ia.dataset.Product;
import alvolio.ia.pal.ProductPool;
import alvolio.ia.pal.ProductRef;
import alvolio.ia.pal.query.MetaQuery;
import alvolio.share.util.Configuration;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Gives local pools that keep each product as a serialized file named after its tag.
 */
public final class LocalStoreFactory {

    private LocalStoreFactory() {
    }

    /**
     * @param name pool name
     * @return the pool in the folder of that name under hcss.ia.pal.pool.lstore.dir
     */
    public static ProductPool getStore(String name) {
        File dir = new File(Configuration.getProperty("hcss.ia.pal.pool.lstore.dir"), name);
        return new ProductPool() {

            @Override
            public void save(String tag, Product product) throws IOException {
                dir.mkdirs();
                try (ObjectOutputStream out = new ObjectOutputStream(
                        new FileOutputStream(new File(dir, tag + ".ser")))) {
                    out.writeObject(product);
                }
            }

            @Override
            public List<ProductRef> select(MetaQuery query) throws IOException {
                List<ProductRef> refs = new ArrayList<>();
                File[] files = dir.listFiles((d, n) -> n.endsWith(".ser"));
                if (files == null) {
                    return refs;
                }
                Arrays.sort(files);
                for (File file : files) {
                    try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file))) {
                        Product product = (Product) in.readObject();
                        if (query.matches(product)) {
                            refs.add(new ProductRef(product));
                        }
                    } catch (ClassNotFoundException e) {
                        throw new IOException("Cannot read " + file, e);
                    }
                }
                return refs;
            }

            @Override
            public String toString() {
                return "lstore:" + dir;
            }
        };
    }
}
