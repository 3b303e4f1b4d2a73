/*
 * Checks SaveData's static rules against state built by hand, under Robolectric with no rendering.
 * setUp fills the shared static arrays: three areas of five stages, each stage with two marking
 * flags, every skill at level 1, every treasure slot empty, and a PurchaseManager as party.
 * tearDown clears the same statics, so each test starts from one known state whatever the run
 * order. The tests then set levels, markings, treasure flags or private purchase fields, and read
 * back costs, caps, bonuses, treasure ids and party size.
 */
package net.rennedor.kittenwalk;

import static net.rennedor.kittenwalk.SaveData.*;
import static org.junit.Assert.*;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Calendar;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Rules of SaveData and KittenWalkData that the status and walk screens rest on (no GL needed). */
@RunWith(RobolectricTestRunner.class)
public class SaveDataRulesTest {
	@Before public void setUp() {
		party = new PurchaseManager(RuntimeEnvironment.getApplication());
		for (int a = 0; a < 3; a++) {
			areas[a] = new Area();
			// Each stage gets only two marking flags here, so markings[1] is the last one a test
			// can set.
			for (int s = 0; s < 5; s++) (areas[a].stages[s] = new Stage()).markings = new boolean[2];
		}
		Arrays.fill(skillLevels, 1);
		// -1 leaves every slot empty, so no treasure adds to the bonuses until a test places one.
		Arrays.fill(treasureSlots, -1);
	}

	@After public void tearDown() {
		party.dispose();
		party = null;
		Arrays.fill(areas, null);
		Arrays.fill(skillLevels, 0);
		Arrays.fill(treasureSlots, 0);
		// currentArea is static as well, and getAreaSkillBonus reads it, so it must be reset
		// between tests.
		currentArea = 0;
	}

	@Test public void skillCostIsThePointTableAndMarkingsGateTheRise() {
		assertEquals(200, getSkillCost(0));
		setSkillLevel(3, 10);
		// The cost depends on both the skill and its level: skill 0 at level 1 costs 200, skill 3
		// at level 10 costs 1225, and skill 6 at the starting level 1 already costs 1000.
		assertEquals(1225, getSkillCost(3));
		assertEquals(1000, getSkillCost(6));
		// lacksMarkingsForSkill is true while too few markings are collected to raise the skill
		setSkillLevel(0, 6);
		assertFalse(lacksMarkingsForSkill(0));
		setSkillLevel(0, 7);
		// The next rise from level 7 needs one marking, and setUp left every marking false, so the
		// skill stays gated until any single marking is set (here the last stage of the last
		// area).
		assertEquals(1, getNextSkillCost(0));
		assertTrue(lacksMarkingsForSkill(0));
		areas[2].stages[4].markings[1] = true;
		assertFalse(lacksMarkingsForSkill(0));
	}

	@Test public void levelsStopAtTheCapWithACostForEveryLevelBelowIt() {
		// Skills 0 to 5 cap at 45 and the rest at 25. Every level below the cap must cost strictly
		// more than the one before. lacksMarkingsForSkill is called at each level only to show it
		// runs at every level without throwing.
		for (int id = 0; id < KittenWalkData.skills.length; id++) {
			int max = KittenWalkData.getMaxLevel(id), cost = 0;
			assertEquals(id < 6 ? 45 : 25, max);
			for (int lv = 1; lv < max; lv++) {
				setSkillLevel(id, lv);
				assertFalse(isSkillMaxed(id));
				assertTrue(getSkillCost(id) > cost);
				cost = getSkillCost(id);
				lacksMarkingsForSkill(id);
			}
			setSkillLevel(id, max);
			assertTrue(isSkillMaxed(id));
		}
	}

	@Test public void treasureIdPacksAreaStageAndDegree() {
		int n = 0;
		// id = a*25 + s*5 + d. For example area 1, stage 2, degree 3 gives 25+10+3 = 38; its flag
		// is areas[1].stages[2].treasureBoxes[3], and its name joins degree name 3 with object
		// name 1*5+2 = 7.
		for (int a = 0; a < 3; a++) for (int s = 0; s < 5; s++) for (int d = 0; d < 5; d++, n++) {
			int id = a * 25 + s * 5 + d;
			assertFalse(isTreasureBoxOpened(id));
			setTreasureBox(id, true);
			assertTrue(areas[a].stages[s].treasureBoxes[d] && isTreasureBoxOpened(id));
			assertEquals(KittenWalkData.degreeNames[d] + KittenWalkData.objectNames[a * 5 + s], KittenWalkData.getObjectName(id));
		}
		// every box has exactly one id, so collecting all nameCount ids is 100 %
		assertEquals(KittenWalkData.nameCount, n);
	}

	/**
	 * Puts every skill at one level and returns the six derived stats in a fixed order, so that
	 * two levels can be compared as whole arrays.
	 */
	private static float[] bonusesAt(int level) {
		Arrays.fill(skillLevels, level);
		return new float[] { getMaxHp(), getMaxMp(), getSpeedBonus(), getJumpBonus(), getPowerBonus(), getStaminaBonus() };
	}

	@Test public void bonusesClampLevelPlusTreasureTo1Through99() {
		// Level plus treasure is clamped to 1..99, so level 0 reads as 1 and level 1000 reads as
		// 99.
		assertArrayEquals(bonusesAt(1), bonusesAt(0), 0);
		assertArrayEquals(bonusesAt(99), bonusesAt(1000), 0);
		// HP grows 5 a level from 105 at level 1: 105 + 98*5 = 595 at level 99. MP matches HP.
		assertArrayEquals(new float[] { 595, 595, 3.975f, 12, 2.975f, 12 }, bonusesAt(99), 1e-4f);
		assertEquals(105, bonusesAt(1)[0], 0);
		Arrays.fill(skillLevels, 0);
		setSkillLevel(7, 4);
		currentArea = 1;
		// With every other skill at 0, skill 7 at level 4 gives an area bonus of 3 while
		// currentArea is 1.
		assertEquals(3, getAreaSkillBonus(), 0);
	}

	/**
	 * Reads a private PurchaseManager field on party by reflection. A non-null value is written
	 * first; null only reads.
	 */
	private static Object field(String name, Object value) throws Exception {
		Field f = PurchaseManager.class.getDeclaredField(name);
		f.setAccessible(true);
		if (value != null) f.set(party, value);
		return f.get(party);
	}

	@Test public void partySizeCountsPurchasesOnlyDuringTheTrial() throws Exception {
		// Slot 1 only counts once the party is large enough to reach it, so its +5 HP shows up
		// only after the trial begins.
		treasureSlots[1] = 29; // +5 HP
		assertEquals(1, getPartySize());
		boolean[] bought = (boolean[]) field("purchased", null);
		Arrays.fill(bought, true);
		assertEquals(1, getPartySize());
		assertEquals(0, getTreasureHp(), 0);
		// A trial started now makes purchases count. All bought gives 7; unbuying 0 drops it to 5;
		// with 0 bought back and 1 and 2 unbought it is 3. So purchase 0 adds 2, and 1 and 2 add 4
		// together.
		field("trialStart", Calendar.getInstance());
		assertEquals(7, getPartySize());
		bought[0] = false;
		assertEquals(5, getPartySize());
		bought[0] = true;
		bought[1] = bought[2] = false;
		assertEquals(3, getPartySize());
		assertEquals(5, getTreasureHp(), 0);
		Calendar expired = Calendar.getInstance();
		// A trial started four days ago no longer counts, and the size falls back to 1 even with
		// every purchase set.
		expired.add(Calendar.DAY_OF_MONTH, -4);
		field("trialStart", expired);
		assertEquals(1, getPartySize());
	}
}
