package com.solnedex.stubs;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

import com.solnedex.lib.jni.EngineJNIlib;

/**
 * Stand-in for the native engine, a renderer that is not rebuilt here: a Robolectric shadow of
 * EngineJNIlib with only the natives EAGLView calls. It draws nothing and keeps the state those
 * calls set, so that a run can be read back.
 *
 * An EAD is a text entry assets/NAME of the APK that initAPK named, a line `KIND NAME [LEFT TOP
 * RIGHT BOTTOM]` for each part; the box is in fractions of the surface, x right and y down. Models,
 * nodes and loaded EADs share one ID counter from 1; unknown IDs answer -1.
 */
@Implements(EngineJNIlib.class)
public class ShadowEngineJNIlib {

	/** The kinds in the order of loadEAD's flags. */
	static final List<String> KINDS = Arrays.asList("animation", "light", "camera", "object", "material", "texture",
			"bone", "helper");

	/** A model, or a node that attachEAD gave a model. */
	public static class Model {
		public final int id;
		public final String name;
		public final Model parent;
		public final Map<String, Model> children = new LinkedHashMap<String, Model>();
		public float[] box, position, rotation, rotationOffset, matrix;
		public int ead = -1;
		public boolean visible = true, lights, playing, loop;
		public String animation;

		Model(String name, Model parent) {
			this.id = nextId++;
			this.name = name;
			this.parent = parent;
			models.put(id, this);
		}

		@Override
		public String toString() {
			return "model " + id + (name == null ? "" : " " + name) + ": position " + Arrays.toString(position)
					+ ", rotation " + Arrays.toString(rotation) + ", rotation offset " + Arrays.toString(rotationOffset)
					+ ", matrix " + Arrays.toString(matrix) + ", visible " + visible + ", lights " + lights
					+ ", animation " + animation + ", playing " + playing + ", loop " + loop;
		}
	}

	public static final Map<Integer, Model> models = new LinkedHashMap<Integer, Model>();
	/** Each loaded EAD's lines, split into words. */
	static final Map<Integer, List<String[]>> eads = new HashMap<Integer, List<String[]>>();
	static int nextId = 1;
	static String apkPath;
	public static int width, height, frames;
	public static float[] cameraPosition, cameraTarget;

	@Resetter
	public static void reset() {
		models.clear();
		eads.clear();
		nextId = 1;
		apkPath = null;
		width = height = frames = 0;
		cameraPosition = cameraTarget = null;
	}

	/** Objects, bones and helpers become nodes; the other kinds don't. */
	static boolean isNode(String kind) {
		return kind.equals("object") || kind.equals("bone") || kind.equals("helper");
	}

	@Implementation
	protected static void initAPK(String path) {
		apkPath = path;
	}

	@Implementation
	protected static void init(int w, int h) {
		width = w;
		height = h;
	}

	@Implementation
	protected static void drawFrame() {
		frames++;
	}

	@Implementation
	protected static int createModel() {
		return new Model(null, null).id;
	}

	@Implementation
	protected static int getModel(int ID, String name) {
		Model model = models.get(ID);
		Model child = model == null ? null : model.children.get(name);
		return child == null ? -1 : child.id;
	}

	@Implementation
	protected static int[] loadEAD(String path) {
		int[] answer = new int[KINDS.size() + 1];
		List<String[]> lines = new ArrayList<String[]>();
		try (ZipFile apk = new ZipFile(apkPath)) {
			ZipEntry entry = apk.getEntry("assets/" + path);
			if (entry == null)
				throw new FileNotFoundException(path);
			BufferedReader reader = new BufferedReader(
					new InputStreamReader(apk.getInputStream(entry), StandardCharsets.UTF_8));
			for (String line; (line = reader.readLine()) != null;) {
				String[] words = line.trim().split("\\s+");
				if (words.length < 2)
					continue;
				lines.add(words);
				int kind = KINDS.indexOf(words[0]);
				if (kind >= 0)
					answer[kind + 1] = 1;
			}
		} catch (IOException e) {
			answer[0] = -1;
			return answer;
		}
		answer[0] = nextId++;
		eads.put(answer[0], lines);
		return answer;
	}

	@Implementation
	protected static int attachEAD(int ID, int modelID) {
		List<String[]> lines = eads.get(ID);
		Model model = models.get(modelID);
		if (lines == null || model == null)
			return -1;
		model.ead = ID;
		for (String[] words : lines) {
			if (!isNode(words[0]))
				continue;
			Model node = new Model(words[1], model);
			if (words.length >= 6)
				node.box = new float[] { Float.parseFloat(words[2]), Float.parseFloat(words[3]),
						Float.parseFloat(words[4]), Float.parseFloat(words[5]) };
			model.children.put(node.name, node);
		}
		return 0;
	}

	@Implementation
	protected static String[] getHierarchyNames(int ID) {
		List<String> names = new ArrayList<String>();
		List<String[]> lines = eads.get(ID);
		if (lines != null)
			for (String[] words : lines)
				if (isNode(words[0]))
					names.add(words[1]);
		return names.toArray(new String[0]);
	}

	@Implementation
	protected static int setVisibilityForHierarhchy(int ID, boolean visible, boolean oroot) {
		Model model = models.get(ID);
		if (model == null)
			return -1;
		model.visible = visible;
		for (Model child : model.children.values())
			child.visible = visible;
		return 0;
	}

	@Implementation
	protected static int isObjectClicked(int id, int x, int y) {
		Model model = models.get(id);
		if (model == null || !model.visible || model.box == null)
			return 0;
		float[] box = model.box;
		return x >= box[0] * width && x <= box[2] * width && y >= box[1] * height && y <= box[3] * height ? 1 : 0;
	}

	@Implementation
	protected static int setModelPosition(int ID, float[] pos) {
		Model model = models.get(ID);
		if (model == null)
			return -1;
		model.position = pos.clone();
		return 0;
	}

	@Implementation
	protected static int setModelRotation(int ID, float[] angles) {
		Model model = models.get(ID);
		if (model == null)
			return -1;
		model.rotation = angles.clone();
		return 0;
	}

	@Implementation
	protected static void setModelRotationOffset(int ID, float x, float y, float z) {
		Model model = models.get(ID);
		if (model != null)
			model.rotationOffset = new float[] { x, y, z };
	}

	@Implementation
	protected static int setModelMatrix(int ID, float[] matrix) {
		Model model = models.get(ID);
		if (model == null)
			return -1;
		model.matrix = matrix.clone();
		return 0;
	}

	/** Succeeds only for an animation listed in the EAD attached to the node's model. */
	@Implementation
	protected static int setAnimation(int ID, String name) {
		Model model = models.get(ID);
		if (model == null)
			return -1;
		List<String[]> lines = eads.get(model.parent == null ? model.ead : model.parent.ead);
		if (lines != null)
			for (String[] words : lines)
				if (words[0].equals("animation") && words[1].equals(name)) {
					model.animation = name;
					return 0;
				}
		return -1;
	}

	@Implementation
	protected static int playAnimation(int ID, boolean loop) {
		Model model = models.get(ID);
		if (model == null)
			return -1;
		model.playing = true;
		model.loop = loop;
		return 0;
	}

	@Implementation
	protected static int setAnimationLoop(int ID, boolean loop) {
		Model model = models.get(ID);
		if (model == null)
			return -1;
		model.loop = loop;
		return 0;
	}

	@Implementation
	protected static int setAffectedByLights(int ID, boolean affected, boolean children) {
		Model model = models.get(ID);
		if (model == null)
			return -1;
		model.lights = affected;
		if (children)
			for (Model child : model.children.values())
				child.lights = affected;
		return 0;
	}

	@Implementation
	protected static void setCameraPosition(float[] pos) {
		cameraPosition = pos.clone();
	}

	@Implementation
	protected static void setCameraTargetPos(float[] pos) {
		cameraTarget = pos.clone();
	}

}
