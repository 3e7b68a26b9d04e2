/*
 * Extends Robolectric's runner only to change, for each test method, which classes its
 * instrumenting class loader takes over.
 */
package com.mt.platform;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

/** Robolectric as the device, taking org.apache.http from httpclient rather than from android-all. */
public class DeviceRunner extends RobolectricTestRunner {
	public DeviceRunner(Class<?> testClass) throws InitializationError {
		super(testClass);
	}

	@Override
	protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
		// Starts from Robolectric's own configuration and excludes the org.apache.http package,
		// plus HttpEntity named on its own, from instrumentation.
		return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
				.doNotAcquirePackage("org.apache.http.")
				.doNotAcquireClass("org.apache.http.HttpEntity")
				.build();
	}
}
