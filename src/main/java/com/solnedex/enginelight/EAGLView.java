/*
 * Wraps the native engine in an Android view that renders its own frames. The constructor asks for
 * a GLES 2 context, makes the view its own renderer, and starts a background thread that confirms
 * the device through GeneralUtilities. GLSurfaceView's GL thread then calls onSurfaceCreated,
 * which gives the engine the APK path; onSurfaceChanged, which sizes the engine and then runs the
 * callbacks' init; and onDrawFrame, which leaves each frame to the callbacks. The remaining
 * methods pass straight to EngineJNIlib, and a few of them turn its int answers into booleans or
 * an EADResult.
 */
package com.solnedex.enginelight;

import java.io.UnsupportedEncodingException;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import android.content.Context;
import android.opengl.GLSurfaceView;

import com.solnedex.lib.jni.EngineJNIlib;

/**
 * The engine view: a GLES 2 surface that renders through the native engine and tells its
 * {@link EngineRenderCallbacks} when the surface is ready and when a frame is due. Its members hand
 * on to {@link EngineJNIlib}.
 */
public class EAGLView extends GLSurfaceView implements GLSurfaceView.Renderer {

	/**
	 * Passed to GeneralUtilities as the product ID, and carried in the statistics report as
	 * id_product, as GeneralUtilitiesTest checks.
	 */
	static final String PRODUCT_ID = "1";

	static {
		// Runs once, when the class is first loaded, so the library is in place before any
		// EngineJNIlib call made through this view; if the library is missing, class
		// initialisation fails with UnsatisfiedLinkError.
		System.loadLibrary("enginelight");
	}

	/**
	 * Called only from the GL thread, by onSurfaceChanged and onDrawFrame.
	 */
	private final EngineRenderCallbacks callbacks;

	public EAGLView(final Context context, final String appKey, EngineRenderCallbacks callbacks) {
		super(context);
		this.callbacks = callbacks;
		// This must come before setRenderer, because GLSurfaceView rejects a context version that
		// is set after the renderer.
		setEGLContextClientVersion(2);
		// Starts the GL thread, which later calls the three Renderer methods below, with this view
		// as the renderer.
		setRenderer(this);

		// The statistics report goes over the network, so it runs off the UI thread.
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// The constructor does not wait for this: the view is usable at once, whatever
					// the answer. The answer is only logged, and it is false when there is no
					// network or no service, as GeneralUtilitiesTest shows.
					boolean confirmed = new GeneralUtilities(context, appKey, PRODUCT_ID).confirmDevice();
					DebugLogger.PrintLogI("Device confirmed: " + confirmed);
				} catch (UnsupportedEncodingException e) {
					DebugLogger.PrintLogI("Device not confirmed: " + e);
				}
			}
		}).start();
	}

	/**
	 * GLSurfaceView calls this before the first onSurfaceChanged, so the APK path is set before
	 * the engine's init.
	 */
	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
		// The engine reads its assets from the APK.
		EngineJNIlib.initAPK(getContext().getPackageResourcePath());
	}

	@Override
	public void onSurfaceChanged(GL10 gl, int width, int height) {
		// The engine is sized before the callback runs, so the callback can create and place
		// models. GLSurfaceView repeats this call whenever the surface size changes, so both steps
		// can run more than once.
		EngineJNIlib.init(width, height);
		callbacks.onEngineInit(width, height);
	}

	@Override
	public void onDrawFrame(GL10 gl) {
		// Draws nothing by itself: a frame reaches the engine only if onRenderFrame calls
		// drawFrame. In GL2JNIActivityTest, 200 calls here give 200 engine frames.
		callbacks.onRenderFrame();
	}

	public void drawFrame() {
		EngineJNIlib.drawFrame();
	}

	public int createNewModel() {
		return EngineJNIlib.createModel();
	}

	/**
	 * Looks up a named part under a model ID, for example "m_sword_00" under the main model in
	 * GL2JNIActivityTest.
	 */
	public int getModel(int ID, String name) {
		return EngineJNIlib.getModel(ID, name);
	}

	/**
	 * Fills an {@link EADResult} from the engine's answer: index 0 is the ID, 1 to 8 the flags in
	 * EADResult's field order, 1 meaning true.
	 */
	public EADResult loadEAD(String path) {
		// The answer needs at least nine entries, or the reads below throw
		// ArrayIndexOutOfBoundsException. Only an exact 1 counts as true, so a 2 reads as false.
		// For example, {5,1,0,0,1,0,0,1,0} gives ID 5 with animation, objects and bones loaded.
		int[] answer = EngineJNIlib.loadEAD(path);
		EADResult result = new EADResult();
		result.EAD_ID = answer[0];
		result.AnimationLoaded = answer[1] == 1;
		result.LightsLoaded = answer[2] == 1;
		result.CamerasLoaded = answer[3] == 1;
		result.ObjectsLoaded = answer[4] == 1;
		result.MaterialLoaded = answer[5] == 1;
		result.TexturesLoaded = answer[6] == 1;
		result.BonesLoaded = answer[7] == 1;
		result.HelpersLoaded = answer[8] == 1;
		return result;
	}

	/**
	 * Takes the EAD_ID from loadEAD's result, so loadEAD has to come first.
	 */
	public int attachEAD(int EAD_ID, int modelID) {
		return EngineJNIlib.attachEAD(EAD_ID, modelID);
	}

	public String[] getHierarchyNames(int ID) {
		return EngineJNIlib.getHierarchyNames(ID);
	}

	/**
	 * Both flags and the engine's answer pass through unchanged.
	 */
	public int setVisibilityForHierarhchy(int ID, boolean visible, boolean oroot) {
		return EngineJNIlib.setVisibilityForHierarhchy(ID, visible, oroot);
	}

	/**
	 * Only an answer of exactly 1 counts as a hit.
	 */
	public boolean isObjectClicked(int ID, int x, int y) {
		return EngineJNIlib.isObjectClicked(ID, x, y) == 1;
	}

	public int setModelPosition(int ID, float[] pos) {
		return EngineJNIlib.setModelPosition(ID, pos);
	}

	public int setModelRotation(int ID, float[] angles) {
		return EngineJNIlib.setModelRotation(ID, angles);
	}

	/**
	 * Unlike its neighbours, this method returns no answer.
	 */
	public void setModelRotationOffset(int ID, float x, float y, float z) {
		EngineJNIlib.setModelRotationOffset(ID, x, y, z);
	}

	public int setModelMatrix(int ID, float[] matrix) {
		return EngineJNIlib.setModelMatrix(ID, matrix);
	}

	public int setAnimation(int ID, String name) {
		return EngineJNIlib.setAnimation(ID, name);
	}

	public int playAnimation(int ID, boolean loop) {
		return EngineJNIlib.playAnimation(ID, loop);
	}

	public int setAnimationLoop(int ID, boolean loop) {
		return EngineJNIlib.setAnimationLoop(ID, loop);
	}

	public int setAffectedByLights(int ID, boolean affected, boolean children) {
		return EngineJNIlib.setAffectedByLights(ID, affected, children);
	}

	public void setCameraPosition(float[] pos) {
		EngineJNIlib.setCameraPosition(pos);
	}

	public void setCameraTargetPosition(float[] pos) {
		// Forwards to an engine method with a shorter name, setCameraTargetPos.
		EngineJNIlib.setCameraTargetPos(pos);
	}

}
