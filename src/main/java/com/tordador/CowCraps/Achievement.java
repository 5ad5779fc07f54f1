/*
 * Holds one named achievement and how often it has been earned, read from the achievements table
 * through DbAdapter. getAllAchievements builds the fixed list shown to the player and loads each
 * entry's stored count. The names are the database keys, so they must match exactly the strings
 * AchievementMonitor passes to incrementAchievement, or an entry never shows as earned.
 */
package com.tordador.CowCraps;

import java.util.ArrayList;

class Achievement {

	String name;
	boolean achieved;
	int timesAchieved;
	

	Achievement(String name) {
		this.name = name;
		achieved = false;
		timesAchieved = 0;
	}

	String getName() {
		return name;
	}

	public boolean isAchieved() {
		return achieved;
	}

	public int getTimesAchieved() {
		return timesAchieved;
	}
	
	/**
	 * getAchievement returns 0 both for an unseen name and for a zero count, and either case keeps
	 * the defaults, so achieved stays false.
	 */
	void load(DbAdapter dba) {
		int count = dba.getAchievement(name);
		if(count > 0){
			achieved = true;
			timesAchieved = count;
		}
	}
	
	/**
	 * The order of additions is the display order in the achievements list. Loading opens and
	 * closes the database once per entry, 22 times in all.
	 */
	static ArrayList<Achievement> getAllAchievements(DbAdapter dba) {
		ArrayList<Achievement> achievements = new ArrayList<Achievement>();
		
		achievements.add(new Achievement("Won a game"));
		achievements.add(new Achievement("Beat Wilbur"));
		achievements.add(new Achievement("Beat Jethro"));
		achievements.add(new Achievement("Beat Bo Dean"));
		achievements.add(new Achievement("Beat Opie"));
		achievements.add(new Achievement("Beat Cletus"));
		achievements.add(new Achievement("Won a game in 10 turns or fewer"));
		achievements.add(new Achievement("Won a game in 7 turns or fewer"));
		achievements.add(new Achievement("Won a game in 5 turns or fewer"));
		achievements.add(new Achievement("Won a game in 3 turns or fewer"));
		achievements.add(new Achievement("Won a game in 2 turns or fewer"));
		achievements.add(new Achievement("Won a game in 1 turn"));
		achievements.add(new Achievement("Won a game by 30 points"));
		achievements.add(new Achievement("Won a game by 40 points"));
		achievements.add(new Achievement("Won a game by 50 points"));
		achievements.add(new Achievement("Won a game by 75 points"));
		achievements.add(new Achievement("Won a game by 100 points"));
		achievements.add(new Achievement("Banked over 50 points in a single turn"));
		achievements.add(new Achievement("Banked over 60 points in a single turn"));
		achievements.add(new Achievement("Banked over 70 points in a single turn"));
		achievements.add(new Achievement("Banked over 80 points in a single turn"));
		achievements.add(new Achievement("Banked over 90 points in a single turn"));
		
		
		int count = achievements.size();
		for (int i = 0; i < count; i++) {
			achievements.get(i).load(dba);
		}
		
		return achievements;
	}
}
