/*
 * Feeds a ListView with Author rows that always show a checkbox mirroring each author's isSelected
 * flag, plus name and avatar. Views are recycled through a ViewHolder in the view tag. Every bind
 * resets avatar and check state, so a reused row shows only its current author.
 */
package com.zallato.gallery.adapter;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.zallato.gallery.R;
import com.zallato.gallery.app.GalleryApplication;
import com.zallato.gallery.entity.Author;
import com.zallato.gallery.util.ImageLoaderHelper;

import java.util.ArrayList;
import java.util.List;

public class SelectableAuthorAdapter extends BaseAdapter {

    /**
     * The initial empty list is replaced by the constructor's argument, which the adapter then
     * reads by reference.
     */
    private List<Author> authors = new ArrayList<Author>();

    public SelectableAuthorAdapter(List<Author> authors) {
        this.authors = authors;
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
        // Every row reports id 0, so item ids cannot tell rows apart.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(GalleryApplication.getAppContext())
                    .inflate(R.layout.list_item_check, parent, false);

            holder = new ViewHolder();
            holder.icon = (ImageView) convertView.findViewById(R.id.icon);
            holder.title = (TextView) convertView.findViewById(R.id.title);
            holder.subTitle = (TextView) convertView.findViewById(R.id.sub_title);
            holder.check = (CheckBox) convertView.findViewById(R.id.check);
            holder.subTitle.setVisibility(View.GONE);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        Author author = (Author) getItem(position);
        holder.title.setText(author.getDisplay_name());
        // Null or empty avatar URLs show the default head drawable; others are loaded by
        // ImageLoader with the shared default options.
        if(!TextUtils.isEmpty(author.getAvatar()))
            ImageLoader.getInstance().displayImage(author.getAvatar(),holder.icon,ImageLoaderHelper.getDefaultOptions());
        else
            holder.icon.setImageResource( R.drawable.ic_head);

        // Shown and set on every bind, so the check state follows the data rather than the
        // recycled view.
        holder.check.setVisibility(View.VISIBLE);
        holder.check.setChecked(author.isSelected);

        return convertView;
    }

    public final class ViewHolder {
        public ImageView icon;
        public TextView title;
        public TextView subTitle;
        public CheckBox check;
    }
}
