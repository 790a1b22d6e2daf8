package com.octo.android.robospice.h;

import com.octo.android.robospice.d.a.e;

/**
 * Retry policy with a limited number of attempts and a delay that is scaled
 * after each retry.
 */
public class a_2 implements b_2 {

    /**
     * Remaining attempts.
     */
    private int a = 3;

    /**
     * Delay before the next attempt, in milliseconds.
     */
    private long b = 2500L;

    /**
     * Factor applied to the delay after each retry.
     */
    private float c = 1.0F;

    public a_2(int retryCount, long delay, float multiplier) {
        this.a = retryCount;
        this.b = delay;
        this.c = multiplier;
    }

    public a_2() {
        this(3, 2500L, 1.0F);
    }

    /**
     * Returns the remaining attempts.
     */
    @Override
    public int a() {
        return a;
    }

    /**
     * Uses up one attempt and scales the delay.
     */
    @Override
    public void a(e exception) {
        // There is no lower bound, so calls past zero keep counting down; callers read a() to
        // decide whether to retry.
        a -= 1;
        // The product is computed in float and narrowed back to long; for example 2500 with
        // multiplier 2 gives 5000, then 10000.
        b *= c;
    }

    /**
     * Returns the delay (in ms) to wait before the next attempt.
     */
    @Override
    public long b() {
        return b;
    }
}
