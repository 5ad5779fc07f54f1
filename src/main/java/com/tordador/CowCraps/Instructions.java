/*
 * Shows the rules in a full-screen window with no title bar, and its back button finishes the
 * activity so that the screen that started it shows again.
 */
package com.tordador.CowCraps;

import android.app.Activity;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;

/**
 * Screen showing the rules. The text is in the instructions layout.
 */
public class Instructions extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The title feature has to be requested before setContentView, because Android rejects
		// window features once content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
			WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.instructions);
		// While this screen is in front, the volume keys change the music stream rather than the
		// ringer.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		
		findViewById(R.id.back_button).setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				Instructions.this.finish();
			}});
	}
}
