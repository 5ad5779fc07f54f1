/*
 * Runs a two-player match on one device, where player 2 may be a computer chosen by name. A roll
 * builds a DiceCombination and plays its video. When the video completes, the points join the turn
 * total, or on a crap out the total is dropped and the turn passes. Banking moves the turn total
 * into the score, checks for a win and passes the turn. A per-turn countdown task forces a roll or
 * bank, and a billboard task shows each result before restarting the countdown and letting the
 * computer act.
 */
package com.tordador.CowCraps;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.media.SoundPool;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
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

import java.util.HashMap;
import java.util.List;

public class LocalGame extends Activity implements Game {
	
	static final int SOUND_DICE = 1;
	static final int SOUND_MOO = 2;
	static final int SOUND_BELL = 3;
	
	DbAdapter dba;
	AchievementMonitor achievementMonitor;
	VideoView vv;
	TextView player1PointsView;
	TextView player2PointsView;
	TextView currentPointsView;
	ImageView background;
	ImageView player1Background;
	ImageView player2Background;
	TextView billboard;
	TextView currentPlayerLabel;
	TextView timerText;
	LinearLayout timerContainer;
	
	String player1Name;
	String player2Name;
	
	Player player1 = new Player();
	Player player2 = new Player();
	Player currentPlayer;
	int player1Score = 0;
	int player2Score = 0;
	int currentPoints = 0;
	int playingToScore = 100;
	
	DiceCombination diceCombination;
	/**
	 * Set by roll and cleared when the video completes or the activity resumes; while true, roll
	 * and bankPoints return at once, so a tap, shake or expiring timer cannot start a second roll
	 * mid-video.
	 */
	boolean locked = false;
	boolean gameIsOver = false;
	CountdownTimerTask timerTask;
	int secondsPerTurn = 15;
	int secondsLeft = secondsPerTurn;
	boolean mute;
	DisplayBillboardTask displayBillboardTask;
	
	private SoundPool soundPool;
	private HashMap<Integer, Integer> soundPoolMap;
	AccelListener accelListener;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.game);
		
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		
		dba = new DbAdapter(getBaseContext());
		achievementMonitor = new AchievementMonitor(dba);
		
		Bundle extras = getIntent().getExtras();
		// The launching intent is expected to carry player1Name, player2Name and opponentType
		// extras.
		player1Name = extras.getString("player1Name");
		player2Name = extras.getString("player2Name");
		((TextView) findViewById(R.id.player1_name)).setText(player1Name);
		((TextView) findViewById(R.id.player2_name)).setText(player2Name);
		mute = dba.getSettingBoolean("mute");
		
		String opponentType = extras.getString("opponentType");
		if (opponentType.equals("computer")) {
			achievementMonitor.registerVsComputerGameStart(player2Name);
			// Only these five names get a computer player; any other name keeps the default Player
			// created in the field.
			if (player2Name.equals("Wilbur")) player2 = new AiWilbur();
			else if (player2Name.equals("Jethro")) player2 = new AiJethro();
			else if (player2Name.equals("Opie")) player2 = new AiOpie();
			else if (player2Name.equals("Bo Dean")) player2 = new AiBoDean();
			else if (player2Name.equals("Cletus")) player2 = new AiCletus();
		} else if (opponentType.equals("local")) {
			// Local games keep the default human players
		}
		
		initSounds();
		initViews();
		initVideoView();
		initButtons();
		// currentPlayer starts as null, which is not player1, so this first switch lands on
		// player1.
		switchPlayerTurn();
		startPlayer1PulsingAnimation();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		RelativeLayout gameContainer = (RelativeLayout) findViewById(R.id.game_container);
		// Replaces the container's first child with a fresh VideoView at the same index, so it is
		// still drawn beneath the other children; initVideoView then attaches the listeners to the
		// new view.
		gameContainer.removeViewAt(0);
		vv = new VideoView(this);
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.FILL_PARENT,
				RelativeLayout.LayoutParams.FILL_PARENT);
		gameContainer.addView(vv, 0, lp);
		initVideoView();
		
		// A roll interrupted by a pause is abandoned: the lock is released and the timer restarts
		// for the same player.
		locked = false;
		vv.setVisibility(View.INVISIBLE);
		timerText.setVisibility(View.INVISIBLE);
		startTimer();
		background.setVisibility(View.VISIBLE);
		
		aiThink();
		
		initAccelListener();
	}
	
	private void initViews() {
		vv = (VideoView) findViewById(R.id.game_video);
		background = (ImageView) findViewById(R.id.background);
		billboard = (TextView) findViewById(R.id.billboard);
		currentPointsView = (TextView) findViewById(R.id.current_points);
		player1PointsView = (TextView) findViewById(R.id.player1_score);
		player2PointsView = (TextView) findViewById(R.id.player2_score);
		player1Background = (ImageView) findViewById(R.id.player1_background);
		player2Background = (ImageView) findViewById(R.id.player2_background);
		currentPlayerLabel = (TextView) findViewById(R.id.current_player_label);
		timerText = (TextView) findViewById(R.id.timer_text);
		timerContainer = (LinearLayout) findViewById(R.id.timer_container);
	}
	
	private void initVideoView() {
		vv.setOnCompletionListener(new OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mediaPlayer) {
				// The ended turn is reported before switching, since switchPlayerTurn changes
				// currentPlayer.
				if (diceCombination.isCrapOut()) {
					currentPoints = 0;
					if (currentPlayer.isHuman()) achievementMonitor.registerTurnEnd(0);
					switchPlayerTurn();
					displayBillboardMessage("Crap Out" + "\n\n" + "Turn Over");
				} else {
					int result = diceCombination.getResultForRoll();
					currentPoints += result;
					displayBillboardMessage(
							  diceCombination.getTextForRoll()
							+ "\n\n" + result + " point" + (result == 1 ? "" : "s"));
				}
				updateCurrentPointsView();
				// Unlocking here is what allows the next roll; the billboard task then restarts
				// the timer and lets the computer act.
				locked = false;
			}
		});
		
		vv.setOnPreparedListener(new OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mp) {
				// The still background is hidden only once the video is ready to draw, and the
				// dice sound starts with it.
				background.setVisibility(View.INVISIBLE);
				playSound(SOUND_DICE);
			}
		});
	}
	
	private void initAccelListener() {
		SensorManager sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
		List<Sensor> sensors = sensorManager.getSensorList(Sensor.TYPE_ACCELEROMETER);
		if (sensors.size() > 0) {
			// Uses the first accelerometer; on a device without one no listener is registered and
			// shakes never roll.
			Sensor sensor = sensors.get(0);
			accelListener = new AccelListener(this);
			sensorManager.registerListener(accelListener, sensor, SensorManager.SENSOR_DELAY_NORMAL);
		}
	}

	private void initSounds() {
		// Up to four simultaneous streams on the music stream; the map turns the SOUND_ constants
		// into the sample IDs that load returns.
		soundPool = new SoundPool(4, AudioManager.STREAM_MUSIC, 100);
		soundPoolMap = new HashMap<Integer, Integer>();
		soundPoolMap.put(SOUND_DICE, soundPool.load(getBaseContext(), R.raw.dice_roll, 1));
		soundPoolMap.put(SOUND_MOO, soundPool.load(getBaseContext(), R.raw.cow_1, 1));
		soundPoolMap.put(SOUND_BELL, soundPool.load(getBaseContext(), R.raw.cow_bell, 1));
	}

	private void initButtons() {
		View rollButton = findViewById(R.id.roll_button);
		rollButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (currentPlayer.isHuman()) roll();
			}
		});
		Button bankButton = (Button) findViewById(R.id.bank_button);
		bankButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (currentPlayer.isHuman()) bankPoints();
			}
		});
	}
	
	private void setPulsingAnimation(View view) {
		Animation animation = AnimationUtils.loadAnimation(getBaseContext(), android.R.anim.fade_out);
		animation.setRepeatMode(Animation.REVERSE);
		animation.setRepeatCount(Animation.INFINITE);
		// A 600 ms fade-out played forward then reversed, so one full dim-and-brighten pulse takes
		// 1200 ms.
		animation.setDuration(1200 / 2); // Pulsing speed >> Less = faster/jittery
		AccelerateDecelerateInterpolator interpolator = new AccelerateDecelerateInterpolator();
		animation.setInterpolator(interpolator);
		view.startAnimation(animation);
	}
	
	private void startPlayer1PulsingAnimation() {
		player1Background.clearAnimation();
		player2Background.clearAnimation();
		setPulsingAnimation(player1Background);
	}
	
	private void startPlayer2PulsingAnimation() {
		player1Background.clearAnimation();
		player2Background.clearAnimation();
		setPulsingAnimation(player2Background);
	}

	public void playSound(int sound) {
		if (mute) return;
		AudioManager mgr = (AudioManager) getBaseContext().getSystemService(Context.AUDIO_SERVICE);
		// Scales playback by the music stream's current share of its maximum, e.g. level 7 of 15
		// plays at about 0.47 on both channels.
		float volume = (float) mgr.getStreamVolume(AudioManager.STREAM_MUSIC) / mgr.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		soundPool.play(soundPoolMap.get(sound), volume, volume, 1, 0, 1f);
	}
	
	private void roll() {
		if (gameIsOver || locked) return;
		
		// Lock to wait for video to play and start new turn
		locked = true; 

		// Stop timer
		if (timerTask != null) timerTask.cancel(true);
		timerContainer.setVisibility(View.INVISIBLE);
		timerText.setVisibility(View.INVISIBLE);
		
		// Don't display anything until new result
		billboard.setVisibility(View.INVISIBLE);
		
		// The combination decides the crap out on construction, so the chosen video and the later
		// scoring in the completion listener agree.
		diceCombination = new DiceCombination();
		playVideo(diceCombination.getVideoForResult());
	}
	
	void bankPoints() {
		if (gameIsOver || locked) return;

		// Only human turn totals are reported, and this happens before the score and turn change.
		if (currentPlayer.isHuman()) achievementMonitor.registerTurnEnd(currentPoints);
		
		// Stop timer
		timerText.setVisibility(View.INVISIBLE);
		timerContainer.setVisibility(View.INVISIBLE);
		
		// Turn off billboard
		billboard.setVisibility(View.INVISIBLE);
		
		if (currentPlayer == player1) player1Score += currentPoints;
		else player2Score += currentPoints;
		
		testForWin();

		// Only change turn if game hasn't been won
		if (!gameIsOver) {
			// currentPoints is cleared only when the turn passes, so after a win it still holds
			// the winning turn's total.
			switchPlayerTurn();
			currentPoints = 0;
		}
		updatePlayerPointsViews();
		updateCurrentPointsView();
		aiThink();
	}
	
	void playVideo(int video) {
		Uri path = Uri.parse("android.resource://com.tordador.CowCraps/" + video);
		vv.setVideoURI(path);
		vv.setVisibility(View.VISIBLE);
		vv.start();
	}
	
	void updateCurrentPointsView() {
		currentPointsView.setText(Integer.toString(currentPoints));
	}
	
	void updatePlayerPointsViews() {
		player1PointsView.setText(Integer.toString(player1Score));
		player2PointsView.setText(Integer.toString(player2Score));
	}
	
	void switchPlayerTurn() {
		if (currentPlayer == player1) {
			currentPlayer = player2;
			startPlayer2PulsingAnimation();
			currentPlayerLabel.setText(player2Name);
		} else {
			currentPlayer = player1;
			startPlayer1PulsingAnimation();
			currentPlayerLabel.setText(player1Name);
		}
		playSound(SOUND_MOO);
		startTimer();
	}
	
	void testForWin() {
		String winnerName = "";
		
		// Both scores are checked; if both reached the target, player 2's name is shown because it
		// is assigned last. Only a player 1 win is reported to the achievement monitor.
		if (player1Score >= playingToScore) {
			winnerName = player1Name;
			gameIsOver = true;
			achievementMonitor.registerGameEnd(true, player1Score, player2Score);
		}
		if (player2Score >= playingToScore) {
			winnerName = player2Name;
			gameIsOver = true;
		}
		if (gameIsOver) {
			playSound(SOUND_BELL);
			// Display a dialog notifying who won
			AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
			dialogBuilder.setTitle("Cow Craps").setMessage(winnerName + " wins!");
			dialogBuilder.setIcon(R.drawable.cow_icon);
			dialogBuilder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					finish();
				}
			}).show();
		}
	}

	void startTimer() {
		// Cancel before creating a new one
		if (timerTask != null) timerTask.cancel(true);
		
		// switchPlayerTurn, the billboard task and onResume each restart the full countdown
		// through here.
		timerTask = new CountdownTimerTask();
		timerTask.execute(secondsPerTurn);
	}
	
	void clearBillboard() {
		// Cancelling the pending hide task means its onPostExecute, which would restart the timer
		// and run aiThink, never fires for the old message.
		if (displayBillboardTask != null) displayBillboardTask.cancel(true);
		billboard.setVisibility(View.INVISIBLE);
	}
	
	void displayBillboardMessage(String message) {
		timerContainer.setVisibility(View.INVISIBLE);
		clearBillboard();
		billboard.setText(message);
		billboard.setVisibility(View.VISIBLE);
		displayBillboardTask = new DisplayBillboardTask();
		displayBillboardTask.execute(0);
	}
	
	void aiThink() {
		if (!currentPlayer.isHuman()) {
			// Sleep the main thread while computer "thinks"
			try {
				// The sleep blocks the calling thread, which is the UI thread for every caller
				// here, so the screen does not respond for those 800 ms.
				Thread.sleep(800); // Speed of decision
			} catch (InterruptedException e) {
			}
			AiPlayer aiPlayer = (AiPlayer) currentPlayer;
			
			// Arguments are the computer's own score, which is player 2's, then the opponent's,
			// the turn total and the target; true means roll, false means bank.
			boolean decision = aiPlayer.decideToRoll(player2Score, player1Score, currentPoints, playingToScore);
			if (decision) roll();
			else bankPoints();
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		vv.pause();
		if (timerTask != null) timerTask.cancel(true);
		if (displayBillboardTask != null) displayBillboardTask.cancel(true);
		SensorManager sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
		sensorManager.unregisterListener(accelListener);
		accelListener = null;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		soundPool.release();
	}

	@Override
	public void onShakeEvent() {
		if (currentPlayer.isHuman()) roll();
	}
	
	class CountdownTimerTask extends AsyncTask<Integer, Integer, Boolean> {

		@Override
		protected void onPreExecute() {
			timerContainer.setVisibility(View.VISIBLE);
		}
		
		protected Boolean doInBackground(Integer... secondsTotal) {
			// Counts from the given seconds down to 0 inclusive, one tick per 1200 ms, so a
			// 15-second turn publishes 16 values and lasts about 19 s.
			secondsLeft = secondsTotal[0];
			while (secondsLeft >= 0) {
				// cancel(true) interrupts this thread, so the next sleep throws and the loop
				// returns; a cancelled task skips onPostExecute.
				if (gameIsOver) cancel(true);
				publishProgress(secondsLeft);
				secondsLeft--;
				try {
					Thread.sleep(1200);
				} catch (InterruptedException e) {
					return true;
				}
			}
			return true;
		}
		
		@Override
		protected void onProgressUpdate(Integer... secondsLeft) {
			int seconds = secondsLeft[0];
			// The countdown appears only for the last ten values, 9 down to 0.
			if (seconds < 10 && !gameIsOver) {
				timerText.setText(Integer.toString(seconds));
				timerText.setVisibility(View.VISIBLE);
				timerContainer.setVisibility(View.VISIBLE);
			}
		}
		
		@Override
		protected void onPostExecute(Boolean result) {
			// When time runs out with nothing rolled yet, the player is forced to roll; otherwise
			// the turn total is banked.
			if (currentPoints == 0) roll();
			else bankPoints();
		}
	}

	class DisplayBillboardTask extends AsyncTask<Integer, Integer, Boolean> {
		@Override
		protected Boolean doInBackground(Integer... param) {
			try {
				Thread.sleep(1500);
			} catch (InterruptedException e) {
				return true;
			}
			return true;
		}
		
		@Override
		protected void onPostExecute(Boolean result) {
			// After 1.5 s the result disappears, and a fresh countdown follows, plus the next
			// decision on a computer turn.
			billboard.setVisibility(View.INVISIBLE);
			startTimer();
			aiThink();
		}
	}
	
}
