/*
 * A GL surface that owns the renderer and sends each touch both to a gesture detector and, through
 * a queued task, to the renderer.
 */
package net.rennedor.kittenwalk;

import android.app.Activity;
import android.opengl.GLSurfaceView;
import android.view.GestureDetector;
import android.view.MotionEvent;

public class GameView extends GLSurfaceView {
	GameViewRenderer renderer;
	private GestureDetector gestureDetector;

	public GameView(Activity activity) {
		super(activity);
		
	    this.renderer = new GameViewRenderer(activity);
	    this.gestureDetector = new GestureDetector(activity, new GestureListener(this));
	    
	    this.setRenderer(renderer);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		this.gestureDetector.onTouchEvent(event);
		
		// The event is copied with obtain because the system may reuse the original after
		// dispatch; TouchTask recycles the copy.
		this.queueEvent(new TouchTask(this, MotionEvent.obtain(event)));
		return true;
	}
}
