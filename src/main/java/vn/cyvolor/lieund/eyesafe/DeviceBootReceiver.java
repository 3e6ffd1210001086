package vn.cyvolor.lieund.eyesafe;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

public class DeviceBootReceiver extends BroadcastReceiver {
    public DeviceBootReceiver() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        SharedMemory share = new SharedMemory(context);
        // Alarms do not survive a reboot, so an enabled filter is re-armed or restarted here. Any
        // other action only shows its name.
        if (Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction())) {
            try {
                if (share.getEnable())	{
                    // In scheduled mode the alarm starts the service at the from-time; in manual
                    // mode the service starts at once.
                    if (share.getScheduledMode() != 0) {
                        startScheduledFilter(context);
                    } else	{
                        Intent serviceIntent = new Intent(context, MainService.class);
                        context.startService(serviceIntent);
                    }
                    MainActivity.makeNotification(context);
                    Toast.makeText(context, "Alarm Set", Toast.LENGTH_SHORT).show();
                }
            }
            catch (Exception ex) {
                Toast.makeText(context, ex.toString(), Toast.LENGTH_SHORT).show();
            }
        } else	{
            Toast.makeText(context, intent.getAction(), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Builds the same alarm identity as MainActivity.startScheduled, so either can cancel the
     * other's alarm. It sets direction 1 so the first firing starts the filter.
     */
    private void startScheduledFilter(Context context)	{
        Intent alarmIntent = new Intent(context, AlarmReceiver.class);
        alarmIntent.setAction(AppConstant.ALARM_ACTION);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, alarmIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);

        AlarmManager alarmManager = (AlarmManager) context.getSystemService(
                Context.ALARM_SERVICE);
        alarmManager.cancel(pendingIntent);
        SharedMemory shared = new SharedMemory(context);
        if (shared.getScheduledMode() != 0)	{
            shared.setscheduledTimerDir(1);
            alarmManager.setRepeating(AlarmManager.RTC_WAKEUP,shared.getTimeFromMilis(),
                    AlarmManager.INTERVAL_DAY, pendingIntent);
        }

    }
}
