/*
 * Supplies grid cells for chat members from myList, the UserInfoResult list owned by
 * ChatSettingActivity, where an entry whose uacc equals "addmore" is drawn as an add tile rather
 * than a member. setIsShowDelete switches edit mode, which shows delete icons on member cells and
 * stops avatar taps from acting. Tapping the add tile fills the app-wide mMutChatFriendsList with
 * the current members and opens SelectFriendsActivity with request code 6. Tapping a member opens
 * the vcard screen, while deletes and long presses are passed back to the activity.
 */
package com.galnovik.physician.assistants.adapter;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.galvino.config.PreVals;
import com.galnovik.physician.assistants.R;
import com.galnovik.physician.assistants.activity.ChatSettingActivity;
import com.galnovik.physician.assistants.activity.SelectFriendsActivity;
import com.galnovik.physician.assistants.result.UserInfoResult;
import com.selrelio.util.AshImgLoader;
import com.selrelio.util.XMPPUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class GroupMemberGridViewAdapter extends BaseAdapter{

	private ChatSettingActivity mContext;
	/**
	 * These are reassigned on every getView call, so they only point at the most recently built
	 * cell; the click listeners do not read them.
	 */
	private ImageView img;
	private TextView name_tv;
	private ImageView deleteView;
	private String[] names;
	private int[] icons;
	private boolean isShowDelete;
	private ArrayList<UserInfoResult> myList ;
	/**
	 * Scratch map that is rebuilt on each add-tile tap, keyed by bare jid, with each value holding
	 * the id, uid, name and avatar strings.
	 */
	private Map<String, Map<String, String>> mSelectFriendsList = new HashMap<String, Map<String,String>>();
	public GroupMemberGridViewAdapter(ChatSettingActivity context, ArrayList<UserInfoResult> mUserList) {
		this.mContext = context;
		this.myList = mUserList;
	}

	/**
	 * Redraws every cell so that delete icons and avatar-tap behaviour follow the new mode.
	 */
	public void setIsShowDelete(boolean isShowDelete){
		this.isShowDelete = isShowDelete;
		this.notifyDataSetChanged();
	}
	
	@Override
	public int getCount() {
		return this.myList.size();
	}

	@Override
	public Object getItem(int position) {
		return myList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// A new view is inflated on every call and convertView is not reused, so each cell's
		// listeners capture their own final position.
		View view = LayoutInflater.from(mContext).inflate(R.layout.activity_chat_member_item, null);
		img = (ImageView)view.findViewById(R.id.icon_image);
		name_tv = (TextView) view.findViewById(R.id.nickname);
		deleteView = (ImageView) view.findViewById(R.id.icon_del);
		// The add tile never shows a delete icon, even in edit mode.
		if(myList.get(position).getUacc().equals("addmore")){
			deleteView.setVisibility(View.GONE);
		}else{
			deleteView.setVisibility(isShowDelete? View.VISIBLE : View.GONE);
		}
		deleteView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if(isShowDelete){
					// The grid position doubles as the index into myList; the redraw that follows
					// rebinds every cell to its current position.
					mContext.delete(position);
					notifyDataSetChanged();
				}
			}
		});
		img.setOnLongClickListener(new View.OnLongClickListener() {
			
			@Override
			public boolean onLongClick(View arg0) {
				mContext.Longclick();// 长按
				
				// Returning false leaves the long press unconsumed, so the view's normal click
				// handling may still run afterwards.
				return false;
			}
		});
		img.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				int nowsub = 0;
				if(!isShowDelete){//显示EDIT状态下，返回
					if(myList.get(position).getUacc().equals("addmore")){
						mSelectFriendsList.clear();
						// Preselects every member except the signed-in account and this add tile,
						// keyed by bare jid, so the picker opens with current members already
						// chosen. The shared mMutChatFriendsList is replaced, not merged.
						for(int i=0;i<myList.size();i++){
							String nowAcc = myList.get(i).getUacc();
							// Skips the signed-in account, read from PreVals under "account", and
							// the add tile itself, so neither is preselected in the picker.
							if(!PreVals.getString(mContext,"account","").equals(nowAcc) && !nowAcc.equals("addmore")){
								// The roster id is stored as a decimal string, for example 42
								// becomes "42".
								int nowId = mContext.getRosterId(XMPPUtil.parseJidAndServer(nowAcc));
								Map<String, String> map = new  HashMap<String, String>();
								map.put("id", ""+nowId);
								map.put("uid", myList.get(i).getUacc());
								map.put("name", myList.get(i).getName());
								map.put("avatar", myList.get(i).getAvatar());
								mSelectFriendsList.put(XMPPUtil.parseJidAndServer(nowAcc), map);
							}
						}
							
						mContext.mKXApp.mMutChatFriendsList.clear();
						mContext.mKXApp.mMutChatFriendsList.putAll(mSelectFriendsList);
						Intent intent = new Intent(mContext, SelectFriendsActivity.class);
						intent.putExtra("Sel_Group", "none");
						intent.putExtra("Sel_Mode", 0);
						mContext.startActivityForResult(intent, 6);
					}else{
						// Only the member's roster subscription state, account, name and avatar
						// are looked up; the other vcard arguments are fixed literals.
						nowsub = mContext.getRosterSubscribe(XMPPUtil.parseJidAndServer(myList.get(position).getUacc()));
						mContext.startVcardActivity(mContext, myList.get(position).getUacc(), myList.get(position).getName(), "", "未知", myList.get(position).getAvatar(), "", "0", "" , "", "", nowsub);
					}
				}
			}
		});
		
		String tavatar = myList.get(position).getAvatar();
		
		// An avatar that is null or "none" falls back to the evi drawable, and any other value is
		// loaded as a path through AshImgLoader.
		if(myList.get(position).getUacc().equals("addmore")){
			img.setBackgroundResource(R.drawable.ash_chat_mem_add);
			name_tv.setText("");
		}else{
			//图片
			if (tavatar != null && !tavatar.equals("none")) {
				new AshImgLoader(mContext).loadBitmapByPath(2, tavatar, img,null);
			} else {
				img.setBackgroundResource(R.drawable.evi);
			}
			name_tv.setText(myList.get(position).getName());
		}
		return view;
	}

}
