/*
 * Maps server status codes to localized message strings and shows them as toasts. init must run
 * first, because it stores the context and fills the map. Before that, getMessage only echoes the
 * number and showError falls back to the generic request-error text.
 */
package com.zallato.gallery.service;

import android.content.Context;

import com.zallato.gallery.R;
import com.zallato.gallery.app.GalleryApplication;
import com.zallato.gallery.entity.net.NetStatus;

import java.util.HashMap;
import java.util.Map;

public class ErrorMessages {
    private static Map<Integer, String> codeMessages = new HashMap<>();
    private static Context appContext;

    /**
     * Calling init again re-reads every string and overwrites the same keys, so the map never
     * holds duplicates.
     */
    public static void init(Context context) {
        appContext = context;
        fillMessages();
    }

    private static void fillMessages() {
        codeMessages.put(10, appContext.getString(R.string.code_10));
        codeMessages.put(401, appContext.getString(R.string.code_401));
        codeMessages.put(429, appContext.getString(R.string.code_429));
        codeMessages.put(500, appContext.getString(R.string.code_500));
        codeMessages.put(702, appContext.getString(R.string.code_702));
        codeMessages.put(704, appContext.getString(R.string.code_704));
        codeMessages.put(705, appContext.getString(R.string.code_705));
        codeMessages.put(708, appContext.getString(R.string.code_708));
        codeMessages.put(712, appContext.getString(R.string.code_712));
        codeMessages.put(713, appContext.getString(R.string.code_713));
        codeMessages.put(801, appContext.getString(R.string.code_801));
        codeMessages.put(1002, appContext.getString(R.string.code_1002));
        codeMessages.put(1003, appContext.getString(R.string.code_1003));
        codeMessages.put(1004, appContext.getString(R.string.code_1004));
        codeMessages.put(1005, appContext.getString(R.string.code_1005));
        codeMessages.put(1006, appContext.getString(R.string.code_1006));
        codeMessages.put(1007, appContext.getString(R.string.code_1007));
        codeMessages.put(1302, appContext.getString(R.string.code_1302));
    }

    /**
     * An unmapped code comes back as its decimal text; for example, 404 gives "404".
     */
    public static String getMessage(int code) {
        String name = String.valueOf(code);
        if (codeMessages.containsKey(code)) {
            name = codeMessages.get(code);
        }
        return name;
    }

    private static boolean containsCode(int code) {
        return codeMessages.containsKey(code);
    }

    /**
     * Toasts the mapped text for a known code. Any other code, such as 404, gets the generic
     * error_request string rather than the bare number.
     */
    public static void showError(NetStatus status) {
        if (containsCode(status.status_code)) {
            GalleryApplication.getInstance2().showToast(getMessage(status.status_code));
        } else {
            GalleryApplication.getInstance2().showToast(R.string.error_request);
        }
    }
}
