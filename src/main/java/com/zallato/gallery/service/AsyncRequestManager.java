/*
 * Makes the ApiService calls asynchronous. Each overridden method queues the matching superclass
 * call on the AndroidAnnotations BackgroundExecutor and returns at once. Any Throwable from that
 * call is passed to the default uncaught-exception handler instead of staying inside the task. One
 * instance is kept, built over the application context.
 */
package com.zallato.gallery.service;

import android.content.Context;

import com.zallato.gallery.entity.moment.UploadMomentInfo;
import com.zallato.gallery.network.listener.GetContactsRequestListener;
import com.zallato.gallery.network.listener.GetMomentOfHomeDefendRequestListener;
import com.zallato.gallery.network.listener.GetMomentRequestListener;
import com.zallato.gallery.network.request.GetContactsByTypeRequest;
import com.zallato.gallery.network.request.GetMomentOfHomeDefendRequest;
import com.zallato.gallery.network.request.GetMomentRequest;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * 异步请求包装类
 */
public final class AsyncRequestManager extends ApiService {
    private static AsyncRequestManager instance;
    private Context appContext;

    private AsyncRequestManager(Context context) {
        this.appContext = context;
    }

    /**
     * The first call builds the instance; later calls return it and ignore their context argument.
     */
    public static AsyncRequestManager getInstance(Context context) {
        if (instance == null) {
            // The current view-change notifier is swapped out for null while the instance is
            // constructed and init runs. The previous notifier is then put back, so construction
            // happens with no notifier installed.
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            instance = new AsyncRequestManager(context.getApplicationContext());
            instance.init();
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }
        return instance;
    }

    private void init() {
    }

    @Override
    public void fetchMoment(final GetMomentRequest request, final GetMomentRequestListener listener, final boolean refresh) {
        // The task is queued with delay 0. request, listener and refresh are declared final so the
        // anonymous task can capture the caller's values for the background thread.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {
            @Override
            public void execute() {
                try {
                    AsyncRequestManager.super.fetchMoment(request, listener, refresh);
                } catch (Throwable e) {
                    // Forwarding to the default handler means an error here is handled like one
                    // thrown on an ordinary thread, instead of ending silently inside the
                    // executor.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    public void fetchHomeDefendMoment(final GetMomentOfHomeDefendRequest request, final GetMomentOfHomeDefendRequestListener listener, final boolean refresh) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {
            @Override
            public void execute() {
                try {
                    AsyncRequestManager.super.fetchHomeDefendMoment(request, listener, refresh);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    public void sendLogReport(final String content, final int type) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {
            @Override
            public void execute() {
                try {
                    AsyncRequestManager.super.sendLogReport(content, type);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    public void fetchContacts(final GetContactsByTypeRequest request, final GetContactsRequestListener listener) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {
            @Override
            public void execute() {
                try {
                    AsyncRequestManager.super.fetchContacts(request, listener);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    public void copyVideoFile(final UploadMomentInfo info) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {
            @Override
            public void execute() {
                try {
                    AsyncRequestManager.super.copyVideoFile(info);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }
}
