// Stand-in for the host framework's task helpers.
package alvolio.ia.task.util;

import alvolio.ia.task.SignatureEntry;
import alvolio.ia.task.TaskParameter;

/**
 * Helpers for writing tasks.
 */
public final class TaskUtil {

    private TaskUtil() {
    }

    /**
     * @param name parameter name
     * @param valueType class its values must have
     * @param type input or output
     * @param mandatory whether it must have a value
     * @param defaultValue value when none is set
     * @param nullAllowed whether null may be set
     * @param description what it is
     * @return the parameter
     */
    public static TaskParameter buildParameter(String name, Class<?> valueType,
            SignatureEntry.Type type, boolean mandatory, Object defaultValue, boolean nullAllowed,
            String description) {
        return new TaskParameter(name, valueType, type, mandatory, defaultValue, nullAllowed,
                description);
    }
}
