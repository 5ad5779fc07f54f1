/*
 * Models one throw of two dice, each landing in one of four positions with fixed odds, and turns
 * the pair into points, a label and a video resource. The no-argument constructor draws both dice
 * and settles the crap out at once, so the three lookups agree with each other. Every lookup
 * branches on the sum of the two position bits.
 */
package com.tordador.CowCraps;

class DiceCombination {
	/**
	 * Positions are distinct bits, so every pair has its own sum. A mixed pair sets two bits, e.g.
	 * standing plus on back is 5, and a double is the value shifted left, e.g. two on back is 8.
	 */
	final static int POSITION_STANDING = 0x01;		// Dice standing up
	final static int POSITION_LEANING = 0x02;		// Dice leaning
	final static int POSITION_ON_BACK = 0x04;		// Dice on its back
	final static int POSITION_ON_SIDE = 0x08;		// Dice on its side
	
	// Points awarded for each result
	final static int RESULT_TURN_OVER = -1;			// Crap out, loss of turn
	
	final static int RESULT_SIDES = 1;
	final static int RESULT_SINGLE_STAND = 8;
	final static int RESULT_SINGLE_LEAN = 10;
	final static int RESULT_SINGLE_BACK = 5;
	final static int RESULT_DOUBLE_STAND = 30;
	final static int RESULT_DOUBLE_LEAN = 40;
	final static int RESULT_DOUBLE_BACK = 20;
	final static int RESULT_STAND_LEAN = 18;
	final static int RESULT_STAND_BACK = 13;
	final static int RESULT_BACK_LEAN = 15;
	
	int die1;
	int die2;
	boolean isCrapOut;
	
	public DiceCombination() {
		die1 = getRandomPosition();
		die2 = getRandomPosition();
		int total = die1 + die2;
		isCrapOut = false;
		
		// Both dice on their sides sum to 16, which at 60% per die happens 36% of the time; the
		// coin flip then makes about 18% of all throws crap out.
		if (total == POSITION_ON_SIDE << 1) {
			// Crapped out --
			// If both dice are on their sides, 50/50 chance player turns over
			if (Math.random() < .5) isCrapOut = true;
		}
	}
	
	public DiceCombination(int die1, int die2, boolean isTurnOver) {
		this.die1 = die1;
		this.die2 = die2;
		this.isCrapOut = isTurnOver;
	}
	
	/**
	 * Subtracts cumulative bands from a uniform value, e.g. 0.7 leaves 0.1 after the side band and
	 * -0.14 after the back band, so it returns on back.
	 */
	int getRandomPosition() {
		float random = (float) Math.random();
		random -= 0.6;	// Chance of die being on its side is 60%
		if (random < 0) return POSITION_ON_SIDE;
		random -= 0.24; // Chance of die being on its back is 24%
		if (random < 0) return POSITION_ON_BACK;
		random -= 0.1;	// Chance of die standing is 10%
		if (random < 0) return POSITION_STANDING;
		return POSITION_LEANING;	// Chance of die leaning is 6%
	}
	
	boolean isCrapOut() {
		return isCrapOut;
	}
	
	int getResultForRoll() {
		int result;
		if (isCrapOut) {
			result = 0;
		} else {
			int total = die1 + die2;
			// These branches cover every pair the generator can produce; the final fallback is
			// reachable only through the three-argument constructor and scores as double sides.
			if (total == POSITION_ON_SIDE << 1) result = RESULT_SIDES;
			else if (total == (POSITION_STANDING | POSITION_ON_SIDE)) result = RESULT_SINGLE_STAND;
			else if (total == (POSITION_ON_SIDE | POSITION_ON_BACK)) result = RESULT_SINGLE_BACK;
			else if (total == (POSITION_ON_SIDE | POSITION_LEANING)) result = RESULT_SINGLE_LEAN;
			else if (total == POSITION_STANDING << 1) result = RESULT_DOUBLE_STAND;
			else if (total == (POSITION_STANDING | POSITION_ON_BACK)) result = RESULT_STAND_BACK;
			else if (total == (POSITION_STANDING | POSITION_LEANING)) result = RESULT_STAND_LEAN;
			else if (total == (POSITION_ON_BACK | POSITION_LEANING)) result = RESULT_BACK_LEAN;
			else if (total == POSITION_ON_BACK << 1) result = RESULT_DOUBLE_BACK;
			else if (total == POSITION_LEANING << 1) result = RESULT_DOUBLE_LEAN;
			else result = RESULT_SIDES;
		}
		return result;
	}
	
	/**
	 * Uses the same sum tests as getResultForRoll; mixed pairs get both labels joined by a plus on
	 * its own line.
	 */
	String getTextForRoll() {
		String result;
		if (isCrapOut) {
			result = "Crap Out";
		} else {
			int total = die1 + die2;
			if (total == POSITION_ON_SIDE << 1) result = "Double Downer";
			else if (total == (POSITION_STANDING | POSITION_ON_SIDE)) result = "Milker";
			else if (total == (POSITION_ON_SIDE | POSITION_ON_BACK)) result = "Australian Rodeo";
			else if (total == (POSITION_ON_SIDE | POSITION_LEANING)) result = "Cudmaker";
			else if (total == POSITION_STANDING << 1) result = "Double Milker";
			else if (total == (POSITION_STANDING | POSITION_ON_BACK)) result = "Milker\n+\nAustralian Rodeo";
			else if (total == (POSITION_STANDING | POSITION_LEANING)) result = "Milker\n+\nCudmaker";
			else if (total == (POSITION_ON_BACK | POSITION_LEANING)) result = "Australian Rodeo\n+\nCudmaker";
			else if (total == POSITION_ON_BACK << 1) result = "Double Australian Rodeo";
			else if (total == POSITION_LEANING << 1) result = "Double Cudmaker";
			else result = "Double Downer";
		}
		return result;
	}
	
	/**
	 * Maps by point value rather than by dice, which works because the ten point constants all
	 * differ; a crap out takes the turn-over video before any scoring.
	 */
	int getVideoForResult() {
		int res;
		if (isCrapOut) {
			res = R.raw.turn_over;
		} else {
			int result = getResultForRoll();
			if (result == RESULT_TURN_OVER) res = R.raw.turn_over;
			else if (result == RESULT_SIDES) res = R.raw.double_blank;
			else if (result == RESULT_SINGLE_STAND) res = R.raw.single_stand;
			else if (result == RESULT_SINGLE_BACK) res = R.raw.single_back;
			else if (result == RESULT_SINGLE_LEAN) res = R.raw.single_snout;
			else if (result == RESULT_DOUBLE_STAND) res = R.raw.double_stand;
			else if (result == RESULT_STAND_BACK) res = R.raw.stand_back;
			else if (result == RESULT_STAND_LEAN) res = R.raw.stand_snout;
			else if (result == RESULT_BACK_LEAN) res = R.raw.snout_back;
			else if (result == RESULT_DOUBLE_BACK) res = R.raw.double_back;
			else if (result == RESULT_DOUBLE_LEAN) res = R.raw.double_snout;
			else res = R.raw.double_blank;
		}
		return res;
	}
	
}
