/*
 * Keeps the account's XMPP session alive in the background through SmackImpl, and runs voice calls
 * that are signalled by chat messages and carried by two RTMP streams. Login starts a single
 * worker thread, and that thread posts its connecting, success or failure results to mMainHandler.
 * Failures go through connectionFailed, which sets a reconnect alarm with a doubling delay;
 * ReconnectAlarmReceiver then calls Login again. Call state is shared through nowcalling, hangup,
 * calltargetJid and the two dialogs. SendPhoneCall and GetPhoneCall start the ringing,
 * startphonecall and TakePhoneCall open the streams, and CancelPhoneCall and RefusePhoneCall close
 * them. Activities bind to reach the service through XXBinder, and they receive state changes
 * through the one registered IConnectionStatusCallback.
 */
package com.galnovik.physician.assistants.service;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;
import android.view.WindowManager;
import android.widget.Toast;

import com.galvino.config.PreConf;
import com.galvino.config.PreVals;
import com.galnovik.physician.assistants.R;
import com.galnovik.physician.assistants.XXBroadcastReceiver;
import com.galnovik.physician.assistants.activity.BaseActivity;
import com.galnovik.physician.assistants.activity.NeweActivity;
import com.galnovik.physician.assistants.db.RosterProvider;
import com.galnovik.physician.assistants.result.UserInfoResult;
import com.galnovik.physician.assistants.smack.SmackImpl;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.sinaapp.bashell.sayhi.RtmpClient;
import com.selrelio.exception.XXException;
import com.selrelio.util.L;
import com.selrelio.util.NetUtil;
import com.selrelio.util.T;

import java.io.File;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

import org.jivesoftware.smackx.muc.MultiUserChat;
import org.jivesoftware.smackx.packet.VCard;

/**
 * The two interfaces bring in onNetChange and the activity resume and pause hooks, delivered
 * through the static listener lists. onCreate adds this service to those lists and onDestroy
 * removes it.
 */
@SuppressWarnings("deprecation")
public class NeweService extends BaseService implements XXBroadcastReceiver.EventHandler, BaseActivity.BackPressHandler {

    // 连接断开标志
    public static final int DISCONNECTED = -1;
    // 正在连接标志
    public static final int CONNECTING = 1;
    // 连接成功标志
    public static final int CONNECTED = 0;

    // loginWran: login-failed
    public static final String LOGIN_FAILED = "login failed";
    // 连接失败可重试标志
    public static final String DISCONNECTED_WITHOUT_WARNING = "disconnected without warning";

    /**
     * When connectionFailed gets this reason, it cancels the reconnect alarm and returns before
     * the callback is told anything.
     */
    public static final String LOGOUT = "logout";

    public static final String PONG_TIMEOUT = "pong timeout";

    /**
     * Login and onNetChange pass this reason when NetUtil reports network state 0. If
     * connectionFailed gets past its callback check, it cancels the alarm instead of scheduling a
     * retry.
     */
    public static final String NETWORK_ERROR = "network error";

    // 重连定时器
    private static final String RECONNECT_ALARM = "com.selrelio.xx.RECONNECT_ALARM";
    // 重连时间(5秒)
    private static final int RECONNECT_AFTER = 5;
    // 最大重连时间--10分钟
    private static final int RECONNECT_MAXIMUM = 10 * 60;
    public static final String[] ArrayPhone = new String[]{"视频开启", "听筒模式", "加入黑名单"};
    /**
     * This is the projection for GetJidAvatar. Only the u_icon column is read from the result.
     */
    private static final String[] STATUS_QUERY = {"u_icon", "j_nick", "status_mode", "status_message"};
    /**
     * onCreate builds this dialog once, and later calls reuse it. startphonecall replaces its
     * message for each call.
     */
    public AlertDialog callingDialog;
    /**
     * SendPhoneCall and GetPhoneCall build a new dialog here for every ringing call, so the field
     * stays null until one of them has run.
     */
    public AlertDialog phonecallDialog;
    /**
     * Set when a call is placed, is ringing or is taken, and cleared when it is cancelled, refused
     * or hung up. While it is set, SendPhoneCall does nothing and GetPhoneCall refuses new
     * requests.
     */
    public boolean nowcalling;
    /**
     * Set only by the cancel button of the outgoing-call dialog. TakePhoneCall opens the streams
     * only while it is false.
     */
    public boolean hangup;
    MediaPlayer mMediaPlayer;
    /**
     * Holds the current XMPP session. Each Login attempt replaces it and logout sets it to null.
     * When it is null, sendMessage stores messages offline and isAuthenticated returns false.
     */
    private SmackImpl mSmackable;
    /**
     * The time-tick receiver sets this to true once it finds this class among the running
     * services.
     */
    private boolean isServiceRunning = false;
    /**
     * True when the latest bind or rebind used the LOGIN action. While it is true,
     * connectionFailed reports to the callback and then skips scheduling a reconnect.
     */
    private boolean mIsFirstLoginAction;
    SoundPool soundPool;
    /**
     * Holds the stream id that playSound returned for the looping ring. Every path that ends
     * ringing passes it to stopSound.
     */
    private int phonecallsound;
    /**
     * There is only one listener: registering a callback replaces any earlier one, and
     * unregistering sets it to null.
     */
    private IConnectionStatusCallback mConnectionStatusCallback;
    /**
     * Non-null while a login attempt is running. Login uses it to refuse to start a second
     * attempt, and the worker clears it in its finally block.
     */
    private Thread mConnectingThread;
    private IBinder mBinder = new XXBinder();
    // 主线程Handler
    private Handler mMainHandler = new Handler();
    // 重连定时器
    private PendingIntent mPAlarmIntent;

    // 当前连接状态
    private int mConnectedState = DISCONNECTED;
    // 当前重连时间
    private int mReconnectTimeout = RECONNECT_AFTER;
    /**
     * The broadcast carries the RECONNECT_ALARM action, and mAlarmReceiver is registered for
     * exactly that action in onCreate.
     */
    private Intent mAlarmIntent = new Intent(RECONNECT_ALARM);
    private BroadcastReceiver mAlarmReceiver = new ReconnectAlarmReceiver();
    /**
     * Set in onCreate and read by isAppOnForeground.
     */
    private ActivityManager mActivityManager;
    /**
     * Maps the keys 1 to 6 to SoundPool sample ids. Callers of playSound, including the ringtype
     * preference, pass keys rather than sample ids.
     */
    HashMap<Integer, Integer> soundPoolMap;
    // 判断当前绑定了此Service的activity
    private HashSet<String> mIsBoundTo = new HashSet<String>();
    /**
     * The peer of the current call. The hang-up button of callingDialog sends its cancel message
     * to this address.
     */
    private String calltargetJid;
    /**
     * A call uses two separate clients: this one plays the peer's stream and publishClient sends
     * the local one. Every call-ending path disconnects both.
     */
    private RtmpClient playRtmpClient = new RtmpClient();
    private RtmpClient publishRtmpClient = new RtmpClient();
    public boolean Rtmpconnection;

    /**
     * Service状态监听
     */
    private final BroadcastReceiver receiver = new BroadcastReceiver() {

        // Runs on each minute tick and restarts the service if its class is not found among the
        // running services. isServiceRunning is never set back to false here, so once it is true,
        // later ticks do not start the service.
        @Override
        public void onReceive(Context context, Intent intent) {
            // 判断它是否是分钟值改变Action
            if (intent.getAction().equals(Intent.ACTION_TIME_TICK)) {
                L.d("检查Service状态");
                ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
                for (ActivityManager.RunningServiceInfo service : manager
                        .getRunningServices(Integer.MAX_VALUE)) {
                    if (NeweService.class.getName()
                            .equals(service.service.getClassName())) {
                        L.d("服务正运行中");
                        isServiceRunning = true;
                    }
                }
                if (!isServiceRunning) {
                    L.d("服务未运行，启动服务");
                    Intent i = new Intent(context, NeweService.class);
                    context.startService(i);
                }
            }
        }
    };

    /**
     * There is a single slot, so a second registration replaces the first.
     */
    public void registerConnectionStatusCallback(
            IConnectionStatusCallback cb) {
        mConnectionStatusCallback = cb;
    }

    public void unRegisterConnectionStatusCallback() {
        mConnectionStatusCallback = null;
    }

    /**
     * Adds the intent's data string to mIsBoundTo, and newMessage later tells notifyClient whether
     * the sender is missing from that set. Binding with the LOGIN action sets mIsFirstLoginAction
     * to true; any other action, or no action, sets it to false.
     */
    @Override
    public IBinder onBind(Intent intent) {
        L.i(NeweService.class, "[SERVICE] 绑定中");

        String chatPartner = intent.getDataString();
        if (chatPartner != null) {
            mIsBoundTo.add(chatPartner);
        }

        String action = intent.getAction();
        if (TextUtils.isEmpty(action) || !TextUtils.equals(action, "com.selrelio.action.LOGIN")) {
            mIsFirstLoginAction = false;
        } else {
            mIsFirstLoginAction = true;
        }
        return mBinder;
    }

    /**
     * The system calls this instead of onBind because onUnbind returned true. It repeats the same
     * bookkeeping so the set and the flag match the new client.
     */
    @Override
    public void onRebind(Intent intent) {
        super.onRebind(intent);

        String chatPartner = intent.getDataString();
        if (chatPartner != null) {
            mIsBoundTo.add(chatPartner);
        }
        String action = intent.getAction();
        if (TextUtils.isEmpty(action) || !TextUtils.equals(action, "com.selrelio.action.LOGIN")) {
            mIsFirstLoginAction = false;
        } else {
            mIsFirstLoginAction = true;
        }
    }

    /**
     * mIsBoundTo is a set, so two clients bound for the same partner share one entry, and the
     * first unbind removes it for both. Returning true asks the system to use onRebind for later
     * binds.
     */
    @Override
    public boolean onUnbind(Intent intent) {
        String chatPartner = intent.getDataString();
        if (chatPartner != null) {
            mIsBoundTo.remove(chatPartner);
        }
        return true;
    }

    /**
     * Sets up the image loader, the sounds, the in-call dialog, the listener registrations, the
     * alarms and the broadcast receivers. onDestroy undoes the listener and receiver
     * registrations.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        // ImageLoader is a singleton for the whole process, so it is configured here only if no
        // earlier component has already initialised it.
        if (!ImageLoader.getInstance().isInited()) {

            //强制检查内存
            ActivityManager am = (ActivityManager) this.getSystemService(Context.ACTIVITY_SERVICE);
            ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
            am.getMemoryInfo(mi);
            int nowmem = (int) mi.availMem;
            Log.e("内存检查", "当前内存" + nowmem);
            // You may tune some configuration here by builder
            DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder()
                    .showImageForEmptyUri(R.drawable.break_image)
                    .showImageOnFail(R.drawable.break_image)
                    .cacheInMemory(true)
                    .cacheOnDisc(true)
                    .resetViewBeforeLoading(false)
                    .delayBeforeLoading(0)
                    .bitmapConfig(Bitmap.Config.RGB_565)
                    .imageScaleType(ImageScaleType.EXACTLY)
                    .resetViewBeforeLoading(false)
                    .displayer(new FadeInBitmapDisplayer(800))//设置淡入效果
                    .build();

            ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this)

                    .threadPoolSize(3)//线程池内加载的数量
                    .threadPriority(Thread.NORM_PRIORITY - 2)//线程低优先级防止阻塞UI
                    .denyCacheImageMultipleSizesInMemory()    //You can pass your own memory cache implementation
                    .memoryCache(new WeakMemoryCache())
                    .defaultDisplayImageOptions(defaultOptions)//设定过的DisplayImageOption选项生效
                    .tasksProcessingOrder(QueueProcessingType.LIFO)//队列重新排序,以实现优先级使用
                    .diskCacheSize(PreConf.FIGURE_IMG_DISK * 1024 * 1024)
                    .diskCacheFileCount(PreConf.FIGURE_IMG_NUM)
                    .imageDownloader(new BaseImageDownloader(this, 5 * 1000, 30 * 1000)) // connectTimeout (5 s), readTimeout (30 s)超时时间

                    .build();
            ImageLoader.getInstance().init(config);

        }

        // This must run before any playSound call, because playSound reads soundPool and
        // soundPoolMap without checking them.
        initSounds();

        nowcalling = false;

        // The hang-up button of this dialog ends a connected call. It sends cancel to
        // calltargetJid, disconnects both RTMP clients and dismisses the dialog.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("正在通话中...")
                .setNegativeButton("挂断", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // User ended the call
                        nowcalling = false;
                        sendMessage(0, calltargetJid, "cancel", "phonecall", "");
                        T.showShort(NeweService.this, "已结束通话");

                        Rtmpconnection = true;
                        Rtmpconnection = false;
                        publishRtmpClient.disConnect();
                        playRtmpClient.disConnect();


                        callingDialog.dismiss();
                    }
                });
        // Create the AlertDialog object
        callingDialog = builder.create();
        // A dialog built from a service context has no activity window, so it is given the
        // system-alert window type to be able to appear over other apps.
        callingDialog.getWindow().setType(
                WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
        callingDialog.setCanceledOnTouchOutside(false);

        // Joins the static listener lists so that network changes and activity resume and pause
        // reach this service.
        XXBroadcastReceiver.mListeners.add(this);
        BaseActivity.mListeners.add(this);

        mActivityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        // FLAG_UPDATE_CURRENT reuses the same PendingIntent. Because of that, each
        // AlarmManager.set in connectionFailed replaces the pending reconnect instead of adding
        // another one.
        mPAlarmIntent = PendingIntent.getBroadcast(this, 0, mAlarmIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);

        L.i("注册重新连接倒计时");

        AlarmManager manager = (AlarmManager) this.getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(this, NeweService.class);
        intent.setAction("com.example.clock");
        PendingIntent pendingIntent = PendingIntent.getBroadcast(this, 0, intent, 0);
        // The start time 0 is already in the past, so the first broadcast goes out at once and
        // then repeats every 5000 ms. The RTC type does not wake a sleeping device.
        manager.setRepeating(AlarmManager.RTC, 0, 5 * 1000, pendingIntent);//每5秒循环发送
        // ACTION_TIME_TICK can only be received by a receiver registered in code, which is why the
        // tick receiver is registered here.
        IntentFilter filter = new IntentFilter();
        // 配置广播触发条件
        filter.addAction(Intent.ACTION_TIME_TICK);
        // 注册广播
        registerReceiver(receiver, filter);
        // 注册重连广播事件
        registerReceiver(mAlarmReceiver, new IntentFilter(RECONNECT_ALARM));

    }

    /**
     * Ends an active call, or a call still ringing, by stopping the ring and disconnecting both
     * RTMP clients. The dialogs are dismissed on the main thread.
     */
    public void CancelPhoneCall() {
        nowcalling = false;
        // phonecallsound may point to a ring that has already stopped. stopSound ignores any
        // exception SoundPool throws.
        stopSound(phonecallsound);

        Rtmpconnection = true;
        Rtmpconnection = false;
        publishRtmpClient.disConnect();
        playRtmpClient.disConnect();

        mMainHandler.post(new Runnable() {

            @Override
            public void run() {
                callingDialog.dismiss();
                if (phonecallDialog != null) {
                    phonecallDialog.dismiss();
                }
            }
        });
    }

    /**
     * The toast and the dismissal are posted to the main handler so they work from any calling
     * thread.
     */
    public void RefusePhoneCall() {
        mMainHandler.post(new Runnable() {

            @Override
            public void run() {
                T.showShort(NeweService.this, "被叫方拒绝通话");
                phonecallDialog.dismiss();
            }
        });
        // These flags change right away on the calling thread, before the posted toast and
        // dismissal run.
        nowcalling = false;
        stopSound(phonecallsound);
    }

    // 加入当前用户到群聊
    public MultiUserChat joinMultiUserChat(String user, String roomsName) {
        return mSmackable.joinMultiUserChat(user, roomsName, "");
    }

    // 离开群
    public void leaveMultiUserChat(String roomsName) {
        mSmackable.leaveMultiUserChat(roomsName);
    }

    public List<ContentValues> searchUsers(String Jid, boolean asname, boolean Vcard) {
        return mSmackable.searchUsers(Jid, asname, Vcard);
    }

    /**
     * Opens both RTMP streams once the call has been accepted. It is skipped when the
     * outgoing-call dialog's cancel button has set hangup.
     */
    public void TakePhoneCall(final String Jid, String Jnick) {

        if (hangup == false) {
            nowcalling = true;
            stopSound(phonecallsound);

            calltargetJid = Jid;
            //获取自身地址
            final String myStream = PreVals.getString(this, "account", "");

            //获取对方地址
            final String toStream = getJidshort(Jid);
            L.d("自身" + myStream + "对方" + toStream);

            //publish
            Rtmpconnection = true;
            /*行为为推本地*/
            new Thread(new Runnable() {
                public void run() {


                    publishRtmpClient.setOnConnListener(new RtmpClient.OnConnListener() {
                        @Override
                        public void onConnectSuccess() {
                            publishRtmpClient.publish();

                        }
                    });
                    publishRtmpClient.connect(PreConf.PHONECALL_URL, myStream);


                }
            }).start();


            //play
            /*行为为播对方*/
            new Thread(new Runnable() {
                public void run() {
                    playRtmpClient.setOnConnListener(new RtmpClient.OnConnListener() {
                        @Override
                        public void onConnectSuccess() {


                            playRtmpClient.play();
                        }
                    });
                    playRtmpClient.connect(PreConf.PHONECALL_URL, toStream);

                }
            }).start();

            // The dialog changes are posted so that they run on the main thread, whichever thread
            // called this method.
            mMainHandler.post(new Runnable() {

                @Override
                public void run() {
                    phonecallDialog.dismiss();
                    callingDialog.show();
                }
            });
        }
    }

    /**
     * Places an outgoing call only when no call is in progress. It loops ringback key 5, sends a
     * request message titled phonecall, and shows a cancel dialog. The dialog is built and shown
     * on the calling thread, so the caller must be on the main thread.
     */
    public void SendPhoneCall(final String Jid) {

        if (nowcalling == false) {
            nowcalling = true;
            hangup = false;
            // A loop count of -1 makes SoundPool repeat the ringback until stopSound is called
            // with the returned id.
            phonecallsound = playSound(5, -1);

            sendMessage(0, Jid, "request", "phonecall", "");

            // 0. Instantiate an AlertDialog.Builder with its constructor
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            // 1. Chain together various setter methods to set the dialog
            // characteristics
            builder.setMessage(" 正在拨号中...请稍候")
                    .setNegativeButton("挂断", new DialogInterface.OnClickListener() {
                        // The cancel button sets hangup, so a late TakePhoneCall for this call
                        // does nothing. It also tells the peer that the call is cancelled.
                        public void onClick(DialogInterface dialog, int id) {
                            // User cancelled the dialog
                            nowcalling = false;
                            hangup = true;
                            stopSound(phonecallsound);
                            sendMessage(0, Jid, "cancel", "phonecall", "");
                            T.showShort(NeweService.this, "已取消通话请求");
                            phonecallDialog.dismiss();
                        }
                    });

            // 3. Get the AlertDialog from create()
            phonecallDialog = builder.create();
            phonecallDialog.getWindow().setType(
                    WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
            phonecallDialog.setCanceledOnTouchOutside(false);
            phonecallDialog.show();
        }

    }

    /**
     * Keeps the part before the first '@' and lower-cases it. For example, "Bob@server/phone"
     * becomes "bob". A string with no '@' is returned whole, lower-cased.
     */
    private String getJidshort(String from) {
        return from.split("@")[0].toLowerCase();
    }

    /**
     * Handles an incoming call request. When idle, it loops ring key 6 and posts an
     * answer-or-refuse dialog to the main thread. When a call is already in progress, it answers
     * with refuse, but only if authenticated.
     */
    public void GetPhoneCall(final String Jid, final String Jnick) {
        if (nowcalling == false) {
            nowcalling = true;
            phonecallsound = playSound(6, -1);

            calltargetJid = Jid;

            mMainHandler.post(new Runnable() {

                @Override
                public void run() {
                    // 0. Instantiate an AlertDialog.Builder with its constructor
                    AlertDialog.Builder builder = new AlertDialog.Builder(
                            NeweService.this);
                    // 1. Chain together various setter methods to set the dialog characteristics
                    builder.setMessage(Jnick + " 来电")
                            .setPositiveButton("接听", new DialogInterface.OnClickListener() {
                                // Accepting the call passes the JID and nick captured for this
                                // request on to startphonecall.
                                public void onClick(DialogInterface dialog, int id) {
                                    // User accepted the call
                                    startphonecall(Jid, Jnick);
                                }
                            })
                            .setNegativeButton("挂断", new DialogInterface.OnClickListener() {
                                // Refusing stops the ring and sends refuse, leaving the streams
                                // untouched because none were opened.
                                public void onClick(DialogInterface dialog, int id) {
                                    // User refused the call
                                    nowcalling = false;
                                    stopSound(phonecallsound);
                                    sendMessage(0, Jid, "refuse", "phonecall", "");
                                    T.showShort(NeweService.this, "已挂断来自" + Jnick + "的通话请求");
                                    phonecallDialog.dismiss();
                                }
                            });

                    // 3. Get the AlertDialog from create()
                    phonecallDialog = builder.create();
                    phonecallDialog.getWindow().setType(
                            WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
                    phonecallDialog.setCanceledOnTouchOutside(false);
                    phonecallDialog.show();
                    L.e("收到通话请求,显示对话框");
                }
            });

        } else if (isAuthenticated()) {
            // A busy reply is sent only while the session is authenticated. Without that check,
            // sendMessage would store this refusal as an offline message.
            sendMessage(0, Jid, "refuse", "phonecall", "");
        }
    }

    /**
     * Runs from the accept button, and so on the main thread, which is why the dialogs are changed
     * directly here instead of being posted. It sends takeover to the caller and then opens the
     * same pair of streams that TakePhoneCall opens.
     */
    public void startphonecall(final String Jid, final String Jnick) {
        nowcalling = true;
        stopSound(phonecallsound);

        sendMessage(0, Jid, "takeover", "phonecall", "");
        phonecallDialog.setMessage("正在与" + Jnick + "进行连接");


        //获取自身地址
        final String myStream = PreVals.getString(this, "account", "");

        //获取对方地址
        final String toStream = getJidshort(Jid);
        L.d("自身" + myStream + "对方" + toStream);

        //publish
        Rtmpconnection = true;
		/*行为为推本地*/
        new Thread(new Runnable() {
            public void run() {


                publishRtmpClient.setOnConnListener(new RtmpClient.OnConnListener() {
                    @Override
                    public void onConnectSuccess() {
                        publishRtmpClient.publish();

                    }
                });
                publishRtmpClient.connect(PreConf.PHONECALL_URL, myStream);


            }
        }).start();


        //play
		/*行为为播对方*/
        new Thread(new Runnable() {
            public void run() {
                playRtmpClient.setOnConnListener(new RtmpClient.OnConnListener() {
                    @Override
                    public void onConnectSuccess() {


                        playRtmpClient.play();
                    }
                });
                playRtmpClient.connect(PreConf.PHONECALL_URL, toStream);

            }
        }).start();

        // The ringing dialog is replaced by callingDialog, whose hang-up button uses the
        // calltargetJid that GetPhoneCall set.
        phonecallDialog.dismiss();
        callingDialog.setMessage("正在与" + Jnick + "通话中...");
        callingDialog.show();

    }

    /**
     * Allows at most 4 sounds at the same time on the music stream. Keys 1 to 4 are message tones,
     * chosen through the ringtype preference. Key 5 is the outgoing ringback and key 6 is the
     * incoming ring. SoundPool loads samples asynchronously, so playing right after creation may
     * produce no sound.
     */
    public void initSounds() {
        soundPool = new SoundPool(4, AudioManager.STREAM_MUSIC, 100);
        soundPoolMap = new HashMap<Integer, Integer>();
        soundPoolMap.put(1, soundPool.load(this, R.raw.office, 1));
        soundPoolMap.put(2, soundPool.load(this, R.raw.msg, 1));
        soundPoolMap.put(3, soundPool.load(this, R.raw.message, 1));
        soundPoolMap.put(4, soundPool.load(this, R.raw.line_logo_sound, 1));
        soundPoolMap.put(5, soundPool.load(this, R.raw.linecall_ringback_16k, 1));
        soundPoolMap.put(6, soundPool.load(this, R.raw.lineapp_ring_16k, 1));
    }

    /**
     * The volume is the music stream's current level divided by its maximum. For example, 6 of 15
     * gives 0.4 on both channels. The method returns the SoundPool stream id, or 0 if playback
     * fails. A key outside 1 to 6 returns null from the map, and unboxing that null throws
     * NullPointerException.
     */
    public int playSound(int sound, int loop) {
        AudioManager mgr = (AudioManager) this.getSystemService(Context.AUDIO_SERVICE);
        float streamVolumeCurrent = mgr.getStreamVolume(AudioManager.STREAM_MUSIC);
        float streamVolumeMax = mgr.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        float volume = streamVolumeCurrent / streamVolumeMax;
        return soundPool.play(soundPoolMap.get(sound), volume, volume, 1, loop, 1f);

    }

    /**
     * Errors are swallowed, so callers can pass a stale or zero stream id.
     */
    public void stopSound(int streamID) {
        try {
            soundPool.stop(streamID);

        } catch (Exception e) {
        }
    }

    /**
     * Only the boot action starts an automatic login, and only when both stored credentials are
     * non-empty. Every start re-arms the status monitor, removing any pending copy first so that
     * repeated starts do not stack.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        L.d("开始后台进程 onStartCommand");
        /* 区别对待程序是启动还是被启动和杀死 */
        if (intent != null && intent.getAction() != null
                && TextUtils.equals(intent.getAction(), "com.selrelio.action.BOOT_COMPLETED")) {
            // Service创建: 开机自启动后台服务
            // 获取帐号 密码
            String account = PreVals.getString(this, "account", "");
            String password = PreVals.getString(this, "password", "");
            if (!TextUtils.isEmpty(account) && !TextUtils.isEmpty(password)) {
                // 登录
                Login(account, password);
            }

        }
        // 监视运行状态
        mMainHandler.removeCallbacks(monitorStatus);
        // SERVICE线程
        mMainHandler.postDelayed(monitorStatus, 1000);
        // 如果被终止了，系统会重启该SERVICE服务
        return Service.START_STICKY;
    }

    /**
     * Removes the listeners, cancels the reconnect alarm and unregisters both receivers, then
     * broadcasts service_destory to activities. It calls logout last, and logout's
     * connectionFailed(LOGOUT) cancels the reconnect alarm again and returns early.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        XXBroadcastReceiver.mListeners.remove(this);
        BaseActivity.mListeners.remove(this);

        AlarmManager mAlarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        mAlarmManager.cancel(mPAlarmIntent);
        unregisterReceiver(mAlarmReceiver);
        unregisterReceiver(receiver);
        L.d("注销重连广播");

		/*当service被杀死，并发出service_destory广播给activity*/
        Intent i = new Intent("com.example.service_destory");
        this.sendBroadcast(i);

        // 退出service -> 后台退出 完成数据收尾
        logout();
    }


    // 监视运行状态
    Runnable monitorStatus = new Runnable() {
        public void run() {
            try {
                L.i("监控状态正在运行... " + getPackageName());
                // Removes any other queued copies of this runnable, so that a delayed check posted
                // earlier does not repeat this one.
                mMainHandler.removeCallbacks(monitorStatus);
                // 如果在后台 弹出通知
                if (!isAppOnForeground()) {
                    L.i("正在后台运行...");
                    updateServiceNotification(getString(R.string.run_bg_ticker));
                } else {
                    stopForeground(true);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };


    // 登录
    public void Login(final String account, final String password) {
        if (NetUtil.getNetworkState(this) == 0) {
            connectionFailed(NETWORK_ERROR);
        } else if (mConnectingThread != null) {
            // 正在连接
            L.i("连接将继续!");
        } else {
            // 开始新线程 连接
            mConnectingThread = new Thread() {

                public void run() {
                    try {
                        // 显示连接中 通知
                        postConnecting();
                        // Each attempt logs out the previous SmackImpl, then builds a new one and
                        // replaces mSmackable before login finishes.
                        if (mSmackable != null) {
                            mSmackable.logout();
                        }
                        mSmackable = new SmackImpl(NeweService.this);
                        // 登录
                        if (mSmackable.login(account, password)) {
                            // 登录完成
                            postConnectionScuessed();
                        } else {
                            // 连接失败
                            postConnectionFailed(LOGIN_FAILED);
                        }
                    } catch (XXException e) {
                        // 连接失败
                        String message = e.getLocalizedMessage();

                        // 格式化错误消息
                        if (e.getCause() != null) {
                            message += "\n" + e.getCause().getLocalizedMessage();
                        }
                        postConnectionFailed(message);
                        L.i(NeweService.class, "YaximXMPPException in doConnect():");
                        e.printStackTrace();
                    } finally {
                        // The field is cleared whatever the outcome, so the next Login call can
                        // start a new worker.
                        if (mConnectingThread != null) {
                            synchronized (mConnectingThread) {
                                mConnectingThread = null;
                            }
                        }
                    }
                }
            };
            mConnectingThread.start();
        }
    }

    // 登出
    public boolean logout() {
        L.e("后台退出");
        boolean isLogout = false;

        if (mConnectingThread != null) {
            synchronized (mConnectingThread) {
                try {
                    mConnectingThread.interrupt();
                    // The wait is limited to 50 ms so that onDestroy is not blocked by a slow
                    // network attempt.
                    mConnectingThread.join(50);
                } catch (InterruptedException e) {
                    L.e("doDisconnect: failed catching connecting thread");
                } finally {
                    mConnectingThread = null;
                }
            }
        }

        if (mSmackable != null) {
            L.e("退出SMACK服务");
            isLogout = mSmackable.logout();
            mSmackable = null;
        }
        connectionFailed(LOGOUT);

        return isLogout;
    }

    // 发送信息
    public void sendMessage(final int mode, final String user, final String message, String mtitle, final String avatarurl) {
        if (mSmackable != null) {
            mSmackable.sendMessage(mode, user, message, mtitle, avatarurl);
        } else {
            // 离线信息
            int tpmode = mode > 0 ? 5 : mode;
            if (mtitle.equals("emo")) {
				/*表情离线*/
                SmackImpl.saveAsOfflineMessage(this.getContentResolver(), user, tpmode, message, 3, message);
            } else {
                SmackImpl.saveAsOfflineMessage(this.getContentResolver(), user, tpmode, message, 1, "none");
            }
        }

    }


    // 发送文件
    public void sendFileFtp(int mode, String filetype, String FromJID, String ToJID,
                            File tm_file, String Avatarurl) {
        if (isAuthenticated()) {
            try {
                L.d("正式发送文件！！！FTP" + tm_file);
                mSmackable.sendFileFtp(filetype, mode, FromJID, ToJID, tm_file, Avatarurl);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            Toast.makeText(this.getApplicationContext(), "网络状况异常无法发送！", Toast.LENGTH_SHORT).show();
        }

    }

    // 发送文件
    public void sendFile(String user, File tm_file) {
        if (isAuthenticated()) {
            try {
                L.d("正式发送文件！！！" + tm_file);
                mSmackable.sendFile(user, tm_file);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            Toast.makeText(this.getApplicationContext(), "对方不在线！", Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Returns false when there is no session, so callers can use it as a null guard before
     * touching mSmackable.
     */
    public boolean isAuthenticated() {
        if (mSmackable != null) {
            return mSmackable.isAuthenticated();
        }
        return false;
    }

    // 清除通知栏
    public void clearNotifications(final String Jid) {
        clearNotification(Jid);
    }

    // 连接失败
    public void postConnectionFailed(final String reason) {
        mMainHandler.post(new Runnable() {
            public void run() {
                connectionFailed(reason);
            }
        });
    }


    /**
     * Resends the unchanged current state with a custom reason, so the UI can show call messages
     * through the connection callback.
     */
    public void postCallStatus(final String reason) { // 提示信息
        mMainHandler.post(new Runnable() {
            public void run() {
                if (mConnectionStatusCallback != null) {
                    mConnectionStatusCallback.connectionStatusChanged(mConnectedState, reason);

                }
            }

        });
    }


    public void setUserVcard(UserInfoResult user) {
        L.d("开始修改所有数据");
        mSmackable.SetUserVcard(user);
    }

    public void setUserAvatar(Context cont, String user, File avafile, Handler mainHandler) {
        if (avafile != null) {
            L.d("开始修改头像");
            mSmackable.changeImage(cont, user, avafile, mainHandler);
        }
    }

    /**
     * A null user returns null without querying the session.
     */
    public String getUserAvatar(String user) {
        String def = null;
        if (user != null) {
            L.d("开始查询头像");
            def = mSmackable.getUserAvatar(user);
        }
        return def;
    }

    // 按配置设置在线状态
    public void setStatusFromConfig() {
        if (isAuthenticated()) {
            mSmackable.setStatusFromConfig();
        }
    }


    public void refreshSelf() {
        mSmackable.refreshSelf();
    }

    /**
     * Unlike the other self getters, this one returns null when there is no session.
     * updateServiceNotification then falls back to a fixed title.
     */
    public String getSelfName() {
        return mSmackable == null ? null : mSmackable.getSelfVal("name");
    }

    public String getSelfEmail() {
        return mSmackable.getSelfVal("email");
    }

    public String getSelfJid() {
        return mSmackable.getSelfJid();
    }

    /**
     * Returns null when not authenticated, or after showing and logging an exception.
     */
    public VCard getUserVCard(String jid) {
        VCard tpcard = null;
        if (!isAuthenticated()) {
            L.e("没有连接上服务器！: ");
        } else {
            try {
                tpcard = mSmackable.getUserVCard(jid);
            } catch (Exception e) {
                T.showShort(this, e.getMessage());
                L.e("exception in getUserVCard(): " + e.getMessage());
            }
        }
        return tpcard;
    }

    /**
     * An XXException is shown as a toast and logged but not rethrown, so the caller cannot tell
     * whether the add succeeded. The three roster edits below follow the same pattern.
     */
    public void addRosterItem(String user, String alias) {
        try {
            mSmackable.addRosterEntry(user, alias);
        } catch (XXException e) {
            T.showShort(this, e.getMessage());
            L.e("exception in addRosterItem(): " + e.getMessage());
        }
    }

    public MultiUserChat createRoom(String user, String roomName, List<String> invuser) {
        return mSmackable.createRoom(user, roomName, invuser);
    }

    public void addRosterGroup(String group) {
        mSmackable.addRosterGroup(group);
    }

    public void removeRosterItem(String user) {
        try {
            mSmackable.removeRosterItem(user);
        } catch (XXException e) {
            T.showShort(this, e.getMessage());
            L.e("exception in removeRosterItem(): " + e.getMessage());
        }
    }


    public void moveRosterItemToGroup(String user, String group) {
        try {
            mSmackable.moveRosterItemToGroup(user, group);
        } catch (XXException e) {
            T.showShort(this, e.getMessage());
            L.e("exception in moveRosterItemToGroup(): " + e.getMessage());
        }
    }

    public void renameRosterItem(String user, String newName) {
        try {
            mSmackable.renameRosterItem(user, newName);
        } catch (XXException e) {
            T.showShort(this, e.getMessage());
            L.e("exception in renameRosterItem(): " + e.getMessage());
        }
    }

    public void renameRosterGroup(String group, String newGroup) {
        mSmackable.renameRosterGroup(group, newGroup);
    }

    public void requestSubForRosterItem(final String user, final String nick, int mode) {
        mSmackable.editSubForRosterItem(user, nick, mode);
    }

    // 连接失败
    private void connectionFailed(String reason) {
        // Sets the state to DISCONNECTED and marks the session offline, then decides whether to
        // retry. LOGOUT cancels the alarm without a callback. The conflict error is reported as
        // "conflict" and returns. Every other reason goes on to the callback and retry checks
        // below.
        L.i(NeweService.class, "链接错误，理由是: " + reason);
        mConnectedState = DISCONNECTED;
        if (mSmackable != null) {
            mSmackable.setStatusOffline();
        }
        // 判断是不是主动登出的
        if (TextUtils.equals(reason, LOGOUT)) {
            AlarmManager mAlarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
            mAlarmManager.cancel(mPAlarmIntent);
            return;
        } else if (TextUtils.equals(reason, "stream:error (conflict)")) { // 冲突(被踢) 不重连
            if (mConnectionStatusCallback != null) {
                mConnectionStatusCallback.connectionStatusChanged(mConnectedState, "conflict");
            }
            return;
        }

        // 如果是第一次登陆失败 UI弹出处理 -- 不用重试
        if (mConnectionStatusCallback != null) {
            mConnectionStatusCallback.connectionStatusChanged(mConnectedState, reason);
            if (mIsFirstLoginAction) {// 第一次登陆
                return;
            }
        }

        // With no network, the alarm is cancelled and retrying is left to onNetChange, which calls
        // Login when connectivity returns.
        if (NetUtil.getNetworkState(this) == 0) {
            AlarmManager mAlarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
            mAlarmManager.cancel(mPAlarmIntent);
        } else {// 重连
            // 获取帐号 密码
            String account = PreVals.getString(this, "account", "");
            String password = PreVals.getString(this, "password", "");
            if (!TextUtils.isEmpty(account) && !TextUtils.isEmpty(password)) {
                // 是否允许重连
                if (PreVals.getBoolean(this, "reconnect", true)) {
                    L.d("连接失败: 注册重新连接在  " + mReconnectTimeout + " 秒");

                    AlarmManager mAlarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
                    // The delays used are 5, 10, 20, 40, 80, 160 and 320 s. After that, 640 is
                    // capped to 600, so from the eighth failure on, each retry waits 600 s.
                    // RTC_WAKEUP wakes the device to send the broadcast.
                    mAlarmManager.set(AlarmManager.RTC_WAKEUP,
                            System.currentTimeMillis() + (mReconnectTimeout * 1000), mPAlarmIntent);
                    // 重连间隔5 -- 10 - 20 - 40
                    mReconnectTimeout = mReconnectTimeout * 2;
                    // 最大间隔 10分钟
                    if (mReconnectTimeout > RECONNECT_MAXIMUM) {
                        mReconnectTimeout = RECONNECT_MAXIMUM;
                    }
                } else {// 不允许重连 取消闹铃
                    AlarmManager mAlarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
                    mAlarmManager.cancel(mPAlarmIntent);
                }
            } else {
                // Without stored credentials, no alarm is set and the service stays disconnected.
                L.d("account = null || password = null");
            }
        }
    }

    // 连接成功
    private void postConnectionScuessed() {
        // 执行任务
        mMainHandler.post(new Runnable() {
            // Runs on the main thread because the login worker posts it.
            public void run() {
                connectionScuessed();
            }
        });

    }

    // 连接成功
    private void connectionScuessed() {
        // Resets the backoff so that the next failure retries after 5 s again.
        L.d("连接成功");
        mConnectedState = CONNECTED;
        mReconnectTimeout = RECONNECT_AFTER;// 设置初值

        // 更新连接状态
        if (mConnectionStatusCallback != null) {
            mConnectionStatusCallback.connectionStatusChanged(mConnectedState, "");
        }
    }

    // 连接中
    private void postConnecting() {
        mMainHandler.post(new Runnable() {
            public void run() {
                connecting();
            }
        });
    }

    // 连接中
    private void connecting() {
        // Entered from the login worker's post. ReconnectAlarmReceiver ignores alarms while the
        // state is CONNECTING.
        mConnectedState = CONNECTING;
        // 更新连接状态
        if (mConnectionStatusCallback != null) {
            mConnectionStatusCallback.connectionStatusChanged(mConnectedState, "");
        }
    }

    // 查询获取状态icon URL
    private String GetJidAvatar(String mWithJabberID) {
        // Returns u_icon only when exactly one roster row has this jid. Zero or several matches
        // give null.
        Cursor cursor = getContentResolver().query(
                RosterProvider.CONTENT_URI,
                STATUS_QUERY,
                "jid = ?",
                new String[]{mWithJabberID}, null);
        final int UICON_IDX = cursor.getColumnIndex("u_icon");
        String Tavatar = null;
        final int count = cursor.getCount();
        if (count == 1) {
            cursor.moveToFirst();
            Tavatar = cursor.getString(UICON_IDX);
        }
        cursor.close();
        return Tavatar;
    }

    // 收到新消息
    public void newMessage(final String from, final String message) {
        // Plays the chosen tone once (loop 0) when the ringtone preference is false or unset. The
        // ringtype preference picks key 1 to 4 and defaults to 1. A notification is raised only
        // while the app is not in front, and the sender's presence in mIsBoundTo decides the last
        // argument.
        L.d("收到新消息");
        mMainHandler.post(new Runnable() {
            public void run() {
                // 提示有信息到来
                if (!PreVals.getBoolean(NeweService.this, "ringtone", false)) {
                    int sound_type = PreVals.getInt(NeweService.this, "ringtype", 1);
                    playSound(sound_type, 0);
                }
                String from_avatar = GetJidAvatar(from);
                // 应用不在前台时弹出通知
                if (!isAppOnForeground()) {
                    notifyClient(from, mSmackable.getNameFromJID(from), from_avatar, message,
                            !mIsBoundTo.contains(from));
                }
            }
        });
    }

    /**
     * A roster change on a session that is no longer authenticated is treated as a silent
     * disconnect and goes through the normal retry path.
     */
    public void rosterChanged() {//在好友改变时操作
        // 判断是否断开 and 重新登录
        if (mSmackable != null) {
            if (mSmackable != null && !mSmackable.isAuthenticated()) {
                L.i("rosterChanged(): " + DISCONNECTED_WITHOUT_WARNING);
                connectionFailed(DISCONNECTED_WITHOUT_WARNING);
            }
        }
    }

    /**
     * onBind returns this binder, and bound clients call getService to reach this service's
     * methods directly.
     */
    public class XXBinder extends Binder {
        public NeweService getService() {
            return NeweService.this;
        }
    }

    // 重连定时器的 广播接收者
    private class ReconnectAlarmReceiver extends BroadcastReceiver {
        /**
         * Logs in again only when reconnecting is allowed, the state is DISCONNECTED and both
         * credentials are stored. A CONNECTING or CONNECTED state means another path already
         * started a login.
         */
        @Override
        public void onReceive(Context ctx, Intent i) {
            L.d("接到广播.");
            if (PreVals.getBoolean(NeweService.this, "reconnect", true)) {
                if (mConnectedState != DISCONNECTED) {
                    L.d("重连错误!已经连接中");
                } else {// 登录
                    // 获取帐号 密码
                    String account = PreVals.getString(NeweService.this, "account", "");
                    String password = PreVals.getString(NeweService.this, "password", "");
                    if (!TextUtils.isEmpty(account) && !TextUtils.isEmpty(password)) {
                        Login(account, password);
                    } else {
                        L.d("account = null || password = null");
                    }
                }
            }
        }
    }

    /**
     * Does nothing when the foregroundService preference is false. Otherwise it builds an ongoing,
     * non-clearable notification whose tap opens NeweActivity with CLEAR_TOP. startForeground with
     * the same id replaces the previous notification rather than stacking another.
     */
    public void updateServiceNotification(String message) {
        if (PreVals.getBoolean(this, "foregroundService", true)) {
            String title = getSelfName();
            if (TextUtils.isEmpty(title)) {
                title = "医酷";
            }
            Notification notific = new Notification(R.drawable.newelogo, title, System.currentTimeMillis());
            notific.flags = Notification.FLAG_NO_CLEAR | Notification.FLAG_ONGOING_EVENT;
            Intent notificationIntent = new Intent(this, NeweActivity.class);
            notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            notific.contentIntent = PendingIntent.getActivity(this, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            notific.setLatestEventInfo(this, title, message, notific.contentIntent);
            startForeground(SERVICE_NOTIFICATION, notific);
        }
    }


    /**
     * Only the first process whose name equals the package name is checked, and only
     * IMPORTANCE_FOREGROUND counts as in front. A null list or no matching process returns false.
     */
    public boolean isAppOnForeground() {
        // The app's process is in front when one of its activities is visible
        List<ActivityManager.RunningAppProcessInfo> appProcesses = mActivityManager.getRunningAppProcesses();
        if (appProcesses != null) {
            for (ActivityManager.RunningAppProcessInfo process : appProcesses) {
                if (TextUtils.equals(getPackageName(), process.processName)) {
                    return process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
                }
            }
        }
        return false;
    }

    /**
     * When the network is lost, failure handling runs with NETWORK_ERROR. When the network returns
     * and the session is not authenticated, Login runs if credentials are stored and reconnecting
     * is allowed. Login itself ignores the call if a worker is already running.
     */
    @Override
    public void onNetChange() {
        //网络断开
        if (NetUtil.getNetworkState(this) == 0) {
            connectionFailed(NETWORK_ERROR);
        } else if (!isAuthenticated()) {
            // 获取帐号 密码
            String account = PreVals.getString(this, "account", "");
            String password = PreVals.getString(this, "password", "");
            if (!TextUtils.isEmpty(account) && !TextUtils.isEmpty(password)) {
                // 是否允许重连
                if (PreVals.getBoolean(this, "reconnect", true)) {
                    Login(account, password);
                }
            }
        }

    }


    @Override
    public void activityOnResume() {
        // Activity回复 -- 监视
        L.d("监视器回复 ...");
        // The check runs right away. Because monitorStatus removes its other queued copies when it
        // runs, this also cancels a delayed check left by a previous activity's pause.
        mMainHandler.post(monitorStatus);
    }

    // 1秒后检查运行状态
    @Override
    public void activityOnPause() {
        L.d("监视器暂停 ...");
        // The one-second delay means that, when switching between the app's own activities, the
        // next activity's resume runs the check first and cancels this one, so the notification
        // does not flash.
        mMainHandler.postDelayed(monitorStatus, 1000);
    }


}
