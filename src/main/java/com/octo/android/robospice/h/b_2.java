package com.octo.android.robospice.h;

import com.octo.android.robospice.d.a.e;

/**
 * Retry policy for a request.
 */
public interface b_2 {

    /**
     * Returns the count of remaining attempts.
     */
    int a();

    /**
     * Prepares for the next retry.
     */
    void a(e exception);

    /**
     * Returns the delay to wait before the next attempt.
     */
    long b();

}
