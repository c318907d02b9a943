// Stand-in for the host framework's time stamp.
package alvolio.share.fltdyn.time;

import java.io.Serializable;
import java.util.Date;

/**
 * A point in time.
 */
public class FineTime implements Serializable {

    private static final long serialVersionUID = 1L;

    private final Date _date;

    /**
     * @param date the point in time
     */
    public FineTime(Date date) {
        _date = new Date(date.getTime());
    }

    @Override
    public String toString() {
        return _date.toInstant().toString();
    }
}
