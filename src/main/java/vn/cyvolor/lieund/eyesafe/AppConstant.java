package vn.cyvolor.lieund.eyesafe;

public class AppConstant {
    public static final int RED_VAL = 0xFF;
    public static final int GREEN_VAL = 0x91;
    public static final int BLUE_VAL = 0x00;

    public static final int ALPHA_VAL = 0x28;

    /**
     * Notification id; notify and cancel must use the same value.
     */
    public static final int SERVICE_ID = 853;

    public static final String NOTICE_SWITCH_ACTION = "vn.example.action.NOTI_SWITCH";
    public static final String NOTICE_EXIT_ACTION = "vn.example.action.NOTI_EXIT";
    /**
     * Part of the alarm PendingIntent identity; changing it leaves alarms already set beyond
     * cancel.
     */
    public static final String ALARM_ACTION = "vn.example.action.ALARM_RECV";

}
