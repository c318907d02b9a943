// Stand-in for the host framework's task parameter.
package alvolio.ia.task;

/**
 * A typed input or output of a task with its default and its value.
 */
public class TaskParameter extends SignatureEntry {

    private final Class<?> _valueType;
    private final Object _default;
    private final boolean _nullAllowed;
    private final String _description;
    private ParameterValidator _validator;
    private Object _value;

    /**
     * @param name parameter name
     * @param valueType class its values must have
     * @param type input or output
     * @param mandatory whether it must have a value
     * @param defaultValue value when none is set
     * @param nullAllowed whether null may be set
     * @param description what it is
     */
    public TaskParameter(String name, Class<?> valueType, Type type, boolean mandatory,
            Object defaultValue, boolean nullAllowed, String description) {
        super(name, type, mandatory);
        _valueType = valueType;
        _default = defaultValue;
        _nullAllowed = nullAllowed;
        _description = description;
    }

    /** @param validator checks each value set from now on */
    public void setParameterValidator(ParameterValidator validator) {
        _validator = validator;
    }

    /** @return the value set, or else the default */
    public Object getValue() {
        return _value != null ? _value : _default;
    }

    /**
     * @param value the new value
     * @throws IllegalArgumentException when it is null and null is not allowed, is of another
     *             class, or the validator refuses it
     */
    public void setValue(Object value) {
        if (value == null && !_nullAllowed) {
            throw new IllegalArgumentException("Parameter " + getName() + " cannot be null.");
        }
        if (value != null && !_valueType.isInstance(value)) {
            throw new IllegalArgumentException("Parameter " + getName() + " takes a "
                    + _valueType.getName() + ", not a " + value.getClass().getName() + ".");
        }
        if (value != null && _validator != null) {
            _validator.validate(value);
        }
        _value = value;
    }
}
