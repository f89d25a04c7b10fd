/*
 * Holds the server endpoint addresses as compile-time constants, each built by appending a path to
 * the MAIN base, so changing MAIN moves every endpoint together.
 */
package com.evretec.locator.utils;

public class ConnectUrl {

    /**
     * Every other constant below starts with this base, so it must end with the slash that
     * separates it from each path.
     */
    public final static String MAIN = "https://api.locator.example/user/";
    public final static String USER_DEVRELATION = MAIN + "userdevrelation";

    public final static String FORTIFY_INTERVAL = MAIN + "fortifyinterval";//查询设防系统详情
    public final static String MODIFY_OBJECTIVE = MAIN + "modifyobjective";//修改步数目标

    public final static String MODIFY_USER = MAIN + "modifyuser";
    public final static String QUERY_USER = MAIN + "queryuser";
    public final static String UPLOAD_IMG = MAIN + "uploadimg";

    public final static String QUERY_NOTIFYS = MAIN + "querynotifys";
    public final static String DEL_NOTIFY = MAIN + "delnotifybyid";

    public final static String LOGIN = MAIN + "login";
    public final static String REGISTER = MAIN + "register";
    public final static String QUERY_VERSION = MAIN + "queryversion";
    public final static String MODIFY_PWD = MAIN + "modifypwd";
    public final static String IDENTIFYINGCODE = MAIN + "smsverifycode";

    /**
     * Unlike the other paths, these four contain upper-case letters, and their exact spelling is
     * part of the address.
     */
    public final static String RAIL_LIST = MAIN + "queryRailInfos";
    public final static String MODIFY_RAIL = MAIN + "modifyRailInfo";
    public final static String DEL_RAIL = MAIN + "delRailInfo";
    public final static String ADD_RAIL = MAIN + "addRailInfo";

    /**
     * MessageService posts pageSize and pageNo here and keeps only the first device returned.
     */
    public final static String DEVICE_LIST = MAIN + "devicelist";//查询绑定的设备列表
    public final static String BUND_DEVICE = MAIN + "bunddevice";//绑定设备
    public final static String DEL_DEVICE = MAIN + "deldevice";//解绑移除设备
    public final static String FIND_DEVCIE = MAIN + "issuecommand";//找到设备
    public final static String CHANGE_MODE = MAIN + "changemode";//设备切换设备模式
    /**
     * MessageService polls this with the stored deviceId every 20 seconds and reads both the
     * device summary and the pending notices from the reply.
     */
    public final static String DEVICE_INFO = MAIN + "devicesummary";//设备信息和通知
    public final static String SHUT_DOWN = MAIN + "shutdown";//关机

    public final static String QUERY_STEP = MAIN + "querystep";//查询计步数据
    public final static String STEPSWITCH = MAIN + "stepswitch";//修改实时计步开关
    public final static String FALLSWITCH = MAIN + "fallswitch";//修改摔倒检测开关
    public final static String DEVICE_DATA = MAIN + "devicedatas";//请求设备数据统计
    public final static String SET_FORTIFY = MAIN + "fortify";//设置设防系统
    public final static String MODIFY_DEVICE = MAIN + "modifydevice";//修改设备配置
    public final static String TRANSFER_BIND = MAIN + "transferbind";//(两步式)转移管理员绑定申请
    public final static String ATTENTION_VERIFY = MAIN + "attentionverifys";//查询授权列表
    public final static String OPERATE_ATTENTION = MAIN + "operateattention";//授权和取消授权
    public final static String CANCEL_ATTENTION = MAIN + "cancelattention";//取消授权(共享)
    public final static String DEVICE_NEWFWVERSION = MAIN + "devicenewfwversion";//查询设备端的最新固件版本
    public final static String FIRMWARE_UPGRADE = MAIN + "firmwareupgrade";

    /**
     * DownloadAppUtils uses this as the target for the package download and, with an encoded
     * fileUrl query, as an address opened in an outside viewer.
     */
    public final static String DOWNUPGRADE_PACKAGE = MAIN + "downupgradepackage";//下载app
    /**
     * BitmapUtils requests icons here, passing the image's own URL in the fileUrl parameter.
     */
    public final static String DOWN_IMG = MAIN + "downimg";//下载图片
    public final static String LOCATE_PRIORITY = MAIN + "locatepriority";//修改优先模式
}
