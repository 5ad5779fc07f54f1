/*
 * Tracks one game against a computer opponent and, when it ends, records win stats and
 * achievements through DbAdapter. The expected order is registerVsComputerGameStart, then
 * registerTurnEnd for each turn, then registerGameEnd. The counters are never reset here, so
 * reusing one monitor for a second game would carry over its turn count and best turn. Only wins
 * against an opponent registered as computer record anything.
 */
package com.tordador.CowCraps;

import android.util.Log;

class AchievementMonitor{
	int turnCount = 0;
	String opponentType = "";
	String opponentName = "";
	int largestScore = 0;
	DbAdapter dba;
	
	AchievementMonitor(DbAdapter dba){
		this.dba = dba;
	}
	
	void registerVsComputerGameStart(String name){
		opponentType = "computer";
		opponentName = name;
		dba.incrementStat(name, "played");
	}
	
	/**
	 * Keeps the best banked turn and counts turns. For example, turns of 20, 55 and 12 leave
	 * largestScore 55 and turnCount 3.
	 */
	void registerTurnEnd(int points){
		largestScore = Math.max(largestScore, points);
		turnCount += 1;
	}
	
	/**
	 * Thresholds are cumulative. A win in 3 turns by 45 points increments the 10, 7, 5 and 3-turn
	 * achievements and the 30 and 40-point ones, each once.
	 */
	void registerGameEnd(boolean won, int playerScore, int opponentScore){
		Log.w("dbg", "doing achievements: " + playerScore + " to " + opponentScore + "  in " + turnCount);
		if(won && opponentType.equals("computer")){
			dba.incrementAchievement("Won a game");
			dba.incrementStat(opponentName, "won");
			if(turnCount <= 10) achieved("Won a game in 10 turns or fewer");
			if(turnCount <= 7) achieved("Won a game in 7 turns or fewer");
			if(turnCount <= 5) achieved("Won a game in 5 turns or fewer");
			if(turnCount <= 3) achieved("Won a game in 3 turns or fewer");
			if(turnCount <= 2) achieved("Won a game in 2 turns or fewer");
			if(turnCount <= 1) achieved("Won a game in 1 turn");
			if(opponentName.equals("Wilbur")) achieved("Beat Wilbur");
			if(opponentName.equals("Jethro")) achieved("Beat Jethro");
			if(opponentName.equals("Bo Dean")) achieved("Beat Bo Dean");
			if(opponentName.equals("Opie")) achieved("Beat Opie");
			if(opponentName.equals("Cletus")) achieved("Beat Cletus");
			
			if(playerScore-opponentScore >= 30) achieved("Won a game by 30 points");
			if(playerScore-opponentScore >= 40) achieved("Won a game by 40 points");
			if(playerScore-opponentScore >= 50) achieved("Won a game by 50 points");
			if(playerScore-opponentScore >= 75) achieved("Won a game by 75 points");
			if(playerScore-opponentScore >= 100) achieved("Won a game by 100 points");
			
			// The comparison is strictly greater, so a best turn of exactly 50 earns none of
			// these.
			if(largestScore > 50) achieved("Banked over 50 points in a single turn");
			if(largestScore > 60) achieved("Banked over 60 points in a single turn");
			if(largestScore > 70) achieved("Banked over 70 points in a single turn");
			if(largestScore > 80) achieved("Banked over 80 points in a single turn");
			if(largestScore > 90) achieved("Banked over 90 points in a single turn");
			
		}
	}
		
	void achieved(String achievementName){
		dba.incrementAchievement(achievementName);
	}

}
