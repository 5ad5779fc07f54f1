/*
 * Callback through which a shake detector asks the game to roll.
 */
package com.tordador.CowCraps;

interface Game {
	public void onShakeEvent();
}
