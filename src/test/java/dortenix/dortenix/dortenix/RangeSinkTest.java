package dortenix.dortenix.dortenix;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import dortenix.dortenix.dortenix.sink.RangeMerger;
import dortenix.dortenix.dortenix.sink.RangeWriter;

import java.io.ByteArrayOutputStream;

import org.junit.Test;

public class RangeSinkTest {

    @Test
    public void mergerJoinsTouchingRangesAndKeepsGaps() {
        RangeMerger merger = new RangeMerger();
        merger.write(0x110, new byte[0x20]);
        merger.write(0x100, new byte[0x10]);
        merger.write(0x200, new byte[4]);
        merger.flush();

        assertEquals(2, merger.ranges.ranges.size());
        assertEquals(0x100, merger.ranges.ranges.get(0).start);
        assertEquals(0x12F, merger.ranges.ranges.get(0).end);
        assertEquals(0x200, merger.ranges.ranges.get(1).start);
        assertEquals(4, merger.ranges.ranges.get(1).getLength());
    }

    @Test
    public void writerKeepsOnlyItsRangeAndFillsTheRest() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        RangeWriter writer = new RangeWriter(new Range(10, 6), out);
        writer.write(0, new byte[] {1, 1});
        writer.write(11, new byte[] {2, 3});
        writer.write(14, new byte[] {4, 5, 6});
        writer.flush();

        byte[] ff = {(byte) 0xff};
        assertArrayEquals(new byte[] {ff[0], 2, 3, ff[0], 4, 5}, out.toByteArray());
    }
}
