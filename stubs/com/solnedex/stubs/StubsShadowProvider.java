package com.solnedex.stubs;

import java.util.Collection;
import java.util.Collections;
import java.util.Map;

import org.robolectric.annotation.internal.DoNotInstrument;
import org.robolectric.internal.ClassTracker;
import org.robolectric.internal.ShadowProvider;

/**
 * Robolectric runs a shadow's @Resetter between tests only through a ShadowProvider, which its
 * annotation processor writes; that processor isn't served for this Robolectric version, so this
 * one is written by hand and listed in META-INF/services. The shadows themselves are registered in
 * robolectric.properties. Robolectric creates it before its sandbox runs, so it is not instrumented.
 */
@DoNotInstrument
public class StubsShadowProvider implements ShadowProvider {

	@Override
	public void reset(ClassTracker classTracker) {
		ShadowEngineJNIlib.reset();
	}

	@Override
	public String[] getProvidedPackageNames() {
		return new String[0];
	}

	@Override
	public Collection<Map.Entry<String, String>> getShadows() {
		return Collections.emptyList();
	}

}
