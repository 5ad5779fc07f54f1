/*
 * Runs one networked two-player dice game. The local player rolls or banks through server
 * requests, and while the opponent moves a polling request fetches the server's next state. Each
 * reply (roll, bank or poll) is copied into shared fields on a background thread: scores, current
 * points, whose turn, winner, game-over flags and dice. Those fields are then applied on the UI
 * thread: a roll plays a dice video whose completion shows the result and calls updateAll, while a
 * bank updates the views directly. The locked flag blocks a second request while one is pending, a
 * countdown forces a move when the turn runs out, and pausing forfeits an unfinished game.
 */
package com.tordador.CowCraps;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;

import com.tordador.CowCraps.Utility.JsonCall;

import java.util.HashMap;
import java.util.List;

public class OnlineGame extends Activity implements Game {
	DbAdapter dba;
	/**
	 * playerId comes from local settings and is compared with the server's winner value.
	 * playerNumber (1 or 2) comes from the intent extras, and player 1 moves first.
	 */
	int playerId, gameId = 0, playerNumber = 0;
	int player1Score = 0, player2Score = 0;
	int currentPoints = 0;
	String player1Name, player2Name, opponentName;
	/**
	 * myTurnLastRoll keeps the previous reply's turn owner so each new reply can derive turnChange
	 * by XOR.
	 */
	boolean myTurn = false, myTurnLastRoll = false;
	boolean turnChange = false;
	boolean gameOver = false;
	int winner = 0;
	boolean forfeit = false;
	boolean freshRoll = false;
	/**
	 * locked is set when a roll or bank request starts, and cleared after the bank reply or after
	 * the roll result is applied. delay is true only for rolls, so updateAll holds the unlock for
	 * 3 s.
	 */
	boolean locked = false;
	boolean delay = false;
	/**
	 * The countdown runs from 15 to 0 inclusive, which is 16 ticks at 1.2 s each, about 19.2 s of
	 * real time.
	 */
	int secondsPerTurn = 15;
	int secondsLeft = secondsPerTurn;
	/**
	 * Holds the dice from the latest roll or poll reply; it is read when the dice video finishes.
	 */
	DiceCombination diceCombination;
	DisplayBillboardTask displayBillboardTask;
	CountdownTimerTask timerTask;
	String token;
	// UI Elements
	VideoView vv;
	ImageView background;
	Button rollButton, bankButton;
	TextView billboard, currentPlayerLabel, currentPointsView;
	TextView player1PointsView, player2PointsView;
	TextView timerText;
	LinearLayout timerContainer;
	ImageView player1Background, player2Background;
	
	WaitForOpponentTask waitForOpponentTask;
	
	// SoundPool
	static final int SOUND_DICE = 1;
	static final int SOUND_MOO = 2;
	static final int SOUND_BELL = 3;	
	private SoundPool soundPool;
	private HashMap<Integer, Integer> soundPoolMap;
	
	// Mute setting
	boolean mute;

	// Shake detection
	AccelListener accelListener;
	
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.game);
        // The hardware volume keys adjust the music stream, which is the stream every sound and
        // playSound's volume use.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        
        // Database
        dba = new DbAdapter(getBaseContext());
        // The player id and token are sent with every server request this activity makes.
        playerId = dba.getSettingInt("playerId");
        token = dba.getSetting("token");
        
        // Extras
        Bundle b = getIntent().getExtras();
        player1Name = b.getString("player1Name");
        player2Name = b.getString("player2Name");
        gameId = b.getInt("gameId");
        playerNumber = b.getInt("playerNumber");
        // Player 1 starts, so only that device enables its buttons and runs the countdown at
        // first.
        myTurn = (playerNumber == 1);
        myTurnLastRoll = myTurn;
        opponentName = (playerNumber == 1) ? player2Name : player1Name;
        // Set names on scoreboard
        TextView tv = (TextView) findViewById(R.id.player1_name);
        tv.setText(player1Name);
        tv = (TextView) findViewById(R.id.player2_name);
        tv.setText(player2Name);         

        mute = dba.getSettingBoolean("mute");
                
        // Sounds
        initSounds();
        
		// Views
		initViews();
		
		// Set up VideoView
		initVideoView();			
		
        // Set up onClick listeners for the buttons
        initButtons();
                
		// Set up pulsing animation
        startPlayer1PulsingAnimation();
        
        updateButtonViews(myTurn);
        
		// The starting player gets the turn countdown; the other player immediately begins polling
		// for the opponent's move.
		if (myTurn) {
			startTimer();
		}
		else {
			waitForOpponent();
		}
		
        displayPlayerTurn();
	}
	
	/**
	 * This also runs right after onCreate. It replaces the child at index 0 of game_container with
	 * a fresh VideoView, so the completion and prepared listeners must be attached again. The
	 * static background stays visible until a video is prepared. The shake listener registered
	 * here is removed in onPause.
	 */
	protected void onResume() {
    	super.onResume();
    	RelativeLayout gameContainer = (RelativeLayout) this.findViewById(R.id.game_container);
    	gameContainer.removeViewAt(0);
    	vv = new VideoView(this);
    	RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
    	gameContainer.addView(vv, 0, lp);
    	initVideoView();
    	vv.setVisibility(View.INVISIBLE);
    	background.setVisibility(View.VISIBLE);
    	initAccelListener();
	}
	
	private void initViews() {
		vv = (VideoView) findViewById(R.id.game_video);
		background = (ImageView) findViewById(R.id.background);
		billboard = (TextView)findViewById(R.id.billboard);
		currentPointsView = (TextView) findViewById(R.id.current_points);
		player1PointsView = (TextView) findViewById(R.id.player1_score);
		player2PointsView = (TextView) findViewById(R.id.player2_score);
		player1Background = (ImageView) findViewById(R.id.player1_background);
		player2Background = (ImageView) findViewById(R.id.player2_background);
		currentPlayerLabel = (TextView) findViewById(R.id.current_player_label);
		bankButton = (Button) findViewById(R.id.bank_button);
		rollButton = (Button) findViewById(R.id.roll_button);
		timerText = (TextView) findViewById(R.id.timer_text);
		timerContainer = (LinearLayout) findViewById(R.id.timer_container);
	}
	
	/**
	 * Applies the state from the latest server reply. Scores are shown before testForWin so the
	 * final totals are visible behind the result dialog. If the turn is not ours and the game goes on,
	 * polling resumes.
	 */
	private void updateAll() {
		if (turnChange) {
			playSound(SOUND_MOO);
			if (!gameOver) {
				displayPlayerTurn();
			}
		}
		if (myTurn) {
			startTimer();
			if (delay) {
				delayedUnlockAndEnable(); // to give someone time to watch their animation, don't unlock until then.
			}
			else {
				locked = false;
				updateButtonViews(true);
			}
		}
		updatePointsViews();
		testForWin();
		if (!myTurn && !gameOver) {
			waitForOpponent();
		}
	}
	
	void updatePointsViews() {
		currentPointsView.setText(Integer.toString(currentPoints));
		player1PointsView.setText(Integer.toString(player1Score));
		player2PointsView.setText(Integer.toString(player2Score));
		updatePulsingAnimation();
	}
	
    void updateButtonViews(boolean enabled) {
		bankButton.setEnabled(enabled);
		rollButton.setEnabled(enabled);
    }
	
	private void initVideoView() {
        // When a dice video ends, the roll result is shown with its points, then the reply state
        // is applied. For example, a result of 1 shows "1 point" and a result of 0 shows "0
        // points".
        vv.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer arg0) {
				int result = diceCombination.getResultForRoll();
				displayBillboardMessage(diceCombination.getTextForRoll() + "\n\n" + result + " point" + ((result == 1) ? "" : "s"));
				updateAll();
				// delay is cleared only after updateAll has read it; clearing it earlier would
				// make updateAll unlock the buttons at once instead of after the delay.
				delay = false;
			}
		});
        
        vv.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {			
		 		@Override
				public void onPrepared(MediaPlayer arg0) {
					// Hides the still background as soon as the video can play, and starts the
					// dice sound together with the animation.
					background.setVisibility(View.INVISIBLE);
					playSound(SOUND_DICE);
				}
        });
	}
	
	private void initAccelListener() {
        // Initialize shake/accelerometer listener
        SensorManager sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
        List<Sensor> sensors = sensorManager.getSensorList(Sensor.TYPE_ACCELEROMETER);
        // On a device with no accelerometer, no shake listener is registered and only the buttons
        // can roll.
        if (sensors.size() > 0) {
        	Sensor sensor = sensors.get(0);
			accelListener = new AccelListener(this);
			sensorManager.registerListener(accelListener, sensor, SensorManager.SENSOR_DELAY_NORMAL);
		}		
	}
	
	@SuppressLint("UseSparseArrays")
	private void initSounds() {
        // Allows up to 4 overlapping sounds on the music stream.
        soundPool = new SoundPool(4, AudioManager.STREAM_MUSIC, 100);
        soundPoolMap = new HashMap<Integer, Integer>();
        soundPoolMap.put(SOUND_DICE, soundPool.load(getBaseContext(), R.raw.dice_roll, 1));
        soundPoolMap.put(SOUND_MOO, soundPool.load(getBaseContext(), R.raw.cow_1, 1));
        soundPoolMap.put(SOUND_BELL, soundPool.load(getBaseContext(), R.raw.cow_bell, 1));
	}
	
	private void initButtons() {
        rollButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				roll();
			}
        });
        
        bankButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				bankPoints();
			}
        });
	}
	
	/**
	 * Pulses the panel of whichever player has the turn. The local player's panel pulses when
	 * myTurn is true and the opponent's otherwise, with the panel chosen by playerNumber; for
	 * example, player 2 waiting makes panel 1 pulse.
	 */
	private void updatePulsingAnimation() {
		if (myTurn && playerNumber == 1) {
			startPlayer1PulsingAnimation();
		}
		
		if (myTurn && playerNumber == 2) {
			startPlayer2PulsingAnimation();
		}
		
		if (!myTurn && playerNumber == 1) {
			startPlayer2PulsingAnimation();
		}
		
		if (!myTurn && playerNumber == 2) {
			startPlayer1PulsingAnimation();
		}
	}
	
	private void setPulsingAnimation(View target) {
		// Uses the platform fade_out animation reversed and repeated forever, so the panel fades
		// out and back in over 600 ms per half-cycle.
		Animation pulsingAnimation = AnimationUtils.loadAnimation(getBaseContext(), android.R.anim.fade_out);
		pulsingAnimation.setRepeatMode(Animation.REVERSE);
		pulsingAnimation.setRepeatCount(Animation.INFINITE);
		pulsingAnimation.setDuration(600);
		AccelerateDecelerateInterpolator i = new AccelerateDecelerateInterpolator();
		pulsingAnimation.setInterpolator(i);
		target.startAnimation(pulsingAnimation);
	}
	
	private void startPlayer1PulsingAnimation() {
    	// Both panels are cleared first so that only one pulses at a time.
    	player1Background.clearAnimation();
    	player2Background.clearAnimation();

		setPulsingAnimation(player1Background);		
	}
	
	private void startPlayer2PulsingAnimation() {
    	player1Background.clearAnimation();
    	player2Background.clearAnimation();

		setPulsingAnimation(player2Background);		
	}
	
	public void playSound(int soundId) {
		if (!mute) {
			AudioManager audioManager = (AudioManager) getBaseContext().getSystemService(Context.AUDIO_SERVICE);
			// Scales playback to the current music volume. For example, level 7 of a maximum of 15
			// gives about 0.47 on both channels, played once at normal rate.
			float volume = (float) audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) / audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
			soundPool.play(soundPoolMap.get(soundId), volume, volume, 1, 0, 1f);		
		}
	}
	
	void playVideo(int res) {
		// Builds a resource URI from the raw resource id; the video's completion listener
		// continues the game flow.
		Uri path = Uri.parse("android.resource://com.tordador.CowCraps/" + res);
		vv.setVideoURI(path);
		vv.setVisibility(View.VISIBLE);
		vv.start();		
	}
	
	/**
	 * Shows the result dialog if the game is over
	 */
	void testForWin() {
		if (gameOver) {
			String winnerMessage = "";
			// winner is compared with the local playerId, so the server reports the winning
			// player's id rather than 1 or 2.
			if (winner == playerId) {
				winnerMessage = "You win";
			}
			else {
				winnerMessage = opponentName + " won";
			}
			if (forfeit) {
				winnerMessage += " by forfeit";
			}
			playSound(SOUND_BELL);
	    	AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(OnlineGame.this);
			dialogBuilder.setTitle("Cow Craps").setMessage(winnerMessage);
			dialogBuilder.setIcon(R.drawable.cow_icon);
			
			dialogBuilder.setPositiveButton("OK", new DialogInterface.OnClickListener()
	        {
				   public void onClick(DialogInterface dialog, int which) {
					   // Closing the result dialog ends the activity.
					   finish();
				   }
			}).show();				
			
		}
	}
	
	/**
	 * Show message on billboard (small overlay text view) that indicates whose turn it is
	 */
	void displayPlayerTurn() {
		if (this.myTurn) {
			displayBillboardMessage("Your turn");
		}
		else {
			displayBillboardMessage("Waiting for\n" + opponentName + "\nto roll");					
		}		
	}

	void clearBillboard() {
		// Cancels the pending hide so an older 2-second timer cannot hide this newer message.
		if (displayBillboardTask != null) {
			displayBillboardTask.cancel(true);
		}
		billboard.setVisibility(View.INVISIBLE);
	}
	
	void displayBillboardMessage(String message) {
		clearBillboard();
		billboard.setText(message);
		billboard.setVisibility(View.VISIBLE);
		
		// After a time, clear message
		displayBillboardTask = new DisplayBillboardTask();
		displayBillboardTask.execute(0);
	}
	
	/** 
	 * Forfeit an unfinished game and shut down
	 */
	protected void onPause() {
		super.onPause();
		if (!gameOver) {
			// Only an unfinished game is forfeited. finish() below ends the activity on any pause,
			// so a game never resumes after leaving it.
			forfeit();
		}
		vv.pause();
		if (timerTask != null) {
			timerTask.cancel(true);
		}
		if (displayBillboardTask != null) {
			displayBillboardTask.cancel(true);
		}
		if (waitForOpponentTask != null) {
			waitForOpponentTask.cancel(true);
		}
	    SensorManager sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
		sensorManager.unregisterListener(accelListener);
		accelListener = null;
		finish();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		soundPool.release();
	}
	
	@Override
	public void onShakeEvent() {
		roll();
	}
	
	
	//======================== GAME ACTIONS ======================	
	void bankPoints() {
		// Locks input until the bank reply arrives. The countdown is cancelled so that it cannot
		// fire a second move.
		if (myTurn && !locked) {
			locked = true;
			delay = false;
			cancelTimer();
			new BankPointsTask().execute();
		}
	}
	
	void roll() {		
		// A roll also requires the game to be running and the roll button enabled. Setting delay
		// makes updateAll wait 3 s before unlocking.
		if (myTurn && !gameOver && rollButton.isEnabled() && !locked) {
			locked = true;
			delay = true;
			cancelTimer();
			new RollTask().execute();
		}		
	}
	
	void waitForOpponent() {
		// Cancels any previous poll so that only one WaitForOpponentTask is active.
		if (waitForOpponentTask != null) {
			waitForOpponentTask.cancel(true);
		}
		waitForOpponentTask = (WaitForOpponentTask) new WaitForOpponentTask().execute();
	}
	
	void delayedUnlockAndEnable() {
		// On its own thread: the default serial executor would hold it behind the countdown.
		new DelayedUnlockAndEnableTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}
	
	/**
	 * Sends the forfeit request without waiting for or reading a reply.
	 */
	void forfeit() {
		new ForfeitTask().execute();
	}
	
	// ================================= TIMER ==================================
	
	void cancelTimer() {
		if (timerTask != null) {
			timerTask.cancel(true);
		}		
		timerText.setVisibility(View.GONE);
		timerContainer.setVisibility(View.GONE);
	}
	
	void startTimer() {
		// Cancels first so a restart never leaves two countdowns running, then counts from the
		// full secondsPerTurn.
		cancelTimer();
		timerTask = new CountdownTimerTask();
		timerTask.execute(secondsPerTurn);		
	}
		
	// ================================= ASYNC JOBS =============================

	class ForfeitTask extends AsyncTask<Integer, Integer, Boolean> {
		@Override
		protected Boolean doInBackground(Integer... params) {
			JsonCall json = new JsonCall("/forfeit.php")
				.setParam("playerId", playerId)
				.setParam("token", token)
				.setParam("gameId", gameId);
			json.execute();			
			return null;
		}
	}
	
	/**
	 * Hides the billboard 2 s after a message. A cancelled task gets onCancelled instead of
	 * onPostExecute, so a replaced message is never hidden early.
	 */
	class DisplayBillboardTask extends AsyncTask<Integer, Integer, Boolean> {
		@Override
		protected Boolean doInBackground(Integer... params) {
			try {
				Thread.sleep(2000);
			}
			catch (InterruptedException e) {
				return true;
			}
			
			return true;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			billboard.setVisibility(View.INVISIBLE);
		}
	}
	
	class CountdownTimerTask extends AsyncTask<Integer, Integer, Boolean> {
		
		@Override
		protected void onPreExecute() {
			timerContainer.setVisibility(View.VISIBLE);
		}

		@Override
		protected Boolean doInBackground(Integer... params) {
			secondsLeft = params[0];
			while (secondsLeft >= 0) {
				// cancel(true) interrupts this worker thread, so the next sleep throws and the
				// loop breaks. Being cancelled also skips onPostExecute, so no forced move is made
				// once the game is over.
				if (gameOver) { // data about the game may have updated on the 
								// main thread after this loop iteration started
					cancel(true);
				}
				publishProgress(secondsLeft);
				secondsLeft--;
				try {
					Thread.sleep(1200);
				} catch (InterruptedException e) {
					break;
				}
			}
			return true;
		}  
        
        protected void onProgressUpdate(Integer... progress) {
        	int p = progress[0];
        	// Digits appear only for the last ten ticks, 9 down to 0.
        	if (p < 10) {
        		if (!gameOver) {
        			timerText.setText(Integer.toString(p));
        			timerText.setVisibility(View.VISIBLE);
        			timerContainer.setVisibility(View.VISIBLE);
        		}
        	}
        }

		@Override
		protected void onPostExecute(Boolean result) {
			timerText.setVisibility(View.GONE);
			timerContainer.setVisibility(View.GONE);
			// When time runs out with no points at stake the player is forced to roll; otherwise
			// the accumulated points are banked.
			if (currentPoints == 0) {
				roll();
			}
			else {
				bankPoints();
			}
		}
	}
	
	class DelayedUnlockAndEnableTask extends AsyncTask<Integer, Integer, Boolean> {
		@Override
		protected Boolean doInBackground(Integer... params) {
			try {
				// Interruption is ignored, so the unlock in onPostExecute happens only if the task
				// was not cancelled.
				Thread.sleep(3000);
			} catch (InterruptedException e) {}
			
			return null;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			locked = false;
			updateButtonViews(true);
		}		
	}
	
	class WaitForOpponentTask extends AsyncTask<Integer, Integer, Boolean> {
		@Override
		protected void onPreExecute() {
		}

		@Override
		protected Boolean doInBackground(Integer... params) {
			// Fetches the game state after the opponent's action. freshRoll reports whether that
			// reply carries new dice to animate.
			JsonCall json = new JsonCall("/wait_for_opponent.php")
				.setParam("playerId", playerId)
				.setParam("token", token)
				.setParam("gameId", gameId);
			json.execute();
			player1Score = json.getInt("player1Score");
			player2Score = json.getInt("player2Score");
			currentPoints = json.getInt("currentPoints");
			myTurn = json.getBoolean("yourTurn");
			// XOR flags a turn change. For example, a previous value of false and a new value of
			// true gives true, while true and true gives false.
			turnChange = myTurnLastRoll ^ myTurn;
			myTurnLastRoll = myTurn;
			winner = json.getInt("winner");
			forfeit = json.getBoolean("forfeit");
			gameOver = json.getBoolean("gameOver");
			freshRoll = json.getBoolean("freshRoll");
			diceCombination = new DiceCombination(json.getInt("d1"), json.getInt("d2"), json.getBoolean("isCrapOut"));
			return true;
		}
		
		@Override
		protected void onPostExecute(Boolean result) {		
			// An opponent's new roll is animated first, and the video's completion then calls
			// updateAll; without a new roll the state is applied at once.
			if (freshRoll) {
				playVideo(diceCombination.getVideoForResult());
			}
			else {
				updateAll();				
			}
		}		
	}
	
	class RollTask extends AsyncTask<Integer, Integer, Boolean> {
		@Override
		protected void onPreExecute() {
			// The buttons are disabled while the roll request is in flight.
			rollButton.setEnabled(false);
			bankButton.setEnabled(false);
		}

		@Override
		protected Boolean doInBackground(Integer... params) {
			JsonCall json = new JsonCall("/roll.php")
				.setParam("playerId", playerId)
				.setParam("token", token)
				.setParam("gameId", gameId);
			json.execute();
			player1Score = json.getInt("player1Score");
			player2Score = json.getInt("player2Score");
			currentPoints = json.getInt("currentPoints");
			myTurn = json.getBoolean("yourTurn");
			turnChange = myTurnLastRoll ^ myTurn;
			myTurnLastRoll = myTurn;
			winner = json.getInt("winner");
			forfeit = json.getBoolean("forfeit");
			gameOver = json.getBoolean("gameOver");
			diceCombination = new DiceCombination(json.getInt("d1"), json.getInt("d2"), json.getBoolean("isCrapOut"));
			return true;
		}
		
		@Override
		protected void onPostExecute(Boolean result) {		
			// Only the video is started here; the video's completion handler shows the result and
			// calls updateAll.
			playVideo(diceCombination.getVideoForResult());
		}
	}
	
	class BankPointsTask extends AsyncTask<Integer, Integer, Boolean> {
		@Override
		protected void onPreExecute() {
		}

		@Override
		protected Boolean doInBackground(Integer... params) {
			JsonCall json = new JsonCall("/bank.php")
				.setParam("playerId", playerId)
				.setParam("token", token)
				.setParam("gameId", gameId);
			json.execute();
			player1Score = json.getInt("player1Score");
			player2Score = json.getInt("player2Score");
			currentPoints = json.getInt("currentPoints");
			myTurn = json.getBoolean("yourTurn");
			turnChange = myTurnLastRoll ^ myTurn;
			myTurnLastRoll = myTurn;
			winner = json.getInt("winner");
			forfeit = json.getBoolean("forfeit");
			gameOver = json.getBoolean("gameOver");
			return true;
		}
		
		@Override
		protected void onPostExecute(Boolean result) {
			// Buttons stay disabled after a bank. They are enabled again only when a later reply
			// returns the turn and updateAll runs.
			locked = false;
			playSound(SOUND_MOO);
			updatePointsViews();
			updateButtonViews(false);
			testForWin();
			displayPlayerTurn();
			if (!myTurn && !gameOver) {
				waitForOpponent();
			}			
		}
	}

}
