/*
 * Feeds a ListView with one row per Author from a caller-owned list, reusing row views through a
 * ViewHolder kept in each view's tag. The display mode picks whether rows show a checkbox and an
 * icon, and the avatar mode whether the icon is hidden or shows a default head. Both modes are
 * fixed at construction and applied only when a row is first inflated, while title, subtitle and
 * check state are refreshed on every bind.
 */
package com.zallato.gallery.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.zallato.gallery.R;
import com.zallato.gallery.entity.Author;

import java.util.List;

/**
 * 联系人列表适配器
 */
public class AuthorListAdapter extends BaseAuthorAdapter {
    private static final String tag = AuthorListAdapter.class.getSimpleName() + ":";
    private List<Author> authors;
    private Context context;
    private int avatarMode;

    public AuthorListAdapter(Context context, List<Author> authors, int avatarMode) {
        // Defaults the display mode to 0, so rows built through this constructor never show a
        // checkbox.
        this(context, authors, 0, avatarMode);
    }

    public AuthorListAdapter(Context context, List<Author> authors, int displayMode, int avatarMode) {
        this.context = context;
        this.authors = authors;
        this.displayMode = displayMode;
        this.avatarMode = avatarMode;
    }

    @Override
    public int getCount() {
        return authors.size();
    }

    @Override
    public Object getItem(int position) {
        return authors.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are just positions, so they shift whenever the list changes.
        return position;
    }

    public void setAuthors(List<Author> authors) {
        // Only swaps the reference; the list is not redrawn until notifyDataSetChanged is called.
        this.authors = authors;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        if (convertView == null) {
            convertView = LayoutInflater.from(context)
                    .inflate(R.layout.list_item_check, parent, false);

            holder = new ViewHolder();
            holder.icon = (ImageView) convertView.findViewById(R.id.icon);
            holder.title = (TextView) convertView.findViewById(R.id.title);
            holder.subTitle = (TextView) convertView.findViewById(R.id.sub_title);
            holder.check = (CheckBox) convertView.findViewById(R.id.check);

            // 多选效果
            switch (displayMode) {
                case 0:
                    holder.check.setVisibility(View.GONE);
                    break;
                case 1:
                    holder.check.setVisibility(View.VISIBLE);
                    break;
                case 2:
                    holder.icon.setVisibility(View.GONE);
                    holder.check.setVisibility(View.VISIBLE);
                    break;
                default:
                    break;
            }

            // 头像显示方式
            switch (avatarMode) {
                case 1:
                    holder.icon.setVisibility(View.GONE);
                    break;
                case 2:
                    holder.icon.setImageResource(R.drawable.ic_head);
                    break;
                default:
                    break;
            }

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        Author child = authors.get(position);
        holder.title.setText(child.getDisplay_name());
        // The checkbox carries its Author, so a click handler on the box can reach the row's item
        // without the position.
        holder.check.setTag(child);

        // 子标题内容
        String subTitle = child.getDisplay_name();
        // Example: with a device whose sqr_no is nonempty, the subtitle becomes dev_list_sub_title
        // formatted with that number; without a device or number it repeats the display name.
        if (child.device != null && !TextUtils.isEmpty(child.device.getSqr_no())) {
            subTitle = context.getString(R.string.dev_list_sub_title, child.device.getSqr_no());
        }

        switch (displayMode) {
            case 0:
                holder.subTitle.setText(subTitle);
                break;
            case 1:
                // Check state is set on every bind because a recycled row still holds the previous
                // row's state.
                holder.check.setChecked(child.isSelected);
                holder.subTitle.setText(subTitle);
                break;
            case 2:
                holder.check.setChecked(child.isSelected);
                holder.subTitle.setText(subTitle);
                break;
            default:
                break;
        }

        return convertView;
    }

    public final class ViewHolder {
        public ImageView icon;
        public TextView title;
        public TextView subTitle;
        public CheckBox check;
    }
}
