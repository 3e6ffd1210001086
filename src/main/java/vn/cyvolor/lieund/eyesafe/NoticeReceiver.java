package vn.cyvolor.lieund.eyesafe;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class NoticeReceiver extends BroadcastReceiver {
    public NoticeReceiver() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Xu ly su kien tu cac nut tren thong bao
        if(intent == null || intent.getAction() ==null)return;
        String action = intent.getAction();
        try {
            if (action.equals(AppConstant.NOTICE_SWITCH_ACTION)) {
                switchFilterOnOff(context);
            } else if (action.equals(AppConstant.NOTICE_EXIT_ACTION)) {
                exitAll(context);
            }
        }
        catch (Exception e){

        }
    }

    public void	exitAll(Context context)	{
        Intent serviceIntent = new Intent(context, MainService.class);
        context.stopService(serviceIntent);
        SharedMemory shared = new SharedMemory(context);
        // Disabled before exFinish, so MainActivity.finish does not start the service again.
        shared.setEnable(0);
        NotificationManager mNotificationManager = (NotificationManager)
                context.getSystemService(Context.
                        NOTIFICATION_SERVICE);
        mNotificationManager.cancel(AppConstant.SERVICE_ID);
        Intent alarmIntent = new Intent(context, AlarmReceiver.class);
        alarmIntent.setAction(AppConstant.ALARM_ACTION);
        // Same identity as the alarms set elsewhere, so this cancels the daily schedule.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, alarmIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(
                Context.ALARM_SERVICE);
        alarmManager.cancel(pendingIntent);
        MainActivity.exFinish();
    }


    /**
     * Bật/ tắt bộ lọc
     */
    public void switchFilterOnOff(Context context){
        // Relies on FilterOn alone; it is set before the service call, so it holds the requested
        // state even if the call throws.
        if(MainActivity.FilterOn){
            Intent serviceIntent = new Intent(context, MainService.class);
            MainActivity.FilterOn = false;
            context.stopService(serviceIntent);
        } else {
            Intent serviceIntent = new Intent(context, MainService.class);
            MainActivity.FilterOn = true;
            context.startService(serviceIntent);
        }
    }
}
