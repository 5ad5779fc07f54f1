/*
 * Checks how AchievementMonitor turns a game against the computer into stored stats and
 * achievement counts, which are then read back through the same DbAdapter. The playTurns helper
 * registers the opponent and then each turn's banked points, and each test then calls
 * registerGameEnd with the result and both final scores.
 */
package com.tordador.CowCraps;

import static org.junit.Assert.assertEquals;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AchievementMonitorTest {

	DbAdapter dba;

	@Before
	public void openDatabase() {
		dba = new DbAdapter(RuntimeEnvironment.getApplication());
	}

	/**
	 * The start is registered before any turn end, and there is one registerTurnEnd per value, so
	 * the number of values is the number of turns the win took; a 0 is a turn that banked nothing
	 * but still counts.
	 */
	private AchievementMonitor playTurns(String opponent, int... banked) {
		AchievementMonitor monitor = new AchievementMonitor(dba);
		monitor.registerVsComputerGameStart(opponent);
		for (int points : banked) monitor.registerTurnEnd(points);
		return monitor;
	}

	@Test
	public void aWinEarnsEveryThresholdItMeets() {
		// Four turns beat this opponent 100 to 50, the largest bank being 50: this meets the
		// 5-turn threshold but not the 3-turn one, and 50 is not over 50.
		playTurns("Jethro", 50, 0, 0, 50).registerGameEnd(true, 100, 50);
		assertEquals(1, dba.getStat("Jethro", "played"));
		assertEquals(1, dba.getStat("Jethro", "won"));
		assertEquals(1, dba.getAchievement("Beat Jethro"));
		assertEquals(0, dba.getAchievement("Beat Wilbur"));
		assertEquals(1, dba.getAchievement("Won a game in 5 turns or fewer"));
		assertEquals(0, dba.getAchievement("Won a game in 3 turns or fewer"));
		// Margins count from the threshold; banked points must be over it.
		assertEquals(1, dba.getAchievement("Won a game by 50 points"));
		assertEquals(0, dba.getAchievement("Won a game by 75 points"));
		assertEquals(0, dba.getAchievement("Banked over 50 points in a single turn"));

		// A second win, in one turn of 51 points and 100 to 0, raises the plain win count to 2 and
		// earns the 1-turn, 100-margin and over-50 awards.
		playTurns("Jethro", 51).registerGameEnd(true, 100, 0);
		assertEquals(2, dba.getAchievement("Won a game"));
		assertEquals(1, dba.getAchievement("Won a game in 1 turn"));
		assertEquals(1, dba.getAchievement("Won a game by 100 points"));
		assertEquals(1, dba.getAchievement("Banked over 50 points in a single turn"));
	}

	@Test
	public void aLossOrALocalGameEarnsNothing() {
		// A loss 60 to 100 counts as played but not won, and a monitor that was never told of a
		// computer opponent records nothing, even when told the player won.
		playTurns("Opie", 60).registerGameEnd(false, 60, 100);
		new AchievementMonitor(dba).registerGameEnd(true, 100, 0);
		assertEquals(1, dba.getStat("Opie", "played"));
		assertEquals(0, dba.getStat("Opie", "won"));
		assertEquals(0, dba.getAchievement("Won a game"));
	}
}
