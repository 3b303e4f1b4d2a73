/*
 * Host stand-in for Android's GL thread. Robolectric never gives a GLSurfaceView a surface, so this
 * shadow takes the renderer that the view sets and the events queued to it, and steps them as the GL
 * thread does: surface created, surface changed, then per frame the queued events and onDrawFrame,
 * in real time, with Robolectric's main looper idled alongside. It runs on the calling thread.
 */
package net.rennedor.host;

import static org.robolectric.Shadows.shadowOf;

import android.opengl.GLSurfaceView;
import android.os.Looper;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import javax.microedition.khronos.opengles.GL10;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowGLSurfaceView;

@Implements(GLSurfaceView.class)
public class GLThreadStandIn extends ShadowGLSurfaceView {
	/** Frame period of the GL thread, in milliseconds. */
	public static final int FRAME_MS = 16;
	private static GLSurfaceView.Renderer renderer;
	private static GL10 gl;
	private static final List<Runnable> events = new ArrayList<>();

	@Implementation
	protected void setRenderer(GLSurfaceView.Renderer r) {
		renderer = r;
		synchronized (events) {
			events.clear();
		}
	}

	@Implementation
	protected void queueEvent(Runnable r) {
		synchronized (events) {
			events.add(r);
		}
	}

	/** Gives the renderer a new surface of the design size, drawn with the given GL10. */
	public static void surface(GL10 newGl) {
		gl = newGl;
		// The EGLConfig is always null and the size always 854 by 480; Android passes the chosen
		// config and the real surface size.
		renderer.onSurfaceCreated(gl, null);
		renderer.onSurfaceChanged(gl, 854, 480);
	}

	/** One frame: the queued events, the drawing, then the main looper for the frame's time. */
	public static void frame() {
		long start = System.currentTimeMillis();
		List<Runnable> now;
		synchronized (events) {
			now = new ArrayList<>(events);
			events.clear();
		}
		// Events and drawing run on the calling thread, not on a separate GL thread.
		for (Runnable r : now) r.run();
		renderer.onDrawFrame(gl);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(FRAME_MS));
		long left = FRAME_MS - (System.currentTimeMillis() - start);
		if (left > 0) {
			try {
				Thread.sleep(left);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
	}
}
