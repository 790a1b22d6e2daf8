/*
 * Drives a three-section expandable list from a map of lists stored under the keys
 * "map_key_group", "map_key_tv" and "map_key_contact". Group positions 0, 1 and 2 are bound to
 * those keys in that order, and each section header comes from the groups list. Rows in sections 0
 * and 1 each embed an inner ListView, backed by ApplyListAdapter, that shows that author's pending
 * applications; section 2 rows are single contact rows. Apply and deny buttons in contact rows and
 * in inner rows share actionClickListener, which reads the Author from the button's tag and posts
 * an EventBus event. The right-hand image in section 0 rows triggers onClick, which broadcasts a
 * call intent for the tagged Author.
 */
package com.zallato.gallery.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import de.greenrobot.event.EventBus;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zallato.gallery.R;
import com.zallato.gallery.app.GalleryApplication;
import com.zallato.gallery.entity.Author;
import com.zallato.gallery.entity.BaseData;
import com.zallato.gallery.entity.ListViewGroup;
import com.zallato.gallery.event.Events;
import com.zallato.gallery.util.AppLogger;
import com.zallato.gallery.util.AppUtil;
import com.zallato.gallery.util.ImageLoaderHelper;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The adapter is its own click listener for the section 0 right image and its own item listener
 * for every inner application list, so those callbacks read the tags that getChildView sets.
 */
public class GroupListAdapter extends BaseExpandableListAdapter implements View.OnClickListener, AdapterView.OnItemClickListener {

    private static final String LOG_TAG = GroupListAdapter.class.getSimpleName() + ":";

    private Context context;
    private LayoutInflater inflater;

    private List<ListViewGroup> groups;

    /**
     * Each of the three keys is expected to map to a non-null list, because getChildrenCount and
     * getChildView call methods on the result without checking. The elements are declared as
     * BaseData but must actually be Author objects, since getChildView casts them.
     */
    private Map<String, ArrayList<BaseData>> dataMap;
    private int iconSize;
    //申请列表项高度
    private int itemHeight;

    public GroupListAdapter(Context context, LayoutInflater inflater, Map<String, ArrayList<BaseData>> dataMap, List<ListViewGroup> groups) {
        this.context = context;
        this.inflater = inflater;
        this.dataMap = dataMap;
        this.groups = groups;
        // getDimension returns a float already scaled to pixels for the screen density, and the
        // int cast truncates it, so 48.75 becomes 48.
        iconSize = (int) context.getResources().getDimension(R.dimen.ic_size);
        itemHeight = (int) context.getResources().getDimension(R.dimen.list_item_height);
    }

    @Override
    public int getGroupCount() {
        return groups.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Maps each section index to its map key; any position beyond 2 reports no children.
        switch (groupPosition) {
            case 0:
                return dataMap.get("map_key_group").size();
            case 1:
                return dataMap.get("map_key_tv").size();
            case 2:
                return dataMap.get("map_key_contact").size();
        }
        return 0;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return groups.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // Uses the same index-to-key mapping as getChildrenCount; a position beyond 2 yields null.
        switch (groupPosition) {
            case 0:
                return dataMap.get("map_key_group").get(childPosition);
            case 1:
                return dataMap.get("map_key_tv").get(childPosition);
            case 2:
                return dataMap.get("map_key_contact").get(childPosition);
        }
        return null;
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Ids are only positions within a section, so every section reuses ids 0, 1, 2 and so on;
        // hasStableIds returning false tells the list not to rely on them across data changes.
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public int getChildTypeCount() {
        // This count must cover every value getChildType returns (0 to 2), because the list keeps
        // recycled child views separately per type.
        return 3;
    }

    @Override
    public boolean areAllItemsEnabled() {
        return true;
    }

    @Override
    public int getChildType(int groupPosition, int childPosition) {
        // The type equals the section index, so views from sections 0 and 1 are never swapped even
        // though both inflate the same layout. This matters because section 1 hides the right
        // image and never shows it again.
        switch (groupPosition) {
            case 0:
                return 0;
            case 1:
                return 1;
            case 2:
                return 2;
        }
        return super.getChildType(groupPosition, childPosition);
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View view, ViewGroup viewGroup) {
        // The header layout is inflated only when there is no recycled view, and its title view is
        // cached in the view's tag.
        GroupHolder holder;
        if (view == null) {
            holder = new GroupHolder();
            view = inflater.inflate(R.layout.list_item_group, viewGroup, false);
            holder.titleView = (TextView) view.findViewById(R.id.title);
            view.setTag(holder);
        } else {
            holder = (GroupHolder) view.getTag();
        }
        ListViewGroup group = (ListViewGroup) getGroup(groupPosition);
        holder.titleView.setText(group.title);
        return view;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View view, ViewGroup viewGroup) {
        // A recycled view passed in always comes from the same child type, so the holder cast in
        // each branch matches what that branch inflated.
        int type = getChildType(groupPosition, childPosition);
        switch (type) {
            case 0: {
                final FamilyGroupHolder holder;
                if (view == null) {
                    view = inflater.inflate(R.layout.list_item_family_group, viewGroup, false);
                    holder = new FamilyGroupHolder();
                    holder.nameView = (TextView) view.findViewById(R.id.name);
                    holder.subTitleView = (TextView) view.findViewById(R.id.subTitle);
                    holder.rightImageView = (ImageView) view.findViewById(R.id.right_img);
                    holder.applyListView = (ListView) view.findViewById(R.id.apply_list);
                    // Each newly inflated row gets its own ApplyListAdapter. It is also stored in
                    // the inner list's tag so that later binds of a recycled row can fetch it and
                    // swap in the new author's list.
                    final ApplyListAdapter adapter = new ApplyListAdapter();
                    holder.applyListView.setAdapter(adapter);
                    holder.applyListView.setTag(adapter);
                    holder.applyListView.setOnItemClickListener(this);
                    // Only section 0 rows wire the right image to onClick; section 1 rows hide the
                    // image instead.
                    holder.rightImageView.setOnClickListener(this);
                    view.setTag(holder);
                } else {
                    holder = (FamilyGroupHolder) view.getTag();
                }
                // The double cast is needed because the map's lists are typed as BaseData while
                // the row reads Author fields.
                Author group = (Author) (BaseData) dataMap.get("map_key_group").get(childPosition);
                holder.nameView.setText(group.getDisplay_name());
                // onClick later reads this tag as the author to call.
                holder.rightImageView.setTag(group);
                // Falls back to the "unknown" string when the author has no device.
                String sqrNO = context.getString(R.string.family_group_unknown);
                if (group.device != null) {
                    sqrNO = group.device.getSqr_no();
                }
                holder.subTitleView.setText(
                        context.getString(R.string.family_group_sub_title, group.media_number, sqrNO)
                );
                // Sizes the inner list so that all its rows fit: three applications with an
                // itemHeight of 60 px give 180 px, and an empty application list collapses it to
                // 0.
                holder.applyListView.getLayoutParams().height = itemHeight * group.mApplyList.size();

                ApplyListAdapter listAdapter = (ApplyListAdapter) holder.applyListView.getTag();
                listAdapter.setApplyList(group.mApplyList);
                // Redraws the inner list for the current author, because a recycled row's adapter
                // may have been serving a different author.
                listAdapter.notifyDataSetChanged();
            }
            break;
            case 1: {
                final FamilyGroupHolder holder;
                if (view == null) {
                    view = inflater.inflate(R.layout.list_item_family_group, viewGroup, false);
                    holder = new FamilyGroupHolder();
                    holder.nameView = (TextView) view.findViewById(R.id.name);
                    holder.subTitleView = (TextView) view.findViewById(R.id.subTitle);
                    holder.rightImageView = (ImageView) view.findViewById(R.id.right_img);
                    holder.applyListView = (ListView) view.findViewById(R.id.apply_list);
                    final ApplyListAdapter adapter = new ApplyListAdapter();
                    holder.applyListView.setAdapter(adapter);
                    holder.applyListView.setTag(adapter);
                    holder.applyListView.setOnItemClickListener(this);
                    view.setTag(holder);
                } else {
                    holder = (FamilyGroupHolder) view.getTag();
                }
                Author group = (Author) (BaseData) dataMap.get("map_key_tv").get(childPosition);
                holder.nameView.setText(group.getDisplay_name());

                String sqrNO = context.getString(R.string.family_group_unknown);
                if (group.device != null) {
                    sqrNO = group.device.getSqr_no();
                }
                String f = context.getString(R.string.family_group_sub_title, group.media_number, sqrNO);
                holder.subTitleView.setText(f);
                // Hidden on every bind; since section 1 views are only reused within section 1,
                // the image stays hidden.
                holder.rightImageView.setVisibility(View.GONE);
                holder.applyListView.getLayoutParams().height = itemHeight * group.mApplyList.size();

                ApplyListAdapter adapter = (ApplyListAdapter) holder.applyListView.getTag();
                adapter.setApplyList(group.mApplyList);
                adapter.notifyDataSetChanged();
            }
            break;
            case 2: {
                final ApplyHolder holder;
                if (view == null) {
                    view = inflater.inflate(R.layout.list_item_apply, viewGroup, false);
                    holder = new ApplyHolder();
                    holder.iconView = (ImageView) view.findViewById(R.id.icon);
                    holder.userTypeView = (ImageView) view.findViewById(R.id.user_type);
                    holder.titleView = (TextView) view.findViewById(R.id.title);
                    holder.subTitleView = (TextView) view.findViewById(R.id.sub_title);
                    // Hidden once, at inflation; type 2 views are only reused for section 2, and
                    // nothing later shows this view again.
                    holder.subTitleView.setVisibility(View.GONE);
                    holder.applyButton = (Button) view.findViewById(R.id.apply);
                    holder.applyButton.setOnClickListener(actionClickListener);
                    holder.denyButton = (Button) view.findViewById(R.id.deny);
                    holder.denyButton.setOnClickListener(actionClickListener);
                    view.setTag(holder);
                } else {
                    holder = (ApplyHolder) view.getTag();
                }
                Author author = (Author) (BaseData) dataMap.get("map_key_contact").get(childPosition);
                holder.titleView.setText(author.getDisplay_name());
                // A null or empty avatar shows ic_head directly, without passing a path to ImageLoader.
                if (TextUtils.isEmpty(author.getAvatar())) {
                    // Cancelling first stops an earlier load on a recycled view from replacing the
                    // placeholder when that load finishes.
                    ImageLoader.getInstance().cancelDisplayTask(holder.iconView);
                    holder.iconView.setImageResource(R.drawable.ic_head);
                } else {
                    ImageLoader.getInstance().displayImage(author.getAvatar(),
                            holder.iconView, ImageLoaderHelper.getDefaultOptions());
                }
                // Both buttons appear only for authors flagged isApplyType, and each stores the
                // author in its tag for actionClickListener.
                holder.applyButton.setVisibility(author.isApplyType ? View.VISIBLE : View.GONE);
                holder.applyButton.setTag(author);
                holder.denyButton.setVisibility(author.isApplyType ? View.VISIBLE : View.GONE);
                holder.denyButton.setTag(author);
                int iconRes = AppUtil.getShareIconRes(author.type);
                // A resource id of zero means this author type has no badge, so the badge view is
                // hidden rather than left showing a recycled image.
                if (iconRes == 0) {
                    holder.userTypeView.setVisibility(View.GONE);
                } else {
                    holder.userTypeView.setImageResource(iconRes);
                    holder.userTypeView.setVisibility(View.VISIBLE);
                }
            }
        }
        return view;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    /**
     * 申请列表点击事件触发
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Fires for taps on rows of any inner application list. The item is the Author from that
        // list's ApplyListAdapter, and it is only logged.
        Author author = (Author) parent.getItemAtPosition(position);
        AppLogger.logDebug(LOG_TAG, "onItemClick:" + author);

    }

    /**
     * 群组列表项监听事件触发
     */
    @Override
    public void onClick(View view) {
        // Records an analytics event through MobclickAgent before the broadcast is sent.
        MobclickAgent.onEvent(GalleryApplication.getAppContext(), "05030");
        // getChildView sets this tag for section 0 rows, so it is the Author shown in the tapped
        // row.
        Author author = (Author) view.getTag();
        // The call is started by a broadcast rather than a direct method call. Passing the Author
        // to putExtra requires Author to be Serializable or Parcelable.
        GalleryApplication.getInstance2().sendBroadcast(new Intent("com.zallato.gallery.videocall.mgr.vc.start.call")
                .putExtra("bundle_key_vc_friend", author));
    }

    /**
     * Adapter for one author's inner list of applications. Its rows reuse the contact row layout,
     * with the user type badge hidden and both action buttons always shown.
     */
    class ApplyListAdapter extends BaseAdapter {
        /**
         * Starts as an empty list, so getCount returns 0 until getChildView supplies a real list.
         */
        List<Author> applyList = new ArrayList<>(0);

        public void setApplyList(List<Author> applyList) {
            // Stores the caller's list reference; getChildView calls notifyDataSetChanged right
            // after this so the inner list redraws.
            this.applyList = applyList;
        }

        @Override
        public int getCount() {
            return applyList.size();
        }

        @Override
        public Object getItem(int i) {
            return applyList.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int position, View view, ViewGroup viewGroup) {
            final ApplyItemHolder holder;
            if (view == null) {
                view = inflater.inflate(R.layout.list_item_apply, viewGroup, false);
                holder = new ApplyItemHolder();
                holder.iconView = (ImageView) view.findViewById(R.id.icon);
                holder.userTypeView = (ImageView) view.findViewById(R.id.user_type);
                // Hidden at inflation, and this adapter never shows it again.
                holder.userTypeView.setVisibility(View.GONE);
                holder.titleView = (TextView) view.findViewById(R.id.title);
                holder.subTitleView = (TextView) view.findViewById(R.id.sub_title);
                holder.applyButton = (Button) view.findViewById(R.id.apply);
                holder.applyButton.setOnClickListener(actionClickListener);
                holder.denyButton = (Button) view.findViewById(R.id.deny);
                holder.denyButton.setOnClickListener(actionClickListener);
                view.setTag(holder);
            } else {
                holder = (ApplyItemHolder) view.getTag();
            }
            Author author = applyList.get(position);
            holder.titleView.setText(author.getDisplay_name());
            // Unlike section 2 rows, inner application rows show the username as a subtitle.
            holder.subTitleView.setText(author.getUsername());
            if (TextUtils.isEmpty(author.getAvatar())) {
                ImageLoader.getInstance().cancelDisplayTask(holder.iconView);
                holder.iconView.setImageResource(R.drawable.ic_head);
            } else {
                ImageLoader.getInstance().displayImage(author.getAvatar(),
                        holder.iconView, ImageLoaderHelper.getDefaultOptions());
            }
            // Both buttons are made visible on every bind, so every application row offers apply
            // and deny.
            holder.applyButton.setVisibility(View.VISIBLE);
            holder.applyButton.setTag(author);
            holder.denyButton.setVisibility(View.VISIBLE);
            holder.denyButton.setTag(author);
            return view;
        }

        class ApplyItemHolder {
            public ImageView iconView;
            public ImageView userTypeView;
            public TextView titleView;
            public TextView subTitleView;
            public Button applyButton;
            public Button denyButton;
        }
    }

    /**
     * Shared by the apply and deny buttons in section 2 rows and in inner application rows; both
     * kinds of row store the Author in the button's tag.
     */
    private View.OnClickListener actionClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            Author atu = (Author) view.getTag();
            // Dispatches on the view id; a view with any other id does nothing.
            switch (view.getId()) {
                case R.id.apply:
                    AppLogger.logDebug(LOG_TAG, "apply btn click:" + atu.getUsername() + ":confirm_url:"
                            + atu.confirm_url);
                    // Apply wraps the author in an AddAuthorEvent and hands it to EventBus.
                    EventBus.getDefault().post(new Events.AddAuthorEvent(atu));
                    break;
                case R.id.deny:
                    AppLogger.logDebug(LOG_TAG, "deny btn click:" + atu.getUsername() + ":confirm_url:" + atu.confirm_url);
                    // Deny posts a FollowEvent carrying the same author.
                    EventBus.getDefault().post(new Events.FollowEvent(atu));
                    break;
            }
        }
    };

    /**
     * Holders are stored in each row's tag so that later binds can skip findViewById.
     */
    public final class GroupHolder {
        public TextView titleView;
    }

    /**
     * Sections 0 and 1 share this holder because they inflate the same layout.
     */
    public final class FamilyGroupHolder {
        public TextView nameView;
        public TextView subTitleView;
        public ImageView rightImageView;
        public ListView applyListView;

    }

    public final class ApplyHolder {
        public ImageView iconView;
        public ImageView userTypeView;
        public TextView titleView;
        public TextView subTitleView;
        public Button applyButton;
        public Button denyButton;
    }
}
