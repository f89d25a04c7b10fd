/*
 * Collects shared constants: single-bit device status flags, server return codes compared against
 * ResultMessage.getRetCode(), and string keys, several of which MessageService uses as JSON
 * property names in its signed requests.
 */
package com.evretec.locator.utils;

public class Constant {
    /**
     * Each flag is a distinct power of two, so several fit in one int without overlap; for example
     * 132 is 128 + 4, FALL_STATUS with PEDOMETER_STATUS, and (132 & PEDOMETER_STATUS) != 0 tests
     * one of them. NO_STATUS has no bit set.
     */
    public final static int FALL_STATUS = 128;
    public final static int FIRMWARE_UPGRADE_STATUS = 64;
    public final static int SHUTDOWN_STATUS = 32;
    public final static int OPERATION_FORTIFY_STATUS = 16;
    public final static int AUTO_FORTIFY_STATUS = 8;
    public final static int PEDOMETER_STATUS = 4;
    public final static int LOCATION_PRIORITY_STATUS = 2;
    public final static int LOCATION_STATUS = 1;
    public final static int NO_STATUS = 0;

    /**
     * MessageService treats only this code as success; every other code listed here is non-zero.
     */
    public final static int CODE_SUCCUSS = 0;
    public final static int CODE_EXECUTING = 304006;
    public final static int CODE_USER_EXIST = 406001;
    public final static int CODE_SMS_ERROR = 406002;
    public final static int CODE_LOGIN_PWD_ERROR = 406003;
    public final static int NO_PERMISSION = 106004;
    public final static int NONSUPPORT = 106005;
    public final static int DEVICE_ALREADY_BUND = 406006;

    public final static String TYPE_SMART = "SMART";
    public final static String TYPE_CUSTOM = "CUSTOM";
    /**
     * The same text as the package literal that NotificationReceiver uses to check and launch the
     * app.
     */
    public final static String PACKAGENAME = "com.evretec.locator";
    /**
     * The FileProvider authority that DownloadAppUtils passes when building the installer's
     * content URI; it has to match the authority the provider is declared with in the manifest.
     */
    public final static String PACKAGENAME_PROVIDE = "com.evretec.locator.fileProvider";

    public final static String SECRET = "YOUR_APP_SECRET";
    public final static int FORGET_TPYE = 1;
    public final static int REGISTER_TPYE = 2;
    public final static String UPDATE_FORCE = "FORCE";
    public final static String UPDATE_OPTIONAL = "OPTIONAL";
    public final static String REMEMBER_PASSWORD = "remember_password";
    public final static String HEAD_PIC = "headPic";
    public final static String NICKNAME = "nickName";
    public final static String BIND_DEVICE = "bindDevice";
    public final static String TOKEN = "token";
    public final static String PASSWORD = "password";
    public final static String USER_NAME = "user_name";
    public final static String USER_INFO = "user_info";
    /**
     * DEVICE_ID and SIGN are the property names MessageService adds to its device-summary request
     * body.
     */
    public final static String DEVICE_ID = "deviceId";
    public final static String USERID = "userId";
    public final static String NODEID = "nodeId";
    public final static String SIGN = "sign";
    public final static String VERSION = "version";
    public final static String USERINFO = "userInfo";
    public final static String SMSCODE = "smsCode";
    public final static String DEVICEINFO = "deviceInfo";
    public final static String TIMESTAMP = "timestamp";
    /**
     * Property names for the paged device-list request, which MessageService sends as 5 and 0.
     */
    public final static String PAGESIZE = "pageSize";
    public final static String PAGENO = "pageNo";
    public final static String USERPWD = "userPwd";
    public final static String IMSI = "imsi";
    public final static String IMEI = "imei";
    public final static String LOCATION_TYPE = "type";
    /**
     * LOCATION_TIME and TIME_INTERVAL carry the same key, timeInterval, so either name writes the
     * same JSON property.
     */
    public final static String LOCATION_TIME = "timeInterval";
    public final static String TIME_INTERVAL = "timeInterval";
    public final static String STARTTIME = "startTime";
    public final static String ENDTIME = "endTime";
    public final static String VERIFY_ID = "verifyId";
    public final static String SET_STATUS = "setStatus";
    public final static String OLDPWD = "oldPwd";
    public final static String NEWPWD = "newPwd";
    public final static String COMMAND = "command";
    public final static String NAME = "name";
    public final static String RAIL_ID = "railId";
    public final static String NOTIFY_ID = "notifyId";
    public final static String TRANSFERUSER_ID = "transferUserId";
    public final static String FILE_KEY = "file";
    public final static String CONFIRM_VALUE = "confirmValue";

    public final static String UPDATE_ACTION = "com.evretec.locator.update";
}
