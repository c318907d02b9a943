/*
 * Fills in pipeline input variables in the shared Python interpreter from a dictionary of
 * defaults: each name the interpreter does not yet define is set to its default, and a name with
 * no usable default raises an IllegalArgumentException.
 */
package alvolio.pacs.spg.pipeline;

import alvolio.share.interpreter.InterpreterFactory;
import alvolio.share.interpreter.InterpreterUtil;

import org.python.core.PyDictionary;
import org.python.core.PyList;
import org.python.core.PyNone;
import org.python.core.PyObject;
import org.python.util.PythonInterpreter;

public class PipelineUtils {

    /**
     * Check whether all input variables are defined in the interpreter,
     * setting missing ones to their default value.
     * 
     * @param defaultInputs
     *            Dictionary of Python variables and their default value.
     */
    public static void checkPipelineVariables(PyDictionary defaultInputs) {
        // Check input variables
        PythonInterpreter interp = InterpreterFactory.getInterpreter();
        PyList keys = defaultInputs.keys();

        for (int i = 0; i < keys.__len__(); i++) {
            // Every dictionary key must convert to a Java String, or this cast throws
            // ClassCastException.
            String inputVarName = (String) InterpreterUtil.py2Java(keys
                    .__getitem__(i));
            Object inputVarValue = interp.get(inputVarName);

            if (inputVarValue == null) {
                // The name is turned back into a Python object so it can serve as a key for the
                // dictionary lookup.
                PyObject defValJ2P = InterpreterUtil
                        .java2Py(inputVarName);
                Object defVal = InterpreterUtil.py2Java(defaultInputs
                        .__getitem__(defValJ2P));
                // A null or Python None default counts as missing; variables set for earlier keys
                // stay set when this throws.
                if (defVal != null && !(defVal instanceof PyNone)) {
                    interp.set(inputVarName, defVal);
                } else 
                	throw new IllegalArgumentException(
                            ("The pipeline input variable " + inputVarName
                                                + " is not defined and has no default value.\n")
                                                + "Please define this variable before you start your pipeline script.");
            }
        }

    }
}
