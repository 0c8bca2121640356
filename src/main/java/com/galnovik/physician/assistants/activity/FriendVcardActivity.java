/*
 * Shows a contact's profile screen: it reads the profile fields from the launching intent, fills
 * in avatar, nickname, age, constellation, job, region, signature, interests and sex, and picks
 * which friend-request buttons to show. It binds to the XMPP service and logs in with the stored
 * account if the service is not authenticated. The request buttons send roster requests through
 * that service on background threads. A background thread also asks the server for the user's
 * figure list and profile, and the ajax callback stores the result in fields and posts a message
 * to the main-thread handler, which builds the album thumbnails and refreshes the profile through
 * setOther.
 */
package com.galnovik.physician.assistants.activity;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galvino.config.PreConf;
import com.galvino.config.PreVals;
import com.galnovik.allnetmodle.GetFigureNearItems;
import com.galnovik.allnetrequst.GetFigureNearRequest;
import com.galnovik.physician.assistants.R;
import com.galnovik.physician.assistants.service.IConnectionStatusCallback;
import com.galnovik.physician.assistants.service.NeweService;
import com.galnovik.toolkit.toolkit.net.http.AjaxCallBack;
import com.galnovik.toolkit.toolkit.net.http.AjaxParams;
import com.selrelio.figure.contacts.FigureVcardItem;
import com.selrelio.figure.favorites.FigureFavoritesItem;
import com.selrelio.figure.figuredetails.FigureDetailsActivity;
import com.selrelio.imageshow.PhotoActivity;
import com.selrelio.util.AshImgLoader;
import com.selrelio.util.L;
import com.selrelio.util.ParseTimeUtil;
import com.selrelio.util.XMPPUtil;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 好友资料界面
 */
public class FriendVcardActivity extends BaseServiceActivity implements IConnectionStatusCallback
{
	/**
	 * Intent key for the contact's JID. It is prefixed with the class name so it cannot clash with
	 * other extras; onCreate strips the server part from the value for display.
	 */
	public static final String INTENT_EXTRA_USERNAME= FriendVcardActivity.class
			.getName() + ".username";
	
	private LinearLayout subscribe_layout;
	private Button agree_subscribe,send_subscribe,disgreen_subscribe,wait_subscribe;
	private Button sendmsgbtn;							//发起私信
	private RelativeLayout user_sign_layout,user_ints_layout;
	private RelativeLayout user_album_layout;
	private TextView user_sign_line,user_ints_line;
	private String Guid,Gavatar,Gname,Gjobtxt,Gborth,Gregion,Gssex,Gsign=null,Ginst,Gcol;
	private TextView PubInfo,uage,uregion,ucol,ujob,unick,signature,interest;
	private int Gage,Gjob,Gsubscible;
	private ImageView uicon,usex_icon;
	private LinearLayout mFriendsList;
	private Handler mainHandler;
	/**
	 * Replaced wholesale by the ajax callback before it posts the success message, so the handler
	 * always reads the latest list on the main thread.
	 */
	private ArrayList<FigureFavoritesItem> nowlist=new ArrayList<FigureFavoritesItem>();
	private FigureVcardItem nowvcard=new FigureVcardItem();
	/**
	 * Message code for the album result.
	 */
	private final int RESULT_SEL_NEAR_RE=88;
	/**
	 * Image paths handed to PhotoActivity; the avatar is added once, on its first click.
	 */
	private List<String> pathesList=new ArrayList<String>();
	/**
	 * Indexed by the numeric job code; setOther bounds-checks the index before reading.
	 */
	private final String[] arrayJob=PreConf.ArrayJob;
	@SuppressLint("SimpleDateFormat")
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_friend_vcard);
		Guid = getStringByKey("Iu_JID");
		Gname = XMPPUtil.splitJidAndServer(getIntent().getStringExtra(INTENT_EXTRA_USERNAME));
		Gavatar = getStringByKey("Iu_ICON");
		Ginst = getStringByKey("Iu_INST");					//兴趣爱好
		Gsign = getStringByKey("Iu_SIGN");					//签名
		Gssex = getStringByKey("Iu_SEX");					//性别
		Gsubscible = getIntent().getIntExtra("Iu_SUB", 0);
		setOverflowShowingAlways();
		// Created before the request thread is started at the end of onCreate, because
		// ajaxCallBack posts to this handler and would otherwise hit a null field.
		mainHandler=new Handler()
		{
			public void handleMessage(android.os.Message msg)
			{
				super.handleMessage(msg);
				switch (msg.what)
				{
				case RESULT_SEL_NEAR_RE:
					// arg1 is 1 only when the server answered with status 1; every failure path
					// sends 0 and hides the album row.
					if (msg.arg1==1)
					{
						user_album_layout.setVisibility(View.VISIBLE);
						// Clearing first keeps thumbnails from piling up if a second result
						// arrives.
						mFriendsList.removeAllViews();
						for (int i=0;i<nowlist.size();i++)
						{
							// A final copy of the loop index, so each click listener opens its own
							// item rather than the last value of i.
							final int nowkey=i;
							ImageView imageView=getImageView();
							View.OnClickListener imagelistener=new View.OnClickListener()
							{
								
								@Override
								public void onClick(View arg0)
								{
									Intent intent = new Intent(FriendVcardActivity.this, FigureDetailsActivity.class);
									intent.putExtra("autheracc",nowlist.get(nowkey).auther_acc);
									intent.putExtra("auther_avatar",nowlist.get(nowkey).auther_pic);
									intent.putExtra("figureid",nowlist.get(nowkey).id);
									intent.putExtra("auther",nowlist.get(nowkey).auther);
									intent.putExtra("cat_text",nowlist.get(nowkey).cat_text);
									intent.putExtra("create_time",nowlist.get(nowkey).fav_time);
									intent.putExtra("content",nowlist.get(nowkey).content);
									intent.putExtra("pic",nowlist.get(nowkey).pic);
									intent.putExtra("pic_height",nowlist.get(nowkey).pic_height);
									intent.putExtra("vote_count",nowlist.get(nowkey).vote_num);
									intent.putExtra("com_count",nowlist.get(nowkey).com_num);
									intent.putExtra("fav_count",nowlist.get(nowkey).fav_num);
									intent.putExtra("fav_me",nowlist.get(nowkey).fav_me);
									startActivity(intent);
								}
							};
							AshImgLoader ashloader=new AshImgLoader(FriendVcardActivity.this);
							ashloader.loadBitmapByPath(1,nowlist.get(i).revpic, imageView, null);
							imageView.setOnClickListener(imagelistener);
							mFriendsList.addView(imageView);
							
							String nowjobtext=nowvcard.job;
							int nowjob=0;
							// Empty text and the literal "none" both count as job 0, which
							// setOther shows as "未知".
							if (nowjobtext!=null && !nowjobtext.equals("") && !nowjobtext.equals("none"))
							{
								nowjob=Integer.parseInt(nowvcard.job);
							}
							
							setOther(nowjob, nowvcard.region, nowvcard.borth, nowvcard.description, nowvcard.inter, nowvcard.sex);
						}
						mFriendsList.invalidate();
						
					}
					else
					{
						user_album_layout.setVisibility(View.GONE);
					}
					break;

				default:
					break;
				}
			};
		};
		L.e("订阅 = "+Gsubscible);
		Gjobtxt=getStringByKey("Iu_JOB");
		if (Gjobtxt!=null)
		{
			Gjob=Integer.parseInt(Gjobtxt);				//职业
		}
		else
		{
			Gjob=0;
		}
		Gborth=getStringByKey("Iu_BORTH");				//出生
		Gregion=getStringByKey("Iu_REGION");			//所在地区
		
		setTitle(Gname);
		ActionBar bar = getActionBar();
		bar.setDisplayHomeAsUpEnabled(true);
		bar.setDisplayShowHomeEnabled(false);
		subscribe_layout=(LinearLayout)findViewById(R.id.subscribe_layout);
		agree_subscribe=(Button)findViewById(R.id.agree_subscribe);
		send_subscribe=(Button)findViewById(R.id.send_subscribe);
		disgreen_subscribe=(Button)findViewById(R.id.disgreen_subscribe);
		wait_subscribe=(Button)findViewById(R.id.wait_subscribe);
		user_album_layout=(RelativeLayout)findViewById(R.id.user_album_layout);
		mFriendsList=(LinearLayout)findViewById(R.id.near_figure_list);
		sendmsgbtn=(Button)findViewById(R.id.Vcard_Send_Btn);
		
		// 0 shows only the send-request button, 2 shows agree and decline, and any other value
		// hides the request row and shows the message button instead.
		if (Gsubscible==0)
		{
			subscribe_layout.setVisibility(View.VISIBLE);
			send_subscribe.setVisibility(View.VISIBLE);
			agree_subscribe.setVisibility(View.GONE);
			disgreen_subscribe.setVisibility(View.GONE);
			sendmsgbtn.setVisibility(View.GONE);
		}
		else if (Gsubscible==2)
		{
			subscribe_layout.setVisibility(View.VISIBLE);
			send_subscribe.setVisibility(View.GONE);
			agree_subscribe.setVisibility(View.VISIBLE);
			disgreen_subscribe.setVisibility(View.VISIBLE);
			sendmsgbtn.setVisibility(View.GONE);
		}
		else
		{
			subscribe_layout.setVisibility(View.GONE);
			sendmsgbtn.setVisibility(View.VISIBLE);
		}
		agree_subscribe.setOnClickListener(new View.OnClickListener()
		{
			
			@Override
			public void onClick(View arg0)
			{
				// Checks the service connection first. The toast and finish() run right after the
				// thread starts, without waiting for the request to complete; the button is
				// disabled so a second tap cannot start a second request.
				if (isConnected())
				{
					agree_subscribe.setEnabled(false);
					new Thread(new Runnable()
					{
						
						@Override
						public void run()
						{
							// The request runs on its own thread, so the network call stays off
							// the UI thread; the last argument is 1 here and 2 in the decline
							// handler.
							getService().requestSubForRosterItem(XMPPUtil.parseJidAndServer(Guid),Gname,1);
						}
					}).start();
					
					showCustomToast("好友添加成功");
					finish();
				}
				else
				{
					showCustomToast("网络状况不佳，请重试");
				}
			}
		});
		disgreen_subscribe.setOnClickListener(new View.OnClickListener()
		{
			
			@Override
			public void onClick(View arg0)
			{
				if (isConnected())
				{
					disgreen_subscribe.setEnabled(false);
					new Thread(new Runnable()
					{
						
						@Override
						public void run()
						{
							getService().requestSubForRosterItem(XMPPUtil.parseJidAndServer(Guid),Gname,2);
						}
					}).start();
					showCustomToast("拒绝了好友请求");
					finish();
				}
				else
				{
					showCustomToast("网络状况不佳，请重试");
				}
			}
		});
		send_subscribe.setOnClickListener(new View.OnClickListener()
		{
			
			@Override
			public void onClick(View arg0)
			{
				if (isConnected())
				{
					// Unlike agree and decline, the screen stays open, and the button stays
					// disabled so the invitation cannot be sent twice.
					send_subscribe.setEnabled(false);
					new Thread(new Runnable()
					{
						
						@Override
						public void run()
						{
							getService().addRosterItem(XMPPUtil.parseJidAndServer(Guid),Gname);
						}
					}).start();
					showCustomToast("好友邀请发送成功,请等待对方验证。");
				}
				else
				{
					showCustomToast("网络状况不佳，请重试");
				}
			}
		});
		// The service may already be logged in; only when it is not does this read the stored
		// account and password, which default to empty strings.
		mServiceConnection = new ServiceConnection()
		{
			
			@Override
			public void onServiceConnected(ComponentName name, IBinder service)
			{
				mXxService = ((NeweService.XXBinder) service).getService();
				mXxService.registerConnectionStatusCallback(FriendVcardActivity.this);
				L.d("连接成功");
				if (!mXxService.isAuthenticated())
				{					
					String usr =PreVals.getString(FriendVcardActivity.this, "account", "");
					String password = PreVals.getString(FriendVcardActivity.this, "password", "");
					L.d("开始登陆链接"+usr);
					mXxService.Login(usr, password);
				}
			}
			
			@Override
			public void onServiceDisconnected(ComponentName name)
			{
				L.e("XMPP断开连接");
				// Unregisters the callback before dropping the reference so the service keeps no
				// link to this activity.
				mXxService.unRegisterConnectionStatusCallback();
				mXxService = null;
			}
		};	
		bindXMPPService(this, mServiceConnection);				
				
		uicon=(ImageView)findViewById(R.id.me_avatar);
		uicon.setOnClickListener(new View.OnClickListener()
		{
			
			@Override
			public void onClick(View arg0)
			{
				// With no avatar path the viewer is not opened at all.
				if (Gavatar==null || Gavatar.length()<1)
				{
					return;
				}
				if (!pathesList.contains(Gavatar))
				{
					pathesList.add(Gavatar);
				}
				// The path was just added if missing, so the index is never -1 here; for an empty
				// list it becomes 0.
				int nowkey=search_pathes(Gavatar);
				Intent intent=new Intent(FriendVcardActivity.this, PhotoActivity.class);
				intent.putExtra("nowkey", nowkey);
				intent.putStringArrayListExtra("pathes",(ArrayList<String>) pathesList);
				// Request code 10 is used, but this class does not override onActivityResult.
				startActivityForResult(intent,10);
			}
		});
		user_sign_layout=(RelativeLayout)findViewById(R.id.user_sign_layout);
		user_sign_line=(TextView)findViewById(R.id.user_sign_line);
		user_ints_layout=(RelativeLayout)findViewById(R.id.user_ints_layout);
		user_ints_line=(TextView)findViewById(R.id.user_ints_line);
		user_album_layout=(RelativeLayout)findViewById(R.id.user_album_layout);
		uage=(TextView)findViewById(R.id.scrawl);
		ucol=(TextView)findViewById(R.id.userCol);
		ujob=(TextView)findViewById(R.id.UserJob);
		uregion=(TextView)findViewById(R.id.UserRegion);
		unick=(TextView)findViewById(R.id.newe_nick);
		usex_icon=(ImageView)findViewById(R.id.Msexview);
		signature=(TextView)findViewById(R.id.user_signature);
		interest=(TextView)findViewById(R.id.user_ints);
		
		
		// The literal "none" means no avatar, so the layout's default image stays.
		if (Gavatar!=null && !Gavatar.equals("none"))
		{
			AshImgLoader ashloader=new AshImgLoader(FriendVcardActivity.this);
			ashloader.loadBitmapByPath(2, Gavatar, uicon, null);
		}
		sendmsgbtn.setOnClickListener(new View.OnClickListener()
		{			
			@Override
			public void onClick(View v)
			{
				startChatActivity(FriendVcardActivity.this, Guid, Gname, Gavatar);
			}
		});
		// On the user's own profile both the request row and the message button are hidden,
		// whatever the subscription value.
		if (Guid!=null && Guid.equals(PreVals.getString(this, "account", "")))
		{
			subscribe_layout.setVisibility(View.GONE);
			sendmsgbtn.setVisibility(View.GONE);
		}
		unick.setText(Gname);
		// Fills the profile from the intent values at once; the server data may overwrite it later
		// through the handler.
		setOther(Gjob, Gregion, Gborth, Gsign, Ginst, Gssex);
		new Thread(new Runnable()
		{
			
			@Override
			public void run()
			{
				// The request uses the bare account name, with the server part removed from the
				// JID.
				RequestNearData(XMPPUtil.splitJidAndServer(Guid));
			}
		}).start();
	}
	//让Menu一直显示
	private void setOverflowShowingAlways() {  
	    // Forces ViewConfiguration's private static sHasPermanentMenuKey to false, so the overflow
	    // menu shows in the action bar even on devices with a hardware menu key. Any reflection
	    // failure is only printed and the default behaviour stays.
	    try {  
	        ViewConfiguration config = ViewConfiguration.get(this);  
	        Field menuKeyField = ViewConfiguration.class.getDeclaredField("sHasPermanentMenuKey");  
	        menuKeyField.setAccessible(true);  
	        menuKeyField.setBoolean(config, false);  
	    } catch (Exception e) {  
	        e.printStackTrace();  
	    }  
	}   
	//利用反射机制让ActionBar的Menu的icon也可以显示 
	@Override  
	public boolean onMenuOpened(int featureId, Menu menu)  
	{  
	    // Only the action bar's menu is touched, and only when its runtime class is MenuBuilder;
	    // the hidden setOptionalIconsVisible is called through reflection so overflow items show
	    // their icons, and any exception is ignored.
	    if(featureId == Window.FEATURE_ACTION_BAR && menu != null){  
	        if(menu.getClass().getSimpleName().equals("MenuBuilder")){  
	            try{  
	                Method m = menu.getClass().getDeclaredMethod(  
	                    "setOptionalIconsVisible", Boolean.TYPE);  
	                m.setAccessible(true);  
	                m.invoke(menu, true);  
	            }  
	            catch(Exception e){}  
	        }  
	    }  
	    return super.onMenuOpened(featureId, menu);  
	}
	public boolean onCreateOptionsMenu(Menu menu)
	{
		MenuInflater inflater = new MenuInflater(this);
		inflater.inflate(R.menu.vcard, menu);
		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * Required by IConnectionStatusCallback; status changes are not acted on here.
	 */
	public void connectionStatusChanged(int connectedState, String reason)
	{
	}
	/**
	 * Shared by the intent values and the server values. It writes the Gage and Gcol fields as
	 * well as the views, so the last caller decides what is shown.
	 */
	private void setOther(int Gjob,String Gregion,String Gborth,String Gsign,String Ginst,String Gsex)
	{
		if (Gborth!=null)
		{
			try
			{
				// The birth text must match the pattern year年month月day日; a value in any other
				// format raises ParseException and the age becomes 0.
				Date date = new SimpleDateFormat("yyyy年MM月dd日").parse(Gborth);
				Gage = ParseTimeUtil.getAgeByBirthday(date);
				// Date.getMonth() is zero-based, so a March birthday reaches date2Constellation as
				// month 2.
				Gcol=ParseTimeUtil.date2Constellation(date.getMonth(), date.getDate());
			} catch (ParseException e)
			{
				// On a parse failure Gcol keeps whatever an earlier call set.
				Gage=0;
				System.out.println(e.getMessage());
			}
		}
		else
		{
			Gage=0;
			Gcol=null;
		}	
		// An age of 0 or below shows an empty label instead of "0岁".
		if (Gage>0)
		{
			uage.setText(Gage+"岁");
		}
		else
		{
			uage.setText("");
		}
		if (Gjob>0)
		{
			// 超出职业列表范围时按0处理
			if (Gjob>=arrayJob.length)
			{
				Gjob=0;
			}
			ujob.setText(arrayJob[Gjob]);
		}
		else
		{
			ujob.setText("未知");
		}
		if (!TextUtils.isEmpty(Gregion))
		{
			uregion.setText(Gregion);
		}
		else
		{
			uregion.setText("未知");
		}
		if (Gcol!=null)
		{
			ucol.setText(Gcol);
		}
		else
		{
			ucol.setText("");
		}
		if (!TextUtils.isEmpty(Gsign))
		{
			signature.setText(Gsign);
		}
		else
		{
			signature.setText("这家伙很懒什么也没留下");
		}
		if (!TextUtils.isEmpty(Ginst))
		{
			interest.setText(Ginst);
		}
		else
		{
			interest.setText("未知");
			// Without interests the whole row and its divider line are hidden, not just the text.
			user_ints_layout.setVisibility(View.GONE);
			user_ints_line.setVisibility(View.GONE);
		}
		if (Gsex!=null)
		{
			// Only "1" selects the female icon; null and every other value get the male icon.
			if (Gsex.equals("1"))
			{
				usex_icon.setImageResource(R.drawable.ic_sex_female);
			}
			else
			{
				usex_icon.setImageResource(R.drawable.ic_sex_male);
			}
		}
		else
		{
			usex_icon.setImageResource(R.drawable.ic_sex_male);
		}
	}
	private void RequestNearData(String useracc)
	{
		// When btAPP reports no connection no request is sent, the handler never fires, and the
		// album row stays as the layout defines it.
		if (btAPP.isConn())
		{
			L.e("读取用户VCARD ="+useracc);
			AjaxParams postParams=new AjaxParams();
			postParams.put("userid", useracc);
			// Sends the viewer's own id with the target account; the reply comes back through
			// ajaxCallBack.
			postParams.put("selfid", getUid());
			new GetFigureNearRequest(ajaxCallBack,postParams);
		}
	}
	private ImageView getImageView()
	{
		ImageView imageView = new ImageView(this);     
		// 50dp converted to pixels for the current screen, e.g. 100px square at density 2.0; the
		// padding is 4 raw pixels, not dp.
		int widthAndHeight=(int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50, this.getResources().getDisplayMetrics());
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(widthAndHeight, widthAndHeight);
		imageView.setLayoutParams(params);
		imageView.setPadding(4, 4, 4, 4);
		imageView.setScaleType(ImageView.ScaleType.FIT_XY);
		return imageView;
	}
	/**
	 * Every outcome is turned into the same message code and handed to mainHandler, so the views
	 * are only touched on the main thread.
	 */
	private AjaxCallBack<GetFigureNearItems> ajaxCallBack=new AjaxCallBack<GetFigureNearItems>()
	{
		@Override
		public void onFailure(java.lang.Throwable t, int errorNo, String strMsg) 
		{
			Message msg=new Message();
			msg.what=RESULT_SEL_NEAR_RE;									//查询无数据
			msg.arg1=0;
			mainHandler.sendMessage(msg);
			super.onFailure(t, errorNo, strMsg);
		};
		@Override
		public void onSuccess(GetFigureNearItems t)
		{
    		// A null reply is treated like a failed request.
    		if (t==null)
    		{
    			Message msg=new Message();
    			msg.what=RESULT_SEL_NEAR_RE;									//查询无数据
    			msg.arg1=0;
    			mainHandler.sendMessage(msg);
    			L.e("载入失败");
    		}
    		else
    		{
    			if (t.status==1)
    			{
    				// The fields are set before the message is sent, so the handler sees the new
    				// list and vcard.
    				nowlist=t.data;
    				nowvcard=t.udata;
    				Message msg=new Message();
        			msg.what=RESULT_SEL_NEAR_RE;
        			msg.arg1=1;
        			mainHandler.sendMessage(msg);
        			L.e("载入成功");
    			}
    			else
    			{
    				Message msg=new Message();
        			msg.what=RESULT_SEL_NEAR_RE;									//查询无数据
        			msg.arg1=0;
        			mainHandler.sendMessage(msg);
        			L.e("载入失败");
    			}
    			super.onSuccess(t);
    		}
		};
	};
	/**
	 * 搜索pathes里面是否有相同的fileurl
	 * @param fileurl
	 * @return 成功返回Key值，否则返回-1
	 */
	private int search_pathes(String fileurl)
	{
		// Linear scan that returns the first equal entry's index, or -1 when there is none.
		int rekey=-1;
		String now_url;
		for(int i=0; i < pathesList.size(); i++)
		{
			now_url=pathesList.get(i);
			// Uses equals, so a null entry in the list would throw; the only caller adds non-empty
			// avatar paths.
			if (now_url.equals(fileurl))
			{
				rekey=i;
				break;
			}
		}				
		return rekey;
	}
	@Override
	public void onWindowFocusChanged(boolean hasFocus)
	{
		super.onWindowFocusChanged(hasFocus);
		if (hasFocus)
		{
			// Rebinds whenever the window regains focus and unbinds when it loses it. The bind in
			// onCreate covers the first display, and the connection object is reused each time.
			bindXMPPService(this, mServiceConnection);
		}
		else
		{
			unbindXMPPService(mServiceConnection);
		}
	}
	// action bar menu behavior
	public boolean onMenuItemSelected(int featureId, MenuItem item)
	{
		switch (item.getItemId())
		{
		// The action bar's up arrow closes this screen; the method returns false for every item.
		case android.R.id.home:
			finish();
			break;
		default:
			break;
		}
		return false;
	}
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
	
	}
}
