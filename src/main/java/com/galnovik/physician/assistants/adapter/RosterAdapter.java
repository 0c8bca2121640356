/*
 * Loads a grouped contact roster from a content provider for a tree-style list. requery reads the
 * account and showOffline preferences and builds a filter that drops the user's own JID, rows with
 * subscribe 2 and, when offline contacts are hidden, offline ones. It then fills the group list
 * with each roster_group name and an available/total member count. getChildrenRosters applies the
 * same filters to one group's contacts and maps each row into a Roster. setViewImage picks avatar
 * and status images from a row's status mode and icon path, and a map keeps each group header's
 * click status.
 */
package com.galnovik.physician.assistants.adapter;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galvino.config.PreVals;
import com.galnovik.physician.assistants.R;
import com.galnovik.physician.assistants.db.RosterProvider;
import com.selrelio.ui.iphonetreeview.IphoneTreeView;
import com.selrelio.util.AshImgLoader;
import com.selrelio.util.FomartStatusMode;
import com.selrelio.util.L;
import com.selrelio.util.XMPPUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class RosterAdapter extends BaseAdapter implements IphoneTreeView.IphoneTreeHeaderAdapter {
	/**
	 * Whether offline contacts are listed; read from the showOffline preference (default true) at
	 * construction and on each requery, and reused by getChildrenRosters.
	 */
	private boolean mIsShowOffline;
	private Context mContext;
	private ContentResolver mContentResolver;
	private List<Group> mGroupList;

	/**
	 * Compares status_mode with the ordinal of the offline enum value, so stored modes must be
	 * FomartStatusMode ordinals, the same indices getIconForPresenceMode uses.
	 */
	private static final String OFFLINE_EXCLUSION = "status_mode != " + FomartStatusMode.offline.ordinal();
	/**
	 * Drops rows whose subscribe column is 2; appended to both the group selection and the member
	 * selection.
	 */
	private static final String BOTH_EXCLUSION = "subscribe != 2";

	/**
	 * Correlated subquery counting roster rows in the same roster_group as the outer row; it
	 * refers to the alias main_result, so the outer query must name its table that way or SQLite
	 * rejects the statement.
	 */
	private static final String COUNT_MEMBERS = "SELECT COUNT() FROM "
			+ "roster" + " inner_query" + " WHERE "
			+ "inner_query." + "roster_group" + " = main_result."
			+ "roster_group";// SQL语句返回数量

	/**
	 * Same count limited to contacts whose status mode is not offline.
	 */
	private static final String COUNT_AVAILABLE_MEMBERS = COUNT_MEMBERS + " AND inner_query." + OFFLINE_EXCLUSION;

	/**
	 * The members column joins the two counts as text, available first: a group with 3 of 5
	 * contacts not offline yields "3/5". The subqueries carry no selection of their own, so the
	 * own-JID and subscribe filters do not narrow these counts.
	 */
	private static final String[] GROUPS_QUERY_COUNTED = { "_id",
		"roster_group",
		'(' + COUNT_AVAILABLE_MEMBERS + ") || '/' || ("+ COUNT_MEMBERS + ')' + " AS members" };

	/**
	 * Columns for member rows; getChildrenRosters looks each one up by name, so dropping one here
	 * makes getColumnIndexOrThrow throw.
	 */
	private static final String[] ROSTER_QUERY = new String[] {//查询字段
			"_id",
			"jid",
			"j_nick",
			"u_icon",
			"subscribe",
			"u_img_loaded",
			"alias",
			"j_sex",
			"borth",
			"constellation",
			"job",
			"specialty",
			"region",
			"home",
			"signed",
			"interest",
			"marryed",
			"status_mode", 
			"status_message" };

	/**
	 * Header click status per group position, written by onHeadViewClick and read by
	 * getHeadViewClickStatus.
	 */
	private HashMap<Integer, Integer> groupStatusMap = new HashMap<Integer, Integer>();

	public RosterAdapter(Context context, ListView iphoneTreeView) {
		mContext = context;// activity上下文
		mContentResolver = context.getContentResolver();// 获取ContentResolver实现对Provider数据操作
		mGroupList = new ArrayList<Group>(); // 群组列表
		mIsShowOffline = PreVals.getBoolean(mContext, "showOffline", true);
	}

	// 刷新方法
	public void requery() {

		L.i("刷新联系人列表");
		if ((mGroupList != null) && (mGroupList.size() > 0))
			mGroupList.clear(); // 群组
		// Re-read so a changed showOffline preference takes effect on this refresh and on later
		// getChildrenRosters calls.
		mIsShowOffline = PreVals.getBoolean(mContext, "showOffline", true);

		// Its single ? is bound to the user's own JID below, so any clause added later with a
		// placeholder needs a matching argument.
		String rosterSelection = "jid" + " != ?";// 排除自己
		if (!mIsShowOffline) {
			rosterSelection = rosterSelection + " AND " + OFFLINE_EXCLUSION; // 排除离线联系人
		}
		rosterSelection = rosterSelection + " AND " + BOTH_EXCLUSION; // 排除申请状态为2的联系人
		String tempjid = XMPPUtil.parseJidAndServer(PreVals.getString(
				mContext, "account", ""));
		L.e("查询的JID = " + tempjid);
		// 取得该 用户的所有好友组
		Cursor groupCursor = mContentResolver.query(RosterProvider.GROUPS_URI,
				GROUPS_QUERY_COUNTED, rosterSelection, new String[] { tempjid },
				"roster_group");// 执行查询
		L.i("服务器群组数量  = " + groupCursor.getCount());

		// On an empty cursor moveToFirst fails and isAfterLast is true at once, so the loop adds
		// nothing and the group list stays empty.
		groupCursor.moveToFirst();
		while (!groupCursor.isAfterLast()) {

			Group group = new Group();
			group.setGroupName(groupCursor
					.getString(groupCursor
							.getColumnIndex("roster_group")));
			group.setMembers(groupCursor.getString(groupCursor
					.getColumnIndex("members")));
			mGroupList.add(group);
			groupCursor.moveToNext();
		}
		groupCursor.close();
		// Observers are told only after the list is fully rebuilt and the cursor closed.
		notifyDataSetChanged();
	}

	/**
	 * Builds one Roster per row of the given group passing the same filters as requery.
	 */
	protected List<Roster> getChildrenRosters(String groupname) {// 获取人员列表
		List<Roster> childList = new ArrayList<Roster>();
		// Two placeholders in order, own JID then group name, matching the argument array passed
		// to the query.
		String rosterSelection = "jid" + " != ?" + " AND roster_group = ?";
		// Uses the flag as last read by the constructor or requery, not the current preference.
		if (!this.mIsShowOffline) {
			rosterSelection = rosterSelection + " AND " + OFFLINE_EXCLUSION;
		}
		rosterSelection = rosterSelection + " AND " + BOTH_EXCLUSION;
		String tempjid = XMPPUtil.parseJidAndServer(PreVals.getString(
				mContext, "account", ""));
		L.e("查询的JID = " + tempjid);
		Cursor RostersCursor = this.mContentResolver.query(
				RosterProvider.CONTENT_URI, ROSTER_QUERY, rosterSelection,
				new String[] { tempjid, groupname }, null);

		RostersCursor.moveToFirst();
		while(!RostersCursor.isAfterLast()){
			Roster roster = new Roster(); //用户信息
			roster.setJid(RostersCursor.getString(RostersCursor.getColumnIndexOrThrow("jid")));
			roster.setJnick(RostersCursor.getString(RostersCursor.getColumnIndexOrThrow("j_nick")));
			roster.setJicon(RostersCursor.getString(RostersCursor.getColumnIndexOrThrow("u_icon")));
			roster.setapply(RostersCursor.getInt(RostersCursor.getColumnIndexOrThrow("subscribe")));
			roster.setsex(RostersCursor.getString(RostersCursor.getColumnIndexOrThrow("j_sex")));
			roster.setBorth(RostersCursor.getString(RostersCursor.getColumnIndexOrThrow("borth")));
			roster.setJob(RostersCursor.getString(RostersCursor.getColumnIndexOrThrow("job")));
			roster.setSpecialty(RostersCursor.getString(RostersCursor.getColumnIndexOrThrow("specialty")));
			roster.setregion(RostersCursor.getString(RostersCursor.getColumnIndexOrThrow("region")));
			roster.setHome(RostersCursor.getString(RostersCursor.getColumnIndexOrThrow("home")));
			roster.setInterest(RostersCursor.getString(RostersCursor.getColumnIndexOrThrow("interest")));
			roster.setmarryed(RostersCursor.getString(RostersCursor.getColumnIndexOrThrow("marryed")));
			roster.setsigned(RostersCursor.getString(RostersCursor.getColumnIndexOrThrow("signed")));
			roster.setAlias(RostersCursor.getString(RostersCursor.getColumnIndexOrThrow("alias")));
			roster.setapply(RostersCursor.getInt(RostersCursor.getColumnIndexOrThrow("subscribe")));
			roster.setStatus_message(RostersCursor.getString(RostersCursor.getColumnIndexOrThrow("status_message")));
			// status_mode is kept as a string; setViewImage parses it back to an int index.
			roster.setStatusMode(RostersCursor.getString(RostersCursor.getColumnIndexOrThrow("status_mode")));
			
			childList.add(roster); //建立信息
			RostersCursor.moveToNext();
		}
		RostersCursor.close();

		return childList;
	}

	@Override
	public int getChildCount(int groupPosition) {
		return 0;
	}

	@Override
	public int getCount() {
		return 0;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0L;
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}

	/**
	 * Sets status and avatar images for one contact. presenceMode must be a decimal integer within
	 * the FomartStatusMode range, or parseInt or the array lookup throws. A drawable id of -1
	 * shows splash_repeat_img and may show the mask over the avatar; any other id keeps the mask
	 * hidden and shows status_qme. A null or "none" icon path gives the default rounded head; any
	 * other path is loaded into headView by AshImgLoader.
	 */
	protected void setViewImage(ImageView onlineModeView, ImageView headView,
								RelativeLayout headmask, ImageView v, String presenceMode,
								String iconUrl) {
		int presenceIcon = Integer.parseInt(presenceMode);
		int statusDrawable = getIconForPresenceMode(presenceIcon);
		// Reset first so both branches start from a hidden mask and an empty online icon, whatever
		// the views showed before.
		headmask.setVisibility(View.GONE);
		onlineModeView.setImageDrawable(null);

		if (statusDrawable == -1) {
			v.setImageResource(R.drawable.splash_repeat_img);
			//设置头像
			if (iconUrl == null) {
				headView.setImageResource(R.drawable.image_head_dad_rounded);
				headmask.setVisibility(View.VISIBLE);
				headmask.setAlpha(250.0f);
			} else {
				if (!(iconUrl.equals("none"))) {
					L.d("载入头像" + iconUrl);
					headmask.setVisibility(View.VISIBLE);
					headmask.setAlpha(250.0f);
					new AshImgLoader(mContext).loadBitmapByPath(
							2, iconUrl,
							headView, null);
				} else {
					headView.setImageResource(R.drawable.image_head_dad_rounded);
				}
			}
		} else {
			if (iconUrl == null) {
				headView.setImageResource(R.drawable.image_head_dad_rounded);
			} else {
				if (!(iconUrl.equals("none"))) {
					L.d("载入头像" + iconUrl);
					new AshImgLoader(mContext).loadBitmapByPath(
							2, iconUrl,
							headView, null);

				} else {
					headView.setImageResource(R.drawable.image_head_dad_rounded);
				}
			}
			v.setImageResource(R.drawable.status_qme);
		}
	}

	/**
	 * Maps a stored ordinal to its enum's drawable id; a value outside 0 to values().length - 1
	 * throws ArrayIndexOutOfBoundsException.
	 */
	private int getIconForPresenceMode(int presenceMode) {
		FomartStatusMode[] modes = FomartStatusMode.values();// 获取数组模式
		FomartStatusMode status = modes[presenceMode];// 获取数组在 presenceMode 位续值
		return status.getDrawableId();// 获取位续id
	}

	/**
	 * Holds the view references of one contact row.
	 */
	static class ViewHolder {// 布局中以定义的类型
		ImageView onlineModeView;
		ImageView headView;
		ImageView statusView;
		RelativeLayout headmask;
		TextView nickView;
		TextView statusMsgView;

	}

	@Override
	public void configureTreeHeader(View header, int groupPosition,
									int childPosition, int alpha) {

	}

	@Override
	public int getTreeHeaderState(int groupPosition, int childPosition) {
		return 0;
	}

	@Override
	public void onHeadViewClick(int groupPosition, int status) {
		// A later click on the same position overwrites the stored status.
		groupStatusMap.put(groupPosition, status);
	}

	@Override
	public int getHeadViewClickStatus(int groupPosition) {
		// Positions never clicked report 0.
		if (groupStatusMap.containsKey(groupPosition)) {

			return groupStatusMap.get(groupPosition);
		} else {
			return 0;

		}
	}

	@Override
	public View getView(int groupposition, View groupView, ViewGroup arg2) {
		return null;
	}

	/**
	 * One contact as read by getChildrenRosters; iconre is not filled from the cursor and stays
	 * false unless seticonre is called.
	 */
	public class Roster {
		private boolean iconre;
		private String jid;
		private String jnick;
		private String jicon;
		private int apply;
		private String borth;
		private String job;
		private String specialty;
		private String region;
		private String home;
		private String interest;
		private String marryed;
		private String signed;
		private String sex;
		private String alias;
		private String statusMode;
		private String statusMessage;

		public String getBorth() {
			return borth;
		}

		public void setBorth(String borth) {
			this.borth = borth;
		}

		public String getHome() {
			return home;
		}

		public void setHome(String hometown) {
			this.home = hometown;
		}

		public String getmarryed() {
			return marryed;
		}

		public void setmarryed(String marryed) {
			this.marryed = marryed;
		}

		public String getInterest() {
			return interest;
		}

		public void setInterest(String interest) {
			this.interest = interest;
		}

		public String getJob() {
			return job;
		}

		public void setJob(String job) {
			this.job = job;
		}

		public String getSpecialty() {
			return specialty;
		}

		public void setSpecialty(String specialty) {
			this.specialty = specialty;
		}

		public String getJid() {
			return this.jid;
		}

		public void setJid(String jid) {
			this.jid = jid;
		}

		public void setJnick(String jnick) {
			this.jnick = jnick;
		}

		public String getsigned() {
			return this.signed;
		}

		public void setsigned(String signed) {
			this.signed = signed;
		}

		public String getregion() {
			return this.region;
		}

		public void setregion(String region) {
			this.region = region;
		}

		public String getsex() {
			return this.sex;
		}

		public void setsex(String sex) {
			this.sex = sex;
		}

		public boolean geticonre() {
			return this.iconre;
		}

		public void seticonre(boolean iconre) {
			this.iconre = iconre;
		}

		public int getapply() {
			return apply;
		}

		public void setapply(int apply) {
			this.apply = apply;
		}

		public String getJicon() {
			return jicon;
		}

		public void setJicon(String jicon) {
			this.jicon = jicon;
		}

		public String getAlias() {
			return alias;
		}

		public void setAlias(String alias) {
			this.alias = alias;
		}

		public String getStatusMode() {
			return this.statusMode;
		}

		public void setStatusMode(String statusMode) {
			this.statusMode = statusMode;
		}

		public String getStatusMessage() {
			return this.statusMessage;
		}

		public void setStatus_message(String statusMessage) {
			this.statusMessage = statusMessage;
		}

	}

	/**
	 * One roster_group row; members holds the "available/total" text built by
	 * GROUPS_QUERY_COUNTED, not a number.
	 */
	public class Group {
		private String groupName;
		private String members;

		public String getGroupName() {
			return this.groupName;
		}

		public void setGroupName(String groupName) {
			this.groupName = groupName;
		}

		public String getMembers() {
			return this.members;
		}

		public void setMembers(String members) {
			this.members = members;
		}
	}

}
