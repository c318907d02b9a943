// Stand-in for the host framework's configuration: Java system properties over the defaults
// file alvolio/share/util/defaults.properties shipped in stubs/resources.
package alvolio.share.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.util.Properties;

/**
 * Configuration properties of the running system.
 */
public final class Configuration {

    private static final Properties DEFAULTS = new Properties();

    static {
        try (InputStream in = Configuration.class.getResourceAsStream("defaults.properties")) {
            DEFAULTS.load(in);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private Configuration() {
    }

    /**
     * Returns the value of a property.
     *
     * @param key name of the property
     * @return its value, a system property before a default
     * @throws ConfigurationException when the property is not set
     */
    public static String getProperty(String key) {
        String value = System.getProperty(key, DEFAULTS.getProperty(key));
        if (value == null) {
            throw new ConfigurationException("The property " + key + " is not set.");
        }
        return value;
    }

    /**
     * @param key name of the property
     * @return whether the property has a value
     */
    public static boolean hasProperty(String key) {
        return System.getProperty(key) != null || DEFAULTS.getProperty(key) != null;
    }

    /**
     * Sets a property for the rest of the session.
     *
     * @param key name of the property
     * @param value its new value
     */
    public static void setProperty(String key, String value) {
        System.setProperty(key, value);
    }

    /**
     * @return name, track and build of the running software
     */
    public static ProjectInfo getProjectInfo() {
        return new ProjectInfo(getProperty("hcss.project.name"), getProperty("hcss.project.track"),
                getProperty("hcss.project.build"));
    }
}
