package com.octo.android.robospice.g;

import com.octo.android.robospice.f.a.c_2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import retrofit.RestAdapter;
import retrofit.converter.Converter;

/**
 * Service that builds a retrofit {@link RestAdapter} and hands the created
 * service interfaces to retrofit requests.
 */
public abstract class b_2 extends com.octo.android.robospice.b_2 {

	/**
	 * Service instances keyed by interface class, filled on first request by a(Class).
	 */
	private Map<Class<?>, Object> b;
	private RestAdapter.Builder c;
	private RestAdapter d;
	private Converter e;

	protected List<Class<?>> a;

	public b_2() {
		super();
		this.b = new HashMap<Class<?>, Object>();
		this.a = new ArrayList<Class<?>>();
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// The adapter is built here, so a(Class) must not be called before onCreate has run.
		c = r();
		d = c.build();
	}

	/**
	 * Creates the builder configured with the endpoint and the converter.
	 */
	protected RestAdapter.Builder r() {
		return new RestAdapter.Builder()
		.setEndpoint(q()).setConverter(s());
	}

	/**
	 * Base URL of the web service.
	 */
	protected abstract String q();

	/**
	 * Returns the converter, creating it on first use.
	 */
	protected final Converter s() {
		// The first caller creates the converter, whether that is the builder or the cache in a
		// subclass; every later call gets that same instance.
		if (e == null) {
			e = o();
		}
		return e;
	}

	/**
	 * Registers a service interface class.
	 */
	protected void b(Class<?> serviceClass) {
		a.add(serviceClass);
	}

	/**
	 * Returns the service for the given interface, creating and caching it
	 * on first use.
	 */
	@SuppressWarnings("unchecked")
	protected <T> T a(Class<T> serviceClass) {
		// A missing entry means the service is not created yet; the cast is unchecked because the
		// map stores Object.
		T service = (T) b.get(serviceClass);
		if (service == null) {
			service = d.create(serviceClass);
			b.put(serviceClass, service);
		}
		return service;
	}

	protected abstract Converter o();

	@SuppressWarnings("rawtypes")
	@Override
	public void a(com.octo.android.robospice.f.a_2<?> request,
			Set<c_2<?>> set) {
		// retrofit requests get their service instance before being processed
		if (request.d() instanceof com.octo.android.robospice.f.c.a_2) {
			com.octo.android.robospice.f.c.a_2 retrofitRequest = (com.octo.android.robospice.f.c.a_2) request
			.d();
			// The service comes from the shared cache, so requests for the same interface class
			// share one instance.
			retrofitRequest.setService(a(retrofitRequest.getRetrofitedInterfaceClass()));
		}
		super.a(request, set);
	}
}
