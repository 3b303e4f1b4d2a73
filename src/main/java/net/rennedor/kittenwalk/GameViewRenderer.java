/*
 * Connects GLSurfaceView's renderer callbacks and the view's forwarded gestures to static methods
 * of GameRenderer. It adds only the activity, which scene updates and surface creation receive.
 * Gestures are reduced to coordinates plus velocities or distances before they are handed on.
 */
package net.rennedor.kittenwalk;

import android.app.Activity;
import android.opengl.GLSurfaceView;
import android.view.MotionEvent;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * GLSurfaceViewでレンダリングするためのクラスです。
 */
public class GameViewRenderer implements GLSurfaceView.Renderer {
	private Activity activity;
	
	public GameViewRenderer(Activity activity) {
		this.activity = activity;
	}
	
	/**
	 * These run on the GL thread through queueEvent.
	 */
	public void onTouch(MotionEvent e) {
		// Raw touch events pass through whole; the gesture methods below pass only numbers.
		GameRenderer.onTouchEvent(e);
	}
	
	public void onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		// Forwards the fling's starting point together with its velocities.
		GameRenderer.onFling(e1.getX(), e1.getY(), velocityX, velocityY);
    }
	
    public void onShowPress(MotionEvent e) {
    	GameRenderer.onShowPress(e.getX(), e.getY());
    }
    
    public void onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
    	// Forwards the gesture's first down position rather than the current one.
    	GameRenderer.onScroll(e1.getX(), e1.getY(), distanceX, distanceY);
    }

    public void onSingleTap(MotionEvent e) {
    	GameRenderer.onSingleTap(e.getX(), e.getY());
    }

    public void onLongPress(MotionEvent e) {
    	GameRenderer.onLongPress(e.getX(), e.getY());
    }

	/**
	 * メイン描画ループです。
	 */
	@Override
	public void onDrawFrame(GL10 gl) {
		// Each frame is a single updateScene call with the activity.
		GameRenderer.updateScene(activity);	
	}

	@Override
	public void onSurfaceChanged(GL10 gl, int width, int height) {
		GameRenderer.onSurfaceChanged(gl, width, height);
	}

	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
		GameRenderer.onSurfaceCreated(activity, gl);
	}	
}
