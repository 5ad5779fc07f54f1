/*
 * Calls each computer opponent's decideToRoll with chosen arguments and checks whether it rolls or
 * holds. As the calls show, the arguments are the AI's banked score, the other player's score, the
 * points earned this turn and the winning total. For example, 90 banked plus 10 this turn reaches
 * 100, so every opponent holds.
 */
package com.tordador.CowCraps;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class AiPlayerTest {

	@Test
	public void everyOpponentRollsFirstAndHoldsOnceTheTurnWins() {
		for (AiPlayer ai : new AiPlayer[] { new AiWilbur(), new AiJethro(), new AiOpie(), new AiBoDean(), new AiCletus() }) {
			assertFalse(ai.isHuman());
			// With nothing earned yet, each opponent rolls, even though it is only 10 short of
			// winning.
			assertTrue(ai.decideToRoll(90, 0, 0, 100));
			assertFalse(ai.decideToRoll(90, 95, 10, 100));
		}
	}

	@Test
	public void wilburRollsWhenCloseOrThreatenedAndOtherwiseWhileNotAhead() {
		AiWilbur wilbur = new AiWilbur();
		// Cases in order: the opponent at 85 is a threat, so it rolls at 30; 70 plus 25 is close
		// to 100; 5 points while behind 0 to 50 rolls, but 21 is over its cap and holds; 20 + 15 =
		// 35 trails 50 and rolls; 40 + 15 = 55 leads and holds.
		assertTrue(wilbur.decideToRoll(0, 85, 30, 100));
		assertTrue(wilbur.decideToRoll(70, 0, 25, 100));
		assertTrue(wilbur.decideToRoll(0, 50, 5, 100));
		assertFalse(wilbur.decideToRoll(0, 50, 21, 100));
		assertTrue(wilbur.decideToRoll(20, 50, 15, 100));
		assertFalse(wilbur.decideToRoll(40, 50, 15, 100));
	}

	@Test
	public void jethroChasesALeaderAndOtherwiseHoldsAt15() {
		AiJethro jethro = new AiJethro();
		// It keeps rolling at 40 or 30 while the other player leads, but with its own lead it
		// rolls at 14 and holds at 15.
		assertTrue(jethro.decideToRoll(0, 81, 40, 100));
		assertTrue(jethro.decideToRoll(0, 50, 30, 100));
		assertTrue(jethro.decideToRoll(50, 0, 14, 100));
		assertFalse(jethro.decideToRoll(50, 0, 15, 100));
	}

	@Test
	public void opieAndCletusHoldWithinTheirRanges() {
		// Fresh instances over 50 rounds, so a hold point that varies from one instance to the
		// next is sampled many times: Opie must roll at 24 and hold at 35, and Cletus must roll at
		// 4 and hold at 10.
		for (int i = 0; i < 50; i++) {
			assertTrue(new AiOpie().decideToRoll(0, 0, 24, 100));
			assertFalse(new AiOpie().decideToRoll(0, 0, 35, 100));
			assertTrue(new AiCletus().decideToRoll(0, 0, 4, 100));
			assertFalse(new AiCletus().decideToRoll(0, 0, 10, 100));
		}
	}

	@Test
	public void boDeanHoldsAtTheTableEntryForBothScores() {
		AiBoDean boDean = new AiBoDean();
		// Row 8 / 4 = 2, column 7 / 4 = 1: entry 11.
		assertTrue(boDean.decideToRoll(8, 7, 10, 100));
		assertFalse(boDean.decideToRoll(8, 7, 11, 100));
		// Row 99 / 4 = 24, column 0: entry 11, but 1 point already wins.
		assertFalse(boDean.decideToRoll(99, 0, 1, 100));
	}
}
