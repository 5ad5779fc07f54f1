/*
 * Rolls on an empty turn and holds at the target. Otherwise it rolls if the opponent has 85 or
 * more, or if its own total would be 90 or more or under 10. It stops past 20 turn points, and
 * else rolls until strictly ahead.
 */
package com.tordador.CowCraps;

class AiWilbur extends AiPlayer {

	@Override
	public boolean decideToRoll(int playerPoints, int otherPlayerPoints,
			int currentRollTotal, int pointsForGame) {
		if(currentRollTotal == 0)
			return true;
		
		if(currentRollTotal + playerPoints >= pointsForGame)
			return false; // Hold, reached the winning score.
		
		if(otherPlayerPoints >= 85)
			return true;
		
		if(currentRollTotal+playerPoints >= 90)
			return true;
		
		if(currentRollTotal+playerPoints < 10)
			return true;
		
		if(currentRollTotal > 20){
			return false;
		}
		
			
		return currentRollTotal+playerPoints <= otherPlayerPoints;
	}

}
