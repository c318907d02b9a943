// Stand-in for the host framework's conversions between Python and Java values; Jython's own do the work.
package alvolio.share.interpreter;

import org.python.core.Py;
import org.python.core.PyObject;

/**
 * Conversions between Python and Java values.
 */
public final class InterpreterUtil {

    private InterpreterUtil() {
    }

    /**
     * @param value a Python value
     * @return its Java value; null for None
     */
    public static Object py2Java(PyObject value) {
        return value.__tojava__(Object.class);
    }

    /**
     * @param value a Java value
     * @return its Python value
     */
    public static PyObject java2Py(Object value) {
        return Py.java2py(value);
    }
}
