// Stand-in for the host framework's task failure.
package alvolio.ia.task;

/**
 * A task failed.
 */
public class TaskException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    /**
     * @param message what failed
     * @param cause why
     */
    public TaskException(String message, Throwable cause) {
        super(message, cause);
    }
}
