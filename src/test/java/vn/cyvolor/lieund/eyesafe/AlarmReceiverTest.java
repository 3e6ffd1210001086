/*
 * Drives AlarmReceiver through a real broadcast of the alarm action and checks both halves of the
 * daily cycle. A firing alarm turns the filter on or off according to MainActivity.FilterOn, flips
 * the stored timer direction, and leaves exactly one alarm armed at the other end of the window.
 * The helpers imported from MainActivityTest read the started and stopped services and the shadow
 * AlarmManager's queue.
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
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AlarmReceiverTest {

    Application app = RuntimeEnvironment.getApplication();

    SharedMemory shared = new SharedMemory(app);

    /** The alarm as the app sets it: ALARM_ACTION to AlarmReceiver. */
    private void alarmFires() {
        // setClass makes the intent explicit, so it reaches AlarmReceiver without any manifest
        // filter.
        app.sendBroadcast(new Intent(AppConstant.ALARM_ACTION).setClass(app, AlarmReceiver.class));
        // Broadcasts are delivered through the main looper, so idling runs onReceive before the
        // asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void dailyAlarmTurnsTheFilterOnThenOff() {
        shared.setScheduledMode(1);
        // Direction 1 marks the coming alarm as the switch-on one. After it fires the direction
        // reads false and the next alarm is the switch-off one at getTimeToMilis.
        shared.setscheduledTimerDir(1);
        MainActivity.FilterOn = false;
        alarmFires();
        assertTrue(MainActivity.FilterOn);
        assertEquals(FILTER, started(app));
        assertEquals(app.getString(R.string.FilterRunning), ShadowToast.getTextOfLatestToast());
        assertFalse(shared.getscheduledTimerDir());
        assertEquals(1, alarms(app).getScheduledAlarms().size());
        ShadowAlarmManager.ScheduledAlarm off = alarms(app).peekNextScheduledAlarm();
        // The one-minute delta absorbs the gap between when the receiver computed the time and
        // when the test recomputes it.
        assertEquals(shared.getTimeToMilis(), off.triggerAtTime, 60000);

        // fireAlarm sends the alarm's PendingIntent, so the same receiver runs a second time, now
        // for the off half.
        alarms(app).fireAlarm(off);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(MainActivity.FilterOn);
        assertEquals(FILTER, stopped(app));
        assertTrue(shared.getscheduledTimerDir());
        assertEquals(1, alarms(app).getScheduledAlarms().size());
        assertEquals(shared.getTimeFromMilis(), alarms(app).peekNextScheduledAlarm().triggerAtTime,
                60000);
    }

    @Test
    public void offAlarmEndsTheChainWhenScheduledModeIsOff() {
        // Scheduled mode stays at its default of off, so the off turn stops the filter and arms
        // nothing further.
        MainActivity.FilterOn = true;
        alarmFires();
        assertFalse(MainActivity.FilterOn);
        assertEquals(FILTER, stopped(app));
        assertTrue(alarms(app).getScheduledAlarms().isEmpty());
    }
}
