/*
 * Shows an EAGLView and drives its scene. The view gets this Activity as its EngineRenderCallbacks
 * listener. onEngineInit loads the girl, sky and button EAD scenes and keeps their model IDs in
 * fields. Each onRenderFrame moves and turns the models, applies the sensor rotation matrix and
 * calls drawFrame. Touches on the three buttons switch the skeleton animation, and sensor reading
 * follows onResume and onPause.
 */
package com.solnedex.enginelight;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;

public class GL2JNIActivity extends Activity implements EngineRenderCallbacks {
	
	boolean firstrun = true;
	
	int MainModelRootID;
	int skeletonAnimationID;
	
	
	
	int skyModelID;
	int buttonsModelRootID;
	int leftButtonModelID , MidButtonModelID , RightButtonModelID;
    int HeadModelID;
	int rightEYEmodelID;
	int rootModelEAD_ID,skyEAD_ID;
	
	/**
	 * Per-frame counters stepped by 0.75. fAngle wraps after passing 360 and fAngle2 after passing
	 * 3600, and the sky angle −fAngle2/10 changes a tenth as fast as fAngle.
	 */
	float fAngle = 0;
	float fAngle2 = 0;
	
	float tempArray[] = new float[3];
	
	float camPosition[] = { 0f, 30f, 175f };
	float targetPosition[] = { 0f, 5f, 0f };
	
	float modelScale[] = { 2f, 2f, 2f };
	

	private EAGLView gl3DEngine;
	private SensorDataManager sensorDataManager;
	
	int testCounter = 0;

	@Override
	protected void onCreate(Bundle icicle) {
		super.onCreate(icicle);

		// The Activity is passed twice: once as the Context and once as the EngineRenderCallbacks
		// listener whose methods the view calls.
		this.gl3DEngine = new EAGLView(this,"Kx/NXec=",this);

		setContentView(gl3DEngine);
		
		// false selects the rotation-vector path in SensorDataManager and skips the filtered
		// accelerometer and magnetometer path.
		sensorDataManager = new SensorDataManager(this,false);
	}

	@Override
	protected void onPause() {
		super.onPause();
		sensorDataManager.stopSensorReading();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Sensors are registered only while resumed, and onPause unregisters them, so no readings
		// arrive in the background.
		sensorDataManager.startSensorReading();
	}

	@Override
    public void onEngineInit(int width, int height) {
		loadEADScene();
	}

    @Override
    public void onRenderFrame() {
    	  	
    	 
    	 // The check comes before the increment, so fAngle runs from 0.75 up to 360.75; the next
    	 // frame then resets it to 0 and adds 0.75 again.
    	 if (fAngle > 360)
    		 fAngle = 0;
    	    
    	 fAngle += 0.75f ;
    	 
    	 if (fAngle2 > 3600)
    		 fAngle2 = 0;
    	    
    	 fAngle2 += 0.75f ;
    	 
    	 // Math.sin and Math.cos take radians, so fAngle/8 gives a slow sway, and sin+cos stays
    	 // within ±1.414. At fAngle 0.75 the sum is about 1.089, which puts the model near (11.09,
    	 // −3.91, 11.09).
    	 float temp = (float) Math.sin(fAngle / 8 );
    	 float temp2 = (float) Math.cos(fAngle / 8); 
    	 
    	 tempArray[0] =  temp2 + temp + 10f ;
    	 tempArray[1] =  temp + temp2 - 5f ;
    	 tempArray[2] =  temp + temp2 + 10f;
    	 gl3DEngine.setModelPosition(MainModelRootID,tempArray);
    	 
    	 tempArray[0] =  0;
    	 tempArray[1] =  fAngle;
    	 tempArray[2] =  0;
       	 gl3DEngine.setModelRotation(MainModelRootID,tempArray);
       	 
    	 tempArray[0] =  0;
    	 tempArray[1] =  - fAngle2 / 10 ;
    	 tempArray[2] =  0;
       	 gl3DEngine.setModelRotation(skyModelID,tempArray);
    	
      	 // Applied after the position and rotation of the same model, using the live array from
      	 // SensorDataManager.
      	 gl3DEngine.setModelMatrix(MainModelRootID,sensorDataManager.getCurrentRotationMatrix());
    	 
    	 // These fire only on the frames where testCounter is exactly 200 or 400; the counter
    	 // increments after drawFrame.
    	 if (testCounter == 200)
    	 {
    	    	runTestScenarion();
    	 }
    	 
	     if (testCounter == 400)
    	 {
	           runTestScenarion2();
	     }
	     
	     gl3DEngine.drawFrame();
	     
    	testCounter ++;
    }

	private void loadEADScene() {
		

		//*************************************************************//
		// Setup Model button for control the animation in girl model: //
		//*************************************************************//
		
	//	create a new imported Model.
		MainModelRootID = gl3DEngine.createNewModel();
		// loadEAD yields the ID that attachEAD binds to the empty model just created;
		// runTestScenarion reads rootModelEAD_ID later.
		rootModelEAD_ID = gl3DEngine.loadEAD("girl.ead").getEAD_ID();
		gl3DEngine.attachEAD(rootModelEAD_ID, MainModelRootID);

  //	create the Girl Skeleton animation model that we will use to play with.
		skeletonAnimationID = gl3DEngine.getModel(MainModelRootID, "Girl_skeleton_0");

	//	set the animation of Skeleton animation model to "girl_animated" that is the first animation while play.
		if (skeletonAnimationID!=-1){
			
		// Skipped when getModel gave −1, the not-found value this code checks for.
		gl3DEngine.setAnimation(skeletonAnimationID, "girl_animated");
		gl3DEngine.playAnimation(skeletonAnimationID, true);
		}
		
	//	create a new imported Model.
		skyModelID = gl3DEngine.createNewModel();
		skyEAD_ID = gl3DEngine.loadEAD("sky.ead").getEAD_ID();
		gl3DEngine.attachEAD(skyEAD_ID, skyModelID);
		buttonsModelRootID = gl3DEngine.createNewModel();
		gl3DEngine.attachEAD(gl3DEngine.loadEAD("buttons.ead").getEAD_ID(), buttonsModelRootID);
		// Button IDs are looked up by node name under buttonsModelRootID, and onTouchEvent tests
		// them.
		leftButtonModelID = gl3DEngine.getModel(buttonsModelRootID, "left_button_0");
		MidButtonModelID = gl3DEngine.getModel(buttonsModelRootID, "mid_button_0");
		RightButtonModelID = gl3DEngine.getModel(buttonsModelRootID, "right_button_0");
	
	//	set the default animation-loop after it finished the first loop.
		if (skeletonAnimationID!=-1)
		gl3DEngine.setAnimationLoop(skeletonAnimationID, true);
		
	//	set the scene sky model to be affect by light source.
		gl3DEngine.setAffectedByLights(skyModelID, true, false);
		gl3DEngine.setAffectedByLights(buttonsModelRootID, true, false);

	//	declare camera in 3D space starting position.
		gl3DEngine.setCameraPosition(camPosition);
	//	declare camera in 3D space targeted position.
		gl3DEngine.setCameraTargetPosition(targetPosition);
		gl3DEngine.setCameraTargetPosition(targetPosition);
		
		gl3DEngine.setModelRotationOffset(MainModelRootID, 90f, 0f, 0f);
	 	 
	 	 HeadModelID = gl3DEngine.getModel(MainModelRootID, "d_head_0");
	 	 
	 	 gl3DEngine.setModelRotationOffset(rightEYEmodelID, 90f, 0f, 0f);
		
	}
	

	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		  // Buttons are tested once per press. The tests run in order and stop at the first hit.
		  if(event.getAction()==MotionEvent.ACTION_DOWN){
		        int touchX = (int) event.getX();
		        int touchY = (int) event.getY();
		        
		        //**************************************************//
				// check if object is clicked by 2D screen position.//
				//**************************************************//
		        if (gl3DEngine.isObjectClicked(leftButtonModelID , touchX ,touchY ))
		        {
		        	// Each button sets a named animation and plays it; the left one restores the
		        	// animation started in loadEADScene.
		        	gl3DEngine.setAnimation(skeletonAnimationID, "girl_animated");
		        	gl3DEngine.playAnimation(skeletonAnimationID, true);
		        }
		        else if ( gl3DEngine.isObjectClicked(MidButtonModelID , touchX ,touchY))
		        {
		        	gl3DEngine.setAnimation(skeletonAnimationID, "girl_animation_02");
		        	gl3DEngine.playAnimation(skeletonAnimationID, true);
		        }
		        else if ( gl3DEngine.isObjectClicked(RightButtonModelID , touchX ,touchY))
		        {
		        	gl3DEngine.setAnimation(skeletonAnimationID, "girl_animation_03");
		        	gl3DEngine.playAnimation(skeletonAnimationID, true);
		        }
		  }
		 // super.onTouchEvent runs for every event, hit or not, and its result is returned.
		 return super.onTouchEvent(event);
}
	

private void runTestScenarion(){
		
		
	
	Log.i("","First Senario STARTED !!!");
		
	
	

	String[] hierachyNames = gl3DEngine.getHierarchyNames(rootModelEAD_ID);
	
	for (int i = 0; i < hierachyNames.length ; i ++)
		Log.i("","Object ["+i+"]  : " + hierachyNames[i]);
	
	

	// Looks up the sword node under the main model and passes its ID to setVisibilityForHierarhchy
	// with the flags false and true.
	final int id = gl3DEngine.getModel(MainModelRootID, "m_sword_00");
	
	gl3DEngine.setVisibilityForHierarhchy(id,false, true);
	
}


private void runTestScenarion2(){
	
	}
    
    
}
