/*
 * Drives LocalGame through Robolectric with chosen dice in place of random ones. A click on the
 * roll button locks the screen and starts a video. Then land swaps in a DiceCombination and fires
 * the video's completion listener, so the game scores those dice. Tests cover a computer game
 * against AiWilbur and the stats and achievements it records, two local players passing the turn
 * on a bank or a crap out, an accelerometer shake that starts a roll, and the turn countdown.
 */
package com.tordador.CowCraps;

import static com.tordador.CowCraps.DiceCombination.POSITION_LEANING;
import static com.tordador.CowCraps.DiceCombination.POSITION_ON_BACK;
import static com.tordador.CowCraps.DiceCombination.POSITION_ON_SIDE;
import static com.tordador.CowCraps.DiceCombination.POSITION_STANDING;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.widget.TextView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

@RunWith(RobolectricTestRunner.class)
public class LocalGameTest {

	/**
	 * The opponent type is computer or local, and in a computer game the second name picks the AI
	 * class, as the Wilbur case shows.
	 */
	private static ActivityController<LocalGame> build(String type, String player1, String player2) {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), LocalGame.class);
		i.putExtra("player1Name", player1);
		i.putExtra("player2Name", player2);
		i.putExtra("opponentType", type);
		return Robolectric.buildActivity(LocalGame.class, i);
	}

	/** Ends the roll that is playing with the given dice in place of the random ones. */
	private static void land(LocalGame game, int die1, int die2, boolean crapOut) {
		// The dice are swapped only while a roll is locked in, after the click and before the
		// video ends, so the completion that the game handles sees the chosen combination.
		assertTrue("a roll is playing", game.locked);
		game.diceCombination = new DiceCombination(die1, die2, crapOut);
		Host.endVideo(game.vv);
	}

	private static void roll(LocalGame game, int die1, int die2) {
		game.findViewById(R.id.roll_button).performClick();
		land(game, die1, die2, false);
	}

	private static void bank(LocalGame game) {
		game.findViewById(R.id.bank_button).performClick();
	}

	private static String winMessage() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		return shadowOf(dialog).getMessage().toString();
	}

	@Test
	public void computerGamePlaysTheAiTurnAndRecordsTheHumanWin() {
		// setup runs the lifecycle through resume, and by then the game against Wilbur already
		// counts as played.
		LocalGame game = build("computer", "Ann", "Wilbur").setup().get();
		DbAdapter dba = new DbAdapter(game);
		assertEquals(1, dba.getStat("Wilbur", "played"));
		assertTrue(game.player2 instanceof AiWilbur);

		// Standing plus on side is 8, banked as the first player's whole first turn.
		roll(game, POSITION_STANDING, POSITION_ON_SIDE);
		bank(game);
		assertEquals(8, game.player1Score);
		// Wilbur takes its turn at once: nothing earned yet, so it rolls.
		assertSame(game.player2, game.currentPlayer);
		// The computer's first roll is two on back, which is worth 20.
		land(game, POSITION_ON_BACK, POSITION_ON_BACK, false);
		assertEquals(20, game.currentPoints);
		// After the billboard Wilbur decides again: 20 points is not over its cap but it is ahead,
		// so it banks and the turn comes back.
		Host.waitUntil(() -> game.currentPlayer == game.player1);
		// The computer banked its 20, and the turn is back with the first player.
		assertEquals(20, game.player2Score);

		// 40 + 40 + 30 = 110 in one turn, added to the 8 already banked, gives 118. That reaches
		// 100, so this bank ends the game.
		roll(game, POSITION_LEANING, POSITION_LEANING);
		roll(game, POSITION_LEANING, POSITION_LEANING);
		roll(game, POSITION_STANDING, POSITION_STANDING);
		bank(game);
		assertEquals(118, game.player1Score);
		assertEquals("Ann wins!", winMessage());

		assertEquals(1, dba.getStat("Wilbur", "won"));
		assertEquals(1, dba.getAchievement("Won a game"));
		assertEquals(1, dba.getAchievement("Beat Wilbur"));
		// The win took two of the first player's turns: it earns the 2-turn award but not the
		// 1-turn one, and the 110-point turn is over 90.
		assertEquals(1, dba.getAchievement("Won a game in 2 turns or fewer"));
		assertEquals(0, dba.getAchievement("Won a game in 1 turn"));
		assertEquals(1, dba.getAchievement("Banked over 90 points in a single turn"));
	}

	@Test
	public void localPlayersAlternateLoseOnCrapOutAndWinAt100() {
		LocalGame game = build("local", "Ann", "Ben").setup().get();
		TextView label = (TextView) game.findViewById(R.id.current_player_label);
		assertEquals("Ann", label.getText().toString());

		roll(game, POSITION_STANDING, POSITION_ON_SIDE);
		bank(game);
		assertEquals(8, game.player1Score);
		assertEquals("Ben", label.getText().toString());

		// On back plus on side gives 5 for the second player.
		roll(game, POSITION_ON_BACK, POSITION_ON_SIDE);
		assertEquals(5, game.currentPoints);
		// The next roll lands as a crap out: the 5 points of the turn are lost, nothing is banked,
		// and the label goes back to the first player.
		game.findViewById(R.id.roll_button).performClick();
		land(game, POSITION_ON_SIDE, POSITION_ON_SIDE, true);
		assertEquals(0, game.currentPoints);
		assertEquals(0, game.player2Score);
		assertEquals("Ann", label.getText().toString());

		// 40 + 40 + 5 = 85 added to 8 shows 93, still short of 100, so the game goes on.
		roll(game, POSITION_LEANING, POSITION_LEANING);
		roll(game, POSITION_LEANING, POSITION_LEANING);
		roll(game, POSITION_ON_BACK, POSITION_ON_SIDE);
		bank(game);
		assertEquals("93", ((TextView) game.findViewById(R.id.player1_score)).getText().toString());
		assertFalse(game.gameIsOver);

		// The first 8-point bank is the second player's turn, and the next takes the first player
		// from 93 to 101.
		roll(game, POSITION_STANDING, POSITION_ON_SIDE);
		bank(game);
		roll(game, POSITION_STANDING, POSITION_ON_SIDE);
		bank(game);
		assertEquals(101, game.player1Score);
		assertEquals("Ann wins!", winMessage());
		// A local game records no achievement.
		assertEquals(0, new DbAdapter(game).getAchievement("Won a game"));
		// Confirming the win dialog finishes the activity, and waitUntil idles the main looper
		// until it does.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Host.waitUntil(game::isFinishing);
	}

	@Test
	public void shakingRolls() {
		// The accelerometer is added to the shadow sensor manager after create but before the
		// later lifecycle steps, so it exists when the game is started and resumed.
		ActivityController<LocalGame> controller = build("local", "Ann", "Ben").create();
		SensorManager sensors = (SensorManager) controller.get().getSystemService(Context.SENSOR_SERVICE);
		ShadowSensorManager shadowSensors = shadowOf(sensors);
		Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		shadowSensors.addSensor(accelerometer);
		LocalGame game = controller.start().postCreate(null).resume().visible().get();
		assertFalse(game.locked);

		// A full gravity reading on z followed by none is a sudden change in acceleration, and the
		// game answers it by starting a roll.
		for (float z : new float[] { 9.8f, 0f }) {
			shadowSensors.sendSensorEventToListeners(
					SensorEventBuilder.newBuilder(accelerometer, new float[] { 0f, 0f, z }).build());
		}
		assertTrue(game.locked);
		// The video loaded is the one for the random roll the shake produced, since its URI ends
		// with that resource id.
		assertTrue(shadowOf(game.vv).getVideoURIString().endsWith("/" + game.diceCombination.getVideoForResult()));
	}

	@Test
	public void countdownRollsWithNothingEarnedAndBanksOtherwise() {
		LocalGame game = build("local", "Ann", "Ben").setup().get();
		// With zero seconds per turn the countdown runs out at once, and with nothing earned yet
		// it rolls for the player.
		game.secondsPerTurn = 0;
		game.startTimer();
		Host.waitUntil(() -> game.locked);

		// Standing plus on back is 13.
		land(game, POSITION_STANDING, POSITION_ON_BACK, false);
		// The billboard restarts the countdown, which now banks the 13 points.
		Host.waitUntil(() -> game.player1Score == 13);
		// Banking by the countdown passes the turn like the bank button does.
		assertSame(game.player2, game.currentPlayer);
	}
}
