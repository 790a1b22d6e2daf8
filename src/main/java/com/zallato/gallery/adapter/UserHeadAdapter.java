/*
 * Feeds a grid-like AbsListView with one avatar cell per Author, sizing each cell to an equal
 * share of the screen width. The icon shown depends on the author's user_edit_type: the avatar for
 * 1, and fixed add or delete drawables for 2 and 3. Cells are recycled through a ViewHolder kept
 * in the view tag.
 */
package com.zallato.gallery.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.zallato.gallery.R;
import com.zallato.gallery.app.GalleryApplication;
import com.zallato.gallery.entity.Author;

import java.util.ArrayList;
import java.util.List;

/**
 * 用户头像列表适配器
 */
public class UserHeadAdapter extends BaseAdapter {
    private static final String tag = UserHeadAdapter.class.getSimpleName() + ":";
    private List<Author> authors;
    private Context context;
    private int columnCount;  // 一行显示的列数
    private int selectedIndex;  // 选中的索引

    public UserHeadAdapter(Context context, List<Author> authors, int columnCount) {
        this.context = context;
        this.authors = authors;
        this.columnCount = columnCount;
    }

    /**
     * Swaps the list reference only; notifyDataSetChanged must follow for the grid to redraw.
     */
    public void setAuthors(ArrayList<Author> authors) {
        this.authors = authors;
    }

    public void setSelectedIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;
    }

    public int getSelectedIndex() {
        return selectedIndex;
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
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.list_item_user_head, parent, false);
            holder = new ViewHolder();
            holder.icon = (ImageView) convertView.findViewById(R.id.icon);

            AbsListView.LayoutParams layoutParams = (AbsListView.LayoutParams) convertView.getLayoutParams();
            // Width is fixed once per inflated cell: with screenWidth 1080 and 4 columns each cell
            // is 270 wide. Integer division drops the remainder, so 1080 / 7 gives 154, and
            // columnCount must not be 0.
            layoutParams.width = GalleryApplication.screenWidth / columnCount;
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        Author item = authors.get(position);
        switch (item.user_edit_type) {
            case 1:
                if (TextUtils.isEmpty(item.getAvatar())) {
                    // Cancels any load still pending for this recycled view, so a late image from
                    // its previous author cannot replace the default head.
                    ImageLoader.getInstance().cancelDisplayTask(holder.icon);
                    holder.icon.setImageResource(R.drawable.ic_head);
                } else
                    ImageLoader.getInstance().displayImage(item.getAvatar(),holder.icon);
                break;
            case 2:
                holder.icon.setImageResource(R.drawable.ic_friend_add);
                break;
            case 3:
                holder.icon.setImageResource(R.drawable.ic_friend_delete);
                break;
            // Other types set no image, leaving whatever the view already shows.
            default:
                break;
        }

        return convertView;
    }

    public final class ViewHolder {
        public ImageView icon;
    }
}
