/*
 * Delivers one copied touch event to the renderer on the GL thread.
 */
package net.rennedor.kittenwalk;

import android.view.MotionEvent;

class TouchTask implements Runnable {
    final GameView view;
    private final MotionEvent event;

    TouchTask(GameView view, MotionEvent event) {
        this.view = view;
        this.event = event;
    }

    @Override
    public void run() {
        this.view.renderer.onTouch(event);
        // Returns GameView's obtained copy to the pool, so onTouch must not keep the event.
        event.recycle();
    }
}
