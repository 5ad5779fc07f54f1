/*
 * Clicks each menu button and uses Robolectric's record of started intents to check that the
 * matching activity class was launched. It then checks that the back button on the rules screen
 * finishes that screen.
 */
package com.tordador.CowCraps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MenuTest {

	@Test
	public void eachButtonOpensItsScreenAndInstructionsBackFinishes() {
		Menu menu = Robolectric.setupActivity(Menu.class);
		assertOpens(menu, R.id.local_game_button, NewGameMenu.class);
		assertOpens(menu, R.id.achievements_button, Achievements.class);
		assertOpens(menu, R.id.instructions_button, Instructions.class);

		Instructions instructions = Robolectric.setupActivity(Instructions.class);
		instructions.findViewById(R.id.back_button).performClick();
		assertTrue(instructions.isFinishing());
	}

	/**
	 * getNextStartedActivity takes the recorded intent off the queue, so each check sees only the
	 * launch from its own click.
	 */
	private void assertOpens(Menu menu, int buttonId, Class<? extends Activity> screen) {
		menu.findViewById(buttonId).performClick();
		assertEquals(screen.getName(), shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
	}
}
