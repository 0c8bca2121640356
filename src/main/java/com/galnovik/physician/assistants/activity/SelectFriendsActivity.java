/*
 * Lets the user tick friends from the roster content provider, grouped under the uppercase first
 * letter of each name's pinyin with a # group for the rest, and hands the ticked set back through
 * fields on the shared application object. onCreate reads the group and mode extras and builds the
 * action bar, binds the views and wires the listeners. init then copies the earlier selection for
 * the mode, rebuilds the friend caches and attaches the sectioned adapter. Three parallel lists
 * drive the adapter: rows, section start positions and section letters. The search box swaps them
 * for one letter group or restores them from the caches. Ticking a row or its check box toggles an
 * entry in the selection map and adds or removes a thumbnail in the strip above the list, which
 * ends with an add-more image tagged 9999. Only the confirm button writes the map back and returns
 * RESULT_OK; back and home return RESULT_CANCELED.
 */
package com.galnovik.physician.assistants.activity;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.galvino.config.PreConf;
import com.galnovik.physician.assistants.R;
import com.galnovik.physician.assistants.db.RosterProvider;
import com.galnovik.physician.assistants.result.UserInfoResult;
import com.selrelio.ui.base.MyLetterListView;
import com.selrelio.util.AshImgLoader;
import com.selrelio.util.L;
import com.selrelio.util.TextUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SelectFriendsActivity extends BaseActivity{
	private int sel_mode;		//选择模式，1群发选择，其他为多人聊天选择
	private String NowGroup;	//当前组,为none时，为全部联系人
	private EditText mSearch;
	private ListView mDisplay;
	private MyLetterListView mLetter;
	private TextView dialog;
	private LinearLayout mFriendsList;
	private TextUtil mTextUtil;
	private ContentResolver mContentResolver;
	private FriendsAdapter mAdapter;
	/**
	 * Rows the adapter counts: the full friend list, or only one letter group while a search is
	 * active.
	 */
	private List<UserInfoResult> mMyFriendsResults = new ArrayList<UserInfoResult>();
	/**
	 * Index of the first display row of each section, parallel to mMyFriendsFirstName and
	 * ascending, so getSectionForPosition can binary-search it.
	 */
	private List<Integer> mMyFriendsPosition = new ArrayList<Integer>();
	/**
	 * Section letters in display order; each one is a key into the application's group-by-letter
	 * map.
	 */
	private List<String> mMyFriendsFirstName = new ArrayList<String>();
	/**
	 * Ticked friends keyed by account id, each value holding id, uid, name and avatar as strings.
	 * It starts as a copy of the earlier selection, so edits reach the application only on
	 * confirm.
	 */
	private Map<String, Map<String, String>> mSelectFriendsList = new HashMap<String, Map<String,String>>();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_selectfriends);
		mContentResolver = getContentResolver();
		Intent nowtent = getIntent();
		NowGroup = nowtent.getStringExtra("Sel_Group");
		sel_mode = nowtent.getIntExtra("Sel_Mode", 1);
		// Missing extras fall back to mode 1 and to the value none, which getMyFriends reads as
		// all groups.
		if(NowGroup == null){
			NowGroup = "none";
		}
		setActionBarLayout(R.layout.ash_actionbar_newe);
		// Views must be bound before the listeners are set and before init fills the avatar strip
		// and attaches the adapter.
		findViewById();
		setListener();
		init();
	}
	private void findViewById(){
		mSearch = (EditText)this.findViewById(R.id.selectfriends_search);
		mDisplay = (ListView)this.findViewById(R.id.selectfriends_display);
		mLetter = (MyLetterListView)this.findViewById(R.id.selectfriends_letter);
		mFriendsList = (LinearLayout)this.findViewById(R.id.selectfriends_list);
		dialog = (TextView)this.findViewById(R.id.dialog);
		mLetter.setTextView(dialog);
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			// The caller sees this as a cancel, just as with the back button.
			setResult(RESULT_CANCELED);
			finish();
			break;

		default:
			break;
		}
		return false;
	}
	/**
	 * Hides the left and middle parts of the custom bar and turns its right button into the
	 * confirm control. Returns at once when there is no action bar.
	 */
	public void setActionBarLayout(int layoutId) {  
        ActionBar actionBar = getActionBar();  
        if (null == actionBar) {  
            return;  
        }  
   
        actionBar.setDisplayShowHomeEnabled(false);  
        actionBar.setDisplayShowTitleEnabled(false);  
        actionBar.setDisplayHomeAsUpEnabled(true);  
        actionBar.setDisplayShowCustomEnabled(true);  
   
        //加载自定义布局  
        LayoutInflater inflator = (LayoutInflater) this  
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);  
        View v = inflator.inflate(layoutId, null);  
        LinearLayout leftlayout = (LinearLayout) v.findViewById(R.id.custom_left);
        leftlayout.setVisibility(View.GONE);
        LinearLayout middlelayout = (LinearLayout) v.findViewById(R.id.custom_middle);
        middlelayout.setVisibility(View.GONE);
        Button surebtn = (Button) v.findViewById(R.id.custom_right_btn);
        surebtn.setText("确定选择");
        surebtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The map reference itself is stored, so the next opening in the same mode starts
				// from this selection.
				if(sel_mode == 1){
					mKXApp.mMutsendFriendsList = mSelectFriendsList;
				}else{
					mKXApp.mMutChatFriendsList = mSelectFriendsList;
				}
				setResult(Activity.RESULT_OK);
				finish();
			}
		});
        ActionBar.LayoutParams layout = new ActionBar.LayoutParams(  
                ActionBar.LayoutParams.MATCH_PARENT,  
                ActionBar.LayoutParams.MATCH_PARENT);  
        actionBar.setCustomView(v, layout);  
    }  
	private void setListener(){
		mSearch.addTextChangedListener(new TextWatcher() {

			@Override
			@SuppressLint("DefaultLocale")
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// All three lists are cleared first. Any text that is not exactly a known letter
				// leaves them empty, so the list shows no rows.
				mMyFriendsResults.clear();
				mMyFriendsPosition.clear();
				mMyFriendsFirstName.clear();
				// Uppercasing lets a lowercase letter match the uppercase keys. Since keys are
				// single characters, the lookup succeeds only for a one-letter query; for example,
				// b shows the B group.
				String searchChar = s.toString().toUpperCase();
				if(searchChar.length() > 0){
					if(searchChar.matches("^[a-z,A-Z].*$")){
						if(mKXApp.mMyFriendsGroupByFirstName.containsKey(searchChar)){
							List<UserInfoResult> results = mKXApp.mMyFriendsGroupByFirstName.get(searchChar);
							mMyFriendsResults.addAll(results);
							mMyFriendsFirstName.add(searchChar);
							// The filtered view has one section starting at row 0.
							mMyFriendsPosition.add(0);
							mAdapter.notifyDataSetChanged();
						}else{
							mAdapter.notifyDataSetChanged();
						}
					}else{
						mAdapter.notifyDataSetChanged();
					}
				}else{
					// Empty text restores the full lists from the application caches built by
					// getMyFriends.
					mMyFriendsResults.addAll(mKXApp.mMyFriendsResults);
					mMyFriendsPosition.addAll(mKXApp.mMyFriendsPosition);
					mMyFriendsFirstName.addAll(mKXApp.mMyFriendsFirstName);
					mAdapter.notifyDataSetChanged();
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});
		mDisplay.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// The friend is found through the group map and not mMyFriendsResults, because
				// rows are shown group by group. With section starts [0, 3], row 4 is item 1 of
				// the second letter.
				int section = mAdapter.getSectionForPosition(position);
				final UserInfoResult result = mKXApp.mMyFriendsGroupByFirstName.get(mMyFriendsFirstName.get(section)).get(position - mAdapter.getPositionForSection(section));
				// A second tap on a selected friend unselects it and drops its thumbnail by its id
				// tag.
				if(mSelectFriendsList.containsKey(result.getUacc())){
					mSelectFriendsList.remove(result.getUacc());
					DelFriendsAvatarList(result.getId());
				}else{
					Map<String, String> map = new HashMap<String, String>();
					map.put("id", result.getId()+"");
					map.put("uid", result.getUacc());
					map.put("name", result.getName());
					map.put("avatar", result.getAvatar()+"");
					mSelectFriendsList.put(result.getUacc(), map);
					AddFriendsAvatarList(result.getId() , result.getAvatar());
				}
				// Redraws so the row's check box follows the map.
				mAdapter.notifyDataSetChanged();
			}
		});
		mLetter.setOnTouchingLetterChangedListener(new MyLetterListView.OnTouchingLetterChangedListener() {
			@Override
			public void onTouchingLetterChanged(String s) {
				// Letters with no friends have no entry and are ignored.
				if(mKXApp.mMyFriendsFirstNamePosition.get(s) != null){
					mDisplay.setSelection(mKXApp.mMyFriendsFirstNamePosition.get(s));
				}
			}
		});
	}
	private void init(){
		if(sel_mode == 1){
			// putAll copies the earlier selection, so cancelling leaves the application's map as
			// it was.
			mSelectFriendsList.putAll(mKXApp.mMutsendFriendsList);
		}else{
			mSelectFriendsList.putAll(mKXApp.mMutChatFriendsList);
			L.e("一共选择了"+mSelectFriendsList.size()+"好友");
			for(Map.Entry<String, Map<String, String>> entry: mSelectFriendsList.entrySet()){
				L.e("头像地址 ="+entry.getKey());
				L.e("头像地址 ="+entry.getValue());
			}
		}
		mTextUtil = new TextUtil();
		// The strip is built from the copied selection, and the friend data is loaded before the
		// adapter exists so its first count is right.
		initFriendsAvatarList();
		getMyFriends();
		mAdapter = new FriendsAdapter();
		mDisplay.setAdapter(mAdapter);
	}
	/**
	 * Entries without an id, or with the uid addmore, get no thumbnail. Each thumbnail is tagged
	 * with the friend's numeric id so DelFriendsAvatarList can find it.
	 */
	private void initFriendsAvatarList(){
		mFriendsList.removeAllViews();
		for(Map.Entry<String, Map<String, String>> entry: mSelectFriendsList.entrySet()) { 
			ImageView imageView = getImageView();
			
			String avatar_url = entry.getValue().get("avatar");
			if(entry.getValue().get("id") !=null && !entry.getValue().get("uid").equals("addmore")){
				L.e("头像地址 ="+avatar_url);
				// Integer.valueOf throws if the stored id is not numeric.
				int fid = Integer.valueOf(entry.getValue().get("id"));
	         	imageView.setTag(fid);
	         	imageView.setBackgroundDrawable(getResources().getDrawable(R.drawable.chat_avatar_background));
				if (avatar_url != null && avatar_url.length() >= 1) {
					AshImgLoader mAshImgLoader = new AshImgLoader(this);
					mAshImgLoader.loadBitmapByPath(2, entry.getValue().get("avatar"), imageView, null);
				} else {
					imageView.setImageDrawable(getResources().getDrawable(R.drawable.image_head_dad_rounded));
				}
				mFriendsList.addView(imageView);
				mFriendsList.invalidate();
			}
		}
		// The add-more image goes last, tagged 9999 so AddFriendsAvatarList can find and move it.
		ImageView imageView = getImageView();
		imageView.setTag(9999);
		imageView.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.ash_add_more));
		mFriendsList.addView(imageView);
		mFriendsList.invalidate();
	}
	private void AddFriendsAvatarList(int fid , String avatarurl){
		//先添加新头像，再把添加更多按钮移到最后
		ImageView imageView = getImageView();
		imageView.setBackgroundDrawable(getResources().getDrawable(R.drawable.chat_avatar_background));
     	// The tag is a boxed Integer; findViewWithTag compares tags with equals, so the same id
     	// finds this view later.
     	imageView.setTag(fid);
		if (avatarurl != null && avatarurl.length() >= 1) {
			AshImgLoader mAshImgLoader = new AshImgLoader(this);
			mAshImgLoader.loadBitmapByPath(2, avatarurl, imageView, null);
		} else {
			imageView.setImageDrawable(getResources().getDrawable(R.drawable.image_head_dad_rounded));
		}
		mFriendsList.addView(imageView);
		// Removing the old add-more view and appending a new one keeps it after the new thumbnail.
		View nowaadd = mFriendsList.findViewWithTag(9999);
		mFriendsList.removeView(nowaadd);
		
		ImageView imageViewA = getImageView();
		imageViewA.setTag(9999);
		imageViewA.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.ash_add_more));
		mFriendsList.addView(imageViewA);
		mFriendsList.invalidate();
	}
	private void DelFriendsAvatarList(int fid){
		// The view is found by the friend's id, the same tag set when its thumbnail was added.
		View nowava = mFriendsList.findViewWithTag(fid);
		mFriendsList.removeView(nowava);
	}
	private ImageView getImageView(){
		ImageView imageView = new ImageView(SelectFriendsActivity.this); 
		// 35 dp converted to pixels for the square size; the padding set below is in raw pixels.
		int width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,35, this.getResources().getDisplayMetrics());
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, width);  
		imageView.setLayoutParams(params);  
		//设置ImageView的内边距和缩放方式  
		imageView.setPadding(4, 4, 4, 4);
		imageView.setScaleType(ImageView.ScaleType.FIT_XY);
		return imageView;
	}
	@SuppressLint("DefaultLocale")
	private void getMyFriends(){
		// The application caches are cleared and rebuilt on each call, so they match this screen's
		// group filter.
		mKXApp.mMyFriendsResults.clear();
		mKXApp.mMyFriendsPosition.clear();
		mKXApp.mMyFriendsFirstName.clear();
		mKXApp.mMyFriendsGroupByFirstName.clear();
		mKXApp.mMyFriendsFirstNamePosition.clear();
		if(mKXApp.mMyFriendsResults.isEmpty()){
			L.i("初始化好友");
			Cursor childCursor;
			// none lists every group, and any other value keeps only that group. Both queries
			// exclude the fixed group name passed as the last argument.
			if(NowGroup.equals("none")){
				String selectWhere = "roster_group != ?";
				childCursor = mContentResolver.query(
						RosterProvider.CONTENT_URI, PreConf.ROSTER_QUERY,
						selectWhere, new String[] { "自己" }, null);
			}else{
				String selectWhere = "roster_group = ?  AND roster_group != ?";
				childCursor = mContentResolver.query(
						RosterProvider.CONTENT_URI, PreConf.ROSTER_QUERY,
						selectWhere, new String[] { NowGroup,"自己" }, null);
			}	
			childCursor.moveToFirst();
			while (!childCursor.isAfterLast()) {
				UserInfoResult result = new UserInfoResult();
				result.setId(childCursor.getInt(childCursor
						.getColumnIndexOrThrow("_id")));
				result.setUacc(childCursor.getString(childCursor
						.getColumnIndexOrThrow("jid")));
				result.setName(childCursor.getString(childCursor
						.getColumnIndexOrThrow("j_nick")));
				result.setAvatar(childCursor.getString(childCursor
						.getColumnIndexOrThrow("u_icon")));
				result.setName_pinyin(mTextUtil.getStringPinYin(result.getName()));
				// Names with empty pinyin get no first letter and fall into the # group below.
				if(!TextUtils.isEmpty(result.getName_pinyin())) {
					result.setName_first(result.getName_pinyin().substring(0, 1).toUpperCase());
				}
				mKXApp.mMyFriendsResults.add(result);
	            // A letter gets its own group; anything else, such as a digit, goes under #.
	            if(result.getName_first() != null && result.getName_first().matches("^[a-z,A-Z].*$")){
					if(mKXApp.mMyFriendsFirstName.contains(result.getName_first())){
						mKXApp.mMyFriendsGroupByFirstName.get(result.getName_first()).add(result);
					}else{
						mKXApp.mMyFriendsFirstName.add(result.getName_first());
						List<UserInfoResult> list = new ArrayList<UserInfoResult>();
						list.add(result);
						mKXApp.mMyFriendsGroupByFirstName.put(result.getName_first(), list);
					}
				}else{
					if(mKXApp.mMyFriendsFirstName.contains("#")){
						mKXApp.mMyFriendsGroupByFirstName.get("#").add(result);
					}else{
						mKXApp.mMyFriendsFirstName.add("#");
						List<UserInfoResult> list = new ArrayList<UserInfoResult>();
						list.add(result);
						mKXApp.mMyFriendsGroupByFirstName.put("#", list);
					}
				}
				childCursor.moveToNext();
			}
			childCursor.close();
			// Sorting puts # (character code 35) ahead of the letters.
			Collections.sort(mKXApp.mMyFriendsFirstName);
			// Each letter's start row is the sum of the sizes of the groups before it. With #
			// holding 1, A 2 and B 3, the starts are 0, 1 and 3.
			int position = 0;
			for(int i=0;i<mKXApp.mMyFriendsFirstName.size();i++){
				mKXApp.mMyFriendsFirstNamePosition.put(mKXApp.mMyFriendsFirstName.get(i), position);
				mKXApp.mMyFriendsPosition.add(position);
				position+=mKXApp.mMyFriendsGroupByFirstName.get(mKXApp.mMyFriendsFirstName.get(i)).size();
			}
		}
		// The screen's own lists start as copies of the caches, so the search can clear them
		// without touching the caches.
		mMyFriendsResults.addAll(mKXApp.mMyFriendsResults);
		mMyFriendsPosition.addAll(mKXApp.mMyFriendsPosition);
		mMyFriendsFirstName.addAll(mKXApp.mMyFriendsFirstName);
	}
	/**
	 * The row count comes from mMyFriendsResults, but each row's friend is looked up through its
	 * section letter and offset. The section methods back the list's letter index.
	 */
	private class FriendsAdapter extends BaseAdapter implements SectionIndexer{
	
		@Override
		public int getCount() {
			return mMyFriendsResults.size();
		}

		@Override
		public Object getItem(int position) {
			return mMyFriendsResults.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final ViewHolder holder;
			if (convertView == null) {
				convertView = LayoutInflater.from(SelectFriendsActivity.this).inflate(
						R.layout.activity_selectfriends_item, null);
				holder = new ViewHolder();
				holder.alpha_layout = (LinearLayout) convertView.findViewById(R.id.selectfriends_item_alpha_layout);
				holder.alpha_Text = (TextView) convertView.findViewById(R.id.selectfriends_item_alpha);
				holder.avatar = (ImageView) convertView.findViewById(R.id.selectfriends_item_avatar);
				holder.name = (TextView) convertView.findViewById(R.id.selectfriends_item_name);
				holder.status = (ImageView) convertView.findViewById(R.id.selectfriends_item_status);
				holder.style = (CheckBox) convertView.findViewById(R.id.selectfriends_item_style);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			int section = getSectionForPosition(position);
			final UserInfoResult result = mKXApp.mMyFriendsGroupByFirstName.get(mMyFriendsFirstName.get(section)).get(position - getPositionForSection(section));
			// Only the first row of a section shows the letter header.
			if(getPositionForSection(section)==position){
				holder.alpha_layout.setVisibility(View.VISIBLE);
				holder.alpha_Text.setVisibility(View.VISIBLE);
				holder.alpha_Text.setText(mMyFriendsFirstName.get(section));
			}else{
				holder.alpha_layout.setVisibility(View.GONE);
				holder.alpha_Text.setVisibility(View.GONE);
			}
			holder.name.setText(result.getName());
			String avatar_url = result.getAvatar();
			if (avatar_url != null && avatar_url.length() >= 1) {
				AshImgLoader mAshImgLoader = new AshImgLoader(SelectFriendsActivity.this);
				mAshImgLoader.loadBitmapByPath(2, result.getAvatar(), holder.avatar, null);
			} else {
				holder.avatar.setImageDrawable(getResources().getDrawable(R.drawable.image_head_dad_rounded));
			}
			holder.status.setVisibility(View.GONE);
			// The check state is set on every bind because recycled rows keep the previous row's
			// state.
			if(mSelectFriendsList.containsKey(result.getUacc())){
				holder.style.setChecked(true);
			}else{
				holder.style.setChecked(false);
			}
			// A new listener is set on each bind so it acts on the friend now shown, not the one
			// the recycled view last held. It toggles the friend just as a row tap does.
			holder.style.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(mSelectFriendsList.containsKey(result.getUacc())){
						mSelectFriendsList.remove(result.getUacc());
						DelFriendsAvatarList(result.getId());
					}else{
						Map<String, String> map = new HashMap<String, String>();
						map.put("id", result.getId()+"");
						map.put("uid", result.getUacc());
						map.put("name", result.getName());
						map.put("avatar", result.getAvatar()+"");
						mSelectFriendsList.put(result.getUacc(), map);
						AddFriendsAvatarList(result.getId(), result.getAvatar());
					}
					notifyDataSetChanged();
				}
			});
			return convertView;
		}
		
		@Override
		public Object[] getSections() {
			return mMyFriendsFirstName.toArray();
		}

		@Override
		public int getPositionForSection(int section) {
			// Out-of-range sections return -1.
			if(section >=0 && section<mMyFriendsFirstName.size()){
				return mMyFriendsPosition.get(section);
			}else{
				return -1;
			}
		}

		@Override
		public int getSectionForPosition(int position) {
			if(position >=0 && position<mMyFriendsResults.size()){
				// binarySearch returns the section itself when the position is a start. Otherwise
				// it returns minus the insertion point minus one, and -index - 2 gives the section
				// before the insertion point. With starts [0, 1, 3], row 4 yields -4 and so
				// section 2.
				int index = Arrays.binarySearch(mMyFriendsPosition.toArray(), position);
				return index >= 0 ? index : -index - 2;
			}else{
				return -1;
			}
		}

		class ViewHolder {
			LinearLayout alpha_layout;
			TextView alpha_Text;
			ImageView avatar;
			TextView name;
			ImageView status;
			CheckBox style;
		}
	}
	@Override
	public void onBackPressed() {
		setResult(Activity.RESULT_CANCELED);
		finish();
	}
}
