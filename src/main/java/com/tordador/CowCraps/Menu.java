/*
 * Start screen that sets up the same full-screen window as the rules screen. openOnClick wires
 * each of three buttons to launch its own activity: starting a game, viewing achievements or
 * reading the rules. The menu never calls finish, so it stays underneath whatever it opens.
 */
package com.tordador.CowCraps;

import android.app.Activity;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;

/**
 * Start screen. Each button opens one of the other screens.
 */
public class Menu extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
			WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.menu);
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		
		openOnClick(R.id.local_game_button, NewGameMenu.class);
		openOnClick(R.id.achievements_button, Achievements.class);
		openOnClick(R.id.instructions_button, Instructions.class);
	}
	
	/**
	 * The screen class is final so that the anonymous listener can capture it, and each click
	 * builds a new explicit Intent for that class.
	 */
	private void openOnClick(int buttonId, final Class<? extends Activity> screen) {
		findViewById(buttonId).setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				startActivity(new Intent(Menu.this, screen));
			}});
	}
}
