/*
 * Host stand-in: starts the program under Robolectric the way Android does (the activity, then its GL
 * surface from GLThreadStandIn with a GL10StandIn, the store from StoreStandIn) and plays input on it,
 * telling what a player would see change. main() is the README's start command; tests drive the same.
 */
package net.rennedor.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Arrays;
import java.util.List;

import net.rennedor.kittenwalk.GameRenderer;
import net.rennedor.kittenwalk.MainActivity;
import net.rennedor.kittenwalk.MessageBox;
import net.rennedor.kittenwalk.SaveData;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

public class GameHost {
	private static final String[] SCREENS = {"none", "loading", "title", "stage select", "status", "walk"};
	public ActivityController<MainActivity> controller;
	public MainActivity activity;
	private final boolean verbose;
	private String screen = "", dialog = "";
	private int toasts, points;
	private boolean finished;
	private long saved;
	private long downTime;

	/** The start command: plays the words given (see README) and prints what changes. */
	public static void main(String[] args) {
		System.setProperty("kittenwalk.play", String.join(" ", args));
		Result result = new JUnitCore().run(Start.class);
		for (Failure f : result.getFailures()) System.out.println(f.getTrace());
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	@RunWith(RobolectricTestRunner.class)
	public static class Start {
		@Test
		public void play() {
			List<String> play = Arrays.asList(System.getProperty("kittenwalk.play", "").trim().split("\\s+"));
			File save = RuntimeEnvironment.getApplication().getFileStreamPath("user.dat");
			try {
				// A save left on the device by an earlier launch.
				for (String word : play) if (word.startsWith("save:")) copy(new File(word.substring(5)), save);
				GameHost host = new GameHost(!play.contains("nostore"), true);
				if (!host.runUntil(2, 30000)) throw new AssertionError("the title screen did not come up");
				System.out.println("the title screen is up");
				for (String word : play) if (!word.isEmpty()) host.play(word);
				host.frames(30);
			} finally {
				if (save.exists()) copy(save, new File("target/user.dat"));
			}
		}

		private static void copy(File from, File to) {
			try {
				Files.copy(from.toPath(), to.toPath(), StandardCopyOption.REPLACE_EXISTING);
			} catch (IOException e) {
				throw new UncheckedIOException(e);
			}
		}
	}

	/** Starts the activity, with the store installed or not, and gives it its first surface. */
	public GameHost(boolean store, boolean verbose) {
		this.verbose = verbose;
		Application app = RuntimeEnvironment.getApplication();
		if (store) StoreStandIn.install(app);
		saved = app.getFileStreamPath("user.dat").lastModified();
		if (verbose) System.out.println("save file: " + (saved != 0 ? "present" : "absent"));
		start();
	}

	/** Builds MainActivity as Android does and gives it a new surface. */
	public void start() {
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		activity = controller.get();
		finished = false;
		// The surface comes synchronously, straight after the activity resumes, from a GL10 whose
		// texture names restart at 1; on a device it arrives later on the GL thread.
		GLThreadStandIn.surface(GL10StandIn.create());
	}

	/** One word of input: tap:X,Y hold:X,Y,MS fling:X0,Y0,X1,Y1 back wait:MS pause restart; nostore and save:FILE start the run. */
	public void play(String word) {
		String[] w = word.split("[:,]");
		switch (w[0]) {
		case "tap": tap(f(w[1]), f(w[2])); break;
		case "hold": hold(f(w[1]), f(w[2]), (int) f(w[3])); break;
		case "fling": fling(f(w[1]), f(w[2]), f(w[3]), f(w[4])); break;
		case "back": back(); break;
		case "wait": waitMs((int) f(w[1])); break;
		case "pause": pause(); break;
		case "restart": restart(); break;
		case "nostore": case "save": break;
		default: throw new IllegalArgumentException("unknown input: " + word);
		}
	}

	private static float f(String s) {
		return Float.parseFloat(s);
	}

	public void frames(int n) {
		for (int i = 0; i < n; i++) {
			GLThreadStandIn.frame();
			observe();
		}
	}

	public void waitMs(int ms) {
		frames(Math.max(1, ms / GLThreadStandIn.FRAME_MS));
	}

	/** Runs frames until the given screen is live, then long enough for its first dialog to appear. */
	public boolean runUntil(int scene, int ms) {
		for (int t = 0; t < ms; t += GLThreadStandIn.FRAME_MS) {
			frames(1);
			if (scene() == scene) {
				waitMs(500);
				return true;
			}
		}
		return false;
	}

	private void touch(int action, float x, float y) {
		long now = SystemClock.uptimeMillis();
		if (action == MotionEvent.ACTION_DOWN) downTime = now;
		MotionEvent e = MotionEvent.obtain(downTime, now, action, x, y, 0);
		View view = activity.getWindow().getDecorView();
		// The event goes straight to the decor view, bypassing Android's input pipeline, and
		// carries one pointer with no meta state.
		view.dispatchTouchEvent(e);
		e.recycle();
	}

	/** A quick tap, then the time a single tap takes to be confirmed. */
	public void tap(float x, float y) {
		touch(MotionEvent.ACTION_DOWN, x, y);
		frames(2);
		touch(MotionEvent.ACTION_UP, x, y);
		waitMs(400);
	}

	/** Holds a finger still at one point for the given time. */
	public void hold(float x, float y, int ms) {
		touch(MotionEvent.ACTION_DOWN, x, y);
		for (int t = 0; t < ms; t += GLThreadStandIn.FRAME_MS) {
			frames(1);
			touch(MotionEvent.ACTION_MOVE, x, y);
		}
		touch(MotionEvent.ACTION_UP, x, y);
		waitMs(100);
	}

	/** A fast stroke from one point to another. */
	public void fling(float x0, float y0, float x1, float y1) {
		touch(MotionEvent.ACTION_DOWN, x0, y0);
		for (int i = 1; i <= 4; i++) {
			frames(1);
			touch(MotionEvent.ACTION_MOVE, x0 + (x1 - x0) * i / 4, y0 + (y1 - y0) * i / 4);
		}
		touch(MotionEvent.ACTION_UP, x1, y1);
		waitMs(400);
	}

	/** Presses and releases the back key. */
	public void back() {
		// This KeyEvent constructor leaves the down and event times at zero, unlike the key events
		// a device delivers.
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		frames(2);
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		waitMs(400);
	}

	/** Pause and resume: Android then gives the renderer a new surface with a new GL context. */
	public void pause() {
		// Resume follows pause with no time between, and only after both does the renderer get its
		// new context.
		controller.pause().resume();
		GLThreadStandIn.surface(GL10StandIn.create());
		if (verbose) System.out.println("paused and resumed");
		waitMs(400);
	}

	/** The activity is destroyed and created again, in the same process. */
	public void restart() {
		controller.pause().stop().destroy();
		if (verbose) System.out.println("activity created again");
		start();
		waitMs(400);
	}

	/** Ends the run as the process would end: the activity is destroyed and the game's state released. */
	public void end() {
		if (!activity.isDestroyed()) controller.pause().stop().destroy();
		// Only these statics are reset, whereas a real new process starts every class's static
		// fields afresh.
		GameRenderer.resetRenderer();
		// What a new process starts with and initGame does not set again.
		Arrays.fill(SaveData.tipsShown, false);
		SaveData.selectedSlot = -1;
	}

	/** The live screen (GameRenderer's scene state). */
	public static int scene() {
		return (Byte) read(GameRenderer.class, "sceneState");
	}

	/** The text of the dialog on screen, or "" when none is. */
	public static String dialog() {
		return MessageBox.isVisible() ? (String) read(MessageBox.class, "text") : "";
	}

	private static Object read(Class<?> type, String name) {
		try {
			Field field = type.getDeclaredField(name);
			field.setAccessible(true);
			return field.get(null);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Tells what changed since the last frame, as a player would see it. */
	private void observe() {
		int s = scene();
		String now = s == 99 ? "quit" : s < SCREENS.length ? SCREENS[s] : "state " + s;
		if (!now.equals(screen)) say("screen: " + (screen = now));
		String d = dialog();
		if (!d.equals(dialog) && (dialog = d).length() > 0) say("dialog: " + d.replace('\n', ' '));
		if (ShadowToast.shownToastCount() > toasts) {
			toasts = ShadowToast.shownToastCount();
			say("toast: " + ShadowToast.getTextOfLatestToast());
		}
		Intent started;
		while (verbose && (started = shadowOf(activity).getNextStartedActivity()) != null) say("activity started: " + started.getAction() + " " + Uri.decode(started.getDataString()));
		if (activity.isFinishing() && !finished) {
			finished = true;
			say("the activity finished");
		}
		if (SaveData.points != points) say("points: " + (points = SaveData.points));
		long file = activity.getFileStreamPath("user.dat").lastModified();
		if (file != saved) say("save file: " + ((saved = file) != 0 ? "written" : "absent"));
	}

	private void say(String line) {
		if (verbose) System.out.println(line);
	}
}
