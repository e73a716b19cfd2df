package dortenix.dortenix.dortenix.sink;

import dortenix.dortenix.dortenix.RangeSink;
import dortenix.dortenix.dortenix.RangeList;
import dortenix.dortenix.dortenix.Range;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.util.Arrays;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Collects the received ranges in memory and writes them out to a stream.
 */
public class RangeWriter implements RangeSink
{
    /**
     * The only span whose bytes are kept; writes outside it are recorded in ranges but not copied.
     */
    private final Range range;
    private final OutputStream out;
    private final boolean useFullRange;
    private final byte[] buffer;
    private final RangeList ranges;
    private long highWater;
    
    public RangeWriter(Range range, OutputStream out)
    {
        this.range = range;
        this.out = out;
        this.useFullRange = false;
        
        // The range length must fit in an int, since the whole span is held in one array.
        buffer = new byte[(int)range.getLength()];
        // Bytes no write covers stay 0xff when the buffer is written out.
        Arrays.fill(buffer, (byte)(0xff));
        ranges = new RangeList();
        highWater = range.start;
    }

    @Override
    public final void write(long start, byte[] data)
    {
        ranges.addRange(start, data.length);
        // A write that starts outside the range is dropped, even if its tail would reach into it.
        if (start < range.start || start > range.end)
            return;
        // copy as much as we can
        int length = data.length;
        // Clips a write that runs past the range end, e.g. range 0..99 with 20 bytes at 90 copies
        // only 10 bytes.
        if (start + length > range.end)
        {
            length = (int)(range.end - start  + 1);
        }
        System.arraycopy(data, 0, buffer, (int)(start - range.start), length);
        if (highWater < start + data.length - 1L) {
            highWater = start + data.length - 1L;
        }
    }
    
    @Override
    public final void flush()
    {
        // all data is held in memory, so write it out in one go
        try {
          // useFullRange is always false here, so flush always writes from range.start to
          // range.end.
          if (!useFullRange) {
            // write the whole range
            highWater = range.end;
          }

          out.write(buffer, 0, (int)(highWater - range.start + 1));
        }
        catch (IOException ex) {
          // Write failures are logged and rethrown unchecked, so the caller is told the output is
          // short.
          Logger.getLogger(RangeWriter.class.getName()).log(Level.SEVERE, null, ex);
          throw new UncheckedIOException(ex);
        }        
    }
    
}
