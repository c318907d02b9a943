// Stand-in for the host framework's interpreter access: one Jython interpreter for the JVM.
package alvolio.share.interpreter;

import org.python.util.PythonInterpreter;

/**
 * Gives the one interpreter that tasks, pipeline scripts and their helpers share.
 */
public final class InterpreterFactory {

    private static PythonInterpreter _interpreter;

    private InterpreterFactory() {
    }

    /**
     * @return the interpreter of this JVM, created on the first call
     */
    public static synchronized PythonInterpreter getInterpreter() {
        if (_interpreter == null) {
            _interpreter = new PythonInterpreter();
        }
        return _interpreter;
    }
}
