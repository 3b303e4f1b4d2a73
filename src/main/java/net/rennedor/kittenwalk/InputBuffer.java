package net.rennedor.kittenwalk;

import java.util.ArrayList;

/**
 * Static input queues, filled by the add* methods and drained by advance(), which publishes one
 * snapshot per kind for the getters to read.
 */
public class InputBuffer {
	private static boolean flagState;
	private static boolean flagEdge;
	private static float stickX;
	private static float stickY;
	private static boolean padHeld;
	private static float padX;
	private static float padY;
	private static boolean dragHeld;
	private static float dragX;
	private static float dragY;
	private static boolean tapHeld;
	private static float tapX;
	private static float tapY;
	private static boolean gestureHeld;
	private static float gestureX;
	private static float gestureY;
	private static float gestureDeltaX;
	private static float gestureDeltaY;
	private static boolean swipeHeld;
	private static float swipeX;
	private static float swipeY;
	private static float swipeDeltaX;
	private static float swipeDeltaY;
	private static boolean toggleState;
	private static boolean toggleEdge;
	private static ArrayList stickEvents;
	private static ArrayList padEvents;
	private static ArrayList dragEvents;
	private static ArrayList tapEvents;
	private static ArrayList gestureEvents;
	private static ArrayList swipeEvents;
	private static ArrayList toggleEvents;
	
	static {
		flagState = false;
		flagEdge = false;
		// Stick coordinates start at -1, the same value the pad, drag and tap snapshots take when
		// their queues are empty.
		stickX = -1.0f;
		stickY = -1.0f;
		padHeld = false;
		padX = 0.0f;
		padY = 0.0f;
		dragHeld = false;
		dragX = 0.0f;
		dragY = 0.0f;
		tapHeld = false;
		tapX = 0.0f;
		tapY = 0.0f;
		gestureHeld = false;
		gestureX = 0.0f;
		gestureY = 0.0f;
		gestureDeltaX = 0.0f;
		gestureDeltaY = 0.0f;
		swipeHeld = false;
		swipeX = 0.0f;
		swipeY = 0.0f;
		swipeDeltaX = 0.0f;
		swipeDeltaY = 0.0f;
		toggleState = false;
		toggleEdge = false;
		stickEvents = new ArrayList();
		padEvents = new ArrayList();
		dragEvents = new ArrayList();
		tapEvents = new ArrayList();
		gestureEvents = new ArrayList();
		swipeEvents = new ArrayList();
		toggleEvents = new ArrayList();
	}
	
	// Consumes one queued event per kind; keeps consuming while more than three are backed up.
	public static void advance() {
		// One event is taken, then more while over three remain: six queued leaves three after
		// this call. Skipped events are overwritten and never seen by getters.
		do {
			final boolean oldState = InputBuffer.flagState;
			// An empty stick queue keeps the previous flag and position, unlike most kinds below,
			// which reset.
			if (InputBuffer.stickEvents.size() > 0) {
				InputBuffer.flagState = ((ScrollState)InputBuffer.stickEvents.get(0)).flag;
				InputBuffer.stickX = ((ScrollState)InputBuffer.stickEvents.get(0)).x;
				InputBuffer.stickY = ((ScrollState)InputBuffer.stickEvents.get(0)).y;
				InputBuffer.stickEvents.remove(0);
			}
			// Edge is true when the flag is set both before and after this step, so isStickPressed
			// is true only on the step it turns on. In catch-up, only the last consumed step
			// counts.
			InputBuffer.flagEdge = (oldState && InputBuffer.flagState);
		}
		while (InputBuffer.stickEvents.size() > 3);
		while (true) {
			if (InputBuffer.padEvents.size() > 0) {
				InputBuffer.padHeld = ((DragState)InputBuffer.padEvents.get(0)).flag;
				InputBuffer.padX = ((DragState)InputBuffer.padEvents.get(0)).x;
				InputBuffer.padY = ((DragState)InputBuffer.padEvents.get(0)).y;
				InputBuffer.padEvents.remove(0);
			}
			else {
				// With no pad event this step the snapshot reads released at (-1, -1), so a hold
				// must be queued every step to stay held.
				InputBuffer.padHeld = false;
				InputBuffer.padX = -1.0f;
				InputBuffer.padY = -1.0f;
			}
			if (InputBuffer.padEvents.size() <= 3) {
				break;
			}
		}
		while (true) {
			if (InputBuffer.dragEvents.size() > 0) {
				InputBuffer.dragHeld = ((TouchState)InputBuffer.dragEvents.get(0)).flag;
				InputBuffer.dragX = ((TouchState)InputBuffer.dragEvents.get(0)).x;
				InputBuffer.dragY = ((TouchState)InputBuffer.dragEvents.get(0)).y;
				InputBuffer.dragEvents.remove(0);
			}
			else {
				InputBuffer.dragHeld = false;
				InputBuffer.dragX = -1.0f;
				InputBuffer.dragY = -1.0f;
			}
			if (InputBuffer.dragEvents.size() <= 3) {
				break;
			}
		}
		while (true) {
			if (InputBuffer.tapEvents.size() > 0) {
				InputBuffer.tapHeld = ((TapEvent)InputBuffer.tapEvents.get(0)).pressed;
				InputBuffer.tapX = ((TapEvent)InputBuffer.tapEvents.get(0)).posX;
				InputBuffer.tapY = ((TapEvent)InputBuffer.tapEvents.get(0)).posY;
				InputBuffer.tapEvents.remove(0);
			}
			else {
				InputBuffer.tapHeld = false;
				InputBuffer.tapX = -1.0f;
				InputBuffer.tapY = -1.0f;
			}
			if (InputBuffer.tapEvents.size() <= 3) {
				break;
			}
		}
		while (true) {
			if (InputBuffer.gestureEvents.size() > 0) {
				InputBuffer.gestureHeld = ((GestureEvent)InputBuffer.gestureEvents.get(0)).pressed;
				InputBuffer.gestureX = ((GestureEvent)InputBuffer.gestureEvents.get(0)).x;
				InputBuffer.gestureY = ((GestureEvent)InputBuffer.gestureEvents.get(0)).y;
				InputBuffer.gestureDeltaX = ((GestureEvent)InputBuffer.gestureEvents.get(0)).deltaX;
				InputBuffer.gestureDeltaY = ((GestureEvent)InputBuffer.gestureEvents.get(0)).deltaY;
				InputBuffer.gestureEvents.remove(0);
			}
			else {
				// An empty gesture queue resets to zero rather than -1, so a zero delta means no
				// movement this step.
				InputBuffer.gestureHeld = false;
				InputBuffer.gestureX = 0.0f;
				InputBuffer.gestureY = 0.0f;
				InputBuffer.gestureDeltaX = 0.0f;
				InputBuffer.gestureDeltaY = 0.0f;
			}
			if (InputBuffer.gestureEvents.size() <= 3) {
				break;
			}
		}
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
		do {
			final boolean oldState1 = InputBuffer.toggleState;
			// As with the stick, an empty toggle queue leaves toggleState unchanged.
			if (InputBuffer.toggleEvents.size() > 0) {
				InputBuffer.toggleState = ((FlagEvent)InputBuffer.toggleEvents.get(0)).pressed;
				InputBuffer.toggleEvents.remove(0);
			}
			// Same rule as flagEdge: isToggleJustPressed is true only on the step toggleState goes
			// from false to true.
			InputBuffer.toggleEdge = (oldState1 && InputBuffer.toggleState);
		}
		while (InputBuffer.toggleEvents.size() > 3);
	}
	
	public static void addToggle(final boolean pressed) {
		InputBuffer.toggleEvents.add(new FlagEvent(pressed));
	}
	
	public static void addStick(final boolean pressed, final float x, final float y) {
		InputBuffer.stickEvents.add(new ScrollState(pressed, x, y));
	}
	
	public static void addGesture(final boolean pressed, final float x, final float y, final float deltaX, final float deltaY) {
		InputBuffer.gestureEvents.add(new GestureEvent(pressed, x, y, deltaX, deltaY));
	}
	
	/**
	 * Only pending swipes are dropped; the snapshot from the last advance() stays readable.
	 */
	public static void clearSwipes() {
		InputBuffer.swipeEvents.clear();
	}
	
	public static void addPad(final boolean state, final float x, final float y) {
		InputBuffer.padEvents.add(new DragState(state, x, y));
	}
	
	// Merges into the pending swipe when it has the same state and scroll direction; otherwise it
	// is queued after it.
	public static void addSwipe(final boolean pressed, final float x, final float y, final float deltaX, final float deltaY) {
		if (InputBuffer.swipeEvents.size() > 0) {
			final SwipeEvent lastSwipeEvent = (SwipeEvent)InputBuffer.swipeEvents.get(InputBuffer.swipeEvents.size() - 1);
			// Only deltaY accumulates; the pending event keeps its first x, y and deltaX. A zero
			// deltaY on either side never merges, since the product is not above zero.
			if (lastSwipeEvent.pressed == pressed && lastSwipeEvent.deltaY * deltaY > 0.0f) {
				final SwipeEvent swipeEvent = lastSwipeEvent;
				swipeEvent.deltaY += deltaY;
				return;
			}
		}
		InputBuffer.swipeEvents.add(new SwipeEvent(pressed, x, y, deltaX, deltaY));
	}
	
	public static void addDrag(final boolean pressed, final float x, final float y) {
		InputBuffer.dragEvents.add(new TouchState(pressed, x, y));
	}
	
	public static boolean isStickPressed() {
		// True only on the advance where the flag went from false to true; isStickHeld reports the
		// raw level.
		return InputBuffer.flagState && !InputBuffer.flagEdge;
	}
	
	public static void addTap(final boolean pressed, final float x, final float y) {
		InputBuffer.tapEvents.add(new TapEvent(pressed, x, y));
	}
	
	public static boolean isStickHeld() {
		return InputBuffer.flagState;
	}
	
	public static boolean isStickJustChanged() {
		return InputBuffer.flagEdge;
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
	
	public static float getGestureDeltaX() {
		return InputBuffer.gestureDeltaX;
	}
	
	public static float getGestureDeltaY() {
		return InputBuffer.gestureDeltaY;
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
		return InputBuffer.toggleState && !InputBuffer.toggleEdge;
	}
}
