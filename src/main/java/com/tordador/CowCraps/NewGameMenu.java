/*
 * Runs a pre-game menu where the player picks an opponent type (computer, online or local), enters
 * names, toggles mute and launches a game screen. onCreate opens the DbAdapter and then assigns
 * the view fields before any other initializer runs. All of those initializers read those fields,
 * and the handlers share the adapter for stored settings. Choosing the online entry, or returning
 * OK from the sign-in screen, starts a background check of the stored player id and token. Its
 * result enables or disables the quick play button and sets the account message.
 */
package com.tordador.CowCraps;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.LoginFilter;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ViewFlipper;

public class NewGameMenu extends Activity {

	Button accountSetupButton;
	EditText player1NameEditText, player2NameEditText, humanNameEditText;
	Spinner opponentTypeChooser;
	ViewFlipper subOpponentTypeFlipper;
	CheckBox mute;
	ProgressBar accountVerificationProgressBar;
	/**
	 * Request code that onActivityResult matches to recognise a result coming back from the
	 * sign-in screen.
	 */
	final int ACCOUNT_SIGNIN_ACTIVITY = 1;
	DbAdapter dba;
	Spinner aiOpponent;
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.new_game_menu);
		// Must be created before initializeViews, which reads the stored human player name through
		// it.
		dba = new DbAdapter(getBaseContext());
		
		// Runs first because every later initializer dereferences the fields assigned here.
		initializeViews();
		
		initializeOpponentTypeSpinner();
		
    	initializeAccountSetupButton();
    	
    	limitNameFields();
    	
    	initializeMuteButton();
    	
    	initializeAiOpponentSpinner();
    	
    	initializeVsLocalPlayerButton();
    	
    	initializeVsOnlinePlayerButton();

		initializeVsComputerButton();
    }

    void initializeViews()
    {
		opponentTypeChooser = (Spinner) findViewById(R.id.opponent_type);
		subOpponentTypeFlipper = (ViewFlipper) findViewById(R.id.sub_opponent_type_flipper);

		accountSetupButton = (Button) findViewById(R.id.account_setup_button);
		accountVerificationProgressBar = (ProgressBar) findViewById(R.id.account_verification_progress);

		player1NameEditText = (EditText) findViewById(R.id.player1_name);
		player2NameEditText = (EditText) findViewById(R.id.player2_name);
		humanNameEditText = (EditText) findViewById(R.id.human_player_name);
		String storedName = dba.getSetting("human_player_name");
		// A stored empty name leaves the field's layout text unchanged.
		if(!storedName.equals(""))
		{
			humanNameEditText.setText(storedName);
		}

		mute = (CheckBox) findViewById(R.id.mute);
		
		aiOpponent = (Spinner) findViewById(R.id.ai_opponent);
    }
    
    void initializeOpponentTypeSpinner()
    {
		// Each item's position is passed straight to setDisplayedChild, so this order must match
		// the order of the flipper's child views.
		String[] items = new String[] { "Computer", "Online Player", "Local Player" };
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, items);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		opponentTypeChooser.setAdapter(adapter);
		opponentTypeChooser.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position,
					long id) {
				// For example, picking "Local Player" (position 2) shows the flipper's third
				// child.
				subOpponentTypeFlipper.setDisplayedChild(position);
				
				// "Online Player" needs a verified account
				if(position == 1)
				{
					// Each new selection of the online entry starts a fresh verification task.
					new VerifyOnlineAccountTask().execute();
				}
					
			}
			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
    }
    
    void initializeAccountSetupButton()
    {
    	accountSetupButton.setOnClickListener(
    			new View.OnClickListener()
    			{
    				@Override
					public void onClick(View v)
    				{
    					Intent i = new Intent(NewGameMenu.this, SignIn.class);
						// The outcome returns through onActivityResult under this request code.
						startActivityForResult(i, ACCOUNT_SIGNIN_ACTIVITY);
					}
    			}
    			);
    }

    // Restrict names to username characters, keeping each field's first existing filter
    void limitNameFields()
    {
		player1NameEditText.setFilters(new InputFilter[]{new LoginFilter.UsernameFilterGeneric(),player1NameEditText.getFilters()[0]});
		player2NameEditText.setFilters(new InputFilter[]{new LoginFilter.UsernameFilterGeneric(),player2NameEditText.getFilters()[0]});
		humanNameEditText.setFilters(new InputFilter[]{new LoginFilter.UsernameFilterGeneric(),humanNameEditText.getFilters()[0]});
    }
    
    void initializeMuteButton()
    {
 		// The stored value is applied before the listener is attached, so restoring it does not
 		// trigger a write back.
 		mute.setChecked(dba.getSettingBoolean("mute"));
		mute.setOnCheckedChangeListener(
				new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked)
					{
						// Each toggle is saved at once, so the next onCreate restores it.
						dba.setSetting("mute", isChecked);					
					}
				}
				);
    }
    
    void initializeAiOpponentSpinner()
    {
		ArrayAdapter<CharSequence> aiNameAdapter = ArrayAdapter.createFromResource(
				this, R.array.ai_names, android.R.layout.simple_spinner_item);
		aiNameAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		aiOpponent.setAdapter(aiNameAdapter);
    }
    
    void initializeVsLocalPlayerButton()
    {
		Button startVsLocalButton = (Button) findViewById(R.id.start_game_button);
		startVsLocalButton.setOnClickListener(
				new View.OnClickListener() {
			        @Override
					public void onClick(View v)
			        {
						Intent i = new Intent(NewGameMenu.this, LocalGame.class);
						Bundle b = new Bundle();
						
						// Text is taken as typed, so an empty field passes an empty string.
						b.putString("player1Name", player1NameEditText.getEditableText().toString());
						b.putString("player2Name", player2NameEditText.getEditableText().toString());
						// Computer games launch the same LocalGame screen, and this value is what
						// tells the two launches apart.
						b.putString("opponentType", "local");
						
						i.putExtras(b);
						NewGameMenu.this.startActivity(i);
					}
				}
				);
    }
    
    void initializeVsOnlinePlayerButton()
    {
		Button startVsOnlineButton = (Button) findViewById(R.id.quick_play_button);
		startVsOnlineButton.setOnClickListener(
				new View.OnClickListener() {
			        @Override
					public void onClick(View v)
			        {
						// No extras are passed. The verification task sets whether this button is
						// enabled.
						Intent i = new Intent(NewGameMenu.this, OnlineGameStarter.class);
						NewGameMenu.this.startActivity(i);
					}
				}
				);
    }

    void initializeVsComputerButton()
    {
		Button startVsComputerButton = (Button) findViewById(R.id.start_game_vs_computer_button);
		startVsComputerButton.setOnClickListener(
				new View.OnClickListener() {
			        @Override
					public void onClick(View v)
			        {
						// This is the same view as humanNameEditText. The name is saved before
						// launch so that initializeViews fills it in next time.
						String playerName = ((EditText) findViewById(R.id.human_player_name)).getEditableText().toString();			        	

						dba.setSetting("human_player_name", playerName);
						
						Intent i = new Intent(NewGameMenu.this, LocalGame.class);
						Bundle b = new Bundle();
						
						b.putString("player1Name", playerName);
						// The opponent name is the label of the selected entry in the ai_names
						// array. Selecting position 1, for example, sends the array's second
						// label.
						b.putString("player2Name", 
								aiOpponent.getAdapter().getItem(aiOpponent.getSelectedItemPosition()).toString());
						b.putString("opponentType", "computer");
						
						i.putExtras(b);
						NewGameMenu.this.startActivity(i);
					}
				}
				);
    }
    
    @Override
    public void onStop()
    {
    	super.onStop();
		// Closes the adapter that was opened in onCreate.
		dba.close();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
    	super.onActivityResult(requestCode, resultCode, data);
    	
    	switch(requestCode)
    	{
    	case ACCOUNT_SIGNIN_ACTIVITY:
    		// Only a successful sign-in reruns the check. A cancelled sign-in leaves the account
    		// UI as it was.
    		if (resultCode == Activity.RESULT_OK)
    		{
    			new VerifyOnlineAccountTask().execute();
    		}
    		break;
    	}
    }

	/**
	 * onPreExecute and onPostExecute run on the UI thread around doInBackground, which runs on a
	 * worker thread, so the database and network calls stay off the UI thread.
	 */
	private class VerifyOnlineAccountTask extends AsyncTask<Integer, Integer, Boolean>
	{
		@Override
		protected void onPreExecute()
		{
			// The setup button is hidden while the check runs, and the progress bar takes its
			// place.
			accountSetupButton.setVisibility(View.GONE);
			accountVerificationProgressBar.setVisibility(View.VISIBLE);		
		}

		@Override
		protected Boolean doInBackground(Integer... params)
		{
			int playerId = dba.getSettingInt("playerId");
			String token = dba.getSetting("token");
			
			// Sends the stored id and token to the validation endpoint. The reply's "valid" field
			// becomes the task result passed to onPostExecute.
			Utility.JsonCall json = (new Utility.JsonCall("/validate.php")).setParam("playerId", playerId).setParam("token", token);
			json.execute();
			return json.getBoolean("valid");
		}
		
		@Override
		protected void onPostExecute(Boolean accountVerified)
		{
			// Both views are restored before branching. The success branch then hides the button
			// again.
			accountSetupButton.setVisibility(View.VISIBLE);
			accountVerificationProgressBar.setVisibility(View.GONE);
			
			if(accountVerified)
			{
				((Button) findViewById(R.id.quick_play_button)).setEnabled(true);
				// A verified account needs no setup, so the button stays hidden.
				accountSetupButton.setVisibility(View.GONE);
				((TextView) findViewById(R.id.account_message)).setText("Your account has been set up. You are ready to play.");
			}
			else
			{
				((Button) findViewById(R.id.quick_play_button)).setEnabled(false);
				// On failure the button is relabelled, and pressing it opens the sign-in screen.
				accountSetupButton.setText("Connect Account");
				((TextView) findViewById(R.id.account_message)).setText("Your account needs to be set up before you play.");
			}
		}
	}

}
