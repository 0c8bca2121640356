/*
 * Shows and edits the user's own profile: readData fills the labels from getSelfData, and each row
 * opens one of four things: a list dialog, a date dialog, a text or address activity, or the photo
 * flow. Most field changes are written into the shared userData object, pushed with
 * NeweService.setUserVcard and saved with setSelfData, often on a short-lived worker thread.
 * Labels are updated either directly or through mainHandler messages whose what codes reuse the
 * request-code constants. Avatar images go from camera through ImageFilterActivity, or straight
 * from the gallery, to setUserAvatar. Nickname changes go through an HTTP request whose callback
 * updates the record. The NeweService binding follows window focus, and a roster content observer
 * lives between onResume and onPause.
 */
package com.galnovik.physician.assistants.activity;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.database.ContentObserver;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.provider.MediaStore;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.galvino.config.PreConf;
import com.galvino.config.PreVals;
import com.galnovik.allnetmodle.PostUserNickModle;
import com.galnovik.allnetrequst.UpdateUserNickRequest;
import com.galnovik.physician.assistants.R;
import com.galnovik.physician.assistants.db.RosterProvider;
import com.galnovik.physician.assistants.result.UserInfoResult;
import com.galnovik.physician.assistants.service.NeweService;
import com.galnovik.toolkit.toolkit.net.http.AjaxCallBack;
import com.galnovik.toolkit.toolkit.net.http.AjaxParams;
import com.selrelio.imagefactory.ImageFilterActivity;
import com.selrelio.util.AshImgLoader;
import com.selrelio.util.L;
import com.selrelio.util.ParseTimeUtil;
import com.selrelio.util.PhotoUtil;
import com.zhy.imageloader.FindImageActivity;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.UUID;

/**
 * userData is the one profile record every edit path changes, written from the UI thread and from
 * the worker threads started by the pickers.
 */
public class UserInfoActivity extends BaseActivity {

    // 请求码
    protected static final int RESULT_LOAD_IMAGE = 6;
    /**
     * Each code must differ from the others and from the literal 99 used for the camera, because
     * onActivityResult dispatches on it; RESULT_SEL_JOB, SEX, MARRYED, SPECIALTY and UPDATE_AVATAR
     * are also reused as Message.what values in mainHandler.
     */
    protected static final int RESULT_SEL_AVATAR = 1;
    protected static final int RESULT_SEL_JOB = 2;
    protected static final int RESULT_SEL_SEX = 3;
    protected static final int RESULT_SEL_NICK = 4;
    protected static final int RESULT_SEL_RETION = 5;
    protected static final int RESULT_SEL_HOME = 8;
    protected static final int RESULT_SEL_INS = 9;
    protected static final int RESULT_SEL_MARRYED = 10;
    protected static final int RESULT_SEL_SPECIALTY = 11;
    protected static final int RESULT_CUT_PHOTO = 97;
    /**
     * No code here sends this value; mainHandler is handed to setUserAvatar, and the handler case
     * takes msg.obj's toString as the new avatar location.
     */
    protected static final int RESULT_UPDATE_AVATAR = 15;
    protected static final int RESULT_SEL_HOSPITAL = 12;
    protected static final int RESULT_SEL_EMAIL = 13;
    // 更新界面
    private static Handler mainHandler;
    // 头像
    private ImageView uIconView;
    // 资料显示
    private TextView usexnickinfo;
    private TextView usexinfo;
    private TextView usexborthinfo;
    private TextView usejobinfo;
    private TextView Marryedinfo;
    private TextView usespeinfo;
    private TextView Regioninfo;
    private TextView Homeinfo;
    private TextView Insinfo;
    private TextView hospitalinfo;
    private TextView useemailinfo;
    // 头像修改
    private Button about_avatar_change;
    /**
     * Holds the bottom photo-source dialog so its button listeners can dismiss it; it is
     * reassigned on each showPhotoSelDialog call.
     */
    private Dialog mdialog;
    // 业务对象
    private NeweService mXxService;
    /**
     * Assigned at the end of onCreate; onResume and onPause use it, so it must be set before they
     * run.
     */
    private ContentResolver mContentResolver;
    /**
     * userData stores only an index into these arrays, so reordering them changes how saved
     * profiles display.
     */
    private final String[] arrayJob = PreConf.ArrayJob;
    private final String[] arraySpe = PreConf.ArraySpecialty;
    /**
     * Indexed by the integers stored in userData and by the positions chosen in the matching
     * dialogs.
     */
    private final String[] arraySex = { "男", "女" };
    private final String[] arrayMarried = { "单身", "已婚", "未婚", "离异" };
    /**
     * Last positions picked in each dialog; they start at 0, are not loaded from userData, and are
     * shown by the cancel-button toasts.
     */
    private int selectedJobIndex = 0;
    private int selectedSpeIndex = 0;
    private int selectedMarIndex = 0;
    private int selectedSexIndex = 0;
    /**
     * The initial instance is replaced in readData; afterwards the same object is mutated by the
     * dialogs, the result handlers, mainHandler and the nickname callback, and passed whole to
     * setUserVcard and setSelfData.
     */
    private UserInfoResult userData = new UserInfoResult();
    // 图像列表
    public List<Bitmap> bmp = new ArrayList<Bitmap>();
    public List<String> drr = new ArrayList<String>();

    /**
	 * 初始化读入数据
	 */
    public void readData() {
        // Replace the placeholder record before any label reads from it.
        userData = getSelfData();
        String useravatar = userData.getAvatar();
        // An avatar of null or the literal "none" leaves the layout's default image in place.
        if (useravatar != null && !useravatar.equals("none")) {
            AshImgLoader imgload = new AshImgLoader(this);
            imgload.loadBitmapByPath(2, useravatar, uIconView, null);
        }
        L.e("昵称 =" + userData.getName());
        usexnickinfo.setText(userData.getName());
        usexinfo.setText(arraySex[userData.getGender()]);

        int nowjob = userData.getJob();
        // Indices at or past the end of the array fall back to entry 0, so an out-of-range stored
        // value still shows a label; e.g. with 5 jobs a stored 7 displays arrayJob[0].
        if (nowjob >= arrayJob.length) {
            nowjob = 0;
        }
        usejobinfo.setText(arrayJob[nowjob]);
        int nowspe = userData.getSpecialty();
        if (nowspe >= arraySpe.length) {
            nowspe = 0;
        }
        usespeinfo.setText(arraySpe[nowspe]);

        Marryedinfo.setText(arrayMarried[userData.getMarryed()]);
        // These are shown as stored strings, such as the date text built by show_userborth_sel and
        // the space-prefixed address strings from onActivityResult.
        usexborthinfo.setText(userData.getBorth());
        Regioninfo.setText(userData.getRegion());
        Homeinfo.setText(userData.getuserHome());
        Insinfo.setText(userData.getInterest());
        useemailinfo.setText(userData.getEmail());
        hospitalinfo.setText(userData.getHospital());
    }

    /**
     * The lint warning concerns the anonymous Handler subclass holding this activity; mainHandler
     * is static and replaced on each onCreate.
     */
    @SuppressLint("HandlerLeak")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_profile);
        // Created on the UI thread, so messages sent from worker threads are handled on it; it
        // also runs the delayed avatar reload in changeavatar.
        mainHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {

                // Store the new avatar in the record and save it before reloading the image view.
                case RESULT_UPDATE_AVATAR:
                    String avatar_url = msg.obj.toString();
                    L.e("线程回调 =" + avatar_url);
                    userData.setAvatar(avatar_url);
                    setSelfData(userData);
                    changeavatar(avatar_url);
                    break;
                case RESULT_SEL_JOB:
                    // arg1 is the position chosen in the matching dialog and indexes the same
                    // array that dialog listed.
                    usejobinfo.setText(arrayJob[msg.arg1]);
                    break;

                case RESULT_SEL_SEX:
                    usexinfo.setText(arraySex[msg.arg1]);
                    break;
                case RESULT_SEL_MARRYED:
                    Marryedinfo.setText(arrayMarried[msg.arg1]);
                    break;
                case RESULT_SEL_SPECIALTY:
                    usespeinfo.setText(arraySpe[msg.arg1]);
                    break;
                }
            }
        };

        setTitle("用户资料修改");
        // getActionBar is used without a null check, so the theme must provide an action bar; the
        // up button is handled in onMenuItemSelected.
        ActionBar bar = getActionBar();
        bar.setDisplayHomeAsUpEnabled(true);
        bar.setDisplayShowHomeEnabled(false);
        // All views are looked up here before readData runs at the end of this method and writes
        // into them.
        usexnickinfo = (TextView) findViewById(R.id.user_nick_txt);
        about_avatar_change = (Button) findViewById(R.id.about_avatar_change);
        uIconView = (ImageView) findViewById(R.id.user_icon);
        usexinfo = (TextView) findViewById(R.id.user_sex_txt);
        usejobinfo = (TextView) findViewById(R.id.user_job_txt);
        usespeinfo = (TextView) findViewById(R.id.user_specialty_txt);
        Marryedinfo = (TextView) findViewById(R.id.user_married_txt);
        usexborthinfo = (TextView) findViewById(R.id.user_borth_txt);
        Homeinfo = (TextView) findViewById(R.id.user_home_txt);
        Regioninfo = (TextView) findViewById(R.id.user_region_txt);
        Insinfo = (TextView) findViewById(R.id.user_interest_txt);
        useemailinfo = (TextView) findViewById(R.id.user_email_txt);
        hospitalinfo = (TextView) findViewById(R.id.user_hospital_txt);

        // The avatar button opens the bottom sheet that chooses between camera and gallery.
        about_avatar_change.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPhotoSelDialog();
            }
        });

        // The job, specialty, sex, marriage and birth rows open in-place dialogs; the region, home
        // and text rows start activities whose results come back to onActivityResult under the
        // request codes given with them.
        RelativeLayout jobsel = (RelativeLayout) findViewById(R.id.user_job);
        jobsel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                show_userjob_sel();
            }

        });

        RelativeLayout spesel = (RelativeLayout) findViewById(R.id.user_specialty);
        spesel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                show_userspeciatly_sel();
            }
        });

        RelativeLayout sexsel = (RelativeLayout) findViewById(R.id.user_sex);
        sexsel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                show_usersex_sel();

            }
        });

        // Region and home both use GetAddressActivity and differ only in request code, which
        // decides whether the result is saved with setRegion or setuserHome.
        RelativeLayout nowregion = (RelativeLayout) findViewById(R.id.user_region);
        nowregion.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent showRegionName = new Intent(UserInfoActivity.this,
                        GetAddressActivity.class);
                startActivityForResult(showRegionName,RESULT_SEL_RETION);

            }
        });
        
        
        RelativeLayout nowhome = (RelativeLayout) findViewById(R.id.user_home);
        nowhome.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent showRegionName = new Intent(UserInfoActivity.this,GetAddressActivity.class);
                startActivityForResult(showRegionName,RESULT_SEL_HOME);

            }
        });

        RelativeLayout marriedsel = (RelativeLayout) findViewById(R.id.user_married);
        marriedsel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                show_usermarried_sel();
            }
        });

        RelativeLayout borthsel = (RelativeLayout) findViewById(R.id.user_borth);
        borthsel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                show_userborth_sel();
            }
        });
        
        RelativeLayout nicksel = (RelativeLayout) findViewById(R.id.user_nick);
        nicksel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // EditTextActivity receives a title, a length limit, starting text and a hint, and
                // its result is read from the nowinput extra.
                Intent input = new Intent(UserInfoActivity.this,
                        EditTextActivity.class);
                input.putExtra("mtitle", "输入昵称");
                input.putExtra("maxnum", 16);
                input.putExtra("nowtext", "");
                input.putExtra("mhint", "请输入要修改的昵称");
                startActivityForResult(input, RESULT_SEL_NICK);
            }
        });
        
        RelativeLayout emailsel = (RelativeLayout) findViewById(R.id.user_email);
        emailsel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent input = new Intent(UserInfoActivity.this,
                        EditTextActivity.class);
                input.putExtra("mtitle", "输入邮箱");
                // Email allows 32 characters; nickname 16, work unit 255 and interests 50.
                input.putExtra("maxnum", 32);
                input.putExtra("nowtext", "");
                input.putExtra("mhint", "请输入新邮箱地址");
                startActivityForResult(input, RESULT_SEL_EMAIL);
            }
        });
        
        RelativeLayout hospitalsel = (RelativeLayout) findViewById(R.id.user_hospital);
        hospitalsel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent input = new Intent(UserInfoActivity.this,
                        EditTextActivity.class);
                input.putExtra("mtitle", "输入工作单位");
                input.putExtra("maxnum", 255);
                input.putExtra("nowtext", "");
                input.putExtra("mhint", "请输入工作单位");
                startActivityForResult(input, RESULT_SEL_HOSPITAL);
            }
        });

        RelativeLayout inssel = (RelativeLayout) findViewById(R.id.user_interest);
        inssel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent input = new Intent(UserInfoActivity.this,
                        EditTextActivity.class);
                input.putExtra("mtitle", "输入兴趣爱好");
                input.putExtra("maxnum", 50);
                // Only the interest editor is prefilled with the current value; the others start
                // blank.
                input.putExtra("nowtext", userData.getInterest());
                input.putExtra("mhint", "请输入您的兴趣爱好");
                startActivityForResult(input, RESULT_SEL_INS);
            }
        });
        // Fills the labels from the stored profile; the content resolver is fetched afterwards but
        // still before onResume registers the observer.
        readData();
        mContentResolver = getContentResolver();
    }

    private void unbindXMPPService() {
        try {
            // unbindService throws IllegalArgumentException when this connection is not bound; the
            // exception is logged and ignored, so a call with nothing bound has no further effect.
            unbindService(mServiceConnection);
        } catch (IllegalArgumentException e) {
            L.e("Service wasn't bound!");
        }
    }

    private void changeavatar(final String iconurl) {
        L.e("头像改变" + iconurl);
        // Posts the reload to the UI thread after 200 ms instead of loading at once; the loader is
        // given the same first argument as in readData.
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                AshImgLoader imgload = new AshImgLoader(UserInfoActivity.this);
                imgload.loadBitmapByPath(2, iconurl, uIconView, null);
            }
        }, 200);
    }

    private void bindXMPPService() {
        Intent mServiceIntent = new Intent(this, NeweService.class);
        // BIND_AUTO_CREATE creates NeweService if it is not running; every focus gain calls this
        // again.
        bindService(mServiceIntent, mServiceConnection, BIND_AUTO_CREATE);
    }

    /**
     * mXxService is set only here and is used by the vCard, avatar and nickname paths, so those
     * depend on a completed bind.
     */
    ServiceConnection mServiceConnection = new ServiceConnection() {
        public void onServiceConnected(ComponentName className, IBinder binder) {
            // The binder is cast to NeweService.XXBinder, whose getService returns the service
            // instance.
            mXxService = ((NeweService.XXBinder) binder).getService();
            String usr = PreVals.getString(UserInfoActivity.this, "account", "");
            // If the service is not authenticated, log in with the account and password kept in
            // PreVals; empty strings are passed when none are stored.
            if (!mXxService.isAuthenticated()) {
                String password = PreVals.getString(UserInfoActivity.this,
                        "password", "");
                mXxService.Login(usr, password);
            }
        }

        // Android calls this when the service connection is lost unexpectedly, not on
        // unbindService; the status callback is removed before the reference is dropped.
        public void onServiceDisconnected(ComponentName className) {
            mXxService.unRegisterConnectionStatusCallback();
            mXxService = null;
        }
    };

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            bindXMPPService();
        } else {
            unbindXMPPService();
        }
    }

    public void show_usersex_sel() {
        // The list is preselected at position 0 whatever gender is stored.
        Dialog ash_alertDialog = new AlertDialog.Builder(UserInfoActivity.this)
                .setTitle("请选择性别？")
                .setIcon(null)
                .setSingleChoiceItems(arraySex, 0,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                    final int which) {
                                // Picking an entry applies it and closes the dialog at once. The
                                // vCard update and the local copy run on a worker thread, and the
                                // label is updated through mainHandler with code 3.
                                selectedSexIndex = which;
                                Thread thread = new Thread() {
                                    @Override
                                    public void run() {
                                        userData.setGender(which);
                                        mXxService.setUserVcard(userData);
                                        setSelfData(userData);
                                        // Views may only be touched from the UI thread, hence the
                                        // message instead of a direct setText from this thread.
                                        Message message = new Message();
                                        message.what = RESULT_SEL_SEX;
                                        message.arg1 = which;
                                        mainHandler.sendMessage(message);
                                    }
                                };
                                thread.start();
                                dialog.dismiss();
                            }
                        })
                .setPositiveButton("取消",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                    int which) {
                                // The button labelled cancel is the positive button; it only
                                // toasts the last picked entry (entry 0 if none was picked) and
                                // changes nothing, since a pick already saved and closed the
                                // dialog.
                                Toast.makeText(UserInfoActivity.this,
                                        arraySex[selectedSexIndex],
                                        Toast.LENGTH_SHORT).show();

                            }
                        }).create();
        ash_alertDialog.show();
    }

    public void photo() {
        // The camera writes to a file created here, so the result carries no image; its path is
        // kept in mKXApp.mUploadPhotoPath for the 99 branch of onActivityResult.
        Intent i = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        File dir = new File(PreConf.DEFAULT_SAVE_PATH + "/Camera/");
        if (!dir.exists())
            dir.mkdirs();
        // A random UUID gives each shot a fresh name, with no extension.
        mKXApp.mUploadPhotoPath = PreConf.DEFAULT_SAVE_PATH + "/Camera/"
                + UUID.randomUUID().toString();
        File file = new File(mKXApp.mUploadPhotoPath);
        // An IOException while creating the empty file is swallowed and the camera is started
        // anyway.
        if (!file.exists()) {

            try {
                file.createNewFile();
            } catch (IOException e) {
            }
        }
        i.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
        startActivityForResult(i, 99);
    }

    public void show_userborth_sel() {
        // The dialog opens on today's date, not on the stored birth date.
        Calendar c = Calendar.getInstance();
        Dialog ash_alertDialog = new DatePickerDialog(UserInfoActivity.this,
                new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year,
                            int monthOfYear, int dayOfMonth) {

                        // DatePicker months are zero-based, hence the +1 for display; e.g. 5 March
                        // 1990 arrives as (1990, 2, 5) and becomes 1990年3月5日.
                        String b = "" + year + "年" + (monthOfYear + 1) + "月"
                                + dayOfMonth + "日";
                        // date2Constellation receives the zero-based month exactly as the picker
                        // delivered it.
                        String a = ParseTimeUtil.date2Constellation(monthOfYear, dayOfMonth);
                        usexborthinfo.setText(b);
                        Toast.makeText(UserInfoActivity.this,
                                "您选择了：" + b + "您的星座是" + a,
                                Toast.LENGTH_SHORT).show();
                        // Unlike the list dialogs, this saves and calls setUserVcard on the UI
                        // thread.
                        userData.setConstellation(a);
                        userData.setBorth(b);
                        setSelfData(userData);
                        mXxService.setUserVcard(userData);
                    }
                }, c.get(Calendar.YEAR), c.get(Calendar.MONTH),
                c.get(Calendar.DAY_OF_MONTH));
        ash_alertDialog.show();
    }

    private void showPhotoSelDialog() {
        // Inflated with a null parent, so the layout parameters are supplied in setContentView.
        View view = getLayoutInflater().inflate(
                R.layout.util_photo_choose_dialog, null);
        mdialog = new Dialog(this, R.style.transparentFrameWindowStyle);
        mdialog.setContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        Window window = mdialog.getWindow();
        Button CancelBtn = (Button) view.findViewById(R.id.Figure_combtn);
        CancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mdialog.dismiss();
            }
        });
        // Each choice dismisses the sheet first, then starts the camera or the gallery picker.
        Button CamBtn = (Button) view.findViewById(R.id.TOCAM);
        CamBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mdialog.dismiss();
                photo();
            }
        });
        Button GrallyBtn = (Button) view.findViewById(R.id.TOLOCAL);
        GrallyBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mdialog.dismiss();
                Intent intent = new Intent();
                intent.setClass(UserInfoActivity.this, FindImageActivity.class);
                // The gallery result returns under RESULT_LOAD_IMAGE and is read from its path
                // extra.
                intent.putExtra("NowSelMode", 1);
                startActivityForResult(intent, RESULT_LOAD_IMAGE);
            }
        });
        window.setWindowAnimations(R.style.main_menu_animstyle);
        WindowManager.LayoutParams wl = window.getAttributes();
        wl.x = 0;
        wl.y = getWindowManager().getDefaultDisplay().getHeight();
        // 设置显示位置
        wl.width = WindowManager.LayoutParams.FILL_PARENT;
        // 设置显示宽度
        wl.height = WindowManager.LayoutParams.WRAP_CONTENT;
        // 设置显示高度
        mdialog.onWindowAttributesChanged(wl);
        // Touching outside dismisses the sheet, like the cancel button.
        mdialog.setCanceledOnTouchOutside(true);
        mdialog.show();
    }

    public void show_userspeciatly_sel() {
        Dialog ash_alertDialog = new AlertDialog.Builder(UserInfoActivity.this)
                .setTitle("您的专业是？")
                .setIcon(null)
                .setSingleChoiceItems(arraySpe, 0,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                    final int which) {
                                // The worker saves the index read from selectedSpeIndex, while the
                                // label message carries which.
                                selectedSpeIndex = which;
                                Thread thread = new Thread() {
                                    @Override
                                    public void run() {
                                        userData.setSpecialty(selectedSpeIndex);
                                        mXxService.setUserVcard(userData);
                                        setSelfData(userData);
                                        Message message = new Message();
                                        message.what = RESULT_SEL_SPECIALTY;
                                        message.arg1 = which;
                                        mainHandler.sendMessage(message);
                                    }
                                };
                                thread.start();
                                dialog.dismiss();
                            }
                        })
                .setPositiveButton("取消",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                    int which) {
                                Toast.makeText(
                                        UserInfoActivity.this,
                                        "您选择了" + arraySpe[selectedSpeIndex],
                                        Toast.LENGTH_SHORT).show();

                            }
                        }).create();
        ash_alertDialog.show();
    }

    /**
     * Same flow as the specialty dialog, over arrayJob, with the saved index read from
     * selectedJobIndex.
     */
    public void show_userjob_sel() {
        Dialog ash_alertDialog = new AlertDialog.Builder(UserInfoActivity.this)
                .setTitle("您的职业是？")
                .setIcon(null)
                .setSingleChoiceItems(arrayJob, 0,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                    final int which) {
                                selectedJobIndex = which;
                                Thread thread = new Thread() {
                                    @Override
                                    public void run() {
                                        userData.setJob(selectedJobIndex);
                                        mXxService.setUserVcard(userData);
                                        setSelfData(userData);
                                        Message message = new Message();
                                        message.what = RESULT_SEL_JOB;
                                        message.arg1 = which;
                                        mainHandler.sendMessage(message);
                                    }
                                };
                                thread.start();

                                dialog.dismiss();
                            }
                        })
                .setPositiveButton("取消",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                    int which) {
                                Toast.makeText(UserInfoActivity.this,
                                        "您选择了" + arrayJob[selectedJobIndex],
                                        Toast.LENGTH_SHORT).show();
                            }
                        }).create();
        ash_alertDialog.show();
    }

    public void show_usermarried_sel() {
        Dialog ash_alertDialog = new AlertDialog.Builder(UserInfoActivity.this)
                .setTitle("您目前的情感状态？")
                .setIcon(null)
                .setSingleChoiceItems(arrayMarried, 0,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                    final int which) {
                                // Unlike the other list dialogs, the marriage label is set at once
                                // and again when the worker's message arrives.
                                selectedMarIndex = which;
                                Marryedinfo
                                        .setText(arrayMarried[selectedMarIndex]);
                                Thread thread = new Thread() {
                                    @Override
                                    public void run() {
                                        userData.setMarryed(selectedMarIndex);
                                        mXxService.setUserVcard(userData);
                                        setSelfData(userData);
                                        Message message = new Message();
                                        message.what = RESULT_SEL_MARRYED;
                                        message.arg1 = selectedMarIndex;
                                        mainHandler.sendMessage(message);
                                    }
                                };
                                thread.start();

                                dialog.dismiss();
                            }
                        })
                .setPositiveButton("取消",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                    int which) {
                                Toast.makeText(UserInfoActivity.this,
                                        arrayMarried[selectedMarIndex],
                                        Toast.LENGTH_SHORT).show();
                            }
                        }).create();
        ash_alertDialog.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        L.d("返回数据: " + requestCode);
        switch (requestCode) {
        // The label changes at once; the stored name changes only when the server answers with
        // status 1 in ajaxCallBack.
        case RESULT_SEL_NICK:
            if (resultCode == RESULT_OK && data != null) {
                String now_nick = data.getStringExtra("nowinput");
                usexnickinfo.setText(now_nick);
                L.d("返回昵称: " + now_nick);
                RequestNickData(now_nick);
            }
            break;

        // Interest, email and work unit follow one pattern: show the text now, then on a worker
        // thread update the record, push the vCard and save; any exception there is only logged.
        case RESULT_SEL_INS:
            if (resultCode == RESULT_OK && data != null) {
                final String now_ins = data.getStringExtra("nowinput");
                Insinfo.setText(now_ins);
                Thread thread = new Thread() {
                    @Override
                    public void run() {
                        try {
                            userData.setInterest(now_ins);
                            mXxService.setUserVcard(userData);
                            setSelfData(userData);
                        } catch (Exception e) {
                            L.d("错误兴趣: " + now_ins);
                        }
                    }
                };
                thread.start();

            }
            break;

        case RESULT_SEL_EMAIL:
            if (resultCode == RESULT_OK && data != null) {
                final String now_email = data.getStringExtra("nowinput");
                useemailinfo.setText(now_email);
                Thread thread = new Thread() {
                    @Override
                    public void run() {
                        try {
                            userData.setEmail(now_email);
                            mXxService.setUserVcard(userData);
                            setSelfData(userData);
                        } catch (Exception e) {
                            L.d("错误邮箱: " + now_email);
                        }
                    }
                };
                thread.start();
            }
            break;

        case RESULT_SEL_HOSPITAL:
            if (resultCode == RESULT_OK && data != null) {
                final String now_hos = data.getStringExtra("nowinput");
                hospitalinfo.setText(now_hos);
                Thread thread = new Thread() {
                    @Override
                    public void run() {
                        try {
                            userData.setHospital(now_hos);
                            mXxService.setUserVcard(userData);
                            setSelfData(userData);
                        } catch (Exception e) {
                            L.d("错误工作: " + now_hos);
                        }
                    }
                };
                thread.start();
            }
            break;

        case RESULT_SEL_HOME:
            if (resultCode == RESULT_OK && data != null) {
                // Up to four optional extras are appended, each prefixed with a space; e.g.
                // country A and city B give " A B", and all four missing give an empty string.
                String now_region = "";
                if (data.getStringExtra("nowCountry") != null)
                    now_region += " " + data.getStringExtra("nowCountry");

                if (data.getStringExtra("nowState") != null)
                    now_region += " " + data.getStringExtra("nowState");

                if (data.getStringExtra("nowCity") != null)
                    now_region += " " + data.getStringExtra("nowCity");

                if (data.getStringExtra("nowRegion") != null)
                    now_region += " " + data.getStringExtra("nowRegion");

                final String now_region_f = now_region;
                Homeinfo.setText(now_region);
                Thread thread = new Thread() {
                    @Override
                    public void run() {

                        try {
                            userData.setuserHome(now_region_f);
                            mXxService.setUserVcard(userData);
                            setSelfData(userData);
                        } catch (Exception e) {
                            L.d("错误家乡: " + now_region_f);
                        }
                    }
                };
                thread.start();

            }
            break;

        case RESULT_SEL_RETION:
            if (resultCode == RESULT_OK && data != null) {
                // Same assembly as the home case, but saved with setRegion.
                String now_region = "";
                if (data.getStringExtra("nowCountry") != null)
                    now_region += " " + data.getStringExtra("nowCountry");

                if (data.getStringExtra("nowState") != null)
                    now_region += " " + data.getStringExtra("nowState");

                if (data.getStringExtra("nowCity") != null)
                    now_region += " " + data.getStringExtra("nowCity");

                if (data.getStringExtra("nowRegion") != null)
                    now_region += " " + data.getStringExtra("nowRegion");
                final String now_region_f = now_region;
                Regioninfo.setText(now_region);
                Thread thread = new Thread() {
                    @Override
                    public void run() {

                        try {
                            L.d("保存地区: " + now_region_f);
                            userData.setRegion(now_region_f);
                            mXxService.setUserVcard(userData);
                            setSelfData(userData);
                        } catch (Exception e) {
                            L.d("错误地区: " + now_region_f);
                        }
                    }
                };
                thread.start();
            }
            break;

        case RESULT_CUT_PHOTO:
            // Result of ImageFilterActivity after a camera shot; its path is sent to setUserAvatar
            // with mainHandler, and any exception is only printed.
            if (resultCode == RESULT_OK && data != null) {
                String now_path = data.getStringExtra("path");
                L.d("返回文件" + now_path);
                File cfile = new File(now_path);
                try {
                    String usr = PreVals.getString(this, "account", "");
                    mXxService.setUserAvatar(this, usr, cfile, mainHandler);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            break;
        case 99: // 只有拍摄图片才会回调该方法
            // This branch does not read data: the image is taken from mKXApp.mUploadPhotoPath set
            // in photo().
            if (resultCode == RESULT_OK) {
                // Without mounted external storage the shot is not processed and only a toast is
                // shown.
                if (Environment.getExternalStorageState().equals(
                        Environment.MEDIA_MOUNTED)) {
                    Intent intent = new Intent();
                    intent.setClass(UserInfoActivity.this,
                            ImageFilterActivity.class);
                    // The captured file is decoded to a bitmap sized by the screen dimensions and
                    // saved through PhotoUtil, and that new path is what the filter screen
                    // receives.
                    String path = PhotoUtil
                            .saveToLocal(PhotoUtil.createBitmap(
                                    mKXApp.mUploadPhotoPath, mScreenWidth,
                                    mScreenHeight));
                    intent.putExtra("mode", 1);
                    intent.putExtra("path", path);
                    intent.putExtra("isSetResult", true);
                    // With request code RESULT_CUT_PHOTO, the filter screen's result is handled by
                    // the RESULT_CUT_PHOTO branch above.
                    startActivityForResult(intent, RESULT_CUT_PHOTO);
                    L.d("拍照文件路径: " + path);
                } else {
                    Toast.makeText(this, "SD不可用", Toast.LENGTH_SHORT).show();

                }
            }
            break;
        // Gallery picks skip the filter step and go straight to setUserAvatar.
        case RESULT_LOAD_IMAGE:
            if (resultCode == RESULT_OK && data != null) {
                String now_path = data.getStringExtra("path");
                L.d("相册选择完毕" + now_path);
                File cfile = new File(now_path);
                try {
                    String usr = PreVals.getString(this, "account", "");
                    mXxService.setUserAvatar(this, usr, cfile, mainHandler);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            break;
        }

    }

    // 联系人观察者，观察自身状态变化
    private ContentObserver mRosterObserver = new RosterObserver();

    // Content观察者具体类，数据变化时只记录日志
    private class RosterObserver extends ContentObserver {
        public RosterObserver() {
            super(mainHandler);
        }

        public void onChange(boolean selfChange) {

            L.d(NeweActivity.class, "自身状态改变: " + selfChange);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        L.d("线程回复");
        // Registered on resume and unregistered on pause so the two calls stay paired; true also
        // reports changes under child URIs of CONTENT_URI.
        mContentResolver.registerContentObserver(RosterProvider.CONTENT_URI,
                true, mRosterObserver);
    }

    @Override
    protected void onPause() {
        super.onPause();
        mContentResolver.unregisterContentObserver(mRosterObserver);
        L.d("线程挂起");
    }

    private void RequestNickData(String nick) {
        // Without a connection only a toast is shown and no request is made.
        if (!mKXApp.isConn()) {
            showCustomToast("网络异常，请稍后再试");
        } else {

            // 用户名
            String useracc = PreVals.getString(this, "account", "");
            // The request carries the account from PreVals as userid together with the new
            // nickname; the progress dialog stays up until ajaxCallBack hides it on success or
            // failure.
            AjaxParams postParams = new AjaxParams();
            postParams.put("userid", useracc);
            postParams.put("usernick", nick);
            showAshDialog("昵称修改中..请稍候...");
            new UpdateUserNickRequest(ajaxCallBack, postParams);
        }

    }

    private AjaxCallBack<PostUserNickModle> ajaxCallBack = new AjaxCallBack<PostUserNickModle>() {
        // Hides the progress dialog and shows the server message before passing on to the base
        // callback.
        public void onFailure(Throwable t, int errorNo, String strMsg) {
            hideAshDialog();
            showCustomToast("服务器异常 " + strMsg);
            super.onFailure(t, errorNo, strMsg);
        }

        @Override
        public void onSuccess(final PostUserNickModle model) {
            hideAshDialog();
            // A null model is reported as a data error and returns before the base onSuccess call.
            if (model == null) {
                showCustomToast("数据错误");
                return;
            }

            // Only status 1 updates anything: the returned nownick, not the typed text, becomes
            // the stored name and label, and the service is asked to refresh; any other status
            // just shows the server's info text.
            if (model.status == 1) {

                userData.setName(model.nownick);
                setSelfData(userData);
                usexnickinfo.setText(model.nownick);
                mXxService.setStatusFromConfig();
                mXxService.refreshSelf();
                showCustomToast(model.info);

            } else {
                L.e(model.info);
                showCustomToast(model.info);
            }
            super.onSuccess(model);
        }
    };

    @Override
    public boolean onMenuItemSelected(int featureId, MenuItem item) {

        // The action bar up button closes the screen; false is returned for every item.
        switch (item.getItemId()) {
        case android.R.id.home:
            finish();
            break;
        }
        return false;
    }

    @Override
    protected void onDestroy() {
        // The service binding and the observer are released by the focus and pause handlers, so
        // nothing else is torn down here.
        super.onDestroy();
    }

}
