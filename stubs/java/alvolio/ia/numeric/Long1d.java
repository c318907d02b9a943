// Stand-in for the host framework's one-dimensional long array.
package alvolio.ia.numeric;

import java.util.Arrays;

/**
 * A growable array of longs.
 */
public class Long1d {

    private long[] _data = new long[8];
    private int _length;

    /**
     * Adds a value at the end.
     *
     * @param value the value
     * @return this array
     */
    public Long1d append(long value) {
        if (_length == _data.length) {
            _data = Arrays.copyOf(_data, 2 * _length);
        }
        _data[_length++] = value;
        return this;
    }

    /** @return the number of values */
    public int length() {
        return _length;
    }

    /** @return a copy of the values */
    public long[] toArray() {
        return Arrays.copyOf(_data, _length);
    }
}
