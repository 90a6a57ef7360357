/*
 * Wraps a seconds value and moves it through a WireBlock as one double, with swapBytes passing
 * format conversion on to the block.
 */
package com.evtera;

import java.util.Date;

// A point in time, in seconds since 1970; on the wire one 8-byte real.
public class TutTimestamp {

    private double time;

    public TutTimestamp(double time) {
        this.time = time;
    }

    public double getTime() {
        return time;
    }

    /**
     * Fixed at 8 because writeTo writes exactly one double.
     */
    public static int wireSize() {
        return 8;
    }

    public void writeTo(WireBlock wireblock) {
        wireblock.writeDouble(time);
    }

    public static TutTimestamp readFrom(WireBlock wireblock) {
        return new TutTimestamp(wireblock.readDouble());
    }

    public static void swapBytes(WireBlock wireblock, int intFormat, int realFormat) {
        wireblock.decodeDouble(intFormat, realFormat);
    }

    public String toString() {
        // Converts seconds to whole milliseconds, truncating: 1700000000.5 becomes 1700000000500.
        // Date prints the result in the default time zone.
        return new Date((long)(time * 1000D)).toString();
    }
}
