package dortenix.dortenix.dortenix;

import java.util.ArrayList;
import java.util.List;

public final class RangeList {

    public final List<Range> ranges = new ArrayList<>();


    // Extends the last range when the new one directly follows it, else appends a new range.
    public final void addRange(long start, long length) {
        if(ranges.size() > 0) {
            Range lastRange = ranges.get(ranges.size()-1);
            // Only exact adjacency to the last range merges. (0x100, 0x10) then (0x110, 0x20)
            // become 0x100..0x12F. Gaps, overlaps and out-of-order input append unmerged.
            if ((lastRange.start + lastRange.getLength()) == start) {
                lastRange.extend(length);

                return;
            }
        }

        ranges.add(new Range(start, length));
    }

    @Override
    public final String toString() {
        StringBuilder str = new StringBuilder();
        for(Range range: ranges) {
            str.append(range);
            str.append("\r\n");
        }
        return str.toString();
    }
}
