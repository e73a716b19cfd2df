/*
 * Holds an address span as a start and an inclusive end, ordered by start and then by end, and
 * grown in place by extend.
 */
package dortenix.dortenix.dortenix;

public final class Range implements Comparable {

    public long start;

    // Inclusive end address.
    public long end;

    public Range(long start, long length) {
        this.start = start;
        // A length of 4 from start 16 gives end 19, while a length of 0 gives end start minus one,
        // so getLength returns 0.
        this.end = start + length-1;
    }

    public final long getLength() {
        return end - start + 1;
    }

    public final void extend(long length) {
        end += length;
    }

    @Override
    public final int compareTo(Object o) {
        final Range r = (Range) o;
        return (start == r.start) ? Long.compare(end, r.end) : Long.compare(start, r.start);
    }

    @Override
    public final String toString() {
        return String.format("0x%08x:0x%08x (%dB 0x%08X)", start, end, getLength(), getLength());
    }
}
