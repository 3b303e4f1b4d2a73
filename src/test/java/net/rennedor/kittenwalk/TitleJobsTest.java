/*
 * Plays the title screen from a fresh GameHost: the first launch's loading and welcome, back
 * quitting the activity, and the two dialogs that open an outside page. Those pages are seen as
 * intents that started() pulls from the shadow activity's started-for-result list. In every
 * dialog, Yes is at x 347, No at 507 and a single OK at 427.
 */
package net.rennedor.kittenwalk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;


import net.rennedor.host.GameHost;
import net.rennedor.opengl.GLHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

/** Jobs 1-4 of issue 5: first launch, quit, official site, tweet; played on the title screen. */
@RunWith(RobolectricTestRunner.class)
public class TitleJobsTest {
	private GameHost host;

	@Before
	public void start() {
		host = new GameHost(true, false);
	}

	@After
	public void end() {
		host.end();
	}

	/** The intent the title started, if any (the host drains the plain list every frame). */
	private Intent started() {
		IntentForResult started = shadowOf(host.activity).getNextStartedActivityForResult();
		return started == null ? null : started.intent;
	}

	@Test
	public void firstLaunchShowsLoadingThenTitleAndTheWelcomeOkIsSaved() {
		assertEquals(1, GameHost.scene());
		assertTrue(host.runUntil(2, 20000));
		assertTrue(GameHost.dialog().contains("へようこそ"));
		host.tap(427, 362);
		assertEquals("", GameHost.dialog());
		// OK on the welcome marks tip 0 as seen and writes user.dat.
		assertTrue(SaveData.tipsShown[0]);
		assertTrue(host.activity.getFileStreamPath("user.dat").exists());
	}

	@Test
	public void backOnTheTitleFinishesTheActivityAndReleasesTheGame() {
		host.runUntil(2, 20000);
		host.tap(427, 362);
		host.back();
		assertTrue(host.activity.isFinishing());
		// Quitting drops the scene to 0 and leaves GLHelper with no GL context.
		assertEquals(0, GameHost.scene());
		assertNull(GLHelper.getGL());
	}

	@Test
	public void officialSiteNoStartsNothingYesOpensTheStudioPage() {
		host.runUntil(2, 20000);
		host.tap(427, 362);
		host.tap(775, 455);
		host.waitMs(400);
		assertTrue(GameHost.dialog().contains("公式サイト"));
		host.tap(507, 362);
		assertNull(started());
		host.tap(775, 455);
		host.waitMs(400);
		host.tap(347, 362);
		Intent browser = started();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals("http://www.example-studio.example", browser.getDataString());
	}

	@Test
	public void tweetTextCarriesTheCollectionRateAndCountFromTheSave() {
		host.runUntil(2, 20000);
		host.tap(427, 362);
		// Boxes 0 and 3 in each of the 15 stages make 30 of 75, which is 40 percent.
		for (Area area : SaveData.areas) for (Stage stage : area.stages) stage.treasureBoxes[0] = stage.treasureBoxes[3] = true;
		host.tap(12, 455);
		host.waitMs(400);
		assertTrue(GameHost.dialog().contains("ツイート"));
		host.tap(347, 362);
		Intent tweet = started();
		assertEquals(Intent.ACTION_VIEW, tweet.getAction());
		String text = Uri.parse(tweet.getDataString()).getQueryParameter("text");
		assertTrue(text, text.startsWith("たからもの収集率40％。半分までもう少しにゃ！(75個中30個)"));
	}
}
