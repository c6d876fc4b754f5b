/*
 * Holds an integer EAD ID and eight boolean flags, one per content kind such as animation, lights,
 * cameras and bones. Fields are protected and only getters are public, so only same-package or
 * subclass code can set them.
 */
package com.solnedex.enginelight;

public class EADResult {
	
	/**
	 * The ID that calls such as attachEAD and getHierarchyNames take.
	 */
	protected int EAD_ID;
	protected boolean  AnimationLoaded ,
					   LightsLoaded ,
					   CamerasLoaded ,
					   ObjectsLoaded ,
					   MaterialLoaded ,
					   TexturesLoaded ,
					   BonesLoaded ,
					   HelpersLoaded;
	
	public int getEAD_ID() {
		return EAD_ID;
	}
	
	public boolean isAnimationLoaded() {
		return AnimationLoaded;
	}
	
	public boolean isLightsLoaded() {
		return LightsLoaded;
	}
	
	public boolean isCamerasLoaded() {
		return CamerasLoaded;
	}
	
	public boolean isObjectsLoaded() {
		return ObjectsLoaded;
	}
	
	public boolean isMaterialLoaded() {
		return MaterialLoaded;
	}
	
	public boolean isTexturesLoaded() {
		return TexturesLoaded;
	}
	
	public boolean isBonesLoaded() {
		return BonesLoaded;
	}
	
	public boolean isHelpersLoaded() {
		return HelpersLoaded;
	}

}
