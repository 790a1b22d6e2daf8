/*
 * Backs a list of Music entries, one row each, showing the name, an optional download text and a
 * checkbox. The checkbox is driven by selectedId: the row whose Music id equals it is checked.
 * Calling setSelectedId and then notifyDataSetChanged moves the check to another row.
 */
package com.zallato.gallery.adapter;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.zallato.gallery.R;
import com.zallato.gallery.app.GalleryApplication;
import com.zallato.gallery.entity.qutu.Music;

import java.util.ArrayList;
import java.util.List;

/**
 * Music list adapter
 */
public class MusicAdapter extends BaseAdapter {
    private List<Music> musics = new ArrayList<>();
    /**
     * Defaults to 0, so a Music with id 0 shows as checked until setSelectedId is called.
     */
    private int selectedId;

    public MusicAdapter(List<Music> musics) {
        this.musics = musics;
    }

    /**
     * Replaces the backing list without notifying the list view; call notifyDataSetChanged
     * afterwards to redraw.
     */
    public void setMusics(List<Music> musics) {
        this.musics = musics;
    }

    public List<Music> getMusics() {
        return musics;
    }

    public void setSelectedId(int id) {
        selectedId = id;
    }

    @Override
    public int getCount() {
        return musics.size();
    }

    @Override
    public Object getItem(int position) {
        return musics.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            convertView = LayoutInflater.from(GalleryApplication.getAppContext()).inflate(R.layout.list_item_qutu_music, parent, false);
            holder = new ViewHolder();
            holder.nameText = (TextView) convertView.findViewById(R.id.name);
            holder.downloadText = (TextView) convertView.findViewById(R.id.text);
            holder.checkBox = (CheckBox) convertView.findViewById(R.id.checkbox);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        Music media = (Music) getItem(position);

        // String.valueOf turns a null name into the text "null" rather than failing.
        holder.nameText.setText(String.valueOf(media.name));
        holder.checkBox.setChecked(selectedId == media.id);
        // A null or empty download text clears the field, so a recycled row never keeps the
        // previous item's text.
        holder.downloadText.setText(TextUtils.isEmpty(media.downLoadText) ? "" : media.downLoadText);

        return convertView;
    }

    class ViewHolder {
        TextView nameText;
        CheckBox checkBox;
        TextView downloadText;
    }
}
