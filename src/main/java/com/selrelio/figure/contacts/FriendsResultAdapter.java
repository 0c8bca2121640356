/*
 * Backs a list of user search results, where each row shows a user's avatar, name and home text,
 * plus a follow button whose image and click action depend on the user's subscribe state. getView
 * reuses recycled rows through a ViewHolder kept in the row's tag. A button click first checks the
 * activity's service authentication, then its connection, and then adds a roster item (state 0) or
 * re-requests a subscription (state 2), followed by reQuery on the activity. Tapping the row
 * itself opens the user's vcard activity with the result's fields.
 */
package com.selrelio.figure.contacts;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.galnovik.physician.assistants.R;
import com.galnovik.physician.assistants.result.UserInfoResult;
import com.selrelio.util.AshImgLoader;
import com.selrelio.util.L;

import java.util.ArrayList;
import java.util.List;

public class FriendsResultAdapter extends BaseAdapter {

    /**
     * Replaced in the constructor by the caller's list, so getCount, getItem and getView all read
     * that same list object.
     */
    public List<UserInfoResult> mFriendInfoResults = new ArrayList<UserInfoResult>();
    private FriendsResultActivity mContext;
    private LayoutInflater inflater = null;

    public FriendsResultAdapter(FriendsResultActivity context, List<UserInfoResult> friendInfoResults) {
        mContext = context;
        mFriendInfoResults = friendInfoResults;
        // The inflater is fetched once from the activity and reused for every new row in getView.
        inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return mFriendInfoResults.size();
    }

    @Override
    public Object getItem(int position) {
        return mFriendInfoResults.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so ids follow list order rather than identifying a user.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // A null convertView means no recycled row is available, so the layout is inflated and its
        // views are cached in a ViewHolder tag; otherwise the cached views are reused.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = inflater.inflate(R.layout.activity_friendsfindsearch_item, null);
            viewHolder.mAvatar = (ImageView) convertView.findViewById(R.id.friendsfindsearch_item_avatar);
            viewHolder.mButton = (ImageButton) convertView.findViewById(R.id.friendsfindsearch_item_button);
            viewHolder.mName = (TextView) convertView.findViewById(R.id.friendsfindsearch_item_name);
            viewHolder.mInfo = (TextView) convertView.findViewById(R.id.friendsfindsearch_item_info);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        final UserInfoResult result = mFriendInfoResults.get(position);

        String iconUrl = result.getAvatar();
        // A null avatar path or the literal "none" both fall back to the default head drawable;
        // any other string, such as a file path, is handed to AshImgLoader to load into the avatar
        // view.
        if (iconUrl != null)
            if (!iconUrl.equals("none")) {
                L.d("载入头像" + iconUrl);
                new AshImgLoader(mContext).loadBitmapByPath(2, iconUrl, viewHolder.mAvatar, null);
            } else {
                viewHolder.mAvatar.setImageResource(R.drawable.image_head_dad_rounded);
            }
        else {
            viewHolder.mAvatar.setImageResource(R.drawable.image_head_dad_rounded);
        }

        viewHolder.mName.setText(result.getName());
        viewHolder.mInfo.setText(result.getuserHome());

        result.getUacc();
        // States 0 and 2 both show the follow image, 1 shows followed and 3 shows follow-both; the
        // value is final so the click listener below can capture it.
        final int nowsub = result.getSubscribe();
        if (nowsub == 0)
            viewHolder.mButton.setImageResource(R.drawable.figure_btn_follow);
        else if (nowsub == 1)
            viewHolder.mButton.setImageResource(R.drawable.figure_btn_followed);
        else if (nowsub == 2)
            viewHolder.mButton.setImageResource(R.drawable.figure_btn_follow);
        else if (nowsub == 3)
            viewHolder.mButton.setImageResource(R.drawable.figure_btn_followboth);
        viewHolder.mButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The authentication check runs before any state handling, so an unauthenticated
                // service only shows a toast and sends nothing.
                if (!mContext.getService().isAuthenticated())
                    mContext.showCustomToast("未连接网络");
                else {
                    if (nowsub == 0) {
                        if (mContext.isConnected()) {

                            L.i("好友添加账号 =" + result.getUacc() + "@chat.example");
                            mContext.showAshDialog("添加好友中..请稍候");
                            mContext.getService().addRosterItem(result.getUacc() + "@" + "chat.example", result.getName());

                            mContext.reQuery();
                            mContext.showCustomToast("发送验证成功");
                        } else {
                            mContext.showCustomToast("网络状况不佳，请重试");
                        }
                    } else if (nowsub == 1)
                        mContext.showCustomToast("已添加，请等待好友验证。");
                    else if (nowsub == 2) {
                        if (mContext.isConnected()) {

                            L.i("重新发送好友申请账号 =" + result.getUacc());
                            mContext.showAshDialog("添加好友中..请稍候");
                            mContext.getService().requestSubForRosterItem(result.getUacc(), result.getName(), 1);
                            mContext.reQuery();
                            mContext.showCustomToast("好友添加成功");
                        } else {
                            mContext.showCustomToast("网络状况不佳，请重试");
                        }
                    } else if (nowsub == 3)
                        mContext.showCustomToast("已为好友关系");
                }
            }
        });
        // The row click converts gender, job and specialty to strings by appending "" before
        // passing them with the other fields.
        convertView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mContext.startVcardActivity(mContext, result.getUacc(), result.getName(), result.getGender() + "", result.getSignature(),
                        result.getAvatar(), result.getBorth(), result.getJob() + "", result.getSpecialty() + "",
                        result.getRegion(), result.getInterest(), result.getSubscribe());
            }
        });

        return convertView;
    }

    class ViewHolder {
        ImageView mAvatar;
        ImageButton mButton;
        TextView mName;
        TextView mInfo;
    }

}
