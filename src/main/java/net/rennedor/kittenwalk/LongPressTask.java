package net.rennedor.kittenwalk;

import android.view.MotionEvent;

/**
 * Carries a long press to the GL thread, where it becomes GameRenderer.onLongPress.
 */
class LongPressTask implements Runnable {
    final GestureListener listener;
    private final MotionEvent event;

    LongPressTask(GestureListener listener, MotionEvent event) {
        this.listener = listener;
        this.event = event;
    }

    @Override
    public void run() {
        this.listener.view.renderer.onLongPress(event);
    }
}
