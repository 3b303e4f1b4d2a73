/*
 * Drives the whole game through GameHost taps and frame runs. It checks charm buying and
 * consumption through PurchaseManager, save and load through the user.dat file, and texture
 * reloads after pause and resume. Private fields are read and written through reflection, and game
 * state lives in static fields such as SaveData's, which tests change directly and which outlive a
 * single host.
 */
package net.rennedor.kittenwalk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.Arrays;

import javax.microedition.khronos.opengles.GL10;

import net.rennedor.host.GL10StandIn;
import net.rennedor.host.GLThreadStandIn;
import net.rennedor.host.GameHost;
import net.rennedor.opengl.GLHelper;
import net.rennedor.opengl.GLImages;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Jobs 9-11 of issue 5: charms through the billing wrapper, save and load, pause and resume. */
@RunWith(RobolectricTestRunner.class)
public class CharmAndSaveJobsTest {
	private GameHost host;

	@After
	public void end() {
		// Every test calls launch, so host is set when this runs after each test.
		host.end();
	}

	/** A new process with the store installed or not, up to the title with the first boxes closed. */
	private void launch(boolean store) {
		host = new GameHost(store, false);
		assertTrue(host.runUntil(2, 20000));
		host.tap(427, 362);
	}

	/** The charm tab of the status screen, after its first tip. */
	private void charmTab() {
		host.tap(660, 350);
		host.runUntil(4, 2000);
		host.tap(427, 362);
		host.tap(341, 31);
	}

	/**
	 * Reads a declared field whatever its access; owner is null for a static field.
	 */
	private static Object field(Class<?> type, Object owner, String name) throws Exception {
		Field f = type.getDeclaredField(name);
		f.setAccessible(true);
		return f.get(owner);
	}

	/** The footer text the status screen draws (StatusScreen.footerState). */
	private static int footer() throws Exception {
		// statusScreen is static on GameRenderer, hence the null owner.
		Object status = field(GameRenderer.class, null, "statusScreen");
		return (Integer) field(status.getClass(), status, "footerState");
	}

	@Test
	public void syncIsDoneAndClearsTheWarningWhileBuyingIsRefusedAndNothingIsOwned() throws Exception {
		launch(true);
		PurchaseManager party = SaveData.party;
		// Reflection reaches the private trialStart field of the shared manager.
		Field trial = PurchaseManager.class.getDeclaredField("trialStart");
		trial.setAccessible(true);
		trial.set(party, null); // not synced yet: the title shows its warning band
		charmTab();
		assertEquals(5, footer()); // "sync first"
		host.tap(329, 422);
		host.waitMs(300);
		assertEquals(6, footer()); // "sync done"
		// the SKU ids that the hidden kittenwalk.bad would give, so that the buy reaches the store
		String[] skus = (String[]) field(PurchaseManager.class, null, "skuIds");
		// The array is filled in place, so the static field keeps the same instance.
		for (int i = 0; i < skus.length; i++) skus[i] = "charm" + i;
		host.tap(768, 65);
		host.waitMs(300);
		assertEquals(9, footer()); // "purchase failed"
		Arrays.fill(skus, null); // static: gone again as in the shipped game
		// A refused buy leaves every charm unowned and the party size at 1.
		for (int i = 0; i < 8; i++) assertFalse(party.isPurchased(i));
		assertEquals(1, SaveData.getPartySize());
		host.tap(55, 425);
		assertTrue(host.runUntil(2, 2000));
		assertTrue(party.isTrialActive() && party.getStatus() == 2); // hint boards instead of the band
	}

	@Test
	public void aUsedTreasureCharmWaitsWhileEveryTreasureIsCollectedThenBecomesOne() throws Exception {
		launch(true);
		// Every treasure box of every stage starts out collected.
		for (Area a : SaveData.areas) for (Stage s : a.stages) Arrays.fill(s.treasureBoxes, true);
		((boolean[]) field(PurchaseManager.class, SaveData.party, "used"))[7] = true; // charm 7 consumed
		charmTab();
		assertTrue(SaveData.party.isUsed(7));
		// Uncollecting one box gives the used charm something to become. After 100 ms the dialog
		// and the restored box show the change, and charm 7 no longer counts as used.
		SaveData.areas[0].stages[0].treasureBoxes[3] = false;
		host.waitMs(100);
		assertTrue(GameHost.dialog().contains("に変化しました"));
		assertTrue(SaveData.areas[0].stages[0].treasureBoxes[3]);
		assertFalse(SaveData.party.isUsed(7));
	}

	@Test
	public void withoutTheStoreBillingCannotBeManagedAndTheTitleWarns() throws Exception {
		launch(false);
		assertEquals(-1, SaveData.party.getStatus()); // the title's warning band
		charmTab();
		assertEquals(12, footer());
	}

	@Test
	public void activityResultsReachHandleActivityResult() {
		launch(true);
		final int[] got = {0};
		// The old manager is disposed first, so its service connection is released before the
		// static field is replaced.
		SaveData.party.dispose();
		SaveData.party = new PurchaseManager(host.activity) {
			@Override
			public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
				got[0] = requestCode;
				return super.handleActivityResult(requestCode, resultCode, data);
			}
		};
		// Null data still reaches the override; the recorded request code shows the activity
		// routes results to the current SaveData.party.
		host.activity.onActivityResult(10001, Activity.RESULT_CANCELED, null);
		assertEquals(10001, got[0]);
	}

	@Test
	public void progressIsLoadedWhenTheActivityIsCreatedAgain() {
		launch(true);
		SaveData.points = 1234;
		SaveData.areas[0].stages[0].markings[1] = true;
		host.tap(194, 350); // stage select: its first tip saves the game
		assertTrue(host.runUntil(3, 2000));
		// The values set before the save are checked again after a fresh host has launched.
		host.end();
		launch(true);
		assertEquals(1234, SaveData.points);
		assertTrue(SaveData.areas[0].stages[0].markings[1]);
		assertTrue(SaveData.tipsShown[0] && SaveData.tipsShown[1]); // no welcome box this time
	}

	@Test
	public void unreadableSaveShowsTheLoadFailureToastAndTheGameStarts() throws Exception {
		// Unreadable bytes go into user.dat before the first launch, so loading it fails.
		try (FileOutputStream out = RuntimeEnvironment.getApplication().openFileOutput("user.dat", 0)) {
			out.write("not a save".getBytes());
		}
		launch(true);
		assertTrue(ShadowToast.showedToast("ユーザデータの復元に失敗しました。データが破損しています。"));
		host.tap(194, 350);
		assertTrue(host.runUntil(3, 2000));
	}

	@Test
	public void afterPauseAndResumeTheTexturesGoToTheNewContextAndTheScreenWorks() {
		launch(true);
		GL10 fresh = GL10StandIn.create();
		// the new context's texture names start at 1001, apart from the old context's
		GL10 gl = (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class<?>[] {GL10.class}, (p, m, a) -> {
			Object r = m.invoke(fresh, a);
			if (m.getName().equals("glGenTextures")) ((int[]) a[1])[(Integer) a[2]] += 1000;
			return r;
		});
		// After pause and resume, surface hands over the proxy as the new GL context before a
		// frame runs.
		host.controller.pause().resume();
		GLThreadStandIn.surface(gl);
		host.frames(1);
		// GLHelper must now return the proxy, not the context from before the pause.
		assertSame(gl, GLHelper.getGL());
		for (String image : new String[] {"タイトル_子猫", "タイトル_Twitterハッシュタグ"})
			assertTrue(image, GLImages.getTexture(image).getTexture().getTextureId() > 1000);
		host.tap(194, 350);
		assertTrue(host.runUntil(3, 2000));
		// A further pause, a tap and back must still bring the host to the state that runUntil(2,
		// ...) waits for.
		host.pause();
		host.tap(427, 362);
		host.back();
		assertTrue(host.runUntil(2, 2000));
	}
}
