// Stand-in for the host framework's task signature.
package alvolio.ia.task;

/**
 * The inputs and outputs of a task, with its prime input.
 */
public class TaskSignature {

    private SignatureEntry _primeInput;

    /** @param entry the input the task works on first */
    public void setPrimeInput(SignatureEntry entry) {
        _primeInput = entry;
    }
}
