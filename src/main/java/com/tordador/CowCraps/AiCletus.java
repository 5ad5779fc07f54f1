/*
 * Rolls on an empty turn and holds at the target score. Otherwise it rolls while the turn total is
 * below a fresh random 5 to 10.
 */
package com.tordador.CowCraps;

class AiCletus extends AiPlayer {

	@Override
	public boolean decideToRoll(int playerPoints, int otherPlayerPoints,
			int currentRollTotal, int pointsForGame) {
		if(currentRollTotal == 0)
			return true;
		
		if(currentRollTotal + playerPoints >= pointsForGame)
			return false;
		return currentRollTotal < 5 + 5*Math.random();
	}
}
