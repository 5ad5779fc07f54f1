/*
 * Seeds the database with per-opponent stats and an achievement count, opens the Achievements
 * activity, and reads back its stats table and achievement list. Cells are found by their view
 * tags. The test ends by pressing back, which must finish the screen.
 */
package com.tordador.CowCraps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TableLayout;
import android.widget.TextView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AchievementsTest {

	/**
	 * Looks a cell up by its tag rather than by an id, and expects that view to be a TextView.
	 */
	private static String cell(View row, String tag) {
		return ((TextView) row.findViewWithTag(tag)).getText().toString();
	}

	@Test
	public void showsStoredStatsWithTotalAndTheAchievementList() {
		DbAdapter dba = new DbAdapter(RuntimeEnvironment.getApplication());
		dba.incrementStat("Wilbur", "played");
		dba.incrementStat("Wilbur", "played");
		dba.incrementStat("Wilbur", "won");
		dba.incrementStat("Cletus", "played");
		dba.incrementStat("Cletus", "played");
		dba.incrementAchievement("Beat Wilbur");
		dba.incrementAchievement("Beat Wilbur");

		Achievements screen = Robolectric.setupActivity(Achievements.class);
		TableLayout table = (TableLayout) screen.findViewById(R.id.stats_table);
		// A heading, the five opponents, then the total.
		assertEquals(7, table.getChildCount());
		// Row 1 is the first opponent, who won 1 of 2 games played, so the share shows as 50.0 %.
		View wilbur = table.getChildAt(1);
		assertEquals("Wilbur", cell(wilbur, "ai_name"));
		assertEquals("50.0 %", cell(wilbur, "percentage"));
		// Row 3's opponent has no wins, so its share reads 0.0 %.
		assertEquals("0.0 %", cell(table.getChildAt(3), "percentage"));
		// The last row sums the opponents: 1 won out of 2 + 2 = 4 played gives 25.0 %.
		View total = table.getChildAt(6);
		assertEquals("Total", cell(total, "ai_name"));
		assertEquals("1", cell(total, "won"));
		assertEquals("4", cell(total, "played"));
		assertEquals("25.0 %", cell(total, "percentage"));

		// The list has 22 entries. The entry at position 1 was earned twice, so its multiplier
		// reads x 2 followed by two spaces.
		ListAdapter list = ((ListView) screen.findViewById(R.id.achievements_listview)).getAdapter();
		assertEquals(22, list.getCount());
		View beatWilbur = list.getView(1, null, null);
		assertEquals("Beat Wilbur", cell(beatWilbur, "label"));
		assertEquals("x 2  ", cell(beatWilbur, "multiplier_label"));
		// Position 0 is drawn into the recycled view from position 1, which checks that the
		// adapter resets the multiplier to a single space rather than keeping the old x 2.
		assertEquals(" ", cell(list.getView(0, beatWilbur, null), "multiplier_label"));

		screen.findViewById(R.id.back_button).performClick();
		assertTrue(screen.isFinishing());
	}
}
