// Stand-in for the host framework's task parameter validator.
package alvolio.ia.task;

/**
 * Checks a value before a task parameter takes it.
 */
public interface ParameterValidator {

    /**
     * @param value the value
     * @throws IllegalArgumentException when the value is refused
     */
    void validate(Object value);
}
