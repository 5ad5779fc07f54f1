/*
 * Checks DbAdapter's key-value settings and its named counters on the Robolectric application's
 * database. Settings that were never set read back as an empty string, 0 or false. A later set on
 * the same key replaces the earlier value, and the getter used decides how the stored value is
 * read. Counters start at zero and are kept apart by name and, for stats, by type.
 */
package com.tordador.CowCraps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DbAdapterTest {

	@Test
	public void settingsReplaceAndReadBackByType() {
		DbAdapter dba = new DbAdapter(RuntimeEnvironment.getApplication());
		assertEquals("", dba.getSetting("token"));
		assertEquals(0, dba.getSettingInt("playerId"));
		assertFalse(dba.getSettingBoolean("mute"));

		// Setting 7 and then 12 under the same key leaves only 12.
		dba.setSetting("playerId", 7);
		dba.setSetting("playerId", 12);
		assertEquals(12, dba.getSettingInt("playerId"));
		dba.setSetting("mute", true);
		assertTrue(dba.getSettingBoolean("mute"));
		// Text that is not a boolean or a number reads as false from the boolean getter and as 0
		// from the int getter, instead of failing.
		dba.setSetting("mute", "yes");
		assertFalse(dba.getSettingBoolean("mute"));
		assertEquals(0, dba.getSettingInt("mute"));
	}

	@Test
	public void countersStartAtZeroAndCountPerNameAndType() {
		DbAdapter dba = new DbAdapter(RuntimeEnvironment.getApplication());
		dba.incrementAchievement("Won a game");
		dba.incrementAchievement("Won a game");
		assertEquals(2, dba.getAchievement("Won a game"));
		assertEquals(0, dba.getAchievement("Beat Opie"));

		// Two plays and one win for the same name are separate counters, and an opponent that was
		// never touched reads 0.
		dba.incrementStat("Opie", "played");
		dba.incrementStat("Opie", "played");
		dba.incrementStat("Opie", "won");
		assertEquals(2, dba.getStat("Opie", "played"));
		assertEquals(1, dba.getStat("Opie", "won"));
		assertEquals(0, dba.getStat("Cletus", "played"));
	}
}
