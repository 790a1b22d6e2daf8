/*
 * Shows the share targets from ShareInfo.getShareInfos() as rows with an icon and a label,
 * recycling rows through a ViewHolder.
 */
package com.zallato.gallery.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zallato.gallery.R;
import com.zallato.gallery.app.GalleryApplication;
import com.zallato.gallery.entity.qutu.ShareInfo;

import java.util.List;

/**
 * Adapter for share targets.
 */
public class ShareAdapter extends BaseAdapter {
    /**
     * Fetched once in the constructor and never reassigned.
     */
    private List<ShareInfo> shareInfos;

    public ShareAdapter() {
        this.shareInfos = ShareInfo.getShareInfos();
    }

    @Override
    public int getCount() {
        return shareInfos.size();
    }

    @Override
    public Object getItem(int position) {
        return shareInfos.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        if (convertView == null) {
            // Inflated with no parent, so the layout's root params are not resolved against the
            // list here.
            convertView = LayoutInflater.from(GalleryApplication.getAppContext()).inflate(R.layout.list_item_share, null, false);
            viewHolder = new ViewHolder();
            viewHolder.iconView = (ImageView) convertView.findViewById(R.id.icon);
            viewHolder.nameView = (TextView) convertView.findViewById(R.id.name);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // Each bind resets both views, so recycled rows never show the previous target.
        ShareInfo info = (ShareInfo) getItem(position);
        // iconId and textId are resource ids, applied through setImageResource and setText(int).
        viewHolder.iconView.setImageResource(info.iconId);
        viewHolder.nameView.setText(info.textId);
        return convertView;
    }

    /**
     * Caches the two views of a row for reuse.
     */
    class ViewHolder {
        ImageView iconView;
        TextView nameView;
    }
}
