/*
 * Shows Qutu items in a two-column grid whose content depends on listType. For "KEY_MY_QUTU" a row
 * shows the custom name and a cover from a local user file. For "KEY_RT_QUTU" it shows the name,
 * an action button and download progress driven by downloadStatus. Any other type only refreshes
 * the tags and the in-use mark. Pressing the action button posts a QutuEvent on the default
 * EventBus carrying the row's Qutu, the current listType and the source given to the constructor;
 * rows are recycled through a ViewHolder kept in the view tag.
 */
package com.zallato.gallery.adapter;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import de.greenrobot.event.EventBus;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.github.lzyzsd.circleprogress.DonutProgress;
import com.zallato.gallery.R;
import com.zallato.gallery.app.GalleryApplication;
import com.zallato.gallery.entity.qutu.Qutu;
import com.zallato.gallery.event.Events;
import com.zallato.gallery.util.AppUtil2;
import com.zallato.gallery.util.ImageLoaderHelper;
import com.zallato.gallery.util.QutuUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Qutu list Adapter
 */
public class QutuListAdapter extends BaseAdapter implements View.OnClickListener {
    private List<Qutu> qutus = new ArrayList<Qutu>();
    /**
     * Id of the Qutu in use. It defaults to 0, so a Qutu with id 0 shows the in-use icon until
     * setSelectedId is called.
     */
    private int selectedId;
    /**
     * Not read when binding; it is only forwarded in each QutuEvent.
     */
    private int sourceType;
    private String listType;
    /**
     * Cell width is the screen width minus four 15dp gaps and one pixel, split across two columns
     * with integer division. For example, a 1080px screen where 15dp is 45px gives (1080 - 180 -
     * 1) / 2 = 449.
     */
    private int itemWidth = (GalleryApplication.screenWidth - AppUtil2.dpToPx(15.0F) * 4 - 1) / 2;
    /**
     * With a width of 449 this is 449 * 23 / 30 = 344 after integer division.
     */
    private int itemHeight = itemWidth * 23 / 30; // height = width * 23 / 30

    public QutuListAdapter(int source) {
        sourceType = source;
    }

    /**
     * Replaces the backing list; the view only redraws after notifyDataSetChanged.
     */
    public void setQutus(List<Qutu> qutus) {
        this.qutus = qutus;
    }

    public void setListType(String type) {
        listType = type;
    }

    public String getListType() {
        return listType;
    }

    public void setSelectedId(int id) {
        selectedId = id;
    }

    @Override
    public int getCount() {
        return qutus.size();
    }

    @Override
    public Object getItem(int position) {
        return qutus.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        if (convertView == null) {
            convertView = LayoutInflater.from(GalleryApplication.getAppContext()).inflate(R.layout.list_item_qutu, parent, false);
            holder = new ViewHolder();

            holder.cover = (ImageView) convertView.findViewById(R.id.cover);
            holder.useIcon = (ImageView) convertView.findViewById(R.id.tl_use);
            holder.nameText = (TextView) convertView.findViewById(R.id.name);
            holder.actionButton = (Button) convertView.findViewById(R.id.action);
            holder.progressCover = convertView.findViewById(R.id.progress_cover);
            holder.progressRing = (DonutProgress) convertView.findViewById(R.id.progress);

            // One listener serves every row. onClick finds the item through the button's tag,
            // which getView rebinds on each call.
            holder.actionButton.setOnClickListener(this);
            holder.actionButton.setVisibility(View.GONE);

            // The cover and the progress overlay get the same size, so the overlay lies exactly
            // over the cover image.
            ViewGroup.LayoutParams params = holder.cover.getLayoutParams();
            params.width = itemWidth;
            params.height = itemHeight;

            params = holder.progressCover.getLayoutParams();
            params.width = itemWidth;
            params.height = itemHeight;

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        Qutu qutu = (Qutu) this.getItem(position);
        holder.nameText.setTag(qutu);

        // The constant is compared first, so a null listType matches neither branch without
        // failing.
        if ("KEY_MY_QUTU".equals(listType)) {
            holder.nameText.setText(qutu.describe.custom_name);
            holder.actionButton.setVisibility(View.GONE);
            holder.progressCover.setVisibility(View.GONE);
            holder.progressRing.setVisibility(View.GONE);
            // Covers in this list come only from the local user file keyed by the cover digest.
            // Without that file, the loader is cancelled so a late load from a recycled row cannot
            // replace the placeholder.
            if (QutuUtil.hasUserFile(qutu.coverData.digest)) {
                ImageLoader.getInstance().displayImage("file://" + QutuUtil.userFile(qutu.coverData.digest), holder.cover, ImageLoaderHelper.getPlaceholderOptions());
            } else {
                ImageLoader.getInstance().cancelDisplayTask(holder.cover);
                holder.cover.setImageDrawable(null);
                holder.cover.setBackgroundResource(R.drawable.ic_loading);
            }
        } else if ("KEY_RT_QUTU".equals(listType)) {
            holder.nameText.setText(qutu.name);
            holder.actionButton.setVisibility(View.VISIBLE);
            // Every downloadStatus from 0 to 3 rebinds the cover of this item. Case 3 shows the
            // overlay without the ring and resets the ring to
            // 0. Values outside 0 to 3 change nothing.
            switch (qutu.downloadStatus) {
                // Status 0 and status 2 bind the same way: no overlay, no ring, and the use label.
                case 0:
                    holder.progressCover.setVisibility(View.GONE);
                    holder.progressRing.setVisibility(View.GONE);
                    holder.actionButton.setText(R.string.qutu_use);
                    if (TextUtils.isEmpty(qutu.cover.src)) {
                        ImageLoader.getInstance().cancelDisplayTask(holder.cover);
                        holder.cover.setImageDrawable(null);
                        holder.cover.setBackgroundResource(R.drawable.ic_loading);
                    } else {
                        ImageLoader.getInstance().displayImage(qutu.cover.src, holder.cover, ImageLoaderHelper.getPlaceholderOptions());
                    }
                    break;
                // While downloading, the ring shows qutu.progress and the button switches to the
                // downloading label.
                case 1:
                    holder.progressCover.setVisibility(View.VISIBLE);
                    holder.progressRing.setProgress(qutu.progress);
                    holder.progressRing.setVisibility(View.VISIBLE);
                    holder.actionButton.setText(R.string.qutu_res_downlading_txt);
                    if (TextUtils.isEmpty(qutu.cover.src)) {
                        ImageLoader.getInstance().cancelDisplayTask(holder.cover);
                        holder.cover.setImageDrawable(null);
                        holder.cover.setBackgroundResource(R.drawable.ic_loading);
                    } else {
                        ImageLoader.getInstance().displayImage(qutu.cover.src, holder.cover, ImageLoaderHelper.getPlaceholderOptions());
                    }
                    break;
                case 2:
                    holder.progressCover.setVisibility(View.GONE);
                    holder.progressRing.setVisibility(View.GONE);
                    holder.actionButton.setText(R.string.qutu_use);
                    if (TextUtils.isEmpty(qutu.cover.src)) {
                        ImageLoader.getInstance().cancelDisplayTask(holder.cover);
                        holder.cover.setImageDrawable(null);
                        holder.cover.setBackgroundResource(R.drawable.ic_loading);
                    } else {
                        ImageLoader.getInstance().displayImage(qutu.cover.src, holder.cover, ImageLoaderHelper.getPlaceholderOptions());
                    }
                    break;
                case 3:
                    holder.progressCover.setVisibility(View.VISIBLE);
                    holder.progressRing.setVisibility(View.GONE);
                    holder.progressRing.setProgress(0);
                    holder.actionButton.setText(R.string.qutu_use);
                    if (TextUtils.isEmpty(qutu.cover.src)) {
                        ImageLoader.getInstance().cancelDisplayTask(holder.cover);
                        holder.cover.setImageDrawable(null);
                        holder.cover.setBackgroundResource(R.drawable.ic_loading);
                    } else {
                        ImageLoader.getInstance().displayImage(qutu.cover.src, holder.cover, ImageLoaderHelper.getPlaceholderOptions());
                    }
                    break;
                default:
                    break;
            }
        }
        // Set after the branches so the click handler always gets this row's Qutu, whatever the
        // list type.
        holder.actionButton.setTag(qutu);

        // Evaluated for every list type, so the mark follows setSelectedId in both lists.
        holder.useIcon.setVisibility(selectedId == qutu.id ? View.VISIBLE : View.GONE);
        return convertView;
    }

    @Override
    public void onClick(View v) {
        // Only the action button is routed here. The QutuEvent is posted on the default EventBus,
        // and this adapter does not change any row itself.
        switch (v.getId()) {
            case R.id.action:
                Qutu qutu = (Qutu) v.getTag();
                EventBus.getDefault().post(new Events.QutuEvent(qutu, listType, sourceType));
                break;
        }
    }

    /**
     * Holds one row's views so getView does not repeat findViewById on recycled rows.
     */
    class ViewHolder {
        ImageView cover;
        ImageView useIcon;
        TextView nameText;
        Button actionButton;
        DonutProgress progressRing;
        View progressCover;
    }
}
