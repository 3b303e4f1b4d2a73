/*
 * Buffers touch input between the code that reports it and the per-step code that reads it. The
 * add methods append event objects to seven static FIFO queues; addSwipe may instead merge into
 * the last queued swipe. Once per step, advance pops the oldest event of each queue into static
 * snapshot fields, and the getters return those fields until the next advance. All state is static
 * and shared by every caller, so an event added after an advance is seen only by the following
 * one. A queue that still holds more than three events after a pop is drained further within the
 * same advance.
 */
package net.rennedor.kittenwalk;

import java.util.ArrayList;

public class InputBuffer {
	/**
	 * The stick's held flag and position come from ScrollState events. Unlike the show-press,
	 * single-tap and long-press snapshots, they keep their last values when the stick queue is
	 * empty.
	 */
	private static boolean stickHeld;
	/**
	 * True when the stick was held both before and after the latest pop. Only advance sets it.
	 */
	private static boolean stickStillHeld;
	private static float stickX;
	private static float stickY;
	private static boolean showPressHeld;
	private static float showPressX;
	private static float showPressY;
	private static boolean singleTapHeld;
	private static float singleTapX;
	private static float singleTapY;
	private static boolean longPressHeld;
	private static float longPressX;
	private static float longPressY;
	private static boolean gestureHeld;
	private static float gestureX;
	private static float gestureY;
	private static float gestureVelocityX;
	private static float gestureVelocityY;
	/**
	 * swipeDeltaY can be the sum of several addSwipe calls that were merged into one queued event.
	 */
	private static boolean swipeHeld;
	private static float swipeX;
	private static float swipeY;
	private static float swipeDeltaX;
	private static float swipeDeltaY;
	/**
	 * toggleState keeps its last value while the toggle queue is empty, the same as the stick.
	 */
	private static boolean toggleState;
	private static boolean toggleStillHeld;
	/**
	 * Each queue holds one event class: ScrollState for the stick, DragState for show-press,
	 * TouchState for single-tap, TapEvent for long-press, GestureEvent for gesture, SwipeEvent for
	 * swipe and FlagEvent for toggle. Index 0 is the oldest, and the casts in advance rely on each
	 * queue holding only its own class.
	 */
	private static ArrayList stickEvents;
	private static ArrayList showPressEvents;
	private static ArrayList singleTapEvents;
	private static ArrayList longPressEvents;
	private static ArrayList gestureEvents;
	private static ArrayList swipeEvents;
	private static ArrayList toggleEvents;
	
	static {
		stickHeld = false;
		stickStillHeld = false;
		// Stick coordinates start at -1, the same value the show-press, single-tap and long-press
		// snapshots take when their queues are empty.
		stickX = -1.0f;
		stickY = -1.0f;
		// Show-press, single-tap and long-press coordinates start at 0. They become -1 after the
		// first advance that finds their queue empty.
		showPressHeld = false;
		showPressX = 0.0f;
		showPressY = 0.0f;
		singleTapHeld = false;
		singleTapX = 0.0f;
		singleTapY = 0.0f;
		longPressHeld = false;
		longPressX = 0.0f;
		longPressY = 0.0f;
		gestureHeld = false;
		gestureX = 0.0f;
		gestureY = 0.0f;
		gestureVelocityX = 0.0f;
		gestureVelocityY = 0.0f;
		swipeHeld = false;
		swipeX = 0.0f;
		swipeY = 0.0f;
		swipeDeltaX = 0.0f;
		swipeDeltaY = 0.0f;
		toggleState = false;
		toggleStillHeld = false;
		stickEvents = new ArrayList();
		showPressEvents = new ArrayList();
		singleTapEvents = new ArrayList();
		longPressEvents = new ArrayList();
		gestureEvents = new ArrayList();
		swipeEvents = new ArrayList();
		toggleEvents = new ArrayList();
	}
	
	// Consumes one queued event per kind; keeps consuming while more than three are backed up.
	public static void advance() {
		// The do-while always pops at least once, then repeats while more than three events
		// remain. With six stick events queued, it pops three and leaves three, and the snapshot
		// holds the third event.
		do {
			// The value is captured before the pop so that stickStillHeld can compare the old
			// state with the new one.
			final boolean oldStickState = InputBuffer.stickHeld;
			if (InputBuffer.stickEvents.size() > 0) {
				InputBuffer.stickHeld = ((ScrollState)InputBuffer.stickEvents.get(0)).flag;
				InputBuffer.stickX = ((ScrollState)InputBuffer.stickEvents.get(0)).x;
				InputBuffer.stickY = ((ScrollState)InputBuffer.stickEvents.get(0)).y;
				InputBuffer.stickEvents.remove(0);
			}
			// stickStillHeld is true when the stick is held both before and after this step, so
			// isStickPressed is true only on the step it turns on. In catch-up, only the last
			// consumed step counts.
			InputBuffer.stickStillHeld = (oldStickState && InputBuffer.stickHeld);
		}
		while (InputBuffer.stickEvents.size() > 3);
		// This uses the same catch-up rule as the stick loop, written as while(true) with the size
		// test after each pop.
		while (true) {
			if (InputBuffer.showPressEvents.size() > 0) {
				InputBuffer.showPressHeld = ((DragState)InputBuffer.showPressEvents.get(0)).flag;
				InputBuffer.showPressX = ((DragState)InputBuffer.showPressEvents.get(0)).x;
				InputBuffer.showPressY = ((DragState)InputBuffer.showPressEvents.get(0)).y;
				InputBuffer.showPressEvents.remove(0);
			}
			else {
				// With no show-press event this step the snapshot reads released at (-1, -1), so a
				// hold must be queued every step to stay held.
				InputBuffer.showPressHeld = false;
				InputBuffer.showPressX = -1.0f;
				InputBuffer.showPressY = -1.0f;
			}
			if (InputBuffer.showPressEvents.size() <= 3) {
				break;
			}
		}
		while (true) {
			if (InputBuffer.singleTapEvents.size() > 0) {
				InputBuffer.singleTapHeld = ((TouchState)InputBuffer.singleTapEvents.get(0)).flag;
				InputBuffer.singleTapX = ((TouchState)InputBuffer.singleTapEvents.get(0)).x;
				InputBuffer.singleTapY = ((TouchState)InputBuffer.singleTapEvents.get(0)).y;
				InputBuffer.singleTapEvents.remove(0);
			}
			else {
				InputBuffer.singleTapHeld = false;
				InputBuffer.singleTapX = -1.0f;
				InputBuffer.singleTapY = -1.0f;
			}
			if (InputBuffer.singleTapEvents.size() <= 3) {
				break;
			}
		}
		while (true) {
			if (InputBuffer.longPressEvents.size() > 0) {
				InputBuffer.longPressHeld = ((TapEvent)InputBuffer.longPressEvents.get(0)).pressed;
				InputBuffer.longPressX = ((TapEvent)InputBuffer.longPressEvents.get(0)).posX;
				InputBuffer.longPressY = ((TapEvent)InputBuffer.longPressEvents.get(0)).posY;
				InputBuffer.longPressEvents.remove(0);
			}
			else {
				InputBuffer.longPressHeld = false;
				InputBuffer.longPressX = -1.0f;
				InputBuffer.longPressY = -1.0f;
			}
			if (InputBuffer.longPressEvents.size() <= 3) {
				break;
			}
		}
		// Gesture events follow the same catch-up rule. When the queue runs empty partway through,
		// the zeroed values replace the last popped event.
		while (true) {
			if (InputBuffer.gestureEvents.size() > 0) {
				InputBuffer.gestureHeld = ((GestureEvent)InputBuffer.gestureEvents.get(0)).pressed;
				InputBuffer.gestureX = ((GestureEvent)InputBuffer.gestureEvents.get(0)).x;
				InputBuffer.gestureY = ((GestureEvent)InputBuffer.gestureEvents.get(0)).y;
				InputBuffer.gestureVelocityX = ((GestureEvent)InputBuffer.gestureEvents.get(0)).velocityX;
				InputBuffer.gestureVelocityY = ((GestureEvent)InputBuffer.gestureEvents.get(0)).velocityY;
				InputBuffer.gestureEvents.remove(0);
			}
			else {
				// An empty gesture queue resets to zero rather than -1, so a zero velocity means no
				// movement this step.
				InputBuffer.gestureHeld = false;
				InputBuffer.gestureX = 0.0f;
				InputBuffer.gestureY = 0.0f;
				InputBuffer.gestureVelocityX = 0.0f;
				InputBuffer.gestureVelocityY = 0.0f;
			}
			if (InputBuffer.gestureEvents.size() <= 3) {
				break;
			}
		}
		// There can be fewer popped swipe events than addSwipe calls, because of merging, and each
		// pop delivers the combined deltaY.
		while (true) {
			if (InputBuffer.swipeEvents.size() > 0) {
				InputBuffer.swipeHeld = ((SwipeEvent)InputBuffer.swipeEvents.get(0)).pressed;
				InputBuffer.swipeX = ((SwipeEvent)InputBuffer.swipeEvents.get(0)).x;
				InputBuffer.swipeY = ((SwipeEvent)InputBuffer.swipeEvents.get(0)).y;
				InputBuffer.swipeDeltaX = ((SwipeEvent)InputBuffer.swipeEvents.get(0)).deltaX;
				InputBuffer.swipeDeltaY = ((SwipeEvent)InputBuffer.swipeEvents.get(0)).deltaY;
				InputBuffer.swipeEvents.remove(0);
			}
			else {
				InputBuffer.swipeHeld = false;
				InputBuffer.swipeX = 0.0f;
				InputBuffer.swipeY = 0.0f;
				InputBuffer.swipeDeltaX = 0.0f;
				InputBuffer.swipeDeltaY = 0.0f;
			}
			if (InputBuffer.swipeEvents.size() <= 3) {
				break;
			}
		}
		// An empty toggle queue leaves toggleState unchanged, so the toggle stays on until a false
		// event is queued. isToggleJustPressed still turns false on the next advance, because the
		// old and new states are then both true.
		do {
			final boolean oldToggleState = InputBuffer.toggleState;
			if (InputBuffer.toggleEvents.size() > 0) {
				InputBuffer.toggleState = ((FlagEvent)InputBuffer.toggleEvents.get(0)).pressed;
				InputBuffer.toggleEvents.remove(0);
			}
			// Same rule as stickStillHeld: isToggleJustPressed is true only on the step toggleState
			// goes from false to true.
			InputBuffer.toggleStillHeld = (oldToggleState && InputBuffer.toggleState);
		}
		while (InputBuffer.toggleEvents.size() > 3);
	}
	
	/**
	 * The state takes effect only at the next advance, so isToggleJustPressed cannot report it
	 * before then.
	 */
	public static void addToggle(final boolean pressed) {
		InputBuffer.toggleEvents.add(new FlagEvent(pressed));
	}
	
	public static void addStick(final boolean pressed, final float x, final float y) {
		InputBuffer.stickEvents.add(new ScrollState(pressed, x, y));
	}
	
	public static void addGesture(final boolean pressed, final float x, final float y, final float velocityX, final float velocityY) {
		InputBuffer.gestureEvents.add(new GestureEvent(pressed, x, y, velocityX, velocityY));
	}
	
	/**
	 * Drops every pending swipe. The snapshot keeps its values until the next advance, which then
	 * finds the queue empty and zeroes them.
	 */
	public static void clearSwipes() {
		InputBuffer.swipeEvents.clear();
	}
	
	public static void addShowPress(final boolean state, final float x, final float y) {
		InputBuffer.showPressEvents.add(new DragState(state, x, y));
	}
	
	// Merges into the pending swipe when it has the same state and scroll direction; otherwise it
	// is queued after it.
	public static void addSwipe(final boolean pressed, final float x, final float y, final float deltaX, final float deltaY) {
		// Only deltaY is summed into the pending event; its x, y and deltaX stay as first queued,
		// and the new ones are dropped. The product test needs both deltaY values to be nonzero
		// and of the same sign, so a zero deltaY is always queued as a new event. Example: a
		// pending event with deltaY 5, then a call with the same pressed flag and deltaY 3, gives
		// 8 with no new entry; a following -2 is queued separately.
		if (InputBuffer.swipeEvents.size() > 0) {
			final SwipeEvent lastSwipeEvent = (SwipeEvent)InputBuffer.swipeEvents.get(InputBuffer.swipeEvents.size() - 1);
			if (lastSwipeEvent.pressed == pressed && lastSwipeEvent.deltaY * deltaY > 0.0f) {
				lastSwipeEvent.deltaY += deltaY;
				return;
			}
		}
		InputBuffer.swipeEvents.add(new SwipeEvent(pressed, x, y, deltaX, deltaY));
	}
	
	public static void addSingleTap(final boolean pressed, final float x, final float y) {
		InputBuffer.singleTapEvents.add(new TouchState(pressed, x, y));
	}
	
	public static boolean isStickPressed() {
		return InputBuffer.stickHeld && !InputBuffer.stickStillHeld;
	}
	
	public static void addLongPress(final boolean pressed, final float x, final float y) {
		InputBuffer.longPressEvents.add(new TapEvent(pressed, x, y));
	}
	
	public static boolean isStickHeld() {
		return InputBuffer.stickHeld;
	}
	
	public static boolean isStickStillHeld() {
		return InputBuffer.stickStillHeld;
	}
	
	public static float getStickX() {
		return InputBuffer.stickX;
	}
	
	public static float getStickY() {
		return InputBuffer.stickY;
	}
	
	public static boolean isGestureHeld() {
		return InputBuffer.gestureHeld;
	}
	
	public static float getGestureX() {
		return InputBuffer.gestureX;
	}
	
	public static float getGestureY() {
		return InputBuffer.gestureY;
	}
	
	public static float getGestureVelocityX() {
		return InputBuffer.gestureVelocityX;
	}
	
	public static float getGestureVelocityY() {
		return InputBuffer.gestureVelocityY;
	}
	
	public static boolean isSwipeHeld() {
		return InputBuffer.swipeHeld;
	}
	
	public static float getSwipeX() {
		return InputBuffer.swipeX;
	}
	
	public static float getSwipeY() {
		return InputBuffer.swipeY;
	}
	
	public static float getSwipeDeltaY() {
		return InputBuffer.swipeDeltaY;
	}
	
	public static boolean isToggleJustPressed() {
		return InputBuffer.toggleState && !InputBuffer.toggleStillHeld;
	}
}
