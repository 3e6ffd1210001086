/*
 * Sends the posted notification's action intents as a tap would and checks what NoticeReceiver
 * does. Switch toggles the filter according to MainActivity.FilterOn. Exit stops the filter,
 * clears enable, the notification and all alarms, and closes the open screen. A null intent, an
 * intent with no action, or an unknown action changes nothing.
 */
package vn.cyvolor.lieund.eyesafe;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static vn.cyvolor.lieund.eyesafe.MainActivityTest.*;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class NoticeReceiverTest {

    Application app = RuntimeEnvironment.getApplication();

    SharedMemory shared = new SharedMemory(app);

    /** Taps one of the notification's actions: 0 is Switch, 1 is Exit. */
    private void tap(int action) throws Exception {
        // The PendingIntent is a broadcast, so the main looper must be idled for the receiver to
        // run.
        notification(app).actions[action].actionIntent.send();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void switchTurnsTheFilterOffAndOn() throws Exception {
        // FilterOn starts true, so the first tap stops the filter and the second starts it again.
        MainActivity.FilterOn = true;
        MainActivity.makeNotification(app);
        tap(0);
        assertFalse(MainActivity.FilterOn);
        assertEquals(FILTER, stopped(app));
        tap(0);
        assertTrue(MainActivity.FilterOn);
        // The first start is consumed by neither tap, so getNextStartedService returns this one.
        assertEquals(FILTER, started(app));
    }

    @Test
    public void exitTurnsEverythingOffAndClosesTheScreen() throws Exception {
        shared.setEnable(1);
        shared.setScheduledMode(1);
        // STATE 1 means no filter is running while the screen opens, so opening stops nothing
        // before the checks.
        MainService.STATE = 1;
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.startScheduled();
        MainActivity.makeNotification(activity);
        // Manual mode, where closing the screen while enabled would restart the filter.
        shared.setScheduledMode(0);
        tap(1);
        assertEquals(FILTER, stopped(app));
        assertFalse(shared.getEnable());
        assertNull(notification(app));
        assertTrue(alarms(app).getScheduledAlarms().isEmpty());
        // Exit closes the activity that is open, not only the background state.
        assertTrue(activity.isFinishing());
        assertNull(started(app));
    }

    @Test
    public void missingOrUnknownActionDoesNothing() {
        MainActivity.FilterOn = true;
        // A null intent must not throw, and neither it nor the next two calls may touch the
        // filter.
        new NoticeReceiver().onReceive(app, null);
        new NoticeReceiver().onReceive(app, new Intent());
        new NoticeReceiver().onReceive(app, new Intent("other"));
        assertTrue(MainActivity.FilterOn);
        assertNull(stopped(app));
    }
}
