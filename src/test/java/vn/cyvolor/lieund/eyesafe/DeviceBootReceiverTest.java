/*
 * Sends the system boot broadcast and checks what the app's boot receiver restores. If enabled in
 * scheduled mode, it re-arms the alarm at the window start. If enabled in manual mode, it starts
 * the filter. In both of these cases it posts the ongoing notification. When the app is disabled
 * nothing happens at all. The last test calls onReceive directly to show that other actions only
 * toast their own name.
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
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DeviceBootReceiverTest {

    Application app = RuntimeEnvironment.getApplication();

    SharedMemory shared = new SharedMemory(app);

    /** The system's BOOT_COMPLETED, delivered to the receivers that the manifest names. */
    private void boot() {
        // The intent is implicit, so delivery depends on the receivers that the manifest registers
        // for BOOT_COMPLETED.
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void bootReArmsTheScheduleAndPostsTheNotification() {
        shared.setEnable(1);
        shared.setScheduledMode(1);
        boot();
        assertEquals(shared.getTimeFromMilis(), alarms(app).peekNextScheduledAlarm().triggerAtTime,
                60000);
        // After re-arming, the direction is true, so the first alarm switches the filter on.
        assertTrue(shared.getscheduledTimerDir());
        assertNotificationPosted(app);
        assertEquals("Alarm Set", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void bootInManualModeStartsTheFilter() {
        shared.setEnable(1);
        boot();
        assertEquals(FILTER, started(app));
        assertNotificationPosted(app);
    }

    @Test
    public void bootWhileDisabledDoesNothingAndOtherActionsShowTheirName() {
        boot();
        // With enable never set, the receiver posts no notification, starts no service, arms no
        // alarm and shows no toast.
        assertNull(notification(app));
        assertNull(started(app));
        assertTrue(alarms(app).getScheduledAlarms().isEmpty());
        assertEquals(0, ShadowToast.shownToastCount());
        // A direct call bypasses the manifest filter, so the receiver sees an action it has no
        // branch for.
        new DeviceBootReceiver().onReceive(app, new Intent(Intent.ACTION_SCREEN_ON));
        assertEquals(Intent.ACTION_SCREEN_ON, ShadowToast.getTextOfLatestToast());
    }
}
