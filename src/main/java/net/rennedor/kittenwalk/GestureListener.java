/*
 * Turns GestureDetector callbacks into FlingTask, LongPressTask, ScrollTask, ShowPressTask and
 * SingleTapTask objects. Each task gets this listener so it can reach the renderer through view.
 */
package net.rennedor.kittenwalk;

import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * Runs on the UI thread. Every callback queues a task so GameViewRenderer is called on the GL thread.
 */
class GestureListener extends GestureDetector.SimpleOnGestureListener {
    /**
     * Every task reads this as listener.view.renderer, so it has to be the view that owns the
     * renderer.
     */
    final GameView view;
	
    GestureListener(GameView view) {
        this.view = view;
    }
	
	@Override
	public boolean onDown(MotionEvent event) {
		return true; // ジェスチャを続行するため
	}
	
	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		this.view.queueEvent(new FlingTask(this, e1, e2, velocityX, velocityY));
	  	return true;
	}
	
	@Override
	public void onLongPress(MotionEvent event) {
		this.view.queueEvent(new LongPressTask(this, event));
	}
	
	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
		this.view.queueEvent(new ScrollTask(this, e1, e2, distanceX, distanceY));
	  	return true;
	}
	
	@Override
	public void onShowPress(MotionEvent event) {
		this.view.queueEvent(new ShowPressTask(this, event));
	}
	
	@Override
	public boolean onSingleTapConfirmed(MotionEvent e) {
		// GestureDetector calls this only once it has ruled out a double tap, so a tap that
		// arrives here never begins a double tap.
		this.view.queueEvent(new SingleTapTask(this, e));
		return true;
	}
}
