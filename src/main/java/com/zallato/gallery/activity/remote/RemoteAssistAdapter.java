package com.zallato.gallery.activity.remote;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zallato.gallery.R;
import com.zallato.gallery.entity.remote.RemoteAssistLocalData;
import com.zallato.gallery.entity.remote.RemoteAssistOriData;
import com.zallato.gallery.util.AppUtil2;

import java.util.ArrayList;
import java.util.List;

/**
 * 远程协助的九宫格：one cell (icon over text, built in code) per entry of RemoteAssistOriData.
 * The flag of an entry is its position id in RemoteAssistOriData.updataDataByPosition, the type
 * tells RemoteAssistManager.showLocalDialog what a tap does (0 switch, 1 screen, 2 info) and obj
 * is the entry's part of the data. Switches that are off are drawn faded. Devices without 3G get
 * no mobile-data and traffic cells; auto answer and debug show only when the device marks them
 * visible. The cells are built in code, so the inflater is not needed.
 */
public class RemoteAssistAdapter extends BaseAdapter {
    private final Context context;
    private final boolean deviceNot3G;
    private RemoteAssistOriData data;
    private final List<RemoteAssistLocalData> items = new ArrayList<RemoteAssistLocalData>();

    public RemoteAssistAdapter(Context context, LayoutInflater inflater, boolean deviceNot3G) {
        this.context = context;
        this.deviceNot3G = deviceNot3G;
    }

    public RemoteAssistOriData getData() {
        return data;
    }

    public void setData(RemoteAssistOriData data) {
        this.data = data;
        items.clear();
        if (!deviceNot3G) {
            items.add(new RemoteAssistLocalData(android.R.drawable.ic_menu_share, R.string.remote_assist_grid_item_mobile_data, 0, 11, data.mobile));
        }
        items.add(new RemoteAssistLocalData(android.R.drawable.ic_btn_speak_now, R.string.remote_assist_grid_item_key_assistant, 0, 12, data.assistant));
        items.add(new RemoteAssistLocalData(android.R.drawable.ic_menu_view, R.string.remote_assist_grid_item_display, 1, 13, data.display_control));
        items.add(new RemoteAssistLocalData(android.R.drawable.ic_lock_silent_mode_off, R.string.remote_assist_grid_item_sound, 1, 14, data.sound));
        if (!deviceNot3G) {
            items.add(new RemoteAssistLocalData(android.R.drawable.ic_menu_sort_by_size, R.string.remote_assist_grid_item_traffic, 2, 15, data.traffic));
        }
        items.add(new RemoteAssistLocalData(android.R.drawable.stat_notify_sdcard, R.string.remote_assist_grid_item_storage, 2, 16, data.storage));
        items.add(new RemoteAssistLocalData(android.R.drawable.ic_lock_idle_charging, R.string.remote_assist_grid_item_battery, 2, 17, data.battery));
        items.add(new RemoteAssistLocalData(android.R.drawable.stat_sys_data_bluetooth, R.string.remote_assist_grid_item_blue_tooth, 0, 18, data.bt));
        items.add(new RemoteAssistLocalData(android.R.drawable.ic_menu_gallery, R.string.remote_assist_grid_item_cover_page, 1, 20, data.coverpaper));
        items.add(new RemoteAssistLocalData(android.R.drawable.ic_menu_edit, R.string.remote_assist_grid_item_album_name, 0, 21, data.albumname));
        if (data.autoanswer != null && data.autoanswer.visible) {
            items.add(new RemoteAssistLocalData(android.R.drawable.sym_action_call, R.string.remote_assist_grid_item_key_auto_answer, 0, 22, data.autoanswer));
        }
        if (data.debug != null && data.debug.visible) {
            items.add(new RemoteAssistLocalData(android.R.drawable.ic_menu_manage, R.string.remote_assist_grid_item_debug, 0, 23, data.debug));
        }
        items.add(new RemoteAssistLocalData(android.R.drawable.ic_menu_rotate, R.string.remote_assist_grid_item_restart, 0, 24, data.restart));
        items.add(new RemoteAssistLocalData(android.R.drawable.ic_menu_revert, R.string.remote_assist_grid_item_reset, 0, 25, data.reset));
        items.add(new RemoteAssistLocalData(android.R.drawable.ic_menu_upload, R.string.remote_assist_grid_item_upgrade, 1, 26, data.upgrade));
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            LinearLayout cell = new LinearLayout(context);
            cell.setOrientation(LinearLayout.VERTICAL);
            cell.setGravity(Gravity.CENTER);
            int pad = AppUtil2.dpToPx(context, 15);
            cell.setPadding(pad, pad, pad, pad);
            int iconSize = AppUtil2.dpToPx(context, 40);
            cell.addView(new ImageView(context), new LinearLayout.LayoutParams(iconSize, iconSize));
            TextView text = new TextView(context);
            text.setGravity(Gravity.CENTER);
            text.setTextColor(context.getResources().getColor(R.color.remote_assist_grid_item_text));
            cell.addView(text);
            convertView = cell;
        }
        RemoteAssistLocalData item = items.get(position);
        ViewGroup cell = (ViewGroup) convertView;
        ((ImageView) cell.getChildAt(0)).setImageResource(item.image);
        ((TextView) cell.getChildAt(1)).setText(item.text);
        cell.setAlpha(isSwitchedOff(item.obj) ? 0.4f : 1f);
        return convertView;
    }

    private static boolean isSwitchedOff(Object obj) {
        if (obj instanceof RemoteAssistOriData.MobileData) {
            return !((RemoteAssistOriData.MobileData) obj).enabled;
        }
        if (obj instanceof RemoteAssistOriData.KeyAssisant) {
            return !((RemoteAssistOriData.KeyAssisant) obj).enabled;
        }
        if (obj instanceof RemoteAssistOriData.BlueTooth) {
            return !((RemoteAssistOriData.BlueTooth) obj).enabled;
        }
        if (obj instanceof RemoteAssistOriData.AutoAnswer) {
            return !((RemoteAssistOriData.AutoAnswer) obj).enabled;
        }
        return false;
    }
}
