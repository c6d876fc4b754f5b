/*
 * Declares the Java side of a native engine as static native methods covering setup and frame
 * drawing, models, EAD assets, textures, animation, camera, lighting, video, click testing and 2D
 * rectangles. Create and load calls return int IDs, and those IDs are passed into later calls to
 * refer to the same object. Any call made before the backing native library is loaded into the
 * process throws UnsatisfiedLinkError.
 */
package com.solnedex.lib.jni;

import android.graphics.Bitmap;

public final class EngineJNIlib {

    static public String strLib = "";
    public static native boolean vdLib(String p, String s1, String s2);
    public static native void init(int width, int height);
    public static native void initAPK(String path);
    public static native void releaseGLresources();
    public static native void drawFrame();

    public static native int createModel();
    public static native int createModelWithId(int ID);
    public static native int removeModel(int ID);
    public static native int getModel(int ID, String name);
    /**
     * Returns an int array, while loadEADfromURL returns a single int for its result.
     */
    public static native int[] loadEAD(String path);
    public static native int loadEADfromURL(String path);
    public static native int removeEAD(int ID);
    public static native String[] getHierarchyNames(int ID);
    public static native String[] getMeshesNames(int ID);
    public static native int createCamera(int w, int h);
    /**
     * Takes one object ID plus x and y coordinates and returns an int, whereas getClickedObjectID
     * takes only coordinates and returns an array.
     */
    public static native int isObjectClicked(int id, int x, int y);
    public static native int attachEAD(int ID, int modelID);
    public static native int detachEAD(int ID);

    public static native String[] getTexturesList(int ID);
    public static native int replaceTexture(int ID, String oldTex, String newTex);
    public static native int setVisibilityForHierarhchy(int ID, boolean visible, boolean oroot);
    /**
     * Position, scale, rotation and matrix values are passed as float arrays, and each call
     * returns an int.
     */
    public static native int setModelPosition(int ID, float[] pos);
    public static native int setModelScale(int ID, float[] scale);
    public static native int setModelRotation(int ID, float[] angles);
    /**
     * Unlike the other setters, this takes three separate floats and returns nothing.
     */
    public static native void setModelRotationOffset(int ID, float x, float y, float z);
    public static native int setModelMatrix(int ID, float[] matrix);
    public static native float[] getModelPosition(int ID);
    public static native int stopAnimation(int ID, boolean stopAll);
    public static native int pauseAnimation(int ID, boolean stopAll);
    public static native int resumeAnimation(int ID, boolean stopAll);
    public static native int playAnimation(int ID, boolean loop);
    public static native int setAnimation(int ID, String name);
    /**
     * Direction and speed are set together here, while getAnimationSpeed reads back only the float
     * speed.
     */
    public static native int setAnimationSpeed(int ID, boolean reverse, float speed);
    public static native float getAnimationSpeed(int ID);
    public static native int setAnimationLoop(int ID, boolean loop);
    public static native String[] getAnimationsList(int ID);
    public static native void setCameraPosition(float[] pos);
    public static native float[] getCameraPosition();
    public static  native void setCameraTargetPos(float[] pos);
    public static native int setAffectedByLights(int ID, boolean affected, boolean children);
    public static native int attachVideo(int ID, int mID);
    public static native int detachVideo(int ID);
    public static native int playVideo(int ID);
    public static native int pauseVideo(int ID);
    public static native int stopVideo(int ID);
    public static native int loadVideo(String path);
    public static native int loadVideoFromURL(String path);
    public static native int removeVideo(int ID);
    /**
     * Returns an int array of IDs, while isObjectClicked returns one int for a single given
     * object.
     */
    public static native int[] getClickedObjectID(int x, int y);
    public static native int setClickListener(int objectID, boolean onOff);

    // 2D functions
    public static native int createRectangle();
    /**
     * The rectangle's four corners are passed as eight separate x and y floats.
     */
    public static native int setRectanglePoints(int rectID, float x1, float y1, float x2, float y2,
            float x3, float y3, float x4, float y4);
    public static native int setRectangleTexture(int rectID, int textureID);
    /**
     * The byte count is passed separately from the array, together with key and iv strings.
     */
    public static native int loadGLTextureFromData(byte[] data, int size, String key, String iv);
    public static native void deleteTextureFromOpenGL(int id);
    public static native int setRectangleAlpha(int rectID, float alpha);
    /**
     * Takes an android.graphics.Bitmap and a raw YUV byte array and returns an int.
     */
    public static native int decodeYUVtoRGB(Bitmap in, byte[] yuv);

}
