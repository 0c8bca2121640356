/*
 * Central store of app-wide constants: preference key names, server and port settings, database
 * version numbers, chat and notice operation codes, FTP status texts, and column-name arrays for
 * database queries. Most members are static final and fixed when the class loads. This includes
 * PHONECALL_URL, which reads a system property once, and DEFAULT_SAVE_PATH, which calls getSDPath
 * during class initialisation. A few image and emoji settings are plain static fields, so any code
 * may reassign them and every reader then sees the new value. getSimpleTask builds a fresh
 * download task aimed at APK_URL.
 */
package com.galvino.config;

import android.os.Environment;

import com.xckevin.download.DownloadTask;

import java.io.File;

public class PreConf {

    /**
     * OFFLINE and AVAILABLE are preference or status strings; the value of each key name need not
     * match its constant's name, as VIBRATIONNOTIFY shows.
     */
    public static final String OFFLINE = "offline";
    public static final String AVAILABLE = "available";
    public static final String LEDNOTIFY = "led";
    public static final String VIBRATIONNOTIFY = "vibration_list";
    /**
     * Read from the rtmp.url system property once, when the class is initialised, with the literal
     * as the fallback. Setting that property after PreConf has loaded does not change this value.
     */
    public static final String PHONECALL_URL = System.getProperty("rtmp.url", "rtmp://203.0.113.10/live");
    public static final String RTMP_KEY = "YOUR_RTMP_KEY";
    /**
     * 默认端口
     */
    public static final String DEFAULT_PORT = "5222";
    /**
     * Same port as DEFAULT_PORT, in int form; change both together. 5222 is the standard XMPP
     * client port.
     */
    public static final int DEFAULT_PORT_INT = 5222;

    /**
     * 服务器信息常量
     */
    public static final String ACCOUNT = "account";
    public static final String PASSWORD = "password";
    public static final String PRIORITY = "account_prio";
    /**
     * Unlike the key names around it, this constant and the next hold host names rather than
     * preference keys.
     */
    public static final String SERVER_NAME = "im.example";
    public static final String GMAIL_SERVER = "talk.google.com";

    public static final String APP_VERSION = "V3.9.9Beta";
    public static final String LOGINVERSION = "nowloginversion";
    public static final String FIRSTRUN = "firstrun";
    public static final String PORT = "account_port";
    public static final String Server = "server";
    public static final String CHAT = "chat";
    /**
     * CHAT, AWAY, XA and DND use the strings of the XMPP presence show values, which sit beside
     * STATUS_MODE.
     */
    public static final String AWAY = "away";
    public static final String XA = "xa";
    public static final String DND = "dnd";
    public static final String JID = "account_jabberID";
    public static final String CUSTOM_SERVER = "account_customserver";
    public static final String CPASS = "cpass";
    public static final String ACCPHONE = "accphone";
    public static final String CONN_STARTUP = "connstartup";
    public static final String AUTO_RECONNECT = "reconnect";
    public static final String AUTO_START = "auto_start";
    public static final String SMACKDEBUG = "smackdebug";
    public static final String REQUIRE_TLS = "require_tls";

    /**
     * 聊天记录的插入、更新、删除方式.
     */
    public static final int CHAT_INSERT = 0;
    /**
     * The three chat write codes 0, 1 and 2 must stay distinct, because each one selects a
     * different operation.
     */
    public static final int CHAT_UPDATE = 1;
    public static final int CHAT_DELETE = 2;

    /**
     * 数据库版本常量
     */
    public static final int NEWE_CHAT_DB_VERSION = 33;
    public static final int NEWE_ROSER_DB_VERSION = 29;
    public static final int NEWE_FAV_DB_VERSION = 27;

    /**
     * 状态常量
     */
    public static final String STATUS_MODE = "status_mode";
    public static final String STATUS_MESSAGE = "status_message";

    public static final String UPDATE_CHECK_URL = "http://app.example/admin.php/Data/CheckFigureVersion/";

    public static final String NOW_DEVICE = "";
    public static final String RESSOURCE = "account_resource";
    public static final String REPORT_CRASH = "reportcrash";
    public static final String RINGTYPE = "ringtype";
    public static final String SCLIENTNOTIFY = "ringtone";

    public static final String MESSAGE_CARBONS = "carbons";
    public static final String INITEND = "isinit";
    public static final String ISNEEDLOG = "isneedlog";
    public static final String AFTERUPDATE = "afterupdate";

    /**
     *  分享的title.
     */
    public static final String WX_SHARE_TITLE_1 = "我分享了医酷里的医学图片,大家来一起阅片~";
    public static final String WX_SHARE_TITLE_2 = "我分享了医酷里的医学图片,欢迎医疗同仁围观~";

    /**
     * Evaluated once, when PreConf is first initialized; it is the same path whether or not the
     * storage is mounted at that moment.
     */
    public static final String DEFAULT_SAVE_PATH = getSDPath() + "/DocYK/";

    /*ftp info*/
    public static final String NEWE_SERVER = "203.0.113.10";
    public static final String NEWE_UP_ACCOUNT="ftp_user";
    public static final String NEWE_UP_PASS="YOUR_FTP_PASSWORD";
    /**
     * 21 is the standard FTP control port, used with NEWE_SERVER.
     */
    public static final int NEWE_UP_PORT = 21;

    /**
     * The LOAD_ codes run from 1 through 6 and are all distinct. LOAD_LOCAL is 5 and LOAD_FIGURE
     * is 6, even though they are declared in the other order.
     */
    public static final int LOAD_IMG = 1;
    public static final int LOAD_AVATAR = 2;
    public static final int LOAD_EMO = 3;
    public static final int LOAD_AVATAR_LOCAL = 4;
    public static final int LOAD_FIGURE = 6;
    public static final int LOAD_LOCAL = 5;
    public static final int NEWE_EMO_DB_VERSION = 11;
    public static final int NEWE_FIGURE_DB_VERSION = 17;
    public static final String CHECK_PORT_URL = "http://203.0.113.10/apk/action.php";

    public static final String SHAREMODE = "share_mode";


    /*FTP status texts*/
    public static final String FTP_CONNECT_SUCCESSS = "ftp连接成功";
    public static final String FTP_DISCONNECT_SUCCESS = "ftp断开连接";
    public static final String FTP_CONNECT_FAIL = "ftp连接失败";
    public static final String FTP_UPLOAD_SUCCESS = "ftp文件上传成功";
    public static final String FTP_UPLOAD_FAIL = "ftp文件上传失败";
    public static final String FTP_UPLOAD_LOADING = "ftp文件正在上传";
    public static final String FTP_DOWN_LOADING = "ftp文件正在下载";
    public static final String FTP_DOWN_SUCCESS = "ftp文件下载成功";
    public static final String FTP_DOWN_FAIL = "ftp文件下载失败";
    public static final String FTP_DELETEFILE_SUCCESS = "ftp文件删除成功";
    public static final String FTP_DELETEFILE_FAIL = "ftp文件删除失败";
    public static final String FTP_FILE_NOTEXISTS = "ftp上文件不存在";

    public static final String FOREGROUND = "foregroundService";

    /**
     * These figure image settings are not final, so they can be reassigned at runtime. Because
     * they are static, every reader shares the changed value.
     */
    public static int FIGURE_MAX_THREAD = 3;
    public static int FIGURE_IMG_WIDTH = 1080;
    public static int FIGURE_IMG_HEIGHT = 1920;
    public static int FIGURE_IMG_DELAY = 500;
    public static int FIGURE_IMG_DISK = 500;
    public static int FIGURE_IMG_NUM = 2000;
    public static final String SHOW_MSG_STA = "show_msg_sta";

    /**
     * Entry 0 of both ArrayJob and ArraySpecialty is the "none" option, so the real choices start
     * at index 1.
     */
    public static final String[] ArrayJob = {"无", "医生", "护士", "医学生", "其他"};
    public static final String[] ArraySpecialty = {"无", "过敏反应科", "麻醉科", "心脏外科",
            "心脏内科", "ICU", "皮肤科", "急诊科", "内分泌科", "全科医学", "消化科", "普外科",
            "老年干部科", "血液内科", "传染病科", "内科", "检验科", "遗传医学", "肾内科",
            "神经内科", "妇产科", "肿瘤科", "眼科", "口腔颌面外科", "骨科", "耳鼻喉科",
            "缓和医学", "病理科", "儿科", "康复科", "整形外科", "精神科", "医学影像科",
            "呼吸内科", "风湿科", "泌尿科", "血管外科", "神经外科"};


    public static final String APK_URL = "http://app.example/apps/YIKU.apk";
    public static final String SHOW_MY_HEAD = "show_my_head";
    public static final int MAX_CHAT_NUM = 1000;
    /**
     * Notice type codes run from 0 through 9 and are all distinct: verification states use 0 to 3,
     * friend subscription events use 4 to 6, and figure events use 7 to 9.
     */
    public static final int NOTICE_VERIFY_NORMAL = 0;
    public static final int NOTICE_VERIFY_APPROVE = 1;
    public static final int NOTICE_VERIFY_REJECT = 2;
    public static final int NOTICE_VERIFY_AUDIT = 3;
    public static final int NOTICE_FRIEND_SUBSCRIBE = 4;
    public static final int NOTICE_FRIEND_UNSUBSCRIBE = 5;
    public static final int NOTICE_FRIEND_SUBSCRIBED = 6;
    public static final int NOTICE_FIGURE_FAV = 7;
    public static final int NOTICE_FIGURE_COM_RE = 8;
    public static final int NOTICE_FIGURE_COM = 9;
    public static final String TICKER = "ticker";
    public static final String SHOW_OFFLINE = "showOffline";
    /**
     * EMOPREFIX and EMOSUFFIX are mutable static strings, so a reassignment affects every later
     * reader.
     */
    public static String EMOPREFIX = "emz_";
    public static String EMOSUFFIX = "_2x";

    /**
     * Returns the external storage directory path; when its state is not MEDIA_MOUNTED, the path
     * it will have once mounted.
     */
    public static String getSDPath() {
        // sdDir stays null unless the state equals MEDIA_MOUNTED. The return then calls
        // getExternalStorageDirectory directly, so both branches yield the same directory.
        File sdDir = null;
        boolean sdCardExist = Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED);
        if (sdCardExist) {
            sdDir = Environment.getExternalStorageDirectory();
        }
        return sdDir != null ? sdDir.toString() : Environment.getExternalStorageDirectory().toString();
    }

    /**
     * Each call builds a new DownloadTask, with a fixed name and APK_URL as its URL, so callers
     * never share a task instance.
     */
    public static DownloadTask getSimpleTask() {
        DownloadTask task = new DownloadTask();
        task.setName("HuaQian");
        task.setUrl(APK_URL);
        return task;
    }

    public static final int TAKE_PICTURE = 99;
    public static final int SECOND_REQUEST_CODE = 2;
    /**
     * Column names for favorite queries. The trailing comments record each entry's index, from 0
     * to 21, so inserting or removing a name shifts every later index.
     */
    public static final String[] FAV_FIELD = {
            "_id",            //0
            "date",           //1
            "category",       //2
            "from_me",        //3
            "fav_group",      //4
            "img_url",        //5
            "voicelen",       //6
            "figureid",       //7
            "unick",          //8
            "uavatar",        //9
            "uacc",           //10
            "fig_cattext",    //11
            "fig_content",    //12
            "pic_url",        //13
            "pic_height",     //14
            "vote_count",     //15
            "com_count",      //16
            "pic_review",     //17
            "voicelen",       //18
            "jid",            //19
            "pid",            //20
            "message",        //21
    };

    /**
     * Column names for chat queries, at indexes 0 to 20. Any reordering changes the position of
     * every later column.
     */
    public static final String[] CHAT_FROM = {
            "_id",                     //0
            "date",                    //1
            "mute",                    //2
            "top_sort",                //3
            "isnotice",                //4
            "from_me",                 //5
            "fromjid",                 //6
            "jid",                     //7
            "jnick",                   //8
            "jtype",                   //9
            "javatar",                 //10
            "chat_name",               //11
            "show_time",               //12
            "voicelen",                //13
            "message",                 //14
            "img_url",                 //15
            "img_pro",                 //16
            "pid",                     //17
            "img_status",              //18
            "category",                //19
            "read"                     //20
    };

    /**
     * Column names for roster queries, at indexes 0 to 26. The last two match the STATUS_MODE and
     * STATUS_MESSAGE key strings.
     */
    public static final String[] ROSTER_QUERY = {
            "_id",            //0
            "jid",            //1
            "subapply",       //2
            "j_nick",         //3
            "u_icon",         //4
            "subscribe",      //5
            "u_img_loaded",   //6
            "alias",          //7
            "usertag",        //8
            "j_sex",          //9
            "email",          //10
            "userexp",        //11
            "userlevel",      //12
            "ispublic",       //13
            "pubinfo",        //14
            "hospital",       //15
            "specialty",      //16
            "borth",          //17
            "constellation",  //18
            "job",            //19
            "region",         //20
            "home",           //21
            "signed",         //22
            "interest",       //23
            "marryed",        //24
            "status_mode",    //25
            "status_message", //26
    };
}
