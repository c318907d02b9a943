// Stand-in for the host framework's map context: a product of named entries.
package alvolio.ia.pal;

import alvolio.ia.dataset.Product;

import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

/**
 * A product that holds other products by name.
 */
public class MapContext extends Product {

    private static final long serialVersionUID = 1L;

    private final Map<String, Product> _entries = new LinkedHashMap<>();

    /**
     * An empty context.
     */
    public MapContext() {
    }

    /**
     * A context holding the entries of another one.
     *
     * @param source the context it is made from
     */
    public MapContext(MapContext source) {
        _entries.putAll(source._entries);
    }

    /**
     * @param name entry name
     * @return the entry, or null
     */
    public Product get(String name) {
        return _entries.get(name);
    }

    /**
     * Sets an entry; null removes it.
     *
     * @param name entry name
     * @param product the entry
     */
    public void set(String name, Product product) {
        if (product == null) {
            _entries.remove(name);
        } else {
            _entries.put(name, product);
        }
    }

    /**
     * @param name entry name to remove
     */
    public void remove(String name) {
        _entries.remove(name);
    }

    /** @return the entry names, in the order they were set */
    public Set<String> keySet() {
        return new LinkedHashSet<>(_entries.keySet());
    }
}
