/*
 * Plays walks (scene 5) through GameHost and reads GameScene's private fields by reflection. After
 * go() starts a walk it fetches the renderer's gameScene, which obj, num, get and set then read or
 * write. start() reaches the title, OKs the welcome, chooses which tips stay unseen and raises
 * skills 0 to 3 to 99. touch() projects a floor point through the walk's camera to a screen point
 * and holds it there. walk() steps frames until the marker is used up, OKing each dialog into the
 * seen list, which seenStarts checks in order. saved() reads user.dat's bytes, so a test can prove
 * that a walk wrote nothing.
 */
package net.rennedor.kittenwalk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.rennedor.host.GameHost;
import net.rennedor.opengl.GLHelper;
import net.rennedor.three.Instance;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The walk (GameScene, state 5) played from MainActivity. Floor points of the stage (gen_assets.py: cat at
 * the origin, claws, food, foxtail, key, box, goal plane x=12, wall x=-2, error band z<-6) are tapped where
 * the walk's camera shows them; the game's hitTestModels unprojects the tap through NativeGL.
 */
@RunWith(RobolectricTestRunner.class)
public class WalkJobsTest {
	private GameHost host;
	private Object scene;
	/**
	 * Every dialog OKed during the test, in the order shown.
	 */
	private final List<String> seen = new ArrayList<>();

	@After
	public void end() {
		host.end();
	}

	/** Title up; every tip seen but the given ones, fast skills (short walks), area a stage 0 chosen. */
	private void start(int area, int... tips) {
		host = new GameHost(true, false);
		assertTrue(host.runUntil(2, 20000));
		host.tap(427, 362);
		Arrays.fill(SaveData.tipsShown, true);
		for (int t : tips) SaveData.tipsShown[t] = false;
		for (int i = 0; i < 4; i++) SaveData.skillLevels[i] = 99;
		SaveData.currentArea = area;
		SaveData.currentStage = 0;
	}

	/** From the title or the stage view: the walk button at x (438 normal, 588 mattari). */
	private void go(int x) {
		// From the title, the stage-select button must be tapped and its view given time to open.
		// In scene 3 the walk buttons are already on screen.
		if (GameHost.scene() == 2) {
			host.tap(194, 350);
			host.waitMs(600);
		}
		host.tap(x, 354);
		assertTrue(host.runUntil(5, 3000));
		// get with a Class reads a static field.
		scene = get(GameRenderer.class, "gameScene");
	}

	/** Touches the floor point (x, 0, z) at its screen position under the walk's camera (NativeGL: fovY 45). */
	private void touch(float x, float z) {
		float[] e = (float[]) get(scene, "camPos"), c = (float[]) get(scene, "camTarget");
		// f points from the eye to the target. s is f turned a quarter turn in the floor plane,
		// (-fz, 0, fx), and u = s × f completes the camera frame.
		float[] f = unit(c[0] - e[0], c[1] - e[1], c[2] - e[2]), s = unit(-f[2], 0, f[0]);
		float[] u = {s[1] * f[2] - s[2] * f[1], s[2] * f[0] - s[0] * f[2], s[0] * f[1] - s[1] * f[0]};
		float[] d = {x - e[0], -e[1], z - e[2]};
		// 2.4142136 is 1/tan(22.5°), the focal length for fovY 45. Dividing it by the point's
		// depth along f gives the perspective scale.
		float k = 2.4142136f / dot(d, f);
		float sx = (1 + k * dot(d, s) / GLHelper.getAspect()) * GLHelper.getViewWidth() / 2;
		// Screen y is flipped because pixel rows grow downward while u points up.
		float sy = (1 - k * dot(d, u)) * GLHelper.getViewHeight() / 2;
		// The point must fall inside the 854x480 view, or the hold would miss it.
		assertTrue(sx > 0 && sx < 854 && sy > 0 && sy < 480);
		host.hold(sx, sy, 16);
	}

	private static float[] unit(float x, float y, float z) {
		float l = (float) Math.sqrt(x * x + y * y + z * z);
		return new float[] {x / l, y / l, z / l};
	}

	private static float dot(float[] a, float[] b) {
		return a[0] * b[0] + a[1] * b[1] + a[2] * b[2];
	}

	/** Plays until the cat stands at the marker (or crossed the goal, or plays with a foxtail); OKs dialogs. */
	private void walk() {
		// Stops when the marker turns off, or when the cat enters foxtail_loop, which never ends
		// on its own, so the loop does not spend all 600 frames there.
		for (int t = 0; t < 600 && obj("marker").enabled && !obj("cat").getMotion().equals("foxtail_loop"); t++) {
			host.frames(1);
			ok();
		}
	}

	private void to(float x, float z) {
		touch(x, z);
		walk();
	}

	private void ok() {
		String d = GameHost.dialog();
		if (d.isEmpty()) return;
		seen.add(d);
		// The wait lets the dialog accept input before the OK tap.
		host.waitMs(400);
		host.tap(427, 362);
	}

	/** The rest of the result sequence: a held touch, then fresh taps (OK on a treasure message). */
	private void finish() {
		// Holding fast-forwards the result; then up to 15 fresh taps, with any open dialog OKed
		// and recorded in seen.
		host.hold(427, 240, 2000);
		for (int i = 0; i < 15 && GameHost.scene() == 5; i++) {
			if (GameHost.dialog().isEmpty()) host.tap(427, 240);
			else ok();
		}
		assertEquals(3, GameHost.scene());
	}

	private Instance obj(String name) {
		return (Instance) get(scene, name);
	}

	private float num(String name) {
		return ((Number) get(scene, name)).floatValue();
	}

	private static Field field(Object o, String name) throws NoSuchFieldException {
		// A Class selects a static field; any other object selects that object's own field.
		Field f = (o instanceof Class ? (Class<?>) o : o.getClass()).getDeclaredField(name);
		f.setAccessible(true);
		return f;
	}

	private static Object get(Object o, String name) {
		try {
			return field(o, name).get(o);
		} catch (ReflectiveOperationException e) {
			// Reflection failures surface as test failures.
			throw new AssertionError(e);
		}
	}

	private void set(String name, Object value) {
		try {
			field(scene, name).set(scene, value);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	private byte[] saved() throws Exception {
		return Files.readAllBytes(host.activity.getFileStreamPath("user.dat").toPath());
	}

	private void seenStarts(String... texts) {
		assertEquals(texts.length, seen.size());
		for (int i = 0; i < texts.length; i++) assertTrue(seen.get(i), seen.get(i).startsWith(texts[i]));
	}

	@Test
	public void holdingTheGroundMovesTheMarkerAndTheCatWalksTheFloorUpToTheWall() {
		start(0);
		go(438);
		Instance marker = obj("marker"), cat = obj("cat");
		touch(3, 0);
		assertTrue(marker.enabled);
		assertEquals(3, marker.positionX, 0.3); // the cat (and camera) moves on while the finger is down
		assertEquals(0, marker.positionZ, 0.1);
		walk();
		assertEquals(marker.positionX, cat.positionX, 0.01);
		assertEquals(0, cat.positionY, 0.05);
		touch(3, -7.5f); // the far band is not walkable: the marker error flashes, the marker stays
		// errorTime is -1 while no error is showing; the tap into the band sets it.
		assertNotEquals(-1, num("errorTime"), 0);
		assertEquals(cat.positionX, marker.positionX, 0.01);
		assertFalse(marker.enabled);
		touch(-5, 0);
		// Time for the cat to reach the wall. Since it never gets to -5, the marker stays on.
		host.waitMs(2500);
		assertTrue(marker.enabled);
		assertEquals(-5, marker.positionX, 0.3);
		assertEquals(-2, cat.positionX, 0.1); // the wall at x=-2 stops it
	}

	@Test
	public void touchingClawsFoodFoxtailKeyAndBoxCollectsThemWithTheirTipsOnce() {
		start(0, 3, 4, 5, 6, 7);
		go(438);
		ok();
		to(2, 1.5f);
		// Base 10, and each marked claw adds 0.1 to the multiplier: 11 after one, 13 after all
		// three.
		assertEquals(11, num("totalScore"), 0); // marked: x1.1
		to(3.5f, -1.5f);
		to(5, 1.5f);
		assertEquals(13, num("totalScore"), 0);
		assertArrayEquals(new byte[] {2, 2, 2}, (byte[]) get(scene, "clawStates"));
		to(6.5f, -1.5f);
		assertArrayEquals(new boolean[] {true}, (boolean[]) get(scene, "foodEaten"));
		assertEquals(50, num("points"), 0.01); // 200 x growth 0.25
		to(8, 1.5f);
		assertEquals("foxtail_loop", obj("cat").getMotion());
		host.waitMs(500);
		assertEquals("foxtail_loop", obj("cat").getMotion()); // plays on until a fresh tap
		float p = num("points");
		assertTrue(p > 50);
		to(9.5f, -1.5f); // the fresh tap ends the play, the next frame sets the marker at the key
		assertTrue((Boolean) get(scene, "hasKey"));
		to(11, 1.5f);
		assertTrue((Boolean) get(scene, "hasBox"));
		// The key and the box add at least their share of growth on top of the foxtail's points.
		assertTrue(num("points") >= p + (100 + 250 + 500) * 0.25f);
		// Tip dialogs in the order they are met, then the treasure message from the box.
		seenStarts("さぁ、子猫の冒険", "爪研ぎにピッタリ", "子猫大好き", "ふるふる魅惑", "何かの鍵", "たからもの\n『かっこいい木の枝』\nをゲットした！");
		for (int t = 3; t <= 7; t++) assertTrue(SaveData.tipsShown[t]);
	}

	@Test
	public void theGoalSavesWhatTheWalkComputedWithinTheCapsAndTwoMarkingsOpenTheNextStage() {
		start(0);
		go(438);
		to(2, 1.5f);
		to(3.5f, -1.5f);
		to(6.5f, 0);
		to(9.5f, -1.5f);
		to(13, 0);
		Stage st = SaveData.areas[0].stages[0];
		// key 250 x growth 0.25 = 62.5 points; x1.0 + 0.2 (two claws) + 0.1 (key) = x1.3: 62 x 13 / 10
		assertEquals(80, num("roundScore"), 0);
		assertEquals(80, SaveData.points);
		assertEquals(80, st.hiPoint);
		// Only the first two claws were marked; the walk skipped the third.
		assertArrayEquals(new boolean[] {true, true, false}, st.markings);
		assertTrue(st.key);
		assertFalse(st.food || st.foxTail || st.perfect);
		assertArrayEquals(new boolean[5], st.treasureBoxes);
		host.waitMs(100);
		host.hold(427, 240, 2000); // held: the goal (2.6 s) and the breakdown (6 s) run fast
		// Phase 1 is reached while the touch is held; a fresh tap is needed for phase 2.
		assertEquals(1, num("clearPhase"), 0);
		host.tap(427, 240); // a fresh tap moves on to the totals
		assertEquals(2, num("clearPhase"), 0);
		finish();
		assertTrue(GameHost.dialog().contains("ステージ2へ"));
		assertTrue(SaveData.areas[0].stages[1].played);
		ok();
		assertEquals("", GameHost.dialog()); // not every marking: no mattari
		assertFalse(st.mattari);

		// Near the 999999 cap, so this walk's 9999 pushes the total over and it is clamped.
		SaveData.points = 995000;
		go(438);
		to(2, 1.5f);
		set("points", 9999f);
		to(13, 0);
		// 9999 x1.1 or more is capped at 9999 (the unpaid store grants no charm 6), the total at 999999
		assertEquals(9999, num("roundScore"), 0);
		assertEquals(9999, st.hiPoint);
		assertEquals(999999, SaveData.points);
	}

	@Test
	public void quittingOrBeingCaughtByTheEndLineSavesNothing() throws Exception {
		start(0);
		go(438);
		// The file as it stood when the walk started; the byte comparisons prove that neither
		// quitting nor being caught writes anything.
		byte[] before = saved();
		to(2, 1.5f);
		assertEquals(11, num("totalScore"), 0);
		host.back();
		assertTrue(GameHost.dialog().startsWith("おさんぽをやめますか？"));
		host.tap(507, 362); // No: the walk goes on
		assertEquals("", GameHost.dialog());
		to(3, 0);
		assertEquals(3, obj("cat").positionX, 0.3);
		host.back();
		host.tap(347, 362); // Yes
		assertTrue(host.runUntil(3, 2000));
		assertArrayEquals(before, saved());
		assertFalse(SaveData.areas[0].stages[0].markings[0]);

		go(438);
		to(2, 1.5f);
		set("elapsed", 10500L); // the end line (10 units behind the start, 1 unit/s) is 1.5 units behind the cat
		host.waitMs(300);
		// 300 ms on, the line has not yet reached the cat; 2000 ms more and it has.
		assertEquals(-1, num("gameOverTime"), 0);
		host.waitMs(2000);
		assertNotEquals(-1, num("gameOverTime"), 0); // caught: no charm 3 pushes the line back
		assertTrue(host.runUntil(3, 4000));
		assertArrayEquals(before, saved());
		// Points stay at their starting 0.
		assertEquals(0, SaveData.points);
		assertFalse(SaveData.areas[0].stages[0].markings[0]);
	}

	@Test
	public void aMattariWalkHasNoEndLineAndSavesOnlyPointsHighScoreAndTreasure() {
		start(0, 11);
		Stage st = SaveData.areas[0].stages[0];
		// The mattari flag enables the second walk button at x 588.
		st.mattari = true;
		go(588);
		ok();
		assertArrayEquals(new byte[] {2, 2, 2}, (byte[]) get(scene, "clawStates"));
		// The claws still get marked, but at half weight.
		assertEquals(5, num("totalScore"), 0); // x0.5
		set("elapsed", 30000L); // a normal walk's end line would be far past the cat
		to(9.5f, -1.5f); // eats the food on the way, picks up the key
		assertEquals(-1, num("gameOverTime"), 0);
		to(11, 1.5f);
		to(13, 0);
		// The box may or may not give a treasure, so the expected box count and dialog count both
		// depend on whether the second dialog reports one.
		boolean found = seen.get(1).contains("ゲットした");
		// (food 200 + key 250 + box 500) x 0.25 = 237.5; 237 x 5 / 10
		assertEquals(118, SaveData.points);
		assertEquals(118, st.hiPoint);
		// A mattari walk saves no markings and no stage flags.
		assertArrayEquals(new boolean[3], st.markings);
		assertFalse(st.food || st.foxTail || st.key || st.perfect);
		int n = 0;
		for (boolean b : st.treasureBoxes) if (b) n++;
		assertEquals(found ? 1 : 0, n);
		finish();
		assertEquals(found ? 3 : 2, seen.size());
		if (found) assertTrue(seen.get(2).startsWith("よく見ると"));
	}

	@Test
	public void desertWaterAndSnowfieldHeatWithNoCharmEffects() {
		start(1, 9, 10);
		// Every area is unlocked and played, so currentArea can pick areas 1 and 2 directly.
		for (Area a : SaveData.areas) {
			a.unlocked = true;
			a.stages[0].played = true;
		}
		go(438);
		ok();
		assertTrue(SaveData.tipsShown[9]);
		assertEquals(10, num("totalScore"), 0); // unpaid: no charm 4/5 multiplier, no charm 3 extra time
		assertFalse((Boolean) get(scene, "extraTime"));
		float full = num("waterLimit");
		host.waitMs(1000);
		// Water drains over time in the desert; standing in the pool refills it.
		assertTrue(num("waterLeft") < full - 5);
		to(3.5f, 0); // the pool at x 3..4
		assertTrue(num("waterLeft") > full - 1);
		host.back();
		host.tap(347, 362);
		assertTrue(host.runUntil(3, 2000));
		host.tap(55, 425);
		assertTrue(host.runUntil(2, 2000));
		// Switches to area 2 for the cold stage.
		SaveData.currentArea = 2;
		go(438);
		ok();
		seenStarts("あつあつ砂漠", "さむいさむい");
		Instance cat = obj("cat");
		touch(8, 0);
		host.waitMs(1000);
		assertTrue(num("waterLeft") < full - 5); // body heat drains while moving
		set("waterLeft", 1f);
		host.waitMs(300);
		assertTrue(cat.getMotion().startsWith("force_temp"));
		float x = cat.positionX;
		host.waitMs(500);
		assertEquals(x, cat.positionX, 0.001); // at zero it sits to warm up
	}
}
