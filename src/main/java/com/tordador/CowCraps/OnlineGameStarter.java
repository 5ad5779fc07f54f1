/*
 * Finds an online opponent before a game starts. A background quick-join request runs on create
 * and on each retry tap, sending the stored player id and token. On success the returned game id,
 * player number and both names are passed as extras to OnlineGame and this activity closes;
 * otherwise it shows an explanatory message and the retry button.
 */
package com.tordador.CowCraps;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.tordador.CowCraps.Utility.JsonCall;

public class OnlineGameStarter extends Activity {
	DbAdapter dba;
	int gameId = 0, playerNumber = 0;
	String player1Name = "", player2Name = "";
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.online_game_starter);
        
        dba = new DbAdapter(getBaseContext());
        
        Button b = (Button) findViewById(R.id.retry_connect_button);
        b.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				new QuickJoinTask().execute();
			}
        });
        
        new QuickJoinTask().execute();
    }
	
	private class QuickJoinTask extends AsyncTask<Integer, Integer, Boolean> {

		@Override
		protected void onPreExecute() {
			// Shows the progress view and hides retry so that a second join cannot be started
			// while one is connecting.
			TextView tv = (TextView) findViewById(R.id.message);
			tv.setText("Connecting...");
			Button b = (Button) findViewById(R.id.retry_connect_button);
			View v = findViewById(R.id.connect_progress);
			v.setVisibility(View.VISIBLE);
			b.setVisibility(View.GONE);
		}

		@Override
		protected Boolean doInBackground(Integer... params) {			
			// Reads the same settings keys that OnlineGame uses for its requests.
			int playerId = dba.getSettingInt("playerId");
			String token = dba.getSetting("token");
			
			JsonCall json = new JsonCall("/quick_join.php")
				.setParam("playerId", playerId)
				.setParam("token", token);
			json.execute();
			// These fields are written on the background thread and read in onPostExecute on the
			// UI thread.
			gameId = json.getInt("gameId");
			playerNumber = json.getInt("playerNumber");
			player1Name = json.getString("player1Name");
			player2Name = json.getString("player2Name");
			return json.getBoolean("success");
		}

		@Override
		protected void onPostExecute(Boolean success) {
			if (success) {
		        Intent i = new Intent(OnlineGameStarter.this, OnlineGame.class);
				Bundle b = new Bundle();
				// The extra keys must match the ones OnlineGame.onCreate reads.
				b.putString("player1Name", player1Name);
				b.putString("player2Name", player2Name);
				b.putInt("gameId", gameId);
				b.putInt("playerNumber", playerNumber);
				i.putExtras(b);
				startActivity(i);
				// Closing the starter means Back from the game does not return to the search
				// screen.
				finish();
			}
			else {
				TextView tv = (TextView) findViewById(R.id.message);
				tv.setText("Could not find another player. Please be patient. Since this is a new feature, there may not be many players online yet. Please try back later. \n\n Many people have had trouble finding online opponents. You might want to try coordinating with a friend so you both start a game at the same time.");
				View v = findViewById(R.id.connect_progress);
				v.setVisibility(View.GONE);
				Button b = (Button) findViewById(R.id.retry_connect_button);
				b.setVisibility(View.VISIBLE);	
			}
		}		
	}
}
