package net.rennedor.kittenwalk;

import android.view.MotionEvent;

/**
 * Carries a show-press to the GL thread, where it becomes GameRenderer.onShowPress.
 */
class ShowPressTask implements Runnable {
    final GestureListener listener;
    private final MotionEvent event;

    ShowPressTask(GestureListener listener, MotionEvent event) {
        this.listener = listener;
        this.event = event;
    }

    @Override
    public void run() {
        this.listener.view.renderer.onShowPress(event);
    }
}
