/*
 * Player's isHuman always reports true.
 */
package com.tordador.CowCraps;

public class Player {
	boolean isHuman() {
		return true;
	}
}
