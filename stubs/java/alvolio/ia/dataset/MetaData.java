// Stand-in for the host framework's meta data: keywords in order, each to a Parameter.
package alvolio.ia.dataset;

import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * The meta data keywords of a product.
 */
public class MetaData extends LinkedHashMap<String, Parameter> {

    private static final long serialVersionUID = 1L;

    /**
     * Sets a keyword.
     *
     * @param key the keyword
     * @param parameter its value
     */
    public void set(String key, Parameter parameter) {
        put(key, parameter);
    }

    /**
     * @return a copy of the keywords, so that they can be removed while it is walked
     */
    @Override
    public Set<String> keySet() {
        return new LinkedHashSet<>(super.keySet());
    }
}
