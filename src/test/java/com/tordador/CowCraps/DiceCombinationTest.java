/*
 * Checks DiceCombination's scoring table. For each unordered pair of the four die positions it
 * checks the points, the display text and the raw video resource. It also checks the crap-out
 * flag, which overrides the dice, and the no-argument constructor's random rolls.
 */
package com.tordador.CowCraps;

import static com.tordador.CowCraps.DiceCombination.POSITION_LEANING;
import static com.tordador.CowCraps.DiceCombination.POSITION_ON_BACK;
import static com.tordador.CowCraps.DiceCombination.POSITION_ON_SIDE;
import static com.tordador.CowCraps.DiceCombination.POSITION_STANDING;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.HashSet;
import java.util.Set;
import org.junit.Test;

public class DiceCombinationTest {

	/**
	 * Both orders of the pair are built, so the table must not depend on which die is which; the
	 * expected text also serves as the assertion message.
	 */
	private static void assertRoll(int die1, int die2, int points, String text, int video) {
		for (DiceCombination roll : new DiceCombination[] {
				new DiceCombination(die1, die2, false), new DiceCombination(die2, die1, false) }) {
			assertEquals(text, points, roll.getResultForRoll());
			assertEquals(text, roll.getTextForRoll());
			assertEquals(text, video, roll.getVideoForResult());
		}
	}

	@Test
	public void eachPairScoresItsPointsTextAndVideo() {
		// Single scores are 8 for standing, 5 for on back and 10 for leaning. Mixed pairs add
		// them: 8 + 5 = 13, 8 + 10 = 18 and 5 + 10 = 15. Doubles pay more than twice a single, for
		// example 30 rather than 16 for two standing, except that two on side score 1.
		assertRoll(POSITION_ON_SIDE, POSITION_ON_SIDE, 1, "Double Downer", R.raw.double_blank);
		assertRoll(POSITION_STANDING, POSITION_ON_SIDE, 8, "Milker", R.raw.single_stand);
		assertRoll(POSITION_ON_BACK, POSITION_ON_SIDE, 5, "Australian Rodeo", R.raw.single_back);
		assertRoll(POSITION_LEANING, POSITION_ON_SIDE, 10, "Cudmaker", R.raw.single_snout);
		assertRoll(POSITION_STANDING, POSITION_STANDING, 30, "Double Milker", R.raw.double_stand);
		assertRoll(POSITION_LEANING, POSITION_LEANING, 40, "Double Cudmaker", R.raw.double_snout);
		assertRoll(POSITION_ON_BACK, POSITION_ON_BACK, 20, "Double Australian Rodeo", R.raw.double_back);
		assertRoll(POSITION_STANDING, POSITION_ON_BACK, 13, "Milker\n+\nAustralian Rodeo", R.raw.stand_back);
		assertRoll(POSITION_STANDING, POSITION_LEANING, 18, "Milker\n+\nCudmaker", R.raw.stand_snout);
		assertRoll(POSITION_ON_BACK, POSITION_LEANING, 15, "Australian Rodeo\n+\nCudmaker", R.raw.snout_back);
	}

	@Test
	public void crapOutScoresNothing() {
		// With the crap-out flag set, the same two on-side dice that would score 1 score 0 and get
		// their own text and video.
		DiceCombination roll = new DiceCombination(POSITION_ON_SIDE, POSITION_ON_SIDE, true);
		assertEquals(0, roll.getResultForRoll());
		assertEquals("Crap Out", roll.getTextForRoll());
		assertEquals(R.raw.turn_over, roll.getVideoForResult());
	}

	@Test
	public void randomRollsUseTheFourPositionsAndCrapOutOnlyOnTwoSides() {
		Set<Integer> positions = new HashSet<>();
		boolean crappedOut = false;
		// 5000 random rolls give every position many chances to appear and make at least one crap
		// out expected.
		for (int i = 0; i < 5000; i++) {
			DiceCombination roll = new DiceCombination();
			positions.add(roll.die1);
			positions.add(roll.die2);
			if (roll.isCrapOut()) {
				crappedOut = true;
				// A crap out's dice are checked through their sum, which must be twice
				// POSITION_ON_SIDE, as two dice on their sides give.
				assertEquals(POSITION_ON_SIDE << 1, roll.die1 + roll.die2);
			}
		}
		// Set equality also fails if any value other than the four positions shows up.
		assertEquals(Set.of(POSITION_STANDING, POSITION_LEANING, POSITION_ON_BACK, POSITION_ON_SIDE), positions);
		assertTrue(crappedOut);
	}
}
