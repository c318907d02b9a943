// Stand-in for the host framework's task: named parameters around an execute method.
package alvolio.ia.task;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A unit of work with named inputs and outputs.
 */
public abstract class Task {

    private final Map<String, TaskParameter> _parameters = new LinkedHashMap<>();
    private final TaskSignature _signature = new TaskSignature();
    private String _name;
    private String _description;

    /** @param name the task name */
    public void setName(String name) {
        _name = name;
    }

    /** @param description what the task does */
    public void setDescription(String description) {
        _description = description;
    }

    /** @param parameter an input or output to add */
    public void addTaskParameter(TaskParameter parameter) {
        _parameters.put(parameter.getName(), parameter);
    }

    /**
     * @param name parameter name
     * @return the parameter
     * @throws IllegalArgumentException when the task has no such parameter
     */
    public TaskParameter getParameter(String name) {
        TaskParameter parameter = _parameters.get(name);
        if (parameter == null) {
            throw new IllegalArgumentException("Task " + _name + " has no parameter " + name + ".");
        }
        return parameter;
    }

    /** @return the signature */
    public TaskSignature getSignature() {
        return _signature;
    }

    /**
     * @param name parameter name
     * @return its value, or else its default
     */
    public Object getValue(String name) {
        return getParameter(name).getValue();
    }

    /**
     * @param name parameter name
     * @param value the value, checked by the parameter
     */
    public void setValue(String name, Object value) {
        getParameter(name).setValue(value);
    }

    /** @return the value of the first output parameter, or null when there is none */
    public Object getOutput() {
        for (TaskParameter parameter : _parameters.values()) {
            if (parameter.getType() == SignatureEntry.Type.OUT) {
                return parameter.getValue();
            }
        }
        return null;
    }

    /**
     * Does the work.
     */
    public abstract void execute();
}
