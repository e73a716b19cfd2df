package dortenix.dortenix.dortenix;

/**
 * Takes data written at addresses; flush ends a run of writes.
 */
public interface RangeSink {

    void write(long start, byte[] data);

    void flush();
}
