/*
 * Runs GL2JNIActivity under Robolectric, with EngineJNIlib replaced by the ShadowEngineJNIlib
 * shadow, whose static models map and camera fields record every engine call. launch() gives the
 * device its sensors and builds the activity through resume. It then finds the EAGLView and makes
 * the surface calls by hand, since no GL thread runs here. Each test then drives the activity by
 * calling onDrawFrame directly, by sending touches to onTouchEvent, or by pushing sensor events.
 * It then reads the results back through model(id).
 */
package com.solnedex.enginelight;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Before;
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

import com.solnedex.stubs.ShadowEngineJNIlib;
import com.solnedex.stubs.ShadowEngineJNIlib.Model;

@RunWith(RobolectricTestRunner.class)
public class GL2JNIActivityTest {

	ActivityController<GL2JNIActivity> controller;
	GL2JNIActivity activity;
	EAGLView view;
	/**
	 * JUnit builds a new instance for every test, so each test starts with fresh sensor fields.
	 */
	ShadowSensorManager sensors = shadowOf(
			(SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE));
	Sensor rotation = ShadowSensor.newInstance(Sensor.TYPE_ROTATION_VECTOR);
	Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);

	/** Gives the device its sensors, launches the activity and plays the GL thread's surface calls. */
	@Before
	public void launch() {
		// The sensors are added before setup, so they already exist when the activity starts
		// listening. sensorsFeedTheMainModelFromResumeToPause checks that both are registered.
		sensors.addSensor(rotation);
		sensors.addSensor(accelerometer);
		// setup() drives the activity through create, start, resume and visible, which is where
		// the scene-building calls begin.
		controller = Robolectric.buildActivity(GL2JNIActivity.class).setup();
		activity = controller.get();
		// This assumes the EAGLView is the first child of the content view; if it is not, the cast
		// throws.
		view = (EAGLView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
		view.onSurfaceCreated(null, null);
		// The null gl and config are fine because EAGLView ignores them. The 1080x1920 size sets
		// the pixel space for the touch coordinates used in buttonsChangeTheAnimation.
		view.onSurfaceChanged(null, 1080, 1920);
	}

	/**
	 * Gives null for an ID the shadow never created, because that is what Map.get returns for a
	 * missing key.
	 */
	static Model model(int id) {
		return ShadowEngineJNIlib.models.get(id);
	}

	void frames(int count) {
		for (int frame = 0; frame < count; frame++)
			view.onDrawFrame(null);
	}

	void touch(int action, float x, float y) {
		// Builds the event with down time 0, event time 0 and meta state 0; only the action and
		// the position vary.
		activity.onTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
	}

	@Test
	public void loadsTheScene() {
		Model skeleton = model(activity.skeletonAnimationID);
		assertEquals("Girl_skeleton_0", skeleton.name);
		assertEquals("girl_animated", skeleton.animation);
		assertTrue(skeleton.playing && skeleton.loop);
		// A delta of 0 means the camera vectors have to match exactly.
		assertArrayEquals(new float[] { 0, 30, 175 }, ShadowEngineJNIlib.cameraPosition, 0);
		assertArrayEquals(new float[] { 0, 5, 0 }, ShadowEngineJNIlib.cameraTarget, 0);
		assertTrue(model(activity.skyModelID).lights && model(activity.buttonsModelRootID).lights);
		assertArrayEquals(new float[] { 90, 0, 0 }, model(activity.MainModelRootID).rotationOffset, 0);

		// Loading the file a second time gives a new positive ID. Animation, objects and bones are
		// flagged, and every other kind is not.
		EADResult girl = view.loadEAD("girl.ead");
		assertTrue(girl.getEAD_ID() > 0);
		assertTrue(girl.isAnimationLoaded() && girl.isObjectsLoaded() && girl.isBonesLoaded());
		assertFalse(girl.isLightsLoaded() || girl.isCamerasLoaded() || girl.isMaterialLoaded()
				|| girl.isTexturesLoaded() || girl.isHelpersLoaded());
	}

	@Test
	public void framesMoveTheModelsAndRunTheScenarioAtFrame200() {
		frames(200);
		// The test expects the angle to grow by 0.75 a frame, giving 150 after 200 frames. The bob
		// is sin(18.75) + cos(18.75), about 0.8957, so the main model sits near {10.896, -4.104,
		// 10.896}.
		float fAngle = 200 * 0.75f;
		float bob = (float) Math.sin(fAngle / 8) + (float) Math.cos(fAngle / 8);
		Model main = model(activity.MainModelRootID);
		assertArrayEquals(new float[] { bob + 10, bob - 5, bob + 10 }, main.position, 1e-4f);
		assertArrayEquals(new float[] { 0, fAngle, 0 }, main.rotation, 0);
		// The sky turns a tenth as fast as the main model and in the opposite direction: -15 here.
		assertArrayEquals(new float[] { 0, -fAngle / 10, 0 }, model(activity.skyModelID).rotation, 1e-4f);
		// Each onDrawFrame call reached drawFrame exactly once.
		assertEquals(200, ShadowEngineJNIlib.frames);
		Model sword = model(view.getModel(activity.MainModelRootID, "m_sword_00"));
		assertTrue(sword.visible);

		// The frame-200 scenario shows only on the 201st call: after 200 frames the sword is still
		// visible.
		frames(1);
		assertFalse(sword.visible);
		String log = "";
		// The app logs under an empty tag. The check below expects the hierarchy names in EAD
		// order, each on a line formatted as "Object [n]  : name".
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(""))
			log += item.msg + "\n";
		assertTrue(log, log.contains("Object [0]  : Girl_skeleton_0\nObject [1]  : d_head_0\nObject [2]  : m_sword_00\n"));
	}

	@Test
	public void buttonsChangeTheAnimation() {
		Model skeleton = model(activity.skeletonAnimationID);
		// On the 1080x1920 surface, a press at (540, 1800) picks animation 02 and one at (1000,
		// 1900) picks animation 03.
		touch(MotionEvent.ACTION_DOWN, 540, 1800);
		assertEquals("girl_animation_02", skeleton.animation);
		touch(MotionEvent.ACTION_DOWN, 1000, 1900);
		assertEquals("girl_animation_03", skeleton.animation);

		// A press away from the buttons, followed by a release lower down, leaves the animation at
		// 03.
		touch(MotionEvent.ACTION_DOWN, 100, 1000);
		touch(MotionEvent.ACTION_UP, 100, 1800);
		assertEquals("girl_animation_03", skeleton.animation);
	}

	@Test
	public void sensorsFeedTheMainModelFromResumeToPause() {
		// The activity's only listener is taken to be its SensorDataManager.
		SensorDataManager manager = (SensorDataManager) sensors.getListeners().get(0);
		assertTrue(sensors.hasListener(manager, rotation) && sensors.hasListener(manager, accelerometer));

		float[] vector = { 0.1f, 0.2f, 0.3f };
		float[] expected = new float[16];
		// The expected value is the framework's 4x4 matrix for the vector, which is why the array
		// has 16 entries.
		SensorManager.getRotationMatrixFromVector(expected, vector);
		sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder(rotation, vector).build());
		assertArrayEquals(expected, manager.getCurrentRotationMatrix(), 0);
		frames(1);
		// After a single frame, the main model's matrix is exactly the sensor matrix.
		assertArrayEquals(expected, model(activity.MainModelRootID).matrix, 0);

		controller.pause();
		// Pausing unregisters the listener from every sensor.
		assertFalse(sensors.hasListener(manager));
	}

}
