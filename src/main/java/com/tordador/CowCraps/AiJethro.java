/*
 * Rolls on an empty turn and holds at the target. Otherwise it keeps rolling while the opponent
 * has over 80 or is still ahead, and else until the turn reaches 15.
 */
package com.tordador.CowCraps;

class AiJethro extends AiPlayer {

	@Override
	public boolean decideToRoll(int playerPoints, int otherPlayerPoints,
			int currentRollTotal, int pointsForGame) {
		if(currentRollTotal == 0)
			return true;
		
		if(currentRollTotal + playerPoints >= pointsForGame)
			return false;

		if(otherPlayerPoints > 80)
			return true;
		
		if(playerPoints + currentRollTotal < otherPlayerPoints)
			return true;
				
		return currentRollTotal < 15;
	}
}
