// Stand-in for the observation archive server: a read-only pool over a local folder, each
// observation one keyword=value text file of its meta keywords and its level-0 entry names.
package alvolio.ia.pal.pool.hsa;

import alvolio.ia.dataset.MetaData;
import alvolio.ia.dataset.Parameter;
import alvolio.ia.dataset.Product;
import alvolio.ia.obs.ObservationContext;
import alvolio.ia.pal.MapContext;
import alvolio.ia.pal.ProductPool;
import alvolio.ia.pal.ProductRef;
import alvolio.ia.pal.query.MetaQuery;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Serves the observations of an archive folder.
 */
public class HsaReadPool implements ProductPool {

    private final File _dir;

    /**
     * @param url the archive folder as a file: URL
     * @throws MalformedURLException when url is not a URL
     */
    public HsaReadPool(String url) throws MalformedURLException {
        _dir = new File(new URL(url).getPath());
    }

    /**
     * Reads a keyword=value text file; true and false become Boolean, whole numbers Long.
     *
     * @param file the file
     * @return its keywords in file order
     * @throws IOException when it cannot be read
     */
    public static MetaData readMeta(File file) throws IOException {
        MetaData meta = new MetaData();
        for (String line : Files.readAllLines(file.toPath())) {
            int eq = line.indexOf('=');
            if (eq < 0 || line.startsWith("#")) {
                continue;
            }
            String value = line.substring(eq + 1).trim();
            Object parsed = value;
            if (value.equals("true") || value.equals("false")) {
                parsed = Boolean.valueOf(value);
            } else if (value.matches("-?\\d+")) {
                parsed = Long.valueOf(value);
            }
            meta.set(line.substring(0, eq).trim(), new Parameter(parsed));
        }
        return meta;
    }

    /**
     * @throws IOException always: the archive is read-only
     */
    @Override
    public void save(String tag, Product product) throws IOException {
        throw new IOException("The archive pool is read-only.");
    }

    @Override
    public List<ProductRef> select(MetaQuery query) throws IOException {
        List<ProductRef> refs = new ArrayList<>();
        File[] files = _dir.listFiles(File::isFile);
        if (files == null) {
            throw new IOException("No archive folder " + _dir);
        }
        Arrays.sort(files);
        for (File file : files) {
            ObservationContext obs = new ObservationContext();
            obs.getMeta().putAll(readMeta(file));
            MapContext level0 = new MapContext();
            for (String name : ((String) obs.getMeta().remove("level0").getValue()).split(",")) {
                level0.set(name.trim(), new Product());
            }
            obs.setLevel0(level0);
            if (query.matches(obs)) {
                refs.add(new ProductRef(obs));
            }
        }
        return refs;
    }

    @Override
    public String toString() {
        return "hsa:" + _dir;
    }
}
