/*
 * Opens the status screen (scene 4) from the title with a given point total, and taps its skill
 * and treasure rows by screen position. Most checks call SaveData.loadGame first, so the values
 * are what the save file holds. savedSlot writes 99 into slot 0 before loading, so a slot that was
 * never saved cannot pass. The drag test sends raw MotionEvents to the decor view and reads
 * StatusScreen's private scrollOffset by reflection.
 */
package net.rennedor.kittenwalk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;

import java.lang.reflect.Field;
import java.util.Arrays;

import net.rennedor.host.GameHost;
import net.rennedor.kittenwalk.stageselect.StatusScreen;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Jobs 7 and 8 of issue 5: skills and treasures on the status screen, played from the title. */
@RunWith(RobolectricTestRunner.class)
public class StatusJobsTest {
	private GameHost host;

	@Before
	public void start() {
		Arrays.fill(SaveData.tipsShown, true); // a player who has seen the tips, no save file yet
		host = new GameHost(true, false);
		assertTrue(host.runUntil(2, 20000));
	}

	@After
	public void end() {
		host.end();
	}

	private void open(int points) {
		SaveData.points = points;
		host.tap(660, 350);
		assertTrue(host.runUntil(4, 3000));
	}

	/** Slot 0 as the save file holds it. */
	private int savedSlot() {
		// 99 is overwritten only if the file holds slot 0, so a stale live value cannot pass the
		// check.
		SaveData.treasureSlots[0] = 99;
		SaveData.loadGame(host.activity);
		return SaveData.treasureSlots[0];
	}

	@Test
	public void yesSpendsThePointsRaisesTheSkillAndSaves() {
		open(1000);
		host.tap(768, 65);
		// Row 0 at y 65 is skill 0; the confirmation quotes its level-1 cost of 200.
		assertTrue(GameHost.dialog().contains("ポイントを 200 消費して\n「歩くのだいすきっ」を"));
		host.tap(347, 362);
		host.waitMs(400);
		// Zeroing before loadGame means 800 (1000 - 200) and level 2 can only come from the file.
		SaveData.points = SaveData.skillLevels[0] = 0;
		SaveData.loadGame(host.activity);
		assertEquals(800, SaveData.points);
		assertEquals(2, SaveData.getSkillLevel(0));
	}

	@Test
	public void tooFewMarkingsSaysHowManyMoreAndAMaxedSkillDoesNotRise() {
		SaveData.setSkillLevel(1, 7); // level 8 needs 1 marking, none is made
		SaveData.setSkillLevel(2, KittenWalkData.getMaxLevel(2));
		open(5000);
		host.tap(768, 145);
		// Level 8 of skill 1 is gated by markings, so the dialog says how many more are needed; OK
		// closes it.
		assertTrue(GameHost.dialog().contains("後 1 ヶ所"));
		host.tap(427, 362);
		host.waitMs(400);
		host.tap(768, 225);
		// The maxed row at y 225 opens no dialog at all, and points and levels stay unchanged.
		assertEquals("", GameHost.dialog());
		assertEquals(5000, SaveData.points);
		assertEquals(7, SaveData.getSkillLevel(1));
		assertEquals(KittenWalkData.getMaxLevel(2), SaveData.getSkillLevel(2));
	}

	@Test
	public void aDragUpThenBackDownWithinOneFrameScrollsTheListByBoth() throws Exception {
		open(0);
		long down = SystemClock.uptimeMillis();
		// The finger goes up 100 and back down 40 before a frame runs. The offset must show the
		// net 60, so neither move may be dropped.
		int[][] moves = {{MotionEvent.ACTION_DOWN, 300}, {MotionEvent.ACTION_MOVE, 200}, {MotionEvent.ACTION_MOVE, 240}, {MotionEvent.ACTION_UP, 240}};
		for (int[] at : moves) {
			if (at[0] == MotionEvent.ACTION_UP) host.frames(3); // the down and both moves reach the game in one frame
			host.activity.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(down, down, at[0], 600, at[1], 0));
		}
		Field offset = StatusScreen.class.getDeclaredField("scrollOffset");
		offset.setAccessible(true);
		Field screen = GameRenderer.class.getDeclaredField("statusScreen");
		screen.setAccessible(true);
		// statusScreen is a static field, hence get(null).
		float scrolled = (Float) offset.get(screen.get(null));
		host.waitMs(400); // the lift reaches the game
		assertEquals(60f, scrolled, 0.01f);
	}

	@Test
	public void treasureTabListsTheSlotsEquipsTakesOutAndTogglesTheFullList() {
		// Treasure id 2 is area 0, stage 0, degree 2.
		SaveData.areas[0].stages[0].treasureBoxes[2] = true; // treasure 2 is collected
		open(0);
		// The treasure tab.
		host.tap(206, 31);
		host.tap(768, 145); // slot 2 is not listed without the charm (getPartySize 1)
		host.tap(768, 225);
		assertEquals(-1, SaveData.treasureSlots[1]);
		host.tap(768, 65); // the empty slot opens the treasure list
		host.tap(768, 65); // treasure 0 is not collected
		// The third row of the list is treasure 2, which is collected, so tapping it equips it
		// into slot 0.
		host.tap(768, 225);
		assertEquals(2, savedSlot());
		host.tap(768, 65); // taken out
		assertEquals(-1, savedSlot());
		// The toggle switches to the full list, where tapping a row changes no slot.
		host.tap(329, 422); // the full list is read only
		host.tap(768, 65);
		host.tap(768, 225);
		assertEquals(-1, SaveData.treasureSlots[0]);
		host.tap(329, 422); // back to the slots
		host.tap(768, 65);
		host.tap(768, 225);
		assertEquals(2, savedSlot());
	}
}
