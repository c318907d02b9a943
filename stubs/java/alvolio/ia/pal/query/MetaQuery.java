// Stand-in for the host framework's meta data query: a Python expression over one product.
package alvolio.ia.pal.query;

import alvolio.ia.dataset.Product;

import org.python.core.Py;
import org.python.core.PyString;
import org.python.core.PyStringMap;
import org.python.core.__builtin__;

/**
 * Selects the products of a class for which a Python expression is true.
 */
public class MetaQuery {

    private final Class<? extends Product> _type;
    private final String _variable;
    private final String _expression;

    /**
     * @param type class of the products to select
     * @param variable name under which the expression sees the product
     * @param expression a Python expression, e.g. p.meta['obsid'].value==1001
     */
    public MetaQuery(Class<? extends Product> type, String variable, String expression) {
        _type = type;
        _variable = variable;
        _expression = expression;
    }

    /**
     * @param product a product
     * @return whether it is of the class and the expression holds for it
     */
    public boolean matches(Product product) {
        if (!_type.isInstance(product)) {
            return false;
        }
        PyStringMap names = new PyStringMap();
        names.__setitem__(_variable, Py.java2py(product));
        return __builtin__.eval(new PyString(_expression), names).__nonzero__();
    }
}
