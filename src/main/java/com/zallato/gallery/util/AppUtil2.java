/*
 * Static helpers shared across the app: starting activities through one intent-building path,
 * hashing files and strings to hex MD5, checking running services and connectivity, turning failed
 * network calls into NetStatus values, converting units and sizes, and completing a login. The
 * login path stores the author's profile in the application preferences, dispatches push-binding
 * and voice-account requests through AppManager, opens the home screen and caches per-account
 * settings. Several helpers reach the application through GalleryApplication rather than a passed
 * Context, so they need the application object to exist already. Both parseErrorStatus overloads
 * funnel into parseNetStatus, which falls back to code -1 with the exception text.
 */
package com.zallato.gallery.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.octo.android.robospice.exception.NoNetworkException;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.zallato.gallery.R;
import com.zallato.gallery.activity.HomeActivity_;
import com.zallato.gallery.app.CCPHelper;
import com.zallato.gallery.app.GalleryApplication;
import com.zallato.gallery.entity.Author;
import com.zallato.gallery.entity.CCPAccount;
import com.zallato.gallery.entity.net.NetStatus;
import com.zallato.gallery.network.request.BindPushSSYRequest;
import com.zallato.gallery.network.request.CreateVoipRequest;
import com.zallato.gallery.service.AppManager;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.math.BigInteger;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DecimalFormat;
import java.util.List;

import retrofit.RetrofitError;

public final class AppUtil2 {

    /**
     * Stores the string "ok" or "not" under "bind_flag" in the default shared preferences; commit
     * writes synchronously, so the value is on disk when the method returns.
     */
    public static void saveBindFlag(Context mContext, boolean isOK) {
        String bindFlag = isOK ? "ok" : "not";
        SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(mContext);
        SharedPreferences.Editor edit = defaultSharedPreferences.edit();
        edit.putString("bind_flag", bindFlag);
        edit.commit();
    }

    public static void startActivity(Context mContext, Class activity) {
        startActivity(mContext, activity, null);
    }

    /**
     * Every overload ends in startActivityWithAction with ACTION_MAIN; a null bundle adds no
     * extras.
     */
    public static void startActivity(Context mContext, Class activity, Bundle args) {
        startActivityWithAction(mContext, Intent.ACTION_MAIN, activity, args);
    }

    /**
     * setClass makes the intent explicit, so the action travels with the intent but does not
     * choose the target activity.
     */
    public static void startActivityWithAction(Context mContext, String action, Class activity, Bundle args) {
        Intent intent = new Intent(action);
        intent.setClass(mContext, activity);
        if (args != null) {
            intent.putExtras(args);
        }
        mContext.startActivity(intent);
    }

    /**
     * Streams the file through MD5 in 8 KB chunks and returns 32 lowercase hex characters; a
     * missing or unreadable file yields the empty string after the stack trace is printed.
     */
    public static String fileMd5(String fileName) {
        MessageDigest md = null;
        try {
            md = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e2) {
            AppLogger.logDebug("Util:", "Exception while encrypting to md5");
            e2.printStackTrace();
        }

        FileInputStream fin = null;
        String a_md5 = "";
        try {
            fin = new FileInputStream(fileName);

            byte data[] = new byte[8192];
            int read = 0;
            // read returns -1 at end of stream, which ends the loop; a 0 return also ends it.
            while ((read = fin.read(data)) > 0) {
                md.update(data, 0, read);
            }
            byte[] md5bytes = md.digest();

            // Signum 1 keeps the digest positive, but toString(16) drops leading zero digits, so a
            // digest whose first byte is 0x0A gives 31 characters and the loop below pads it back
            // to 32.
            BigInteger bi = new BigInteger(1, md5bytes);
            a_md5 = bi.toString(16);

            while (a_md5.length() < 32) {
                a_md5 = "0" + a_md5;
            }
        } catch (FileNotFoundException e1) {
            e1.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (fin != null) {
                try {
                    fin.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return a_md5;
    }

    /**
     * Hashes the string's bytes in the platform default charset and returns 32 uppercase hex
     * characters, unlike the lowercase fileMd5; a null input throws inside the try, so null is
     * returned.
     */
    public static final String md5Hex(String toEnc) {
        String ret = null;
        char hexDigits[] = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9',
                'A', 'B', 'C', 'D', 'E', 'F'};
        try {
            byte[] strTemp = toEnc.getBytes();
            MessageDigest mdTemp = MessageDigest.getInstance("MD5");
            mdTemp.update(strTemp);
            byte[] md = mdTemp.digest();
            int j = md.length;
            char str[] = new char[j * 2];
            int k = 0;
            for (int i = 0; i < j; i++) {
                byte byte0 = md[i];
                // byte0 is sign-extended when shifted, so the mask keeps only the high nibble: for
                // byte 0xA5 (-91), -91 >>> 4 & 0xf is 10, giving 'A', and -91 & 0xf is 5.
                str[k++] = hexDigits[byte0 >>> 4 & 0xf];
                str[k++] = hexDigits[byte0 & 0xf];
            }
            ret = new String(str);
        } catch (Exception e) {     // should never happen
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * 判断服务是否开启
     */
    public static boolean isServiceRunning(String className) {
        // An empty name returns false without querying; otherwise every running service is
        // compared by fully qualified class name and the scan stops at the first match.
        boolean isRunning = false;

        if (TextUtils.isEmpty(className)) {
            return isRunning;
        }
        ActivityManager activityManager = (ActivityManager) GalleryApplication.getInstance2().getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningServiceInfo> serviceList = activityManager.getRunningServices(Integer.MAX_VALUE);
        for (int i = 0; i < serviceList.size(); i++) {
            ActivityManager.RunningServiceInfo runningServiceInfo = serviceList.get(i);
            if (runningServiceInfo == null) {
                continue;
            }
            if (className.equals(runningServiceInfo.service.getClassName())) {
                AppLogger.logDebug("Util:", "pid:" + runningServiceInfo.pid + ":" + "process:" + runningServiceInfo.process);
                // A matching service only counts as running when its process id is not 0.
                isRunning = runningServiceInfo.pid != 0;
                break;
            }
        }
        return isRunning;

    }

    /**
     * check if the network is available now
     *
     * @return boolean
     */
    public static boolean isNetworkAvailable() {
        // Uses the application context so callers need no Context of their own.
        return isNetworkConnected(GalleryApplication.getInstance2());
    }

    /**
     * check if there is certain network connected
     *
     * @param mContext Context
     * @return boolean
     */
    public static boolean isNetworkConnected(Context mContext) {
        if (mContext != null) {
            ConnectivityManager mConnectivityManager = (ConnectivityManager) mContext
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            if (mConnectivityManager != null) {
                // Returns true as soon as any network reports CONNECTED; a null context, a missing
                // manager, a null array or an empty array all give false.
                NetworkInfo[] mNetworkInfo = mConnectivityManager.getAllNetworkInfo();
                if (mNetworkInfo != null && mNetworkInfo.length > 0) {
                    for (int i = 0; i < mNetworkInfo.length; i++) {
                        if (mNetworkInfo[i].getState() == NetworkInfo.State.CONNECTED) {
                            return true;
                        }
                    }
                    return false;
                }
            }
        }

        return false;
    }

    private static NetStatus parseNetStatus(String json, String exceptionStr) {
        String body = json;
        AppLogger.logDebugToFile("Util:", "jsonStatus2NetStatus:----body:" + body);

        // The default of code -1 with the exception text is kept for an empty body or when Gson
        // cannot parse it; parse errors are only logged.
        NetStatus status = new NetStatus(-1, exceptionStr);

        if (!TextUtils.isEmpty(body)) {
            //json string handle
            Gson gson = new Gson();
            try {
                status = gson.fromJson(body, NetStatus.class);
            } catch (Exception e) {
                AppLogger.logDebugToFile("Util:", body + "----" + e.toString());
            }
        }
        return status;
    }

    /*
     * Reads the error response body and parses it into a NetStatus.
     */
    public static NetStatus parseErrorStatus(RetrofitError error) {
        // get stream content
        BufferedReader br = null;
        try {
            // With no response or no body, br stays null and the read loop is skipped, so the body
            // is empty and parseNetStatus returns its -1 default.
            if (error.getResponse() != null && error.getResponse().getBody() != null) {
                br = new BufferedReader(new InputStreamReader(error.getResponse().getBody().in()));
            }
        } catch (IOException e) {
            e.printStackTrace();
            AppLogger.logDebug("Util:", "inStream2NetStatus:parseIn:" + e);
        }

        String line;
        StringBuffer strb = new StringBuffer();
        try {
            // Lines are appended without their line breaks.
            while (br != null && (line = br.readLine()) != null) {
                strb.append(line);
            }
        } catch (IOException e) {
            e.printStackTrace();
            AppLogger.logDebug("Util:", "inStream2NetStatus:" + e);
        }
        String body = strb.toString();
        return parseNetStatus(body, error.toString());
    }

    /*
     * A request failure from RoboSpice: a RetrofitError cause is parsed like above, no network
     * gives code 10 (error_network), anything else -1.
     */
    public static NetStatus parseErrorStatus(SpiceException e) {
        // The cause is checked first, so a failure wrapping a RetrofitError is parsed from its
        // response body even if it is also a NoNetworkException.
        if (e.getCause() instanceof RetrofitError) {
            return parseErrorStatus((RetrofitError) e.getCause());
        }
        if (e instanceof NoNetworkException) {
            return new NetStatus(10, GalleryApplication.getInstance2().getString(R.string.error_network));
        }
        return new NetStatus(-1, e.toString());
    }

    public static int dpToPx(Context context, float dp) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds non-negative results to the nearest pixel: 11 dp
        // at density 1.5 is 16.5, plus 0.5 is 17.0, so 17 px.
        return (int) (dp * scale + 0.5f);
    }


    public static int dpToPx(float dp) {
        // Same rounding as the Context overload, using the application context's density.
        final float scale = GalleryApplication.getAppContext().getResources().getDisplayMetrics().density;
        return (int) (dp * scale + 0.5f);
    }

    public static void handleLogin(Activity activity, Author author) {
        // A null author is ignored; each preference write below is committed on its own,
        // synchronously.
        if (author != null) {
            AppLogger.logDebug("Util:", author.toString());

            GalleryApplication.setCurAuthor(author);
            // The nickname falls back to the username when there is no display name; a display
            // name is stored URL-encoded, so readers get the encoded form, which urlDecode
            // reverses.
            if(TextUtils.isEmpty(author.getDisplay_name())) {
                GalleryApplication.preferences.edit().putString("pref_key_nickname", author.getUsername()).commit();
            } else {
                GalleryApplication.preferences.edit().putString("pref_key_nickname", urlEncode(author.getDisplay_name())).commit();
            }

            GalleryApplication.preferences.edit().putString("pref_key_username", author.getUsername()).commit();

            if(author.mc_account != null) {

                int acc_id = author.mc_account.acc_id;
                AppLogger.logDebug("Util:", "acc_id:" + acc_id);

                GalleryApplication.preferences.edit().putInt("pref_key_acc_id", acc_id).commit();
            }
            String push_userid = GalleryApplication.preferences.getString("pref_key_push_userid","");

            AppLogger.logDebug("Util:", "push_userid:" + push_userid);
            // Push binding is only requested when an authorization value exists and a push user id
            // was stored earlier; an empty channel id is still sent.
            if (!TextUtils.isEmpty(GalleryApplication.getAuthorization()) && !TextUtils.isEmpty(push_userid)) {
                String push_channelid = GalleryApplication.preferences.getString("pref_key_push_channelid","");
                AppManager.getInstance(activity).dispatch(new AppManager.Cmd("cmd_retrofit_spice_request", new BindPushSSYRequest(push_userid, push_channelid)));
            }
            // The home screen is started before the voice-account and cloud settings below are
            // handled; those steps still run in this same call after startActivity returns.
            AppUtil2.startActivity(activity, HomeActivity_.class);

            // A voip entry whose voip string is empty counts as missing, and a CreateVoipRequest
            // is dispatched instead of caching it.
            if(author.voip != null && !TextUtils.isEmpty(author.voip.voip)) {
                CCPAccount.cacheVOIP(author.voip);
            } else {
                AppLogger.logDebug("Util:", "create voip request...");
                AppManager.getInstance(activity).dispatch(new AppManager.Cmd("cmd_retrofit_spice_request", new CreateVoipRequest()));
            }

            if(author.qcloud != null) {
                author.qcloud.cache();
            } else {
                AppLogger.logDebug("Util:", "qclound is null...");
            }

            // registerCCP2 runs only while CCPHelper has no device, and receives author.voip even
            // when that is null.
            if (CCPHelper.getInstance().getDevice() == null) {
                GalleryApplication.getInstance2().registerCCP2(author.voip);
            }
        }
    }

    public static String formatSize(long size) {
        DecimalFormat df = new DecimalFormat("#.00");
        // Picks the unit from the size in 1024 steps and always prints two decimals: 5 gives
        // 5.00B, 1536 gives 1.50K, and only exactly 0 prints as 0B.
        return size == 0 ? "0B" : (size < 1024 ? df.format(size) + "B"
                : (size < 1024 * 1024 ? df.format(size / 1024.0) + "K"
                : (size < 1024 * 1024 * 1024 ? df.format(size / (1024.0 * 1024))
                + "M" : df.format(size / (1024.0 * 1024 * 1024)) + "G")));
    }

    public static String urlEncode(String str) {
        // The single-argument encode applies the platform default charset and turns spaces into
        // '+'.
        return URLEncoder.encode(str);
    }

    public static String urlDecode(String str) {
        // Malformed input, such as '%' not followed by two hex digits, throws
        // IllegalArgumentException, and the string is then returned unchanged.
        try {
            return URLDecoder.decode(str);
        } catch (Exception e) {
            AppLogger.logDebug("Util:", "" + e);
        }
        return str;
    }

    public static String formatDuration(double seconds) {
        // Truncates to whole seconds and never shows less than 1: 0.4 and 1.9 both show 1 with a
        // double-quote mark, 12.7 shows 12.
        int i2 = (int) seconds;
        return (i2 <= 1) ? "1\"" : i2 + "\"";
    }

    public static String stripPhonePrefix(String phone_no) {
        // A leading +86 triggers removal of every +86 in the string, then any leading plus removes
        // all plus signs, then all spaces go: "+86 138 0000" becomes "1380000".
        if (phone_no.startsWith("+86")) {
            phone_no = phone_no.replaceAll("\\+86", "");
        }
        if (phone_no.startsWith("+")) {
            phone_no = phone_no.replaceAll("\\+", "");
        }
        if (phone_no.contains(" ")) {
            phone_no = phone_no.replaceAll(" ", "");
        }

        return phone_no;
    }

    public static int getStatusBarHeight() {
        int result = 0;
        // Looks up the platform's status_bar_height dimension by name; getIdentifier returns 0
        // when it is absent, and the method then returns 0.
        int resourceId = GalleryApplication.getAppContext().getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = GalleryApplication.getAppContext().getResources().getDimensionPixelSize(resourceId);
        }
        AppLogger.logDebug("Util:", "getStatusBarHeight:" + result);
        return result;
    }
}
