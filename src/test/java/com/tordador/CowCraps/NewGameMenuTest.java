/*
 * Tests the new-game menu. The opponent-type spinner turns the flipper to the matching page. The
 * stored player name fills the name field, and typed text is filtered and cut to length. Starting
 * a computer game passes the chosen names and the opponent type, and saves the typed name. The
 * mute box is saved and shown again by the next menu. The spinners and name fields must keep
 * enough contrast against the menu background to be read.
 */
package com.tordador.CowCraps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ViewFlipper;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class NewGameMenuTest {

	@Test
	public void flipperFollowsTheSpinnerAndTheComputerGameStartsWithTheChosenNames() {
		// The name is saved before the activity is created, so the field is filled from it when
		// the menu opens.
		new DbAdapter(RuntimeEnvironment.getApplication()).setSetting("human_player_name", "Zed");
		NewGameMenu menu = Robolectric.setupActivity(NewGameMenu.class);
		ViewFlipper flipper = (ViewFlipper) menu.findViewById(R.id.sub_opponent_type_flipper);
		Spinner opponentType = (Spinner) menu.findViewById(R.id.opponent_type);
		// waitUntil idles the main looper until the flipper has followed the spinner, first to
		// page 2 and then back to page 0.
		opponentType.setSelection(2);
		Host.waitUntil(() -> flipper.getDisplayedChild() == 2);
		opponentType.setSelection(0);
		Host.waitUntil(() -> flipper.getDisplayedChild() == 0);

		EditText name = (EditText) menu.findViewById(R.id.human_player_name);
		assertEquals("Zed", name.getText().toString());
		// Only username characters, and no more than the layout's length.
		name.setText("Jo Bob!");
		// The space and the exclamation mark are dropped; 17 letters are then cut to the first 12.
		assertEquals("JoBob", name.getText().toString());
		name.setText("abcdefghijklmnopq");
		assertEquals("abcdefghijkl", name.getText().toString());

		((Spinner) menu.findViewById(R.id.ai_opponent)).setSelection(3);
		// Position 3 of the AI spinner is the Bo Dean opponent, which the started game gets as
		// player two.
		menu.findViewById(R.id.start_game_vs_computer_button).performClick();
		Intent started = shadowOf(menu).getNextStartedActivity();
		assertEquals(LocalGame.class.getName(), started.getComponent().getClassName());
		assertEquals("abcdefghijkl", started.getStringExtra("player1Name"));
		assertEquals("Bo Dean", started.getStringExtra("player2Name"));
		assertEquals("computer", started.getStringExtra("opponentType"));
		// The name typed at start replaces the one that was stored before.
		assertEquals("abcdefghijkl", new DbAdapter(menu).getSetting("human_player_name"));
	}

	@Test
	public void muteIsStoredAndShownNextTime() {
		NewGameMenu menu = Robolectric.setupActivity(NewGameMenu.class);
		((CheckBox) menu.findViewById(R.id.mute)).performClick();
		// performClick checks the box, and the setting is stored at once, so a second menu
		// instance opens with the box checked.
		assertTrue(new DbAdapter(menu).getSettingBoolean("mute"));
		NewGameMenu next = Robolectric.setupActivity(NewGameMenu.class);
		assertTrue(((CheckBox) next.findViewById(R.id.mute)).isChecked());
	}

	@Test
	public void theChoicesAndTypedNamesCanBeReadOnTheMenuBackground() {
		NewGameMenu menu = Robolectric.setupActivity(NewGameMenu.class);
		Spinner opponentType = (Spinner) menu.findViewById(R.id.opponent_type);
		// The background colour is read from the opponent spinner's parent, which must have a
		// plain colour drawable.
		int background = ((ColorDrawable) ((View) opponentType.getParent()).getBackground()).getColor();
		for (int id : new int[] { R.id.opponent_type, R.id.ai_opponent }) {
			assertReadable(background, (TextView) ((Spinner) menu.findViewById(id)).getSelectedView());
		}
		for (int id : new int[] { R.id.human_player_name, R.id.player1_name, R.id.player2_name }) {
			assertReadable(background, (TextView) menu.findViewById(id));
		}
	}

	/** At least 3 to 1, counted from the colours' relative luminance. */
	static void assertReadable(int background, TextView text) {
		// Each luminance is raised by 0.05 and the lighter is divided by the darker. White text on
		// black, for example, gives 1.05 / 0.05 = 21, well over the 3 required.
		float a = Color.luminance(text.getCurrentTextColor()) + .05f, b = Color.luminance(background) + .05f;
		assertTrue(Math.max(a, b) / Math.min(a, b) >= 3);
	}
}
