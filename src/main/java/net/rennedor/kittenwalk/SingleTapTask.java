package net.rennedor.kittenwalk;

import android.view.MotionEvent;

/**
 * Carries a confirmed single tap to the GL thread, where it becomes GameRenderer.onSingleTap.
 */
class SingleTapTask implements Runnable {
    final GestureListener listener;
    private final MotionEvent event;

    SingleTapTask(GestureListener listener, MotionEvent event) {
        this.listener = listener;
        this.event = event;
    }

    @Override
    public void run() {
        this.listener.view.renderer.onSingleTap(event);
    }
}
