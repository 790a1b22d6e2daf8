/*
 * Describes a user or device account, adding name and avatar fallbacks and a small key-value cache
 * on top of the plain fields. getDisplay_name and getAvatar each walk a fixed priority list of
 * fields and return the first non-empty one. cache stores the whole object in the app's SnappyDB
 * database under a key built from its QCloud account number and another built from its voip id.
 * The two static lookups read it back by those same keys, so one Author can be reached from either
 * account.
 */
package com.zallato.gallery.entity;

import android.text.TextUtils;

import com.snappydb.SnappydbException;
import com.zallato.gallery.app.GalleryApplication;
import com.zallato.gallery.util.AppLogger;
import com.zallato.gallery.util.AppUtil2;

public class Author extends BaseData {

    /**
     * Role codes; 1 and 2 are plain sequential values, not flags.
     */
    public static final int ROLE_TYPE_MEMBER = 1;
    public static final int ROLE_TYPE_MASTER = 2;
    /**
     * User type codes: zero plus distinct powers of two, so the non-zero values can be OR-combined
     * into one int.
     */
    public static final int USER_TYPE_MARTYR = 0;
    public static final int USER_TYPE_MOBILE = 0x01;
    public static final int USER_TYPE_EMAIL = 0x02;
    public static final int USER_TYPE_DEVICE = 0x04;
    public static final int USER_TYPE_WEIXIN = 0x08;
    public static final int USER_TYPE_QQIOT = 0x10;
    /**
     * Entry kinds 1 to 3. Unlike the user types these are sequential, so they cannot be combined
     * as flags.
     */
    public static final int TYPE_USER = 0x01;
    public static final int TYPE_ADD = 0x02;
    public static final int TYPE_DEL = 0x03;
    private static final String TAG = "Author:";
    public int id;
    /**
     * Both id and dbId take part in equals and hashCode, and dbId is the first term of the hash.
     */
    public int dbId;
    public boolean is_binding;
    public boolean is_device;
    public int media_number;
    public int role_type;
    public int user_edit_type;
    public int type;
    public Role role;
    public Device device;
    public MCAccount mc_account;
    public Ability ability;
    public Resource portrait;
    public DeviceModel user_model;
    /**
     * Name and contact fields are private. Outside this class the display name and avatar are read
     * only through getters that fall back to other fields.
     */
    private String username;
    private String display_name;
    private String remark;
    private String avatar;
    private String email;
    private String mobile;
    public CCPAccount voip;
    public QQAccount qcloud;
    public QQUser qq_user;

    @Override
    public String toString() {
        return super.toString() + ":" + "Author{" +
                "username='" + username + '\'' +
                ", display_name='" + display_name + '\'' +
                ", remark='" + remark + '\'' +
                ", avatar='" + avatar + '\'' +
                ", email='" + email + '\'' +
                ", mobile='" + mobile + '\'' +
                ", voip=" + voip +
                ", is_device=" + is_device +
                ", is_binding=" + is_binding +
                ", media_number=" + media_number +
                ", role=" + role +
                ", device=" + device +
                ", mc_account=" + mc_account +
                ", qcloud=" + qcloud +
                ", ability=" + ability +
                ", portrait=" + portrait +
                ", user_model=" + user_model +
                '}';
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    /**
     * Returns the first non-empty value of remark, display_name, mobile, email and username, in
     * that order. The first two are URL-decoded; if decoding throws IllegalArgumentException, the
     * raw text is used and the error is logged. For example, with remark null, display_name empty
     * and mobile set, the mobile value is returned unchanged. When all five are empty it returns
     * username, which may itself be null.
     */
    public String getDisplay_name() {
        String name;
        if (!TextUtils.isEmpty(remark)) {
            try {
                name = AppUtil2.urlDecode(remark);
            } catch (IllegalArgumentException e) {
                name = remark;
                AppLogger.logDebug(Author.class.getSimpleName()+":", " e.getString() : " + e.toString());
            }
        } else if (!TextUtils.isEmpty(display_name)) {
            try {
                name = AppUtil2.urlDecode(display_name);
            } catch (IllegalArgumentException e) {
                name = display_name;
                AppLogger.logDebug(Author.class.getSimpleName()+":", " e.getString() : " + e.toString());
            }
        } else if (!TextUtils.isEmpty(mobile)) {
            name = mobile;
        } else if (!TextUtils.isEmpty(email)){
            name = email;
        } else {
            name = username;
        }
        return name;
    }

    public String getMobile() {
        return mobile;
    }

    public String getEmail() {
        return email;
    }

    public void setDisplay_name(String display_name) {
        this.display_name = display_name;
    }

    /**
     * Picks the first non-empty value of the own avatar field, portrait.src and qq_user.avatar,
     * checking each nested object for null first. When none is set it returns an empty string,
     * never null.
     */
    public String getAvatar() {
        String url;
        if (!TextUtils.isEmpty(avatar)) {
            url = avatar;
        } else if (portrait != null && !TextUtils.isEmpty(portrait.src)) {
            url = portrait.src;
        } else if (qq_user != null && !TextUtils.isEmpty(qq_user.avatar)) {
            url = qq_user.avatar;
        } else {
            url = "";
        }
        return url;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public int getDbId() {
        return dbId;
    }

    public void setDbId(int dbId) {
        this.dbId = dbId;
    }

    /**
     * Compares ids, flags, counts and the name, contact and account fields. type, avatar, ability,
     * portrait, user_model, qq_user and the inherited BaseData fields play no part, so two Authors
     * that differ only there are equal.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        Author author = (Author) o;

        if (dbId != author.dbId) {
            return false;
        }
        if (id != author.id) {
            return false;
        }
        if (is_binding != author.is_binding) {
            return false;
        }
        if (is_device != author.is_device) {
            return false;
        }
        if (media_number != author.media_number) {
            return false;
        }
        if (role_type != author.role_type) {
            return false;
        }
        if (user_edit_type != author.user_edit_type) {
            return false;
        }
        if (device != null ? !device.equals(author.device) : author.device != null) {
            return false;
        }
        if (display_name != null ? !display_name.equals(author.display_name) : author.display_name != null) {
            return false;
        }
        if (email != null ? !email.equals(author.email) : author.email != null) {
            return false;
        }
        if (mobile != null ? !mobile.equals(author.mobile) : author.mobile != null) {
            return false;
        }
        if (remark != null ? !remark.equals(author.remark) : author.remark != null) {
            return false;
        }
        if (role != null ? !role.equals(author.role) : author.role != null) {
            return false;
        }
        if (username != null ? !username.equals(author.username) : author.username != null) {
            return false;
        }
        if (voip != null ? !voip.equals(author.voip) : author.voip != null) {
            return false;
        }
        if (qcloud != null ? !qcloud.equals(author.qcloud) : author.qcloud != null) {
            return false;
        }
        return !(mc_account != null ? !mc_account.equals(author.mc_account) : author.mc_account != null);
    }

    /**
     * Uses a subset of the fields that equals compares and leaves out qcloud and mc_account, so
     * equal objects still get equal hashes.
     */
    @Override
    public int hashCode() {
        int result = dbId;
        result = 31 * result + id;
        result = 31 * result + (username != null ? username.hashCode() : 0);
        result = 31 * result + (display_name != null ? display_name.hashCode() : 0);
        result = 31 * result + (remark != null ? remark.hashCode() : 0);
        result = 31 * result + (mobile != null ? mobile.hashCode() : 0);
        result = 31 * result + (email != null ? email.hashCode() : 0);
        result = 31 * result + (voip != null ? voip.hashCode() : 0);
        result = 31 * result + (device != null ? device.hashCode() : 0);
        result = 31 * result + (is_device ? 1 : 0);
        result = 31 * result + (is_binding ? 1 : 0);
        result = 31 * result + media_number;
        result = 31 * result + user_edit_type;
        result = 31 * result + role_type;
        result = 31 * result + (role != null ? role.hashCode() : 0);
        return result;
    }

    /**
     * Returns a new Author with every field at the default from its declarations.
     */
    public static Author getVoterMark() {
        return new Author();
    }

    /**
     * Writes this object under up to two keys: "qq_acc:" plus the QCloud account number when that
     * number is non-zero, and the CCPAccount prefix plus the voip id when that id is non-empty.
     * Each write catches its own SnappydbException, so a failure on the first key does not stop
     * the second. Example: account 42 and voip "v1" store the object as "qq_acc:42" and
     * "ccp_acc:v1".
     */
    public void cache() {
        if (qcloud != null && qcloud.account != 0) {
            try {
                GalleryApplication.getDatabase().put("qq_acc:" + qcloud.account, this);
            } catch (SnappydbException e) {
                e.printStackTrace();
                AppLogger.logDebug(TAG, "cacheVideoCallInfo:" + e);
            }
        }
        if (voip != null && !TextUtils.isEmpty(voip.voip)) {
            try {
                GalleryApplication.getDatabase().put(CCPAccount.CCP_ACC_PREFIX + voip.voip, this);
            } catch (SnappydbException e) {
                e.printStackTrace();
                AppLogger.logDebug(TAG, "cacheVideoCallInfo:" + e);
            }
        }
    }

    /**
     * Reads the object that cache stored under "qq_acc:" plus the account. On any
     * SnappydbException it prints the exception and returns null; the result is logged either way.
     */
    public static Author getCacheByQCloud(int account) {
        Author author = null;
        try {
            author = GalleryApplication.getDatabase().getObject(
                    "qq_acc:" + account, Author.class);
        } catch (SnappydbException e) {
            e.printStackTrace();
        }
        AppLogger.logDebug(TAG, "getCacheByQCloud:" + author);
        return author;
    }

    /**
     * Builds its key from the prefix shared with CCPAccount, so it matches the key cache writes.
     * On a SnappydbException it prints the exception and returns null.
     */
    public static Author getCacheByVoip(String voip) {
        Author author = null;
        try {
            author = GalleryApplication.getDatabase().getObject(
                    CCPAccount.CCP_ACC_PREFIX + voip, Author.class);
        } catch (SnappydbException e) {
            e.printStackTrace();
        }
        return author;
    }
}
