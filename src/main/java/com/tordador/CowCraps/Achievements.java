/*
 * Shows the statistics and achievements screen. This full-screen activity fills a table with won,
 * played and win percentage for each of five computer opponents plus a total row, and a list
 * backed by AchievementsAdapter. All numbers are read from the database once, in onCreate, so the
 * screen shows the counts as of opening. The back button simply finishes the activity.
 */
package com.tordador.CowCraps;

import android.app.Activity;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

public class Achievements extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		/* Bunch of setup stuff */
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
			WindowManager.LayoutParams.FLAG_FULLSCREEN);
		
		setContentView(R.layout.achievements);
		// Makes the volume keys adjust music volume while this screen is shown.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		
		Button back_button = (Button)findViewById(R.id.back_button);
		back_button.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				Achievements.this.finish();
			}});
		
		
		
		DbAdapter dba = new DbAdapter(getBaseContext());
		
		
		/* Stats table */
		TableLayout statsTable = (TableLayout)findViewById(R.id.stats_table);
		LayoutInflater inflater = LayoutInflater.from(getBaseContext());
		
		// These names are the stats keys written by registerVsComputerGameStart, so they must
		// match exactly. An opponent missing from this array is left out of both its row and the
		// total.
		String[] aiNames = {"Wilbur","Jethro","Opie","Bo Dean","Cletus"};
		
		int totalWon = 0;
		int totalPlayed = 0;
		for(int i=0; i<aiNames.length; i++){
			String name = aiNames[i];
			int won = dba.getStat(name, "won");
			int played = dba.getStat(name, "played");
			totalWon += won;
			totalPlayed += played;
			float percentage = 0;
			// Guards against division by zero. For example, 3 won of 8 played gives 37.5, shown as
			// "37.5 %".
			if(played > 0) percentage = 100f * won / played;
			
			TableRow tr = (TableRow)inflater.inflate(R.layout.stats_row, null);
			((TextView)tr.findViewWithTag("ai_name")).setText(name);
			((TextView)tr.findViewWithTag("won")).setText(Integer.toString(won));
			((TextView)tr.findViewWithTag("played")).setText(Integer.toString(played));
			((TextView)tr.findViewWithTag("percentage")).setText(String.format("%.1f", percentage) + " %");
			statsTable.addView(tr);
		}
		
		float percentage = 0;
		// The total is pooled, not an average of rows: rows of 1/2 and 0/8 give 10.0 %, not 25.0
		// %.
		if(totalPlayed > 0) percentage = 100f * totalWon / totalPlayed;
		TableRow tr = (TableRow)inflater.inflate(R.layout.stats_row, null);
		((TextView)tr.findViewWithTag("ai_name")).setText("Total");
		((TextView)tr.findViewWithTag("won")).setText(Integer.toString(totalWon));
		((TextView)tr.findViewWithTag("played")).setText(Integer.toString(totalPlayed));
		((TextView)tr.findViewWithTag("percentage")).setText(String.format("%.1f", percentage) + " %");
		statsTable.addView(tr);

		/* Achievements list */
		ListView achievementsListView = (ListView)findViewById(R.id.achievements_listview);
		AchievementsAdapter achievementsAdapter = new AchievementsAdapter(getBaseContext());
		achievementsListView.setAdapter(achievementsAdapter);
	}
}
