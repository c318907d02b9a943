// Stand-in for the host framework's task signature entry.
package alvolio.ia.task;

/**
 * A named input or output of a task.
 */
public class SignatureEntry {

    /** Whether an entry is an input or an output. */
    public enum Type {
        /** an input */
        IN,
        /** an output */
        OUT
    }

    private final String _name;
    private final Type _type;
    private final boolean _mandatory;

    /**
     * @param name entry name
     * @param type input or output
     * @param mandatory whether the entry must have a value
     */
    public SignatureEntry(String name, Type type, boolean mandatory) {
        _name = name;
        _type = type;
        _mandatory = mandatory;
    }

    /** @return the entry name */
    public String getName() {
        return _name;
    }

    /** @return input or output */
    public Type getType() {
        return _type;
    }
}
