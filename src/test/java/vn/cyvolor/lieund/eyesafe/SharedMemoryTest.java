/*
 * Checks SharedMemory's derived values: the start and end of the schedule window in epoch
 * milliseconds, relative to a set clock, for a window that crosses midnight and one that does not.
 * It also checks the ARGB colour built from the stored components. The window tests move
 * Robolectric's clock, and instrumentation makes SharedMemory read that clock.
 */
package vn.cyvolor.lieund.eyesafe;

import static org.junit.Assert.*;

import android.os.SystemClock;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Calendar;

/** The app's own classes are instrumented here so that their clock is Robolectric's. */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "vn.cyvolor.lieund.eyesafe")
public class SharedMemoryTest {

    SharedMemory shared = new SharedMemory(RuntimeEnvironment.getApplication());

    /** A time on 10 March 2026, plus a number of days. */
    private static long time(int days, int hour, int minute) {
        Calendar calendar = Calendar.getInstance();
        // clear() zeroes seconds and milliseconds, so times compare exactly. A negative or large
        // day offset rolls over into the next or previous month.
        calendar.clear();
        calendar.set(2026, Calendar.MARCH, 10 + days, hour, minute);
        return calendar.getTimeInMillis();
    }

    private void assertWindowAt(int hour, int minute, long from, long to) {
        // Moves the clock that SharedMemory reads to the given hour and minute on the base day.
        SystemClock.setCurrentTimeMillis(time(0, hour, minute));
        assertEquals(from, shared.getTimeFromMilis());
        assertEquals(to, shared.getTimeToMilis());
    }

    @Test
    public void windowAcrossMidnight() {
        // The defaults, 19:00 to 6:00.
        assertWindowAt(2, 0, time(-1, 19, 0), time(0, 6, 0));
        assertWindowAt(12, 0, time(0, 19, 0), time(0, 6, 0));
        // At 20:00, inside the window again, the start is today's 19:00 and the end moves on to
        // tomorrow's 6:00.
        assertWindowAt(20, 0, time(0, 19, 0), time(1, 6, 0));
    }

    @Test
    public void windowWithinADay() {
        shared.setTimeFrom(8, 0);
        shared.setTimeTo(17, 30);
        // At 7:00, before the window, the start is today's 8:00 and the end is yesterday's 17:30.
        assertWindowAt(7, 0, time(0, 8, 0), time(-1, 17, 30));
        assertWindowAt(10, 0, time(0, 8, 0), time(0, 17, 30));
        // At 18:00, after the window, the start moves on to tomorrow's 8:00 while the end stays
        // today's 17:30.
        assertWindowAt(18, 0, time(1, 8, 0), time(0, 17, 30));
    }

    @Test
    public void colourFromTheStoredValues() {
        assertEquals(0x28FF9100, shared.getColor());
        shared.setAlpha(200);
        // Blue 16 becomes the low byte 0x10 of the colour.
        shared.setBlue(16);
        assertEquals(0xC8FF9110, shared.getColor());
        // The static form takes alpha, red, green and blue in that order: 200 is 0xC8 in the top
        // byte.
        assertEquals(0xC8FF9100, SharedMemory.getColor(200, 255, 145, 0));
    }
}
