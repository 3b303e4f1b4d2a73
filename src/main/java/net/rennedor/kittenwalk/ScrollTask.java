/*
 * Carries one scroll, with its two events and the distances that GestureDetector reports, to the
 * GL thread as a queued Runnable.
 */
package net.rennedor.kittenwalk;

import android.view.MotionEvent;

class ScrollTask implements Runnable {
    final GestureListener listener;
    private final MotionEvent event;
    private final MotionEvent event2;
    private final float distanceX;
    private final float distanceY;

    ScrollTask(GestureListener listener, MotionEvent event, MotionEvent event2, float distanceX, float distanceY) {
        this.listener = listener;
        this.event = event;
        this.event2 = event2;
        this.distanceX = distanceX;
        this.distanceY = distanceY;
    }

    @Override
    public void run() {
        // The distances pass through unchanged; GestureDetector defines them as the previous
        // position minus the current one.
        this.listener.view.renderer.onScroll(event, event2, distanceX, distanceY);
    }
}
