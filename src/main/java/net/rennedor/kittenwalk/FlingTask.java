package net.rennedor.kittenwalk;

import android.view.MotionEvent;

/**
 * Carries a fling to the GL thread.
 */
class FlingTask implements Runnable {
    final GestureListener listener;
    private final MotionEvent event;
    private final MotionEvent event2;
    /**
     * These hold the velocities from onFling, which GameRenderer2 forwards as onTouchDragBegin's
     * velocity arguments.
     */
    private final float distanceX;
    private final float distanceY;

    FlingTask(GestureListener listener, MotionEvent event, MotionEvent event2, float distanceX, float distanceY) {
        this.listener = listener;
        this.event = event;
        this.event2 = event2;
        this.distanceX = distanceX;
        this.distanceY = distanceY;
    }

    @Override
    public void run() {
        this.listener.view.renderer.onFling(event, event2, distanceX, distanceY);
    }
}
