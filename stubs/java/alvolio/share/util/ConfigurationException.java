// Stand-in for the host framework's configuration error.
package alvolio.share.util;

/**
 * A property is missing or has an unusable value.
 */
public class ConfigurationException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    /**
     * @param message what is wrong
     */
    public ConfigurationException(String message) {
        super(message);
    }
}
