/*
 * Drives the stage-select screen (scene 3) through a GameHost started at the title. It taps and
 * flings at screen coordinates, then checks SaveData's current area and stage and the text the
 * game paints. The Seen canvas shadow appends every drawText string to one static buffer; seen()
 * clears that buffer before an input, so a check covers only that input's painting. The second
 * test seeds SaveData so that several unlock rules hold at once. It then checks that each message
 * appears in order and that its effect is already in the save file before its OK is tapped.
 */
package net.rennedor.kittenwalk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Canvas;
import android.graphics.Paint;

import java.util.Arrays;
import java.util.function.BooleanSupplier;

import net.rennedor.host.GameHost;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLegacyCanvas;

/** Jobs 5 and 6 of issue 5: stage select and its unlocks, played from the title. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = StageSelectJobsTest.Seen.class)
public class StageSelectJobsTest {
	/** Keeps the text the game paints into its images, such as the hint of a locked area or stage. */
	@Implements(Canvas.class)
	public static class Seen extends ShadowLegacyCanvas {
		/**
		 * Static, so the text from every canvas the game draws on lands in one buffer; only seen()
		 * clears it.
		 */
		static final StringBuilder text = new StringBuilder();

		@Implementation
		protected void drawText(String s, float x, float y, Paint p) {
			text.append(s);
			super.drawText(s, x, y, p);
		}
	}

	private GameHost host;

	@Before
	public void start() {
		// Every tip is marked seen, so no tip dialog covers the taps below.
		Arrays.fill(SaveData.tipsShown, true); // a player who has seen the tips, no save file yet
		host = new GameHost(true, false);
		// Every test starts from scene 2, the title; the first load gets a long budget.
		assertTrue(host.runUntil(2, 20000));
	}

	@After
	public void end() {
		host.end();
	}

	private void open() {
		// The title button that leads to scene 3, the stage select.
		host.tap(194, 350);
		assertTrue(host.runUntil(3, 3000));
	}

	/** The text painted while the input plays. */
	private String seen(Runnable input) {
		Seen.text.setLength(0);
		input.run();
		return Seen.text.toString();
	}

	@Test
	public void areaAndStageViewsArrowsFlingsLockedHintsAndWhereButtonsLead() {
		open();
		// The right arrow moves from area 0 to area 1. Because area 1 is locked, its marking hint
		// is painted.
		assertTrue(seen(() -> host.tap(810, 281)).contains("「わくわくの丘」で合計６ヶ所マーキングしないと"));
		assertEquals(1, SaveData.currentArea);
		// Choosing a locked area leaves currentStage at -1, the value the area view uses.
		host.tap(438, 394); // ここにする: the area is locked
		assertEquals(-1, SaveData.currentStage);
		assertTrue(seen(() -> host.fling(600, 200, 200, 200)).contains("「あつあつ砂漠」で合計６ヶ所"));
		assertEquals(2, SaveData.currentArea);
		host.fling(200, 200, 600, 200);
		assertEquals(1, SaveData.currentArea);
		host.tap(44, 281);
		assertEquals(0, SaveData.currentArea);
		host.tap(438, 394);
		host.waitMs(300);
		// Choosing unlocked area 0 opens its stage view with stage 0 selected once the transition
		// has run.
		assertEquals(0, SaveData.currentStage);
		assertTrue(seen(() -> host.tap(810, 281)).contains("「わくわくの丘」のステージ１で２ヶ所以上マーキングしないと"));
		assertEquals(1, SaveData.currentStage);
		host.tap(438, 354); // おさんぽする: the stage is locked
		host.waitMs(300);
		// Still scene 3: the walk did not start.
		assertEquals(3, GameHost.scene());
		host.fling(200, 200, 600, 200);
		assertEquals(0, SaveData.currentStage);
		// To the status screen (scene 4) and back. The stage view returns with the same stage.
		host.tap(799, 425); // じゅんび
		assertTrue(host.runUntil(4, 3000));
		host.tap(160, 425); // status → stage select, back in the stage view
		assertTrue(host.runUntil(3, 3000));
		assertEquals(0, SaveData.currentStage);
		host.back(); // stage view → area view
		host.waitMs(300);
		assertEquals(-1, SaveData.currentStage);
		host.tap(55, 425); // たいとる
		assertTrue(host.runUntil(2, 3000));
		open();
		host.back(); // area view → title
		assertTrue(host.runUntil(2, 3000));
	}

	@Test
	public void eachNewlyHoldingRuleShowsItsMessageAndIsSavedOneAfterAnother() {
		// Area 0 is fully marked, played and mattari, except that stage 1 is unplayed and stage 0
		// is not mattari. A hiPoint in stage 0 of areas 1 and 2 completes the conditions for the
		// other messages.
		for (Stage s : SaveData.areas[0].stages) {
			Arrays.fill(s.markings, true);
			s.played = s.mattari = true;
		}
		SaveData.areas[0].stages[1].played = false;
		SaveData.areas[0].stages[0].mattari = false;
		SaveData.areas[1].stages[0].hiPoint = SaveData.areas[2].stages[0].hiPoint = 1;
		open();
		// The expected messages in the order they appear, paired by index with the saved state
		// each one must already have written.
		String[] says = { "「わくわくの丘」の\nステージ2へ", "「わくわくの丘」の\nステージ1で\nまったり", "「あつあつ砂漠」へ",
				"暑さに強くなる", "寒さに強くなる", "「お鼻のしめりけ【丘】」" };
		BooleanSupplier[] saved = { () -> SaveData.areas[0].stages[1].played, () -> SaveData.areas[0].stages[0].mattari,
				() -> SaveData.areas[1].unlocked && SaveData.areas[1].stages[0].played, () -> SaveData.skillLevels[4] == 1,
				() -> SaveData.skillLevels[5] == 1, () -> SaveData.skillLevels[6] == 1 };
		for (int i = 0; i < says.length; i++) {
			assertTrue(GameHost.dialog(), GameHost.dialog().contains(says[i]));
			// loadGame replaces the static state with the file's, so the check sees what was
			// saved, not just the live fields.
			SaveData.loadGame(host.activity); // the live state as the save file holds it
			assertTrue(says[i], saved[i].getAsBoolean());
			// OK closes the dialog; the wait lets the next one appear before the loop checks it.
			host.tap(427, 362);
			host.waitMs(400);
		}
		assertEquals("", GameHost.dialog());
		// Relaunching with the same save applies every rule again, but all of them already hold,
		// so no message appears.
		host.end(); // the next launch: nothing holds newly
		host = new GameHost(true, false);
		assertTrue(host.runUntil(2, 20000));
		open();
		assertEquals("", GameHost.dialog());
	}
}
