/*
 * Writes info and debug messages under one fixed tag, but only while isDebugModeOn is true; it
 * starts false.
 */
package com.solnedex.enginelight;

import android.util.Log;

final class DebugLogger {

	private static boolean isDebugModeOn = false;

	protected static void PrintLogI(String LogString) {
		if (isDebugModeOn)
			Log.i("SolneDex matcher DebugMode", LogString);
	}

	protected static void PrintLogD(String LogString) {
		if (isDebugModeOn)
			Log.d("SolneDex matcher DebugMode", LogString);
	}

}
