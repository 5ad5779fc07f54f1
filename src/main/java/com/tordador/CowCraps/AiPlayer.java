/*
 * Default computer strategy and base of the named opponents. It rolls on an empty turn and holds
 * at the target; otherwise it stops above 13 turn points when strictly leading, and above 19 when
 * tied or behind.
 */
package com.tordador.CowCraps;

class AiPlayer extends Player {

	@Override
	boolean isHuman(){ return false; }
	
	public boolean decideToRoll(int playerPoints, int otherPlayerPoints, int currentRollTotal, int pointsForGame){
		
		if(currentRollTotal == 0)
			return true;
		
		if(currentRollTotal + playerPoints >= pointsForGame)
			return false;
		
		if(playerPoints > otherPlayerPoints){
			if(currentRollTotal > 13){
				return false;
			}
		}
		else{
			if(currentRollTotal > 19){
				return false;
			}
		}
		

		
		return true;
	}

}
