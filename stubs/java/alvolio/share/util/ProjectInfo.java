// Stand-in for the host framework's description of the running software.
package alvolio.share.util;

/**
 * Name, track and build of the running software.
 */
public class ProjectInfo {

    private final String _name;
    private final String _track;
    private final String _build;

    /**
     * @param name software name
     * @param track release track
     * @param build build number
     */
    public ProjectInfo(String name, String track, String build) {
        _name = name;
        _track = track;
        _build = build;
    }

    /** @return the software name */
    public String getName() {
        return _name;
    }

    /** @return the release track */
    public String getTrack() {
        return _track;
    }

    /** @return the build number */
    public String getBuild() {
        return _build;
    }
}
