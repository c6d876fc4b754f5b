/*
 * Single-method listener: implementers receive an int model ID through onModelTouched.
 */
package com.solnedex.enginelight;

public interface ModelTouchCallback {
    public void onModelTouched(int TouchedModelID);

}
