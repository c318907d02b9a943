// Stand-in for the host framework's meta data parameter.
package alvolio.ia.dataset;

import java.io.Serializable;

/**
 * The value of a meta data keyword.
 */
public class Parameter implements Serializable {

    private static final long serialVersionUID = 1L;

    private final Object _value;

    /**
     * @param value the keyword's value
     */
    public Parameter(Object value) {
        _value = value;
    }

    /** @return the keyword's value */
    public Object getValue() {
        return _value;
    }

    @Override
    public String toString() {
        return String.valueOf(_value);
    }
}
