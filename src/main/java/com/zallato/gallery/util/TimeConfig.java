/*
 * Holds shared millisecond timings; maxRecordDurationMs is 60,000, one minute.
 */
package com.zallato.gallery.util;

/**
 * 对于相关时间配置的集中管理
 *
 */
public final class TimeConfig {

    public static long tickIntervalMs = 1000L;
    public static int maxRecordDurationMs = 60 * 1000;
    public static int timeoutMs = 5 * 1000;

}
