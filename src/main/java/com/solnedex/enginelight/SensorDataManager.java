/*
 * Keeps a 4x4 rotation matrix of 16 floats, starting as identity and updated from device sensors.
 * With isTablet false, the rotation-vector sensor writes the matrix directly and accelerometer
 * values are only stored raw. With isTablet true, each accelerometer or magnetometer event goes
 * through lowPass and a one-step Kalman blend, and the matrix is then rebuilt from both estimates.
 * startSensorReading and stopSensorReading register and unregister the same sensor pair, and the
 * matrix writers and getters are synchronized on this object.
 */
package com.solnedex.enginelight;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

public class SensorDataManager implements SensorEventListener {
	
	private Context mContext;
	
	private final SensorManager mSensorManager;
	
	private final Sensor AccelerometerSensor;
	private final Sensor RotationVectorSensor;
	private final Sensor MagnetometerSensor;
	
	 /**
	  * Share of the previous filtered value kept at each lowPass step.
	  */
	 static final float ALPHA = 0.925f;
	     
	 //Declaration for Kalman
	 double q1 = 0.92;
	 /**
	  * p grows by q before each step and k = p/(p+r), so a larger r keeps the gain small. With p1
	  * starting at 0, the first accelerometer gain is 0.92/90.92 ≈ 0.010, and it settles near
	  * 0.096.
	  */
	 double r1 = 90;
	 double p1, k1;

	 double q2 = 0.91;
	 /**
	  * Same scheme for the magnetometer: the first gain is 0.91/80.91 ≈ 0.011, and it settles near
	  * 0.10.
	  */
	 double r2 = 80;
	 double p2, k2;
	
	private float[] mRotationMatrix = new float[16];
	private float[] mOriantationValues = new float[3];
	private float[] AccelerometerValues = new float[3];
	private float[] filteredAccelerometerValues = new float[3];
	private float[] estimationAccelerometerValues  = new float[3];
	private float[] MagnetometerValues = new float[3];
	private float[] filteredMagnetometerValues = new float[3];
	private float[] estimationMagnetometerValues = new float[3];
	
	 /**
	  * Fixed reference matrix for getAngleChange in getOriantationAroundYAxis, used in place of an
	  * earlier reading.
	  */
	 final float relativeZmatrix[] = { 0 , 0 , 0f , 0f 
             						   ,0 , 0 , -1, 0 
             						   ,0 , 0 , 0 , 0f
             						   ,0 , 0 , 0 , 1
             						  };
	float[] changeAngle = new float[3];
	
	private boolean isTablet = false;

	
	public SensorDataManager(Context ctx , boolean isTablet) {
		
		this.isTablet = isTablet;

		mContext = ctx;

		// get the sensor manger for initialize the different sensors.
		mSensorManager = (SensorManager) mContext.getSystemService(Context.SENSOR_SERVICE);
		
		// get the accelerometer sensor for detecting the model orientation around axiss.
		AccelerometerSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		
		MagnetometerSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
			
		RotationVectorSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR);
		
		// Sets the identity diagonal so the matrix is usable before the first sensor event.
		mRotationMatrix[0] = 1;
		mRotationMatrix[5] = 1;
		mRotationMatrix[10] = 1;
		mRotationMatrix[15] = 1;
		
	}

	public void startSensorReading(){
		
		// The accelerometer is registered on both paths.
		if (isTablet)
		mSensorManager.registerListener(this,MagnetometerSensor, SensorManager.SENSOR_DELAY_FASTEST); 
		else
		mSensorManager.registerListener(this,RotationVectorSensor, SensorManager.SENSOR_DELAY_FASTEST); 
		mSensorManager.registerListener(this,AccelerometerSensor, SensorManager.SENSOR_DELAY_FASTEST); 
	}
	
	public void stopSensorReading(){	
		
		if (isTablet)
			mSensorManager.unregisterListener(this,MagnetometerSensor); 
			else
			mSensorManager.unregisterListener(this,RotationVectorSensor); 
			mSensorManager.unregisterListener(this,AccelerometerSensor); 
	

	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		
		 if (event.sensor.getType() == Sensor.TYPE_ROTATION_VECTOR) {
			 saveCurrentRotationMatrix(event);
		 }
		 else if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
			 saveAccelerometerValues(event); 
			 // In non-tablet mode the accelerometer event only stores values; the matrix comes
			 // from the rotation vector instead.
			 if (isTablet)
			 calculateRotatiomMatrix();
		 }
		 else if (event.sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD) {
			 saveMagnetometerValues(event);
			 // Only reached in tablet mode, since only then is the magnetometer registered.
			 calculateRotatiomMatrix();
		 }
	}
	
	private synchronized void saveCurrentRotationMatrix(SensorEvent event){
        // Convert the rotation-vector to a 4x4 matrix.
		SensorManager.getRotationMatrixFromVector(mRotationMatrix, event.values);
	}
	
	private synchronized void saveAccelerometerValues(SensorEvent event){
		AccelerometerValues = event.values;
		
		if(isTablet){

		// Two-stage smoothing: lowPass updates the filtered array in place, then the Kalman step
		// moves the estimate toward it.
		lowPass(AccelerometerValues,filteredAccelerometerValues);
		kalman_calculation_Acceleration(estimationAccelerometerValues,filteredAccelerometerValues);
		}
	}
	
	private synchronized void saveMagnetometerValues(SensorEvent event){
		MagnetometerValues = event.values;
		
		
		lowPass(MagnetometerValues,filteredMagnetometerValues);
		kalman_calculation_Magnetometer(estimationMagnetometerValues,filteredMagnetometerValues);
		
	}
	
	private synchronized void calculateRotatiomMatrix(){
			// Passing null skips the inclination matrix. Both estimates start at zero and rise
			// gradually through the two filters.
			SensorManager.getRotationMatrix(mRotationMatrix, null,
			estimationAccelerometerValues, estimationMagnetometerValues);
	}
		
	public synchronized float getAccelerometerValueAroundChoosenAxis(int axis_x_y_z){
		// Tablet mode returns the smoothed estimate; otherwise it returns the last raw reading,
		// which is zeros before any event. axis must be 0, 1 or 2.
		if(isTablet)
		return estimationAccelerometerValues[axis_x_y_z];
		else
		return AccelerometerValues[axis_x_y_z];
		
	}
	
	public synchronized float[] getCurrentRotationMatrix()
	{
		// Returns the live internal array, which later sensor events overwrite in place.
		return mRotationMatrix;
	}
	
	public synchronized double getOrientationAroundChoosenAxis(int axis_x_y_z){
		
	         // getOrientation fills azimuth, pitch and roll in radians from the current matrix.
	         SensorManager.getOrientation(mRotationMatrix , mOriantationValues );
	        
	         return radToDegrees(mOriantationValues[axis_x_y_z]);
	}
	
	public synchronized double getOriantationAroundYAxis(){
		
		// Returns the angle change in radians of the rotation axis.
		SensorManager.getAngleChange(changeAngle, mRotationMatrix, relativeZmatrix);
		
		return radToDegrees(changeAngle[2]);
	}
	
	
	/**
	 * out = out·ALPHA + (1−ALPHA)·in. From out 0 with in 10, this gives 0.75, then 1.44375.
	 * A null output returns input unchanged. The output array must be at least as long as input.
	 */
	protected float[] lowPass( float[] input, float[] output ) {
	    if ( output == null ) return input;
	     
	    for ( int i = 0; i < input.length; i++ ) {
	        output[i] = output[i] * ALPHA + (1 - ALPHA)*input[i];
	    }
	    return output;
	}
	
	private void kalman_calculation_Acceleration(float[] estimationMPU , float[] AccelerationCalculation)
	{

	     p1 = p1 + q1;
	     k1 = p1 / (p1 + r1);
	     
	     for (int i = 0; i <3; i++)
	     {
	    	 // Moves each component a fraction k1 of the way to the measurement. With k1 at 0.01
	    	 // and a gap of 5, the estimate moves 0.05.
	    	 estimationMPU[i] = (float)(estimationMPU[i] + k1 * (AccelerationCalculation[i] - estimationMPU[i]));
	     }
	     
	     p1 = (1 - k1) * p1;
	     
	  
	}
	
	private void kalman_calculation_Magnetometer(float[] estimationMPU , float[] MagnetometerCalculation)
	{

	     p2 = p2 + q2;
	     k2 = p2 / (p2 + r2);
	     
	     for (int i = 0; i <3; i++)
	     {
	    	 estimationMPU[i] = (float)(estimationMPU[i] + k2 * (MagnetometerCalculation[i] - estimationMPU[i]));
	     }
	     
	     p2 = (1 - k2) * p2;
	     
	  
	}
	
	 /**
	  * Adds 360 before the remainder so negative angles map into [0, 360): −π/2 gives 270 and π/2
	  * gives 90. Inputs below −360° stay negative.
	  */
	 public static double radToDegrees(double rad) {
	        // RAD to DEG is (180 / PI) ~ 57.2957795

	    	 return (Math.toDegrees(rad) + 360 ) % 360;
	    }
	

}
