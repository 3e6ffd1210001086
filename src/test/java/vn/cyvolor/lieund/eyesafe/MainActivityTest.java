/*
 * Exercises the main screen under Robolectric. Each test opens MainActivity with the launcher
 * intent and drives its widgets, dialogs and menu. It then checks what was written to SharedMemory
 * and what was asked of the system: started or stopped services, alarms, the notification, toasts
 * and started activities. setUp sets the static filter flags and grants overlay permission so each
 * test begins from one known state. The static helpers and constants here are shared with the
 * receiver tests through static imports.
 */
package vn.cyvolor.lieund.eyesafe;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Compared with the component class name of started or stopped service intents.
     */
    static final String FILTER = MainService.class.getName();

    /**
     * Dialog button ids, passed to click and to TimePickerDialog.getButton.
     */
    static final int OK = Dialog.BUTTON_POSITIVE;

    static final int CANCEL = Dialog.BUTTON_NEGATIVE;

    Application app = RuntimeEnvironment.getApplication();

    SharedMemory shared = new SharedMemory(app);

    @Before
    public void setUp() {
        // These flags are static, so they are set explicitly rather than left to whatever an
        // earlier test stored in them.
        MainService.STATE = 1;
        MainActivity.FilterOn = false;
        // Granted by default; only the permission test revokes it to reach the request path.
        ShadowSettings.setCanDrawOverlays(true);
    }

    /** Opens the screen with the launcher's intent. */
    private MainActivity open() {
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // Fails early if the manifest's launcher entry is not MainActivity.
        assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
        // setup() takes the activity through create, start, postCreate, resume and visible.
        return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
    }

    private static String text(TextView view) {
        return view.getText().toString();
    }

    private static int preview(Activity activity) {
        // The tint preview is the foreground of testLayout. The cast to ColorDrawable fails the
        // test if any other drawable is set there.
        return ((ColorDrawable) activity.findViewById(R.id.testLayout).getForeground()).getColor();
    }

    private static AlertDialog dialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /** Clicks a button of the latest dialog; dialogs hand clicks on through the main looper. */
    private static void click(int button) {
        dialog().getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Clicks Apply and checks the confirm dialog's text. */
    private void apply(Activity activity, int message) {
        activity.findViewById(R.id.buttonApply).performClick();
        // The confirm dialog's text is read from its android.R.id.message view and compared with
        // the expected mode string.
        assertEquals(app.getString(message), text(dialog().findViewById(android.R.id.message)));
    }

    static Notification notification(Context context) {
        // Looked up by AppConstant.SERVICE_ID. It returns null when nothing is posted, and the
        // negative tests rely on that.
        return shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE))
                .getNotification(AppConstant.SERVICE_ID);
    }

    static void assertNotificationPosted(Context context) {
        Notification notification = notification(context);
        assertEquals(context.getString(R.string.notifyTitle),
                notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals(context.getString(R.string.notifyDetailActive),
                notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // FLAG_ONGOING_EVENT keeps the user from swiping the notification away.
        assertTrue((notification.flags & Notification.FLAG_ONGOING_EVENT) != 0);
        // Action order matters: index 0 is Switch and 1 is Exit, and NoticeReceiverTest taps them
        // by index.
        assertEquals("Switch", notification.actions[0].title.toString());
        assertEquals("Exit", notification.actions[1].title.toString());
    }

    static String started(Application app) {
        // getNextStartedService removes the intent it returns from the shadow's queue. A null here
        // therefore means no further service start was requested.
        Intent intent = shadowOf(app).getNextStartedService();
        return intent == null ? null : intent.getComponent().getClassName();
    }

    static String stopped(Application app) {
        // Consumes from its own queue, separate from the started one.
        Intent intent = shadowOf(app).getNextStoppedService();
        return intent == null ? null : intent.getComponent().getClassName();
    }

    static ShadowAlarmManager alarms(Context context) {
        return shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));
    }

    @Test
    public void screenOpensWithTheStoredSettingsAndStopsARunningFilter() {
        shared.setAlpha(100);
        // A created MainService sets STATE to 0, which is the running filter that opening the
        // screen must stop.
        Robolectric.buildService(MainService.class).create();
        MainActivity activity = open();
        assertEquals(FILTER, stopped(app));
        assertEquals(100, ((SeekBar) activity.findViewById(R.id.seekBarAlpha)).getProgress());
        // The expected preview is the stored alpha of 100 over red 255, green 145, blue 0, the
        // default colour.
        assertEquals(SharedMemory.getColor(100, 255, 145, 0), preview(activity));
        assertFalse(((Switch) activity.findViewById(R.id.switchScheduled)).isChecked());
        assertEquals("19:00", text(activity.findViewById(R.id.textViewScheduledFrom)));
        // The hour is not zero-padded, so 6:00 shows as "6:00", not "06:00".
        assertEquals("6:00", text(activity.findViewById(R.id.textViewScheduledTo)));
        assertFalse(activity.findViewById(R.id.textViewFT).isEnabled());
        assertFalse(activity.findViewById(R.id.textViewScheduledTo).isEnabled());
        // Idling lets the toolbar menu be populated before its items are read.
        shadowOf(Looper.getMainLooper()).idle();
        Menu menu = ((Toolbar) activity.findViewById(android.support.v7.appcompat.R.id.action_bar))
                .getMenu();
        assertEquals("About", menu.findItem(R.id.action_more).getTitle().toString());
        assertEquals("Rate", menu.findItem(R.id.action_rate).getTitle().toString());
    }

    @Test
    public void seekBarTintsThePreview() {
        MainActivity activity = open();
        ((SeekBar) activity.findViewById(R.id.seekBarAlpha)).setProgress(200);
        assertEquals(SharedMemory.getColor(200, 255, 145, 0), preview(activity));
    }

    @Test
    public void scheduledSwitchIsStoredAndEnablesTheTimes() {
        MainActivity activity = open();
        activity.findViewById(R.id.switchScheduled).performClick();
        assertEquals(1, shared.getScheduledMode());
        assertTrue(activity.findViewById(R.id.textViewTT).isEnabled());
        assertTrue(activity.findViewById(R.id.textViewScheduledFrom).isEnabled());
        // A second instance reads the mode back from SharedMemory, which shows the click was
        // stored, not just shown.
        MainActivity reopened = open();
        assertTrue(((Switch) reopened.findViewById(R.id.switchScheduled)).isChecked());
        reopened.findViewById(R.id.switchScheduled).performClick();
        assertEquals(0, shared.getScheduledMode());
        assertFalse(reopened.findViewById(R.id.textViewScheduledFrom).isEnabled());
    }

    private static void pickTime(TextView time, int hour, int minute) {
        time.performClick();
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        // The schedule pickers use the 24-hour view.
        assertTrue(shadowOf(picker).getIs24HourView());
        // The time is set on the open picker and confirmed with OK, so the screen's time-set
        // listener receives 21:05 or 7:30.
        picker.updateTime(hour, minute);
        picker.getButton(OK).performClick();
    }

    @Test
    public void timePickersSetTheScheduleTimes() {
        shared.setScheduledMode(1);
        MainActivity activity = open();
        TextView from = activity.findViewById(R.id.textViewScheduledFrom);
        TextView to = activity.findViewById(R.id.textViewScheduledTo);
        pickTime(from, 21, 5);
        pickTime(to, 7, 30);
        assertEquals("21:05", text(from));
        assertEquals("7:30", text(to));
        // Times are stored as minutes since midnight: 21 * 60 + 5 = 1265 and 7 * 60 + 30 = 450.
        assertEquals(21 * 60 + 5, shared.gettimeFrom());
        assertEquals(7 * 60 + 30, shared.gettimeTo());
    }

    @Test
    public void applyInManualModeStartsTheFilter() {
        MainActivity activity = open();
        ((SeekBar) activity.findViewById(R.id.seekBarAlpha)).setProgress(120);
        apply(activity, R.string.manualmode);
        // Only OK on the confirm dialog saves the alpha, sets enable, posts the notification and
        // starts the filter.
        click(OK);
        assertEquals(120, shared.getAlpha());
        assertTrue(shared.getEnable());
        assertNotificationPosted(app);
        // The screen closes itself once the filter is running.
        assertTrue(activity.isFinishing());
        assertEquals(FILTER, started(app));
        assertEquals(app.getString(R.string.closeguide), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void confirmCancelChangesNothing() {
        MainActivity activity = open();
        apply(activity, R.string.manualmode);
        // CANCEL dismisses the dialog with no stored or system change, and the screen stays open.
        click(CANCEL);
        assertFalse(shared.getEnable());
        assertFalse(activity.isFinishing());
        assertNull(notification(app));
        assertNull(started(app));
    }

    @Test
    public void applyInScheduledModeSetsTheDailyAlarm() {
        shared.setScheduledMode(1);
        MainActivity activity = open();
        // Created after opening, so the running filter is stopped by applying scheduled mode, not
        // by opening the screen.
        Robolectric.buildService(MainService.class).create();
        apply(activity, R.string.scheduledmode);
        click(OK);
        assertEquals(FILTER, stopped(app));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms(app).peekNextScheduledAlarm();
        assertEquals(shared.getTimeFromMilis(), alarm.triggerAtTime, 60000);
        // The alarm repeats daily, first firing at the stored window start.
        assertEquals(AlarmManager.INTERVAL_DAY, alarm.interval);
        assertTrue(shared.getscheduledTimerDir());
        assertNotificationPosted(app);
        assertTrue(activity.isFinishing());
        // No filter is started: in scheduled mode it waits for the alarm.
        assertNull(started(app));
    }

    @Test
    public void overlayPermissionIsAskedForThenGrantedOrDenied() {
        ShadowSettings.setCanDrawOverlays(false);
        MainActivity activity = open();
        apply(activity, R.string.manualmode);
        click(OK);
        // Without permission, OK asks for it with an activity-for-result on the overlay settings
        // page for this package.
        Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, request.getAction());
        assertEquals("package:" + app.getPackageName(), request.getDataString());
        // A cancelled result with permission still missing leaves the app disabled and the screen
        // open.
        shadowOf(activity).receiveResult(request, Activity.RESULT_CANCELED, null);
        assertFalse(shared.getEnable());
        assertNull(notification(app));
        assertFalse(activity.isFinishing());

        ShadowSettings.setCanDrawOverlays(true);
        // The same request answered once the permission is granted completes the apply step as in
        // manual mode.
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, null);
        assertTrue(shared.getEnable());
        assertNotificationPosted(app);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void cancelTurnsEverythingOff() {
        shared.setEnable(1);
        shared.setScheduledMode(1);
        MainActivity activity = open();
        // Arms the daily alarm and posts the notification so that Cancel has both to undo.
        activity.startScheduled();
        MainActivity.makeNotification(activity);
        // Back to manual mode, where closing the screen while enabled would restart the filter.
        activity.findViewById(R.id.switchScheduled).performClick();
        // Cancel removes the notification, clears all alarms, stops the filter, clears enable and
        // closes the screen.
        activity.findViewById(R.id.buttonCancel).performClick();
        assertNull(notification(app));
        assertTrue(alarms(app).getScheduledAlarms().isEmpty());
        assertEquals(FILTER, stopped(app));
        assertFalse(shared.getEnable());
        assertTrue(activity.isFinishing());
        assertNull(started(app));
    }

    @Test
    public void aboutShowsTheVersion() {
        shadowOf(open()).clickMenuItem(R.id.action_more);
        assertEquals(app.getString(R.string.app_name), text(dialog().findViewById(R.id.alertTitle)));
        // The message is the version line, then the admin string, then the email string, joined by
        // newlines.
        assertEquals("Version 1.0\n" + app.getString(R.string.admin) + "\n"
                + app.getString(R.string.email), text(dialog().findViewById(android.R.id.message)));
    }

    @Test
    public void rateOpensTheStorePageOrThanks() {
        MainActivity activity = open();
        shadowOf(activity).clickMenuItem(R.id.action_rate);
        ImageView icon = dialog().findViewById(android.R.id.icon);
        // getCreatedFromResId shows the dialog icon was built from the happy_icon drawable.
        assertEquals(R.drawable.happy_icon, shadowOf(icon.getDrawable()).getCreatedFromResId());
        click(OK);
        // OK opens the store app's market: URI for this package.
        assertEquals("market://details?id=" + app.getPackageName(),
                shadowOf(app).getNextStartedActivity().getDataString());
        shadowOf(activity).clickMenuItem(R.id.action_rate);
        click(CANCEL);
        // CANCEL opens nothing and only toasts thanks.
        assertEquals(app.getString(R.string.Thanks), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void rateFallsBackToTheWebPageWithoutAStoreApp() {
        String web = "http://play.google.com/store/apps/details?id=" + app.getPackageName();
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_VIEW, Uri.parse(web)), new ResolveInfo());
        // checkActivities(true) makes startActivity throw for any intent with no resolving
        // activity. The market: intent therefore fails, and only the registered web URL can be
        // opened.
        shadowOf(app).checkActivities(true);
        shadowOf(open()).clickMenuItem(R.id.action_rate);
        click(OK);
        assertEquals(web, shadowOf(app).getNextStartedActivity().getDataString());
    }

    @Test
    public void notificationTapOpensTheScreen() throws Exception {
        MainActivity.makeNotification(app);
        // The notification's content intent is sent as a tap would send it, and it must start
        // MainActivity.
        notification(app).contentIntent.send();
        assertEquals(MainActivity.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }
}
