package com.solnedex.enginelight;

/**
 * This is an interface for listeners who need to be notified of the engine drawing events. Objects
 * implementing this interface can be attached to an {@link com.solnedex.enginelight.EAGLView} instance and will
 * be notified through them.
 */
public interface EngineRenderCallbacks {
    /** basic surface view initialization events.  */
    public void onEngineInit(int width, int height);

    /** called when it's time to render a frame. */
    public void onRenderFrame();
    
	
}
