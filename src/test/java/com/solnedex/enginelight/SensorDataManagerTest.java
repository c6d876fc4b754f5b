/*
 * Checks SensorDataManager without a running activity. It covers the matrix and orientation a new
 * manager starts with, the tablet path that filters accelerometer and magnetometer events into the
 * rotation matrix, and the static angle helper and lowPass. Expected values are built with the
 * framework's own SensorManager matrix functions, so the checks compare against Android's
 * conversion rather than hand-made numbers.
 */
package com.solnedex.enginelight;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;

@RunWith(RobolectricTestRunner.class)
public class SensorDataManagerTest {

	Context context = RuntimeEnvironment.getApplication();

	@Test
	public void startsAtTheIdentity() {
		SensorDataManager manager = new SensorDataManager(context, false);
		float[] identity = new float[16];
		// This is the 4x4 identity, with ones on the diagonal at indices 0, 5, 10 and 15.
		identity[0] = identity[5] = identity[10] = identity[15] = 1;
		assertArrayEquals(identity, manager.getCurrentRotationMatrix(), 0);
		for (int axis = 0; axis < 3; axis++)
			assertEquals(0, manager.getOrientationAroundChoosenAxis(axis), 1e-9);
	}

	@Test
	public void tabletFiltersAccelerometerAndMagnetometerIntoTheMatrix() {
		ShadowSensorManager sensors = shadowOf((SensorManager) context.getSystemService(Context.SENSOR_SERVICE));
		Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		Sensor magnetometer = ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD);
		sensors.addSensor(accelerometer);
		sensors.addSensor(magnetometer);
		// With true, the manager reads the accelerometer and the magnetometer, and
		// startSensorReading must come before the events are sent.
		SensorDataManager manager = new SensorDataManager(context, true);
		manager.startSensorReading();

		float[] gravity = { 0, 10, 2000 }, field = { 2000, 0, 0 };
		sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, gravity).build());
		// After one accelerometer event, the assertion expects axis 1 to read 0.75 * 0.92 / 90.92,
		// about 0.00759.
		assertEquals(0.75 * 0.92 / 90.92, manager.getAccelerometerValueAroundChoosenAxis(1), 1e-7);
		sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder(magnetometer, field).build());

		// One lowPass step from 0, then one Kalman step from p = 0, for each sensor.
		float[] gravityEstimate = new float[3], fieldEstimate = new float[3], expected = new float[16];
		for (int i = 0; i < 3; i++) {
			// The accelerometer's Kalman gain is 0.92 / 90.92 and the magnetometer's is 0.91 /
			// 80.91, each applied after the first low-pass step.
			gravityEstimate[i] = (float) (0.92 / 90.92 * ((1 - SensorDataManager.ALPHA) * gravity[i]));
			fieldEstimate[i] = (float) (0.91 / 80.91 * ((1 - SensorDataManager.ALPHA) * field[i]));
		}
		// The inclination matrix is not needed, so null is passed for it.
		SensorManager.getRotationMatrix(expected, null, gravityEstimate, fieldEstimate);
		assertArrayEquals(expected, manager.getCurrentRotationMatrix(), 1e-6f);
	}

	@Test
	public void radToDegreesAndLowPass() {
		// The test expects a negative angle to gain 360 once: -90 becomes 270, and -400 becomes
		// -40, which is still negative.
		assertEquals(270, SensorDataManager.radToDegrees(Math.toRadians(-90)), 1e-9);
		assertEquals(-40, SensorDataManager.radToDegrees(Math.toRadians(-400)), 1e-9);

		SensorDataManager manager = new SensorDataManager(context, false);
		float[] input = { 10 }, output = { 0 };
		manager.lowPass(input, output);
		// From an output of 0, one step with input 10 gives 0.75. After 300 steps, the output is
		// within 1e-3 of the input.
		assertEquals(0.75f, output[0], 1e-6f);
		for (int step = 1; step < 300; step++)
			manager.lowPass(input, output);
		assertEquals(10f, output[0], 1e-3f);
		// With a null output, lowPass returns the input array itself.
		assertSame(input, manager.lowPass(input, null));
	}

}
