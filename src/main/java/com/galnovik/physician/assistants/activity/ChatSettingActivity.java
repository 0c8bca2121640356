/*
 * Shows a group chat's members in a grid and hands back, as the activity result, which jids were
 * added and which were deleted. onCreate reads the group name and member jids from the launch data
 * and copies the jids into a base list. It picks the admin and starts a background
 * RequestUserData, whose callback fills the grid rows. When a member pick comes back (request 6),
 * the current jids are rebuilt from the app's chosen-friends map and compared with the base list
 * to fill the add and delete lists. Back, the home button and the quit button all finish the
 * screen with RESULT_OK.
 */
package com.galnovik.physician.assistants.activity;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

import com.galnovik.allnetmodle.GetFigureContactsItems;
import com.galnovik.allnetrequst.GetFigureGroupUsersRequest;
import com.galnovik.physician.assistants.R;
import com.galnovik.physician.assistants.adapter.GroupMemberGridViewAdapter;
import com.galnovik.physician.assistants.result.UserInfoResult;
import com.galnovik.toolkit.toolkit.net.http.AjaxCallBack;
import com.galnovik.toolkit.toolkit.net.http.AjaxParams;
import com.selrelio.figure.contacts.FigureAccountItem;
import com.selrelio.util.L;
import com.selrelio.util.XMPPUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ChatSettingActivity extends BaseActivity{
	/**
	 * Changed only by Longclick; delete does nothing while it is false.
	 */
	private boolean isShowDelete = false;	//是否显示Delete图标
	private GridView mGridView;//方格 --- 医生成员
	private GroupMemberGridViewAdapter mAdapter; // 群成员适配器
	private TextView chatNameText;
	private String now_chat_name;//群名
	private Button mQuitBtn;
	//群成员数据
	private List<String> 	NowGroupAddMemberJid	= new ArrayList<String>();	//存放添加人的ID
	private List<String> 	NowGroupDelMemberJid	= new ArrayList<String>();	//存放删除人的ID
	private List<String> 	BaseGroupMemberJid		= new ArrayList<String>();	//存放基数人的ID
	private List<String>	NowGroupMemberJid		= new ArrayList<String>();	//存放更新人的ID
	/**
	 * The same list instance is given to the adapter, so rows change on screen after
	 * notifyDataSetChanged; the index of a row in the grid equals its index here, including the
	 * trailing "addmore" tile.
	 */
	private ArrayList<UserInfoResult>	NowGroupMember = new ArrayList<UserInfoResult>();	// 存放群成员数据
	private String NowGroupAdminJid	= ""; 	// 群管理员
	
	@SuppressLint("HandlerLeak")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chat_setting);
		
		// 获取到ActionBar
		ActionBar actionBar = getActionBar();
		// 显示向上返回
		actionBar.setDisplayHomeAsUpEnabled(true);
		// 不显示应用程序图标
		actionBar.setDisplayShowHomeEnabled(false);
		setTitle("返回");
		
		now_chat_name = getStringByKey("nowChatName");	//获取此时此刻的群名
		NowGroupMemberJid = getListByKey("nowGroupMember");	//获取目前群成员
		// Base is a separate list, so clearing NowGroupMemberJid in onActivityResult leaves the
		// reference set for the add/delete comparison intact.
		BaseGroupMemberJid.addAll(NowGroupMemberJid);
		// Every member is made an owner of the room, so a member may manage it: the admin is oneself
		// when among the members, else the first member. With an empty list (owners not fetched)
		// nobody is admin.
		String selfJid = XMPPUtil.parseJidAndServer(getUid());
		NowGroupAdminJid = NowGroupMemberJid.contains(selfJid) ? selfJid
				: NowGroupMemberJid.isEmpty() ? "" : NowGroupMemberJid.get(0).toString(); //默认取得群管理员为第一个成员。
		L.e("管理员账号 = "+NowGroupAdminJid);
		
		mGridView = (GridView) findViewById(R.id.userGridView);
		// Only the admin can delete by tapping, and delete itself also needs delete mode, so a
		// plain tap by the admin removes nothing.
		mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position,
					long arg3) {
				L.e("点击删除");
				if(NowGroupAdminJid.equals(XMPPUtil.parseJidAndServer(getUid()))){//如果为群管理员
					delete(position);
					mAdapter.notifyDataSetChanged();
				}
			}
		});
		mAdapter = new GroupMemberGridViewAdapter(ChatSettingActivity.this, NowGroupMember); //初始化。
		mGridView.setAdapter(mAdapter);
		
		chatNameText = (TextView)findViewById(R.id.chatNameText);
		chatNameText.setText(now_chat_name);
		//获取群成员数据
		Thread thread = new Thread()	{
			@Override
			public void run() {
				RequestUserData();
			}
		};    thread.start();
	    
		//退出并且删除群
		mQuitBtn = (Button)findViewById(R.id.delete_and_quit);
		// Sends no add or delete lists, so any pending changes made on this screen are left out of
		// the quit result.
		mQuitBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				// A quit result carries only QuitChat=1 and no add or delete lists.
				intent.putExtra("QuitChat", 1); //删除聊天和退出聊天
				setResult(RESULT_OK, intent);
				ChatSettingActivity.this.finish();
			}
		});
	}
 
   @Override
   protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	   L.d("返回数据: " + requestCode + "返回resultCode: " + resultCode);
   		// Only request code 6 is handled; any other result is ignored.
   		switch (requestCode) {
   		case 6:	{	//获取返回
   			// Base holds the members from when this screen opened. It is the reference for the
   			// add/delete comparison below, which each pick makes afresh.
   			if(resultCode == RESULT_OK){
   				NowGroupMemberJid.clear();	//清空当前成员信息
   				NowGroupAddMemberJid.clear();
   				NowGroupDelMemberJid.clear();
   				// The picker leaves oneself out; one stays a member.
   				if (BaseGroupMemberJid.contains(XMPPUtil.parseJidAndServer(getUid()))) {
   					NowGroupMemberJid.add(XMPPUtil.parseJidAndServer(getUid()));
   				}
   				NowGroupMember.clear();	//清空当前成员数据
   				mAdapter.notifyDataSetChanged();
   				//解析返回来的数据
   				for (Map.Entry<String, Map<String, String>> entry : mKXApp.mMutChatFriendsList.entrySet()) {
   					L.e("返回账号 ="+entry.getKey());
   					NowGroupMemberJid.add(entry.getKey());
   				}
   				// Worked example: base [self, a, b] and picked {b, c} give current [self, b, c],
   				// so the add list is [c] and the delete list is [a]; self is never put in the
   				// delete list.
   				int i = 0;
   				for(i = 0; i < NowGroupMemberJid.size(); i ++){//取当前的成员
   					String NowJid = NowGroupMemberJid.get(i);
   					L.d("当前JID = "+NowJid);
   					if(!BaseGroupMemberJid.contains(NowJid)){	//取当前成员，如果基础成员中没有,则应该是新添加的人...
   						L.e("添加JID = "+NowJid);
   						NowGroupAddMemberJid.add(NowJid);
   					}
   				}
   				for(i = 0; i < BaseGroupMemberJid.size(); i ++){//取基础成员,将当前的成员挨个比较。
   					String NowJid = BaseGroupMemberJid.get(i);
   					L.d("当前JID = "+NowJid);
   					if(!NowGroupMemberJid.contains(NowJid)){	//取基础人员，如果现在的成员中没有,则删除了
   						L.e("删除JID = "+NowJid);
   						if(!NowJid.equals(XMPPUtil.parseJidAndServer(getUid()))){	//如果不是自己本身，添加到删除项中
   							NowGroupDelMemberJid.add(NowJid);
   						}
   					}
   				}
   				//重新获取头像及信息
   	   	   		Thread thread = new Thread()	{
   	   				@Override
   	   				public void run() {
   	   					RequestUserData();
   	   				}
   	   			};    thread.start();
   			} else {
   				L.e("返回取消");
   			}	
   			}break;
   		default:
   			break;
         }
   } 
   
   /**
    * 请求群友数据
    */
	private void RequestUserData() {
		// With no connection nothing is sent and the grid keeps its current rows.
		if (mKXApp.isConn()) {
			AjaxParams postParams = new AjaxParams();
			// Sends usernum and then 1-based keys; for two members the request carries usernum=2,
			// useracc_1 and useracc_2, each with the server part handled by splitJidAndServer.
			postParams.put("usernum", "" + NowGroupMemberJid.size());
			L.e("查询成员数  = " + NowGroupMemberJid.size());
			for(int i = 0; i < NowGroupMemberJid.size(); i ++){
				L.e("查询成员ID = "+XMPPUtil.splitJidAndServer(NowGroupMemberJid.get(i)));
				postParams.put("useracc_"+(i+1), XMPPUtil.splitJidAndServer(NowGroupMemberJid.get(i)));
			}
			
			new GetFigureGroupUsersRequest(ajaxCallBack, postParams);
		}
	}
	
	
	/**
	 * On status 1 with data, appends one row per returned account (nick, account, avatar, home)
	 * and does not clear first, which is why onActivityResult clears NowGroupMember before each
	 * refetch.
	 */
	private AjaxCallBack<GetFigureContactsItems> ajaxCallBack = new AjaxCallBack<GetFigureContactsItems>() {
		@Override
		public void onFailure(Throwable t, int errorNo, String strMsg) {
			L.e("" + strMsg);
			super.onFailure(t, errorNo, strMsg);
		}

		@Override
		public void onSuccess(GetFigureContactsItems t) {
			L.e("" + (t != null ? t.info : null));
			if (t == null) {
				L.e("null");
			} else {
				if (t.status == 1) { // 成功
					List<FigureAccountItem> redata = t.data;
					L.e("返回成员数据" + (redata != null ? redata.size() : 0));
					if (redata != null && redata.size() > 0) {	//设置群成员头像和名字
						for (int i = 0; i < redata.size(); i++) {
							UserInfoResult nowuser = new UserInfoResult();
							L.e("查找到好友" + redata.get(i).contact_nick);
							nowuser.setName(redata.get(i).contact_nick);
							nowuser.setUacc(redata.get(i).contact_acc);
							nowuser.setAvatar(redata.get(i).contact_avatar);
							nowuser.setuserHome(redata.get(i).contact_home);
							NowGroupMember.add(nowuser);// 存储一系列的信息（昵称、账号、头像、主页）
						}
						//如果是当前群的管理员，显示添加图标
						if(NowGroupAdminJid.equals(XMPPUtil.parseJidAndServer(getUid()))){	//如果是当前群的管理员，显示添加图标
			   	   	      	UserInfoResult nowuser = new UserInfoResult();
			   	   	      	nowuser.setName("添加更多");
			   	   	      	nowuser.setUacc("addmore");
			   	   	      	nowuser.setAvatar("");
			   	   	      	nowuser.setuserHome("");
			   	   	      	NowGroupMember.add(nowuser);
			   	   	    }
						mAdapter.notifyDataSetChanged(); // 更新数据
					}
				}
					super.onSuccess(t);
			}
		}
	};
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
         	Intent intent = new Intent();//销毁当前activity，将当前值带给上个页面。
        	// The casts hold because both fields are created as ArrayList; the lists are empty
        	// when nothing changed.
        	intent.putStringArrayListExtra("AddMemberList", (ArrayList<String>) NowGroupAddMemberJid);
        	intent.putStringArrayListExtra("DelMemberList", (ArrayList<String>) NowGroupDelMemberJid);
        	setResult(RESULT_OK, intent);
        	finish();
			break;

		default:
			break;
		}
		// Returns false for every item, the home item included.
		return false;
	}
	
	/**
	 * 返回
	 */
	@Override
	public void onBackPressed() {
		Intent intent = new Intent();//销毁当前activity，将当前值带给上个页面。
        intent.putStringArrayListExtra("AddMemberList", (ArrayList<String>) NowGroupAddMemberJid);
        intent.putStringArrayListExtra("DelMemberList", (ArrayList<String>) NowGroupDelMemberJid);
		// RESULT_OK is set even when nothing changed, so the caller has to check the two lists
		// rather than the result code.
		setResult(RESULT_OK, intent);
        finish();
	}
	
	/**
	 * 删除群成员
	 * @param position
	 */
	public void delete(final int position) {
		// Deletion only happens while delete icons are showing. It removes the display row and
		// puts the member (never oneself) in the delete list handed back to the chat; one just
		// picked is only taken off the add list.
		if (isShowDelete) {
			// position indexes NowGroupMember directly, so it has to match the grid order of the
			// adapter.
			String delJid = XMPPUtil.parseJidAndServer(NowGroupMember.get(position).getUacc());
			// remove returns true for a jid that was only just picked, and the short-circuit then
			// keeps it out of the delete list; otherwise any member except oneself is added to the
			// delete list.
			if (!NowGroupAddMemberJid.remove(delJid) && !delJid.equals(XMPPUtil.parseJidAndServer(getUid()))) {
				NowGroupDelMemberJid.add(delJid);
			}
			NowGroupMember.remove(position);
			mAdapter.notifyDataSetChanged();
			return;
		}
	}

	
	/**
	 * 切换是否显示删除图标，仅群管理员可用
	 */
	public void Longclick() {
		// Only the admin can toggle; each call flips isShowDelete and passes the new value to the
		// adapter, which shows or hides the delete icons.
		if(NowGroupAdminJid.equals(XMPPUtil.parseJidAndServer(getUid()))){//如果是当前群的管理员，切换删除图标
			if (isShowDelete) {
				isShowDelete = false;
			} else {
				isShowDelete = true;
				mAdapter.setIsShowDelete(isShowDelete);	//是否显示Delete图标
			}
			Log.i("------>", "进来了没");
			mAdapter.setIsShowDelete(isShowDelete);
		}
	}
}
