/*
 * Binds a list of GroupStatusEntity groups, each with an optional list of ChildStatusEntity
 * children, to an expandable list. Group rows show the group name. Child rows show the entity's
 * text and, when it has one, a picture loaded by AshImgLoader. Tapping a child row's
 * timeline_layout starts FigureDetailsActivity with the entity's fields copied into Intent extras.
 * The group list is held by reference, so its size and contents at call time drive every count and
 * lookup.
 */
package com.selrelio.figure.timeline;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galnovik.physician.assistants.R;
import com.selrelio.figure.figuredetails.FigureDetailsActivity;
import com.selrelio.util.AshImgLoader;
import com.selrelio.util.L;

import java.util.List;

public class StatusExpandAdapter extends BaseExpandableListAdapter {

    /**
     * 上下文对象
     */
    private Context mContext;
    /**
     * group列表
     */
    private List<GroupStatusEntity> groupList;
    /**
     * inflater
     */
    private LayoutInflater inflater = null;

    public StatusExpandAdapter(Context context, List<GroupStatusEntity> group_list) {
        this.mContext = context;
        this.groupList = group_list;
        // The context must be non-null here, because it supplies the inflater used for every row.
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getGroupCount() {
        // Logs on every call, and the list calls this often.
        L.e("一级ITEM" + groupList.size());
        return groupList.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // A null child list counts as zero children, so the list asks for none. getChild has no
        // such check and relies on callers staying within this count.
        if (groupList.get(groupPosition).getChildList() == null) {
            L.e("无ITEM");
            return 0;
        } else {
            L.e("有ITEM");
            return groupList.get(groupPosition).getChildList().size();
        }
    }

    @Override
    public Object getGroup(int groupPosition) {
        return groupList.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return groupList.get(groupPosition).getChildList().get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Ids are plain positions, which is consistent with hasStableIds returning false.
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        // A new holder is built on every call and never stored as a tag, so the name view is
        // looked up again each time, even for a recycled row.
        GroupViewHolder holder = new GroupViewHolder();
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.activity_timeline_group_status_item, null);
        }
        holder.groupName = (TextView) convertView.findViewById(R.id.one_status_name);
        holder.groupName.setText(groupList.get(groupPosition).getGroupName());

        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        final ChildViewHolder viewHolder;
        final ChildStatusEntity entity = (ChildStatusEntity) getChild(groupPosition, childPosition);
        // A recycled child view carries the holder that this method set as its tag before
        // returning it.
        if (convertView != null) {
            viewHolder = (ChildViewHolder) convertView.getTag();
        } else {
            viewHolder = new ChildViewHolder();
            convertView = inflater.inflate(R.layout.activity_timeline_child_status_item, null);
            viewHolder.ImageContext = (TextView) convertView.findViewById(R.id.image_content);
            viewHolder.ImageFigure = (ImageView) convertView.findViewById(R.id.image_figure);
            viewHolder.timeline_layout = (LinearLayout) convertView.findViewById(R.id.timeline_layout);
        }
        // A new listener is attached on every bind and captures this row's entity, so a recycled
        // row opens the entity it shows now rather than the one it showed before.
        viewHolder.timeline_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                L.e("点击子元素");
                int fi_id = entity.getFid();
                String fi_auther = entity.getAuthNick();
                String fi_auther_avatar = entity.getAuthAvatar();
                String fi_auther_acc = entity.getAuthAcc();
                String cat_text = entity.getCatText();
                String fi_date = entity.getImageDate();
                String fi_content = entity.getImagecontext();
                String pic = entity.getImageurl();
                String pic_height = entity.getImageHeight();
                String vote_num = entity.getVoteNum();
                String com_num = entity.getComNum();

                Intent intent = new Intent(mContext, FigureDetailsActivity.class);
                L.e("数据pic_height =" + pic_height);
                // The int id becomes a string, so 42 is sent as "42". The other extras are passed
                // as stored, null included.
                intent.putExtra("figureid", "" + fi_id);
                intent.putExtra("auther", fi_auther);
                intent.putExtra("autheracc", fi_auther_acc);
                intent.putExtra("auther_avatar", fi_auther_avatar);
                intent.putExtra("cat_text", cat_text);
                intent.putExtra("create_time", fi_date);
                intent.putExtra("content", fi_content);
                intent.putExtra("pic", pic);
                intent.putExtra("pic_height", pic_height);
                intent.putExtra("vote_count", vote_num);
                intent.putExtra("com_count", com_num);
                mContext.startActivity(intent);
            }
        });
        String cText = entity.getImagecontext();
        // A null text leaves the TextView unchanged, so a recycled row keeps the text it had.
        if (cText != null) {
            viewHolder.ImageContext.setText(cText);
        }
        String revimg = entity.getImageRev();
        // Both null and the literal "none" mean there is no picture, and in that case the
        // ImageView is left empty, also when a recycled row showed one.
        viewHolder.ImageFigure.setImageDrawable(null);
        if (revimg != null) {
            if (!revimg.equals("none")) {
                // A new AshImgLoader is created for each bound row that has a picture.
                new AshImgLoader(mContext).loadBitmapByPath(2, revimg, viewHolder.ImageFigure, null);
            }
        }


        // The tag is set in both branches, so the next time this view is recycled, the holder is
        // found.
        convertView.setTag(viewHolder);
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Children are not selectable; taps are handled by the listener on timeline_layout
        // instead.
        return false;
    }

    /**
     * Used only inside getGroupView and rebuilt on each call.
     */
    private class GroupViewHolder {
        TextView groupName;
    }

    /**
     * Caches the three views that getChildView binds, so a recycled row skips findViewById.
     */
    private class ChildViewHolder {
        public TextView ImageContext;
        public ImageView ImageFigure;
        public LinearLayout timeline_layout;
    }

}
