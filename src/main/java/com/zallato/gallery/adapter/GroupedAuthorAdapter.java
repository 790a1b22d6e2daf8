/*
 * Feeds an ExpandableListView where groupKeys gives the group order and authorsByGroup maps each
 * key to that group's authors. Child lookups go through getGroup to find the key and then index
 * into the mapped list. Every key in groupKeys therefore needs a list in the map, or the count and
 * child calls throw NullPointerException. Group headers show a label plus the group's size, and
 * child rows show name, avatar and, depending on mode, a checkbox bound to the author's isSelected
 * flag. Row views are reused through holders kept in view tags.
 */
package com.zallato.gallery.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.zallato.gallery.R;
import com.zallato.gallery.app.GalleryApplication;
import com.zallato.gallery.entity.Author;
import com.zallato.gallery.util.ImageLoaderHelper;

import java.util.List;
import java.util.Map;

/**
 * 分组的联系人列表适配器
 */
public class GroupedAuthorAdapter extends BaseExpandableListAdapter {
    private static final String tag = GroupedAuthorAdapter.class.getSimpleName() + ":";

    private Context context;
    private Map<String, List<Author>> authorsByGroup;
    /**
     * Checkbox mode read in getChildView: 1 and 2 allow checking outside the KEY_MGR group, 3
     * hides every checkbox.
     */
    private int mode;
    private List<String> groupKeys;

    public GroupedAuthorAdapter(Context context, Map<String, List<Author>> authorsByGroup, List<String> groupKeys, int mode) {
        this.context = context;
        this.authorsByGroup = authorsByGroup;
        this.groupKeys = groupKeys;
        this.mode = mode;
    }

    @Override
    public int getGroupCount() {
        return groupKeys.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        String groupKey = getGroup(groupPosition).toString();
        return authorsByGroup.get(groupKey).size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return groupKeys.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        String groupKey = getGroup(groupPosition).toString();
        return authorsByGroup.get(groupKey).get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Child ids are only positions within their group, so two groups share ids; hasStableIds
        // accordingly reports false.
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        GroupViewHolder holder;

        if (convertView == null) {
            convertView = LayoutInflater.from(GalleryApplication.getAppContext())
                    .inflate(R.layout.list_item_group, parent, false);

            holder = new GroupViewHolder();
            holder.title = (TextView) convertView.findViewById(R.id.title);

            convertView.setTag(holder);
        } else {
            holder = (GroupViewHolder) convertView.getTag();
        }

        int resource = 0;
        String groupKey = getGroup(groupPosition).toString();
        // Only the two known keys get a label; for any other key the title keeps whatever text the
        // layout or a recycled view already had.
        if ("KEY_MGR".equals(groupKey)) {
            resource = R.string.dev_mgr_group_mgr;
        } else if ("KEY_APP_USER".equals(groupKey)) {
            resource = R.string.dev_mgr_group_member;
        }

        if (resource != 0) {
            // The label resource is formatted with the child count, e.g. a KEY_APP_USER group of 3
            // authors fills 3 into dev_mgr_group_member.
            holder.title.setText(GalleryApplication.getAppContext()
                    .getString(resource, getChildrenCount(groupPosition)));
        }

        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild,
                             View convertView, ViewGroup parent) {
        ChildViewHolder holder;

        if (convertView == null) {
            convertView = LayoutInflater.from(context)
                    .inflate(R.layout.list_item_check, parent, false);

            holder = new ChildViewHolder();
            holder.icon = (ImageView) convertView.findViewById(R.id.icon);
            holder.title = (TextView) convertView.findViewById(R.id.title);
            holder.subTitle = (TextView) convertView.findViewById(R.id.sub_title);
            holder.check = (CheckBox) convertView.findViewById(R.id.check);
            // The subtitle is hidden once at inflate; no bind path shows it again, so recycled
            // child rows stay without it.
            holder.subTitle.setVisibility(View.GONE);

            convertView.setTag(holder);
        } else {
            holder = (ChildViewHolder) convertView.getTag();
        }

        Author chlid = authorsByGroup.get(getGroup(groupPosition)).get(childPosition);
        holder.title.setText(chlid.getDisplay_name());
        // A null or empty avatar URL falls back to the default head drawable; otherwise
        // ImageLoader loads the URL with the shared default options.
        if(!TextUtils.isEmpty(chlid.getAvatar()))
            ImageLoader.getInstance().displayImage(chlid.getAvatar(),holder.icon,ImageLoaderHelper.getDefaultOptions());
            else
        holder.icon.setImageResource( R.drawable.ic_head);

        switch (mode) {
            case 1:
            case 2:
                // Modes 1 and 2 behave alike: manager rows get no checkbox, and other rows show
                // one mirroring isSelected. Visibility is set in both branches because a recycled
                // view may come from the other group.
                if ("KEY_MGR".equals(getGroup(groupPosition).toString())) {
                    holder.check.setVisibility(View.GONE);
                } else {
                    holder.check.setVisibility(View.VISIBLE);
                    holder.check.setChecked(chlid.isSelected);
                }
                break;
            case 3:
                holder.check.setVisibility(View.GONE);
                break;
            default:
                break;
        }

        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    public final class ChildViewHolder {
        public ImageView icon;
        public TextView title;
        public TextView subTitle;
        public CheckBox check;
    }

    public final class GroupViewHolder {
        public TextView title;
    }
}
