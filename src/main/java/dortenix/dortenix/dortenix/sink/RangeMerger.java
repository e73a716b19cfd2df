/*
 * Records each written block as a (start, length) range, ignoring the bytes. flush sorts the
 * ranges and merges neighbours that abut into one.
 */
package dortenix.dortenix.dortenix.sink;

import dortenix.dortenix.dortenix.RangeSink;
import dortenix.dortenix.dortenix.RangeList;
import dortenix.dortenix.dortenix.Range;

import java.util.Collections;
import java.util.Iterator;

public final class RangeMerger implements RangeSink
{
    public final RangeList ranges = new RangeList();
    
    @Override
    public final void write(long start, byte[] data)
    {
        ranges.addRange(start, data.length);
    }
    
    @Override
    public final void flush()
    {
        Collections.sort(ranges.ranges);
        // now, check for abutting ranges and merge them
        Range lastRange = null;
        for (Iterator<Range> it = ranges.ranges.iterator(); it.hasNext(); ) {
             Range r = it.next();
             if (lastRange == null) {
                 lastRange = r;
             }
             else if (r.start == lastRange.start + lastRange.getLength()) {
                 // they abut
                 lastRange.extend(r.getLength());
                 // Removal goes through the iterator, and lastRange keeps growing, so a chain
                 // merges fully: start 0 length 4, start 4 length 2 and start 6 length 1 become
                 // start 0 length 7.
                 it.remove();
             }
             else {
                 lastRange = r;
             }
        }
    }
}
