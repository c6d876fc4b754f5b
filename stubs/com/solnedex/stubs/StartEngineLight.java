package com.solnedex.stubs;

import static org.robolectric.Shadows.shadowOf;

import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.view.MotionEvent;
import android.view.ViewGroup;

import com.solnedex.enginelight.EAGLView;
import com.solnedex.enginelight.GL2JNIActivity;

/**
 * The start: a Robolectric run of GL2JNIActivity in which this class does the host's part only. It
 * points the statistics report at StatsServer, gives the device a rotation-vector sensor and an
 * accelerometer and sends one rotation-vector event, plays the GL thread for 250 frames on a 1080x1920
 * surface, touches the middle button, then prints the app's log, the engine stand-in's state per
 * model and the report that arrived. Run by name:
 * `mvn -q test -Dtest=StartEngineLight`.
 */
@RunWith(RobolectricTestRunner.class)
public class StartEngineLight {

	@Test
	public void start() throws Exception {
		StatsServer stats = new StatsServer();
		System.setProperty("enginelight.stats.url", stats.url());
		ShadowSensorManager sensors = shadowOf(
				(SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE));
		Sensor rotation = ShadowSensor.newInstance(Sensor.TYPE_ROTATION_VECTOR);
		sensors.addSensor(rotation);
		sensors.addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
		ActivityController<GL2JNIActivity> controller = Robolectric.buildActivity(GL2JNIActivity.class).setup();
		GL2JNIActivity activity = controller.get();
		EAGLView view = (EAGLView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
		view.onSurfaceCreated(null, null);
		view.onSurfaceChanged(null, 1080, 1920);
		float[] vector = { 0.1f, 0.2f, 0.3f };
		sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder(rotation, vector).build());
		for (int frame = 0; frame < 250; frame++)
			view.onDrawFrame(null);
		activity.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 540, 1800, 0));
		controller.pause();
		boolean listening = !sensors.getListeners().isEmpty();
		controller.stop().destroy();
		String report = stats.queries.poll(5, TimeUnit.SECONDS);
		stats.stop();

		System.out.println("== app log ==");
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(""))
			System.out.println(item.msg);
		System.out.println("== rotation-vector event sent: " + Arrays.toString(vector) + "; app listens after pause: "
				+ listening + " ==");
		System.out.println("== engine stand-in: " + ShadowEngineJNIlib.frames + " frames on " + ShadowEngineJNIlib.width
				+ "x" + ShadowEngineJNIlib.height + " ==");
		for (ShadowEngineJNIlib.Model model : ShadowEngineJNIlib.models.values())
			System.out.println(model);
		System.out.println("== statistics report received ==");
		System.out.println(report);
	}

}
