/*
 * Holds one global on/off switch, off by default.
 */
package com.zallato.gallery.util;

/**
 * 对于所有开启或关闭的 Feature
 *
 */
public final class FeatureFlags {

    public static boolean enabled = false;

}
