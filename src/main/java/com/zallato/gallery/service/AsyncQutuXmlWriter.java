/*
 * Runs the XML-writing and template-extraction operations of QutuXmlWriter on a background worker,
 * so callers return at once. One instance is built lazily around the application context and then
 * reused. The three XML operations share the "xml" serial, so they run one at a time in the order
 * they were submitted. Because of that order, an updateFrame queued after writeQutuXml reads the
 * file only after it has been written.
 */
package com.zallato.gallery.service;

import android.content.Context;

import com.zallato.gallery.entity.qutu.Describe;
import com.zallato.gallery.entity.qutu.Frame;
import com.zallato.gallery.entity.qutu.Qutu;

import java.io.File;

/**	
 *	
 *  异步生成qutu.xml管理类，不影响主UI线程
 */
public final class AsyncQutuXmlWriter extends QutuXmlWriter {

	private static AsyncQutuXmlWriter instance;

	private Context context;

	/**
	 * Private so that instances come only from getInstance, which passes the application context
	 * rather than the caller's context.
	 */
	private AsyncQutuXmlWriter(final Context _context) {
		context = _context;
	}

	/**
	 * Returns the shared instance, creating it on first call.
	 * 
	 * @param context
	 */
	public static AsyncQutuXmlWriter getInstance(final Context context) {
		if (instance == null) {
			// The current view-change notifier is detached while the instance is built, and the
			// saved one is put back afterwards, so construction runs with no notifier installed.
			final org.androidannotations.api.view.OnViewChangedNotifier oldInjectorProxy = org.androidannotations.api.view.OnViewChangedNotifier.replaceNotifier((org.androidannotations.api.view.OnViewChangedNotifier) null);
			instance = new AsyncQutuXmlWriter(context.getApplicationContext());
			instance.init();
			org.androidannotations.api.view.OnViewChangedNotifier.replaceNotifier(oldInjectorProxy);
		}

		return instance;
	}

	private void init() {

	}

	@Override
	public void writeQutuXml(final Qutu qutu, final File qutuXml) {
		// The arguments are captured and read later on the worker, so changes made to the Qutu
		// before the task runs show up in the written file.
		org.androidannotations.api.BackgroundExecutor.execute(new org.androidannotations.api.BackgroundExecutor.Task("", 0, "xml") {
			@Override
			public void execute() {
				try {
					AsyncQutuXmlWriter.super.writeQutuXml(qutu, qutuXml);
				} catch (final Throwable e) {
					// A failure is passed to the default uncaught exception handler instead of
					// returning to the caller, who has already moved on.
					Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
				}
			}
		});
	}
	
	@Override
	public void updateFrame(final File qutuXml, final Frame frame) {
		org.androidannotations.api.BackgroundExecutor.execute(new org.androidannotations.api.BackgroundExecutor.Task("", 0, "xml") {
			@Override
			public void execute() {
				try {
					AsyncQutuXmlWriter.super.updateFrame(qutuXml, frame);
				} catch (final Throwable e) {
					Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
				}
			}
		});
	}
	
	@Override
	public void updateFrames(final File qutuXml, final Describe describe, final String templateName) {
		org.androidannotations.api.BackgroundExecutor.execute(new org.androidannotations.api.BackgroundExecutor.Task("", 0, "xml") {
			@Override
			public void execute() {
				try {
					AsyncQutuXmlWriter.super.updateFrames(qutuXml, describe, templateName);
				} catch (final Throwable e) {
					Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
				}
			}
		});
	}
	
	@Override
	public void extractTemplate(final String templateName) {
		// This task does not use the "xml" serial, so extraction is not ordered against pending
		// XML writes.
		org.androidannotations.api.BackgroundExecutor.execute(new org.androidannotations.api.BackgroundExecutor.Task("", 0, "") {
			@Override
			public void execute() {
				try {
					AsyncQutuXmlWriter.super.extractTemplate(templateName);
				} catch (final Throwable e) {
					Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
				}
			}
		});
	}

}
