package com.octo.android.robospice.g;

import android.app.Application;

import com.google.gson.Gson;

import java.io.File;

import retrofit.converter.Converter;
import retrofit.converter.GsonConverter;

/**
 * Retrofit based service that converts data with Gson.
 */
public abstract class a_2 extends b_2 {

	@Override
	public com.octo.android.robospice.d.b_2 a(Application application)
			throws com.octo.android.robospice.d.a.a_2 {
		com.octo.android.robospice.d.b_2 result = new com.octo.android.robospice.d.b_2();
		// The cache gets the same converter instance the rest adapter uses, created once by s(),
		// plus the folder from p(), which may be null.
		result.a(new com.octo.android.robospice.d.d.a_2(application, s(), p()));
		return result;
	}

	/**
	 * Default implementation uses a plain {@link Gson} instance.
	 */
	@Override
	protected Converter o() {
		return new GsonConverter(new Gson());
	}
	
	/**
	 * Folder handed to the cache; null by default.
	 */
	public File p() {
		return null;
	}
}
