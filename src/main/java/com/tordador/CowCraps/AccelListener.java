/*
 * Turns accelerometer Z-axis readings into shake events. Each reading is compared with the
 * previous one. A jump larger than 5 that reverses direction within 800 ms of the last recorded
 * jump calls onShakeEvent on the context, which must therefore be a Game.
 */
package com.tordador.CowCraps;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;

public class AccelListener implements SensorEventListener {
	
	final float		SHAKE_THRESHOLD			= 5.0f;
	final int		MAX_SHAKE_WINDOW		= 800;
	long			lastShake				= 0;
	float			lastSensorValue			= 0;
	float			lastZReading			= 0;
	Context 		context;
	
	AccelListener(Context c){
		context = c;
		
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
		
	}

	
	private void registerShake(float sensorValue){
		long now = System.currentTimeMillis();
		// An opposite sign inside the window fires the event. Otherwise this jump becomes the new
		// reference. For example, +7 followed 300 ms later by −6 fires.
		if(now - lastShake < MAX_SHAKE_WINDOW && Math.signum(sensorValue) != Math.signum(lastSensorValue)){
			((Game)context).onShakeEvent();
		}
		else{
			lastShake = now;
			lastSensorValue = sensorValue;
		}
	}
	
	@Override
	public void onSensorChanged(SensorEvent event) {
		float diffZ = lastZReading - event.values[2];
		lastZReading = event.values[2];
	
		if(Math.abs(diffZ) > SHAKE_THRESHOLD){
			registerShake(diffZ);
		}
	}
	
	
}
