/*
 * Shows the user's nickname and avatar, plus four rows that open settings, about, the user's
 * devices and the property-security devices. On resume it refreshes nickname and avatar and
 * dispatches two device requests through AppManager. Handlers for DeviceChangeEvent and
 * AuthorsEvent store the returned list and its size, and toggle the matching row. Clicks use the
 * stored sizes: exactly one device opens it directly, and any other count opens the device list in
 * the matching mode. Views must be bound and init called before onResume, since both use views and
 * context.
 */
package com.zallato.gallery.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.zallato.gallery.R;
import com.zallato.gallery.activity.AboutActivity_;
import com.zallato.gallery.activity.DevicesActivity_;
import com.zallato.gallery.activity.HomeDefendActivity_;
import com.zallato.gallery.activity.MySettingActivity_;
import com.zallato.gallery.activity.remote.RemoteAssistActivity;
import com.zallato.gallery.app.GalleryApplication;
import com.zallato.gallery.entity.Author;
import com.zallato.gallery.entity.net.NetMyDevice;
import com.zallato.gallery.event.Events;
import com.zallato.gallery.network.request.GetDevicesByUserRequest;
import com.zallato.gallery.network.request.GetDevicesOfHomeDefendRequest;
import com.zallato.gallery.service.AppManager;
import com.zallato.gallery.util.AppLogger;
import com.zallato.gallery.util.AppUtil2;
import com.zallato.gallery.view.AppRow;
import com.umeng.analytics.MobclickAgent;

/**
 * 选项卡 - 我
 */
public class ProfileFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Set from the base class's activity in init and used to dispatch requests and start
     * activities, so it must be set before onResume.
     */
    private Context context;

    ImageView avatarView;
    TextView nicknameView;

    /** 我的设备 */
    AppRow deviceRow;
    /** 设置 */
    AppRow mySettingRow;
    /** 关于 */
    AppRow aboutRow;
    /** 物业安防 */
    AppRow homeDefendRow;

    /** 我的设备数量 */
    private int deviceCount = 0;
    /**
     * Last non-empty device list; left unchanged when an empty list arrives.
     */
    private Author[] devices = null;

    /** 物业安防数量 */
    private int homeDefendCount = 0;
    /**
     * Replaced by every AuthorsEvent, even with null, while homeDefendCount changes only for a
     * non-empty list.
     */
    private Author[] homeDefendDevices = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    public void onEvent(Events.StatusTargetEvent e) {
        // Either of these events closes the progress dialog held by the base class.
        progressDialog.dismiss();
    }

    public void onEvent(Events.TextValueEvent e) {
        progressDialog.dismiss();
    }

    /**
     * Wires all four rows to onClick and fills the header from stored values; the views must
     * already be bound.
     */
    void init() {
        context = activity;

        mySettingRow.setOnClickListener(this);
        deviceRow.setOnClickListener(this);
        aboutRow.setOnClickListener(this);
        homeDefendRow.setOnClickListener(this);

        nicknameView.setText(GalleryApplication.getNickname());
        updateHeadImage(GalleryApplication.preferences.getString("", ""));
    }

    private void requestDevices(){
        // Dispatches a GetDevicesByUserRequest as a command; the row changes only when a
        // DeviceChangeEvent arrives.
        AppManager.getInstance(context).dispatch(new AppManager.Cmd(
                "cmd_retrofit_spice_request", new GetDevicesByUserRequest()));
    }

    /**
     * 添加成功时，更新设备
     */
    public void onEvent(Events.ResumeEvent e) {
        AppLogger.logDebug("ProfileFrag:", "onEvent:SucAcceptUserToFriendEvent:" + e);
        // Only re-requests the device list; the same holds for NotifyEvent below.
        requestDevices();
    }

    public void onEvent(Events.NotifyEvent e) {
        AppLogger.logDebug("ProfileFrag:", "onEvent:SucGetFriendOrContactsNumberChanged:" + e);
        requestDevices();
    }

    public void onEvent(Events.DeviceChangeEvent s) {
        NetMyDevice netDevices = s.getDevice();
        // A null payload changes nothing. An empty list hides the row but keeps the previous count
        // and array, so a click still routes by the old count.
        if (netDevices != null) {

            AppLogger.logDebug("ProfileFrag:","netDevices.devices.length = myDeviceNum : "+netDevices.devices.length);

            if (netDevices.devices.length > 0) {

                deviceCount = netDevices.devices.length;
                devices = netDevices.devices;

                updateDeviceRow(true); // 是否显示我的设备入口
            } else {
                updateDeviceRow(false);
            }
        }
    }

    /**
     * Switches between VISIBLE and GONE, so a hidden row takes no layout space.
     */
    void updateDeviceRow(boolean show) {
        AppLogger.logDebug("ProfileFrag:","isManager : "+show);
        if (show) {
            deviceRow.setVisibility(View.VISIBLE);
        } else {
            deviceRow.setVisibility(View.GONE);
        }
    }

    /**
     * 点击跳转
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.action_my_device:
                MobclickAgent.onEvent(GalleryApplication.getAppContext(), "05047");

                // Exactly one device opens remote assist for it; 0 or several open the list in
                // mode 1.
                switch (deviceCount) {
                    case 1: // 直接跳转
                        if (devices != null) {
                            Bundle args = new Bundle();
                            args.putString("bundle_key_username", devices[0].getUsername());
                            // The 3G flag is added only when the device has a model; otherwise the
                            // key is absent from the bundle.
                            if(devices[0].user_model!=null){
                                args.putBoolean("BUNDLE_KEY_DEVICE_NOT_3G", devices[0].user_model.isNotSupport3G());
                            }
                            AppUtil2.startActivity(context, RemoteAssistActivity.class, args);
                        }
                        break;

                    default:
                        Intent devicesIntent = new Intent();
                        devicesIntent.setClass(activity, DevicesActivity_.class);
                        devicesIntent.putExtra("bundle_key_mode_devices", 1);
                        startActivity(devicesIntent);
                        break;
                }
                break;
            case R.id.action_home_defend:
                // Mirrors the device branch: one entry opens it directly, passing the whole Author
                // object, and other counts open the list in mode 2.
                switch (homeDefendCount) {
                    case 1: // 直接跳转
                        if (homeDefendDevices != null) {
                            Bundle args = new Bundle();
                            args.putSerializable("bundle_key_username", homeDefendDevices[0]);
                            AppUtil2.startActivity(context, HomeDefendActivity_.class, args);
                        }
                        break;

                    default:
                        Intent homeDefendIntent = new Intent();
                        homeDefendIntent.setClass(activity, DevicesActivity_.class);
                        homeDefendIntent.putExtra("bundle_key_mode_devices", 2);
                        startActivity(homeDefendIntent);
                        break;
                }
                break;
            case R.id.action_my_setting:
                MobclickAgent.onEvent(GalleryApplication.getAppContext(), "05063");
                AppUtil2.startActivity(context, MySettingActivity_.class);
                break;

            case R.id.action_about:
                MobclickAgent.onEvent(GalleryApplication.getAppContext(), "05068");
                AppUtil2.startActivity(context, AboutActivity_.class);
                break;
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    /**
     * 更新头像
     */
    public void updateHeadImage(String pathOfHeadImage) {
        AppLogger.logDebug("ProfileFrag:", "updateUI:image_head:" + pathOfHeadImage);

        if (TextUtils.isEmpty(pathOfHeadImage) || avatarView == null) {
            return;
        }

        ImageLoader.getInstance().displayImage("file://" + pathOfHeadImage, avatarView);
    }

    public void onEvent(Events.TitleEvent e) {
        AppLogger.logDebug("ProfileFrag:","*********************HeadImgPath : "+e.getTitle());
        updateHeadImage(e.getTitle());
    }

    @Override
    public void onResume() {
        super.onResume();
        AppLogger.logDebug("ProfileFrag:", "ProfileFrag: onResume");
        nicknameView.setText(GalleryApplication.getNickname());

        String headImgPath = GalleryApplication
                .preferences.getString("headImgTempFilePath", "");

        AppLogger.logDebug("ProfileFrag:","ProfileFrag : onResume : headImgTempFilePath : " + headImgPath);

        // The stored path is a one-shot hand-off: it is applied once, then overwritten with an
        // empty string so later resumes skip it.
        if(!TextUtils.isEmpty(headImgPath)){
            updateHeadImage(headImgPath);
            GalleryApplication.preferences.edit().putString("headImgTempFilePath","").commit();
        }

        // Both lists are re-requested on every resume, so the rows reflect devices added or
        // removed while the tab was away.
        requestDevices();
        requestHomeDefendDevices();
    }

    /**设备管理 请求接口*/
    private void requestHomeDefendDevices(){
        AppManager.getInstance(context).dispatch(new AppManager.Cmd("cmd_retrofit_spice_request"
                , new GetDevicesOfHomeDefendRequest()));
    }

    /**
     * 用于更新是否显示物业安防 - 我的设备图标
     */
    public void onEvent(Events.AuthorsEvent e){
        AppLogger.logDebug("ProfileFrag:"," SucGetDevicesOfHomeDefend .");
        // Assigned before the null check, so a null payload clears the array but leaves
        // homeDefendCount and the row as they were.
        homeDefendDevices = e.getAuthors();
        if(homeDefendDevices != null){
            AppLogger.logDebug("ProfileFrag:"," mHomeDefendDevices.length = "+homeDefendDevices.length);
            if (homeDefendDevices.length > 0){
                homeDefendCount = homeDefendDevices.length;
                updateHomeDefendRow(true);
            }else{
                updateHomeDefendRow(false);
            }
        }
    }

    public void onEvent(Events.RefreshEvent e){
        AppLogger.logDebug("ProfileFrag:"," SucGetHomeDefendAbnormalEvent. ");
        // Only re-requests; the row updates when the next AuthorsEvent arrives.
        requestHomeDefendDevices();
    }

    void updateHomeDefendRow(boolean show){
        if(show){
            homeDefendRow.setVisibility(View.VISIBLE);
        }else{
            homeDefendRow.setVisibility(View.GONE);
        }
    }
}
