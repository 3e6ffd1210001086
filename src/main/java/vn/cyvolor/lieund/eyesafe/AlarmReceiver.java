package vn.cyvolor.lieund.eyesafe;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.widget.Toast;

/**
 * Each alarm flips the filter and then arms the opposite alarm, so the filter turns on at the
 * from-time and off at the to-time every day.
 */
public class AlarmReceiver extends BroadcastReceiver {


    private PendingIntent disablePendingIntent;

    private PendingIntent enablePendingIntent;

    public AlarmReceiver() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Intent serviceIntent = new Intent( context, MainService.class );
        try {
            SharedMemory shared = new SharedMemory(context);
            // True means this firing starts the filter and arms the stop alarm; false stops it and
            // arms the start alarm.
            boolean stateDir = shared.getscheduledTimerDir();
            if (stateDir){
                MainActivity.FilterOn = true;
                context.startService(serviceIntent);
                Toast.makeText(context, context.getResources().getString(R.string.FilterRunning), Toast.LENGTH_SHORT).show();
                invokingStopFilter(context, intent);
            } else	{
                MainActivity.FilterOn = false;
                context.stopService(serviceIntent);
                invokingStartFilter(context,intent);
            }
        }
        catch (Exception e){
            Log.i("ERROR",e.toString());
        }
    }

    /**
     * Khởi tạo báo thức mới để vô hiệu hoá bộ lọc màn hình sau một khoảng thời gian.
     * @param context
     * @param intent
     */
    public void invokingStopFilter(Context context, Intent intent)   {

        try{
            AlarmManager alarmManager = (AlarmManager) context.getSystemService(
                    Context.ALARM_SERVICE);

            SharedMemory shared = new SharedMemory(context);

            // The action, request code 0 and AlarmReceiver target match the PendingIntents built
            // elsewhere, so cancel here replaces any alarm they set.
            intent.setAction(AppConstant.ALARM_ACTION);

            disablePendingIntent = PendingIntent.getBroadcast(context, 0, intent,
                    PendingIntent.FLAG_UPDATE_CURRENT);
            // Flipped before arming, so the next firing takes the stop branch.
            shared.setscheduledTimerDir(0);
            alarmManager.cancel(disablePendingIntent);

            alarmManager.setRepeating(AlarmManager.RTC_WAKEUP,shared.getTimeToMilis(),
                    AlarmManager.INTERVAL_DAY ,disablePendingIntent);
        }
        catch (Exception e){
            Log.i("ERROR",e.toString());
        }

    }

    /**
     * Khởi tạo báo thức mới để kích hoạt bộ lọc màn hình sau một khoảng thời gian.
     * @param context
     * @param intent
     */
    public void invokingStartFilter(Context context, Intent intent)	{
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(
                Context.ALARM_SERVICE);

        intent.setAction(AppConstant.ALARM_ACTION);

        enablePendingIntent = PendingIntent.getBroadcast(context, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        SharedMemory shared = new SharedMemory(context);
        alarmManager.cancel(enablePendingIntent);
        // With scheduled mode off, the chain ends here and the alarm stays cancelled.
        if (shared.getScheduledMode() != 0)	{
            shared.setscheduledTimerDir(1);
            alarmManager.setRepeating(AlarmManager.RTC_WAKEUP,shared.getTimeFromMilis(),
                    AlarmManager.INTERVAL_DAY, enablePendingIntent);
        }

    }

}
