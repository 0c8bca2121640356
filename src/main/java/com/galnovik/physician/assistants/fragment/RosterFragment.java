/*
 * Shows the signed-in user's accepted friends in a list grouped by the upper-case first letter of
 * each nickname's pinyin, with a letter bar that jumps between groups. getMyFriends queries the
 * roster provider and rebuilds the grouping on the shared application object: a flat list, the
 * sorted letters, a group per letter, and each letter's start row. It then copies those lists into
 * this fragment's own lists, which the adapter reads. While the fragment is resumed, a content
 * observer on the roster schedules a reload half a second after each change. Tapping a row opens
 * that friend's card, and a long press offers renaming or deleting through the activity's service.
 */
package com.galnovik.physician.assistants.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.database.ContentObserver;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.text.method.SingleLineTransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.galvino.config.PreConf;
import com.galvino.config.PreVals;
import com.galnovik.physician.assistants.R;
import com.galnovik.physician.assistants.XXApp;
import com.galnovik.physician.assistants.activity.NeweActivity;
import com.galnovik.physician.assistants.db.RosterProvider;
import com.galnovik.physician.assistants.result.UserInfoResult;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.ObjectAnimator;
import com.selrelio.ui.base.MyLetterListView;
import com.selrelio.ui.view.AshChoiceDialog;
import com.selrelio.ui.view.GroupNameView;
import com.selrelio.util.AshImgLoader;
import com.selrelio.util.L;
import com.selrelio.util.T;
import com.selrelio.util.TextUtil;
import com.selrelio.util.XMPPUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RosterFragment extends Fragment {
	/** 数据适配器对象 */
	private FriendsAdapter mRosterAdapter;
	/** 显示列表 */
	private ListView mRosterView;
	/** 关于联系人的Activity */
	private NeweActivity mContext;
	/** 关于联系人的数据管理器 */
	private ContentResolver mContentResolver = null;

	/**
	 * Converts nicknames to pinyin so rows can be grouped by letter.
	 */
	private TextUtil mTextUtil;

	/** 好友数据 */
	private List<UserInfoResult> mMyFriendsResults = new ArrayList<UserInfoResult>();
	/**
	 * Start row in the flat list of each letter section, in the same order as mMyFriendsFirstName;
	 * the adapter binary-searches it to map a row to its section.
	 */
	private List<Integer> mMyFriendsPosition = new ArrayList<Integer>();
	/**
	 * Sorted section letters, with # for names not starting with a letter; one section index
	 * selects both the letter here and its group on the application object.
	 */
	private List<String> mMyFriendsFirstName = new ArrayList<String>();
	public Map<String, Integer> mMyFriendsFirstNamePosition = new HashMap<String, Integer>();

	/**
	 * Bound to the looper of the thread that constructs the fragment; the observer receives change
	 * callbacks and posts delayed reloads through it.
	 */
	private Handler mainHandler = new Handler();

	/** 联系人的数据视图 */
	private ContentObserver mRosterObserver = new RosterObserver();

	/** 联系人字母索引条 */
	private MyLetterListView mLetter;
	private TextView dialog;

	/**
	 * Selection saved before a reload and restored after the adapter is notified.
	 */
	private int nowseltion;

	private LinearLayout select_layout;

	/**
	 * Shared application object that holds the grouped roster data between reloads.
	 */
	private XXApp btAPP;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		L.d("关联 联系人 界面");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View Contacts = inflater.inflate(R.layout.activity_main_contacts,
				container, false);

		return Contacts;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContentResolver = getActivity().getContentResolver();
		// The host must be a NeweActivity, or this cast throws.
		mContext = (NeweActivity) getActivity();
		mTextUtil = new TextUtil();
		btAPP = mContext.getKXApp();
		// Cached rows are copied only when the application object already holds a list.
		if (btAPP != null) {
			if (btAPP.mMyFriendsResults != null) {
				mMyFriendsResults.addAll(btAPP.mMyFriendsResults);
				mMyFriendsPosition.addAll(btAPP.mMyFriendsPosition);
				mMyFriendsFirstName.addAll(btAPP.mMyFriendsFirstName);
			}
		}

	}

	@Override
	public void onResume() {
		super.onResume();
		// The friend picker refills the lists shared on the application object with its own
		// rows, so they are reloaded here for this list.
		getMyFriends();

		// With notifyForDescendants true, a change to any URI under the roster URI also triggers
		// the observer.
		mContentResolver.registerContentObserver(RosterProvider.CONTENT_URI,
				true, mRosterObserver);
	}

	@Override
	public void onPause() {
		super.onPause();

		// Paired with the registration in onResume, so no reloads are scheduled while the fragment
		// is paused.
		mContentResolver.unregisterContentObserver(mRosterObserver);
	}

	public void hidefriends_layout() {
		select_layout.setVisibility(View.GONE);
	}

	public void showfriends_layout() {

		// The layout slides in from 100 px to the right while fading in; both animations run 500
		// ms and start together.
		ObjectAnimator anim_btn_1 = ObjectAnimator.ofFloat(select_layout,
				"translationX", 100f, 0f);
		ObjectAnimator anim_btn_1_mask = ObjectAnimator.ofFloat(select_layout,
				"alpha", 0.0f, 1f);

		// 这里添加了回调的处理
		anim_btn_1.addListener(new Animator.AnimatorListener() {

			@Override
			public void onAnimationCancel(Animator arg0) {
				select_layout.setEnabled(true);
			}

			@Override
			public void onAnimationEnd(Animator arg0) {
				select_layout.setEnabled(true);

			}

			@Override
			public void onAnimationRepeat(Animator arg0) {
			}

			@Override
			public void onAnimationStart(Animator arg0) {
				// The layout is disabled while sliding and is enabled again on either end or
				// cancel.
				select_layout.setEnabled(false);
			}

		});

		anim_btn_1.setDuration(500);
		anim_btn_1_mask.setDuration(500);

		anim_btn_1.start();
		anim_btn_1_mask.start();
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		L.d("创建视图");

		// 将数据库中的联系人加载到列表中

		select_layout = (LinearLayout) view
				.findViewById(R.id.selectfriends_layout);
		// This must be found before the getMyFriends call below, because that method reads the
		// list's selected position.
		mRosterView = (ListView) view.findViewById(R.id.selectfriends_display);
		mRosterView.setEmptyView(view.findViewById(R.id.empty));

		mRosterView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long id) {

				// Rows map to data through sections: with letters #, A, C holding 1, 3 and 2
				// friends, row 5 is in section 2 (C, starting at row 4), so the friend is C's item
				// 1.
				int section = mRosterAdapter
						.getSectionForPosition(position);
				final UserInfoResult result = btAPP.mMyFriendsGroupByFirstName
						.get(mMyFriendsFirstName.get(section)).get(
								position
										- mRosterAdapter
												.getPositionForSection(section));
				// Gender, job and specialty are numbers and are turned into strings by
				// concatenation.
				mContext.startVcardActivity(mContext, result.getUacc(), result
						.getName(), result.getGender() + "",
						result.getSignature(), result.getAvatar(), result
								.getBorth(), result.getJob() + "", result
								.getSpecialty()
								+ "", result.getRegion(), result.getInterest(),
						result.getSubscribe());
			}
		});

		// 如果是长按某个联系人
		mRosterView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> arg0, View arg1,
					int position, long id) {

				showChildQuickActionBar(arg1, position);
				// Returning true consumes the long press, so no item click follows it.
				return true;
			}
		});

		dialog = (TextView) view.findViewById(R.id.dialog);
		mLetter = (MyLetterListView) view.findViewById(R.id.selectfriends_letter);
		mLetter.setTextView(dialog);
		mLetter.setOnTouchingLetterChangedListener(new MyLetterListView.OnTouchingLetterChangedListener() {
			@Override
			public void onTouchingLetterChanged(String s) {
				// Letters with no friends have no start row in the map and are ignored.
				if (btAPP.mMyFriendsFirstNamePosition.get(s) != null) {
					mRosterView.setSelection(btAPP.mMyFriendsFirstNamePosition
							.get(s));
				}
			}
		});

		// The adapter does not exist yet, so this call fills the lists without a refresh; the
		// adapter is then built on the same list object.
		getMyFriends();

		mRosterAdapter = new FriendsAdapter(btAPP, mMyFriendsResults);
		mRosterView.setAdapter(mRosterAdapter);

	}

	public void showChildQuickActionBar(View view, final int position) {
		// Only the first two options carry labels; the listener receives the clicked view and
		// decides by its id.
		Dialog childdialog = new AshChoiceDialog(mContext, "选择好友操作", "备注名","删除","","", new AshChoiceDialog.OnSureClickListener() {
			
			@Override
			public void OnClickSure(View v) {
				// Same position-to-friend mapping as the item click.
				final int section = mRosterAdapter
				.getSectionForPosition(position);
		final UserInfoResult result = btAPP.mMyFriendsGroupByFirstName
				.get(mMyFriendsFirstName.get(section)).get(
						position
								- mRosterAdapter
										.getPositionForSection(section));
		final String userJid =result.getUacc();
		final String userName =result.getName();
		// When offline, only a toast is shown and nothing is changed.
		if (!mContext.isConnected()) {
			T.showShort(mContext, R.string.conversation_net_error_label);
		} else {
			switch (v.getId()) {

			// The first option renames; every other option asks to delete.
			case R.id.menu_1_layout:
				renameRosterItemDialog(userJid, userName);
					break;
			case R.id.menu_2_layout:
				removeRosterItemDialog(userJid, userName);
					break;
			case R.id.menu_3_layout:
				removeRosterItemDialog(userJid, userName);
					break;
			case R.id.menu_4_layout:
				removeRosterItemDialog(userJid, userName);
			}

		}
			}
		});
		childdialog.show();
	}

	/**
	 * 删除联系人
	 * 
	 * @param JID
	 * @param userName
	 */
	void removeRosterItemDialog(final String JID, String userName) {
		new AlertDialog.Builder(mContext)
				.setTitle(R.string.deleteRosterItem_title)
				.setMessage(getString(R.string.deleteRosterItem_text, userName))
				.setPositiveButton(android.R.string.yes,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// Local chat history is removed before the roster entry is removed
								// through the service.
								mContext.removeChatHistory(JID);
								mContext.getService().removeRosterItem(JID);
							}
						})
				.setNegativeButton(android.R.string.no, null).create().show();
	}

	/**
	 * Android 移动联系人到其他的组
	 * 
	 * @param jabberID
	 */
	void moveRosterItemToGroupDialog(final String jabberID) {
		View group = LayoutInflater.from(mContext).inflate(
				R.layout.moverosterentrytogroupview, null);
		final GroupNameView gv = (GroupNameView) group
				.findViewById(R.id.moverosterentrytogroupview_gv);
		// The group picker is filled with the activity's current roster groups.
		gv.setGroupList(mContext.getRosterGroups());

		new AlertDialog.Builder(mContext)
				.setTitle(R.string.MoveRosterEntryToGroupDialog_title)
				.setView(group)
				.setPositiveButton(android.R.string.ok,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								L.d("new group: " + gv.getGroupName());
								// The move is sent only while connected; otherwise the dialog
								// closes with no effect.
								if (mContext.isConnected()) {
									mContext.getService().moveRosterItemToGroup(
											jabberID, gv.getGroupName());
								}
							}
						})
				.setNegativeButton(android.R.string.cancel, null).create()
				.show();
	}

	/**
	 * 重命名联系人
	 * 
	 * @param JID
	 * @param userName
	 */
	void renameRosterItemDialog(final String JID, final String userName) {

		editTextDialog(R.string.RenameEntry_title,
				getString(R.string.RenameEntry_summ, userName), userName,
				new EditOk() {
					@Override
					public void ok(String result) {
						if (mContext.getService() != null) {
							mContext.getService().renameRosterItem(JID, result);
						}
					}
				});
	}

	/**
	 * Callback that receives the text entered in editTextDialog; it is called only when that text
	 * is not empty.
	 */
	public abstract class EditOk {
		public abstract void ok(String result);
	}

	public void editTextDialog(int titleId, CharSequence message,
			String text, final EditOk ok) {
		View layout = LayoutInflater.from(mContext).inflate(
				R.layout.edittext_dialog, null);
		TextView messageView = (TextView) layout.findViewById(R.id.text);
		messageView.setText(message);

		final EditText input = (EditText) layout.findViewById(R.id.editText);
		// Shows the text on one line.
		input.setTransformationMethod(SingleLineTransformationMethod
				.getInstance());
		input.setText(text);

		new AlertDialog.Builder(mContext).setTitle(titleId).setView(layout)
				.setPositiveButton(android.R.string.ok,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								String newName = input.getText().toString();
								// Empty input is ignored: the dialog closes and the callback is
								// not called.
								if (newName.length() != 0) {
									ok.ok(newName);
								}
							}
						})
				.setNegativeButton(android.R.string.cancel, null).create()
				.show();
	}

	/**
	 * 重命名联系人组
	 * 
	 * @param groupName
	 */
	void renameRosterGroupDialog(final String groupName) {

		editTextDialog(R.string.RenameGroup_title,
				getString(R.string.RenameGroup_summ, groupName), groupName,
				new EditOk() {
					@Override
					public void ok(String result) {
						if (mContext.getService() != null) {
							mContext.getService()
									.renameRosterGroup(groupName, result);
						}
					}
				});
	}

	@SuppressLint("DefaultLocale")
	private void getMyFriends() {
		// Group lists are not cleared here; each letter's group is replaced with a new list
		// through put the first time that letter appears in this pass, so old members don't carry
		// over.
		btAPP.mMyFriendsResults.clear();
		btAPP.mMyFriendsPosition.clear();
		btAPP.mMyFriendsFirstName.clear();
		btAPP.mMyFriendsFirstNamePosition.clear();
		mMyFriendsResults.clear();
		mMyFriendsPosition.clear();
		mMyFriendsFirstName.clear();
		// Needs mRosterView to be set already, which is why onViewCreated finds the list before
		// its first call.
		nowseltion = mRosterView.getSelectedItemPosition();
		// Stops the list from scrolling on its own when the data changes, so the restored
		// selection holds.
		mRosterView.setTranscriptMode(ListView.TRANSCRIPT_MODE_DISABLED);
		L.e("当前选择位置");
		// The list was cleared just above, so this rebuild runs on every call.
		if (btAPP.mMyFriendsResults.isEmpty()) {
			L.i("初始化好友");

			UserInfoResult result = null;

			List<UserInfoResult> results = new ArrayList<UserInfoResult>();
			// The signed-in account's own JID is excluded, so the user never appears in their own
			// list; so are friend requests not yet accepted (subscribe 2), listed as new friends.
			String selectWhere = "jid != ? AND subscribe != 2";
			Cursor childCursor = mContentResolver
					.query(RosterProvider.CONTENT_URI,
							PreConf.ROSTER_QUERY,
							selectWhere,
							new String[] {
									XMPPUtil.parseJidAndServer(PreVals.getString(
											mContext, "account", "")) },
							null);
			// On an empty cursor isAfterLast is already true, so the loop does not run and every
			// list stays empty.
			childCursor.moveToFirst();
			while (!childCursor.isAfterLast()) {
				String nowNick = childCursor
						.getString(childCursor
								.getColumnIndexOrThrow("j_nick"));
				// Rows without a nickname are skipped.
				if (nowNick == null) {
					childCursor.moveToNext();
					continue;
				}
				result = new UserInfoResult();
				result.setId(childCursor.getInt(childCursor
						.getColumnIndexOrThrow("_id")));
				result.setUacc(childCursor.getString(childCursor
						.getColumnIndexOrThrow("jid")));
				result.setName(childCursor.getString(childCursor
						.getColumnIndexOrThrow("j_nick")));
				result.setRegion(childCursor.getString(childCursor
						.getColumnIndexOrThrow("region")));
				result.setGender(childCursor.getInt(childCursor
						.getColumnIndexOrThrow("j_sex")));
				result.setUserexp(childCursor.getInt(childCursor
						.getColumnIndexOrThrow("userexp")));
				result.setUserlevel(childCursor.getInt(childCursor
						.getColumnIndexOrThrow("userlevel")));
				result.setPubinfo(childCursor.getString(childCursor
						.getColumnIndexOrThrow("pubinfo")));
				result.setSignature(childCursor.getString(childCursor
						.getColumnIndexOrThrow("signed")));
				result.setJob(childCursor.getInt(childCursor
						.getColumnIndexOrThrow("job")));
				result.setSubscribe(childCursor.getInt(childCursor
						.getColumnIndexOrThrow("subscribe")));
				result.setAvatar(childCursor.getString(childCursor
						.getColumnIndexOrThrow("u_icon")));
				result.setOnline(childCursor.getInt(childCursor
						.getColumnIndexOrThrow("status_mode")));
				// The first pinyin character, upper-cased, becomes the group key; for example,
				// pinyin "zhang" gives Z.
				result.setName_pinyin(mTextUtil.getStringPinYin(result
						.getName()));
				if (!TextUtils.isEmpty(result.getName_pinyin())) {
					result.setName_first(result.getName_pinyin().substring(0, 1)
							.toUpperCase());
				} else {
					// Names whose pinyin is empty are skipped entirely.
					childCursor.moveToNext();
					continue;
				}

				// Any exception drops only the current row; the loop still moves on to the next
				// row.
				try {
					// Keys that match this character class get a group of their own; everything
					// else, such as digits, goes under #.
					if (result.getName_first().matches("^[a-z,A-Z].*$")) {
						// 如果是字母
						if (btAPP.mMyFriendsFirstName.contains(result
								.getName_first())) {
							// 如果这个字母分组已经存在
							btAPP.mMyFriendsGroupByFirstName.get(
									result.getName_first()).add(result);
						} else {
							// 如果这个字母分组不存在
							btAPP.mMyFriendsFirstName.add(result.getName_first());
							List<UserInfoResult> list = new ArrayList<UserInfoResult>();
							list.add(result);
							btAPP.mMyFriendsGroupByFirstName.put(
									result.getName_first(), list);
						}
					} else {
						if (btAPP.mMyFriendsFirstName.contains("#")) {
							btAPP.mMyFriendsGroupByFirstName.get("#").add(
									result);
						} else {
							btAPP.mMyFriendsFirstName.add("#");
							List<UserInfoResult> list = new ArrayList<UserInfoResult>();
							list.add(result);
							btAPP.mMyFriendsGroupByFirstName.put("#", list);
						}
					}
					// The row enters the flat list only after it is grouped, so the list size
					// equals the sum of all group sizes, which the adapter relies on.
					btAPP.mMyFriendsResults.add(result);
				} catch (Exception e) {

				}

				childCursor.moveToNext();
			}
			childCursor.close();

			// "#" sorts before the letters. For groups # = 1, A = 3 and C = 2 the start rows are
			// 0, 1 and 4, which both the position list and the letter map receive.
			Collections.sort(btAPP.mMyFriendsFirstName);
			int position = 0;
			for (int i = 0; i < btAPP.mMyFriendsFirstName.size(); i++) {
				btAPP.mMyFriendsFirstNamePosition.put(
						btAPP.mMyFriendsFirstName.get(i), position);
				btAPP.mMyFriendsPosition.add(position);
				position += btAPP.mMyFriendsGroupByFirstName.get(
						btAPP.mMyFriendsFirstName.get(i)).size();
			}
		}
		// mMyFriendsResults is the same list object the adapter holds, so refilling it and
		// notifying is enough to redraw.
		mMyFriendsResults.addAll(btAPP.mMyFriendsResults);
		mMyFriendsPosition.addAll(btAPP.mMyFriendsPosition);
		mMyFriendsFirstName.addAll(btAPP.mMyFriendsFirstName);
		// On the call from onViewCreated there is no adapter yet; the later call in onResume
		// refreshes the list.
		if (mRosterAdapter != null) {
			mRosterAdapter.notifyDataSetChanged();
			mRosterView.setSelection(nowseltion);
		} else 
		L.e("刷新失败");
	}

	/**
	 * Row count comes from the flat list, but each row's friend and letter header come from the
	 * letter groups and section start rows.
	 */
	private class FriendsAdapter extends BaseAdapter implements SectionIndexer {
		private List<UserInfoResult> madaMyFriendsResults = new ArrayList<UserInfoResult>();

		public FriendsAdapter(Context context, List<UserInfoResult> data) {
			// Keeps the caller's list object itself, so changes the fragment makes to that list
			// show up here.
			madaMyFriendsResults = data;
		}

		@Override
		public int getCount() {
			return madaMyFriendsResults.size();
		}

		@Override
		public Object getItem(int position) {
			return madaMyFriendsResults.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		class ViewHolder {
			// 字母
			LinearLayout alpha_layout;
			// 字母
			TextView alpha_Text;
			// 头像
			ImageView avatar;
			// 名字
			TextView name;
			// 是否在线
			ImageView status;
			// 是否选中
			CheckBox style;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Without an application object the recycled view is returned as it is.
			if (mContext.getKXApp() == null)
				return convertView;

			int section = getSectionForPosition(position);

			final UserInfoResult result = btAPP.mMyFriendsGroupByFirstName
					.get(mMyFriendsFirstName.get(section)).get(
							position - getPositionForSection(section));
			// A new row view is inflated only when none is recycled; its child views are cached in
			// a holder stored as the tag.
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.activity_selectfriends_item, null);
				holder = new ViewHolder();
				holder.alpha_layout = (LinearLayout) convertView
						.findViewById(R.id.selectfriends_item_alpha_layout);
				holder.alpha_Text = (TextView) convertView
						.findViewById(R.id.selectfriends_item_alpha);
				holder.avatar = (ImageView) convertView
						.findViewById(R.id.selectfriends_item_avatar);
				holder.name = (TextView) convertView
						.findViewById(R.id.selectfriends_item_name);
				holder.status = (ImageView) convertView
						.findViewById(R.id.selectfriends_item_status);
				holder.style = (CheckBox) convertView
						.findViewById(R.id.selectfriends_item_style);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			String avatar_url = result.getAvatar();
			// A missing or empty avatar path shows the default head image.
			if (avatar_url == null || avatar_url.length() < 1) {
				holder.avatar.setImageDrawable(getResources().getDrawable(
						R.drawable.image_head_dad_rounded));
			} else {
				// A new loader is created for every row that has an avatar path.
				AshImgLoader imgLoader = new AshImgLoader(mContext);
				imgLoader.loadBitmapByPath(2,
						result.getAvatar(), holder.avatar, null);
			}
			holder.name.setText(result.getName());

			// Only 1 and 3 show an icon; 0, 2 and any other value hide it.
			int talkstatus = result.getTalkStatus();
			switch (talkstatus) {
			case 0:
				holder.status.setVisibility(View.GONE);
				break;
			case 1:
				holder.status.setVisibility(View.VISIBLE);
				holder.status.setImageResource(R.drawable.online);
				break;
			case 2:
				holder.status.setVisibility(View.GONE);
				break;
			case 3:
				holder.status.setVisibility(View.VISIBLE);
				holder.status.setImageResource(R.drawable.offline);
				break;
			default:
				holder.status.setVisibility(View.GONE);
			}

			holder.style.setVisibility(View.GONE);
			// The letter header is shown only on the first row of its section; for example, row 4
			// shows C, but row 5 does not.
			if (getPositionForSection(section) == position) {
				holder.alpha_layout.setVisibility(View.VISIBLE);
				holder.alpha_Text.setVisibility(View.VISIBLE);
				holder.alpha_Text.setText(mMyFriendsFirstName.get(section));
			} else {
				holder.alpha_layout.setVisibility(View.GONE);
				holder.alpha_Text.setVisibility(View.GONE);
			}
			return convertView;
		}

		// 下列的方法是对字母导航条做相应处理
		@Override
		public Object[] getSections() {
			// Section objects are the letter strings in sorted order.
			return mMyFriendsFirstName.toArray();
		}

		@Override
		public int getPositionForSection(int section) {
			// Out-of-range sections return -1 instead of throwing.
			if (section < 0 || section >= mMyFriendsFirstName.size()) {
				return -1;
			}
			return mMyFriendsPosition.get(section);
		}

		@Override
		public int getSectionForPosition(int position) {
			if (position < 0 || position >= madaMyFriendsResults.size()) {
				return -1;
			}
			// A miss gives -(insertion point) - 1, so -index - 2 is the section before the
			// insertion point: searching 0, 1, 4 for 2 returns -3, giving section 1; an exact hit
			// such as 4 returns its own index, 2.
			int index = Arrays.binarySearch(mMyFriendsPosition.toArray(),
					position);
			return index >= 0 ? index : -index - 2;
		}

		/**
		 * One holder field is shared by all calls and only points at the row currently being
		 * bound.
		 */
		ViewHolder holder = null;

	}

	/** 联系人关联的数据查看器 */
	private class RosterObserver extends ContentObserver {
		public RosterObserver() {
			super(mainHandler);
		}

		@Override
		public void onChange(boolean selfChange) {
			L.d(NeweActivity.class, "联系人更新: " + selfChange);
			// Changes that arrive before the adapter exists are ignored.
			if (mRosterAdapter != null) {
				// Each change posts its own reload, run 500 ms later on the handler's thread.
				mainHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						L.e("联系人更新A");
						getMyFriends();
					}
				}, 500);
			}
		}
	}

}
