/*
 * A single static modal dialog drawn with OpenGL. show or start renders the text into a texture
 * and begins a 350 ms fade-in, and render animates and draws the dialog each frame. Once the
 * dialog is fully shown, handleTouch turns a press on a button, or the toggle input, into a
 * fade-out. Callers read the outcome afterwards through getState as one of the DISAPPEARED states.
 * loadImages has to run before start or render, because both look textures up by key and use them
 * directly; reset releases the textures and returns to STATE_HIDDEN.
 */
package net.rennedor.kittenwalk;

import android.content.Context;

import javax.microedition.khronos.opengles.GL11;

import net.rennedor.opengl.GLImages;
import net.rennedor.opengl.GLTexture;

public class MessageBox {
	/**
	 * States move from HIDDEN to APPEARING to APPEARED, then to one DISAPPEARING state and its
	 * matching DISAPPEARED state. A DISAPPEARED state stays until start, hide or reset replaces
	 * it.
	 */
	public static final byte STATE_HIDDEN = 0;
	public static final byte STATE_APPEARING = 1;
	public static final byte STATE_APPEARED = 2;
	public static final byte STATE_DISAPPEARING_OK = 3;
	public static final byte STATE_DISAPPEARED_OK = 4;
	public static final byte STATE_DISAPPEARING_YES = 5;
	public static final byte STATE_DISAPPEARED_YES = 6;
	public static final byte STATE_DISAPPEARING_NO = 7;
	public static final byte STATE_DISAPPEARED_NO = 8;

	private static String text = "";
	private static int fontSize = 24;
	private static boolean hasChoices = false;
	/**
	 * 0 means no button or the toggle input, 1 the OK button, 2 yes and 3 no; render uses it to
	 * choose which button is drawn pressed.
	 */
	private static byte selection = 0;

	private static byte state = STATE_HIDDEN;
	/**
	 * Wall-clock time in milliseconds at which the current fade-in or fade-out began; both
	 * animations measure their elapsed time from it.
	 */
	private static long startTime = 0;
	
	/* 画像を解放し、状態変数を初期化します。 */
	public static void reset() {
		// Releases the textures under the same keys that loadImages acquires them with.
		GLImages.releaseTexture("メッセージボックス_ウィンドウ背景");
		GLImages.releaseTexture("メッセージボックス_ウィンドウ文字");
		GLImages.releaseTexture("メッセージボックス_かくにん");
		GLImages.releaseTexture("メッセージボックス_かくにん押下");
		GLImages.releaseTexture("メッセージボックス_はい");
		GLImages.releaseTexture("メッセージボックス_はい押下");
		GLImages.releaseTexture("メッセージボックス_いいえ");
		GLImages.releaseTexture("メッセージボックス_いいえ押下");

		text = "";
		fontSize = 24;
		hasChoices = false;
		selection = 0;

		state = STATE_HIDDEN;
		startTime = 0;
	}
	
	/* 画像を読み込みます。 */
	public static void loadImages(Context context) {
		// Each texture is acquired only when its key is missing, so repeated calls load nothing
		// twice.
		if (GLImages.getTexture("メッセージボックス_ウィンドウ背景") == null) {
			GLImages.acquireTexture(context, "メッセージボックス_ウィンドウ背景", "window.png", GL11.GL_LINEAR, GL11.GL_LINEAR, true, true);
		}
		if (GLImages.getTexture("メッセージボックス_ウィンドウ文字") == null) {
			// A blank 256x128 texture that start fills with the message text.
			GLImages.acquireCustomTextureFlagged("メッセージボックス_ウィンドウ文字", 256, 128, GL11.GL_LINEAR, GL11.GL_LINEAR, true);
		}
		if (GLImages.getTexture("メッセージボックス_かくにん") == null) {
			GLImages.acquireTexture(context, "メッセージボックス_かくにん", "window_ok.png", GL11.GL_LINEAR, GL11.GL_LINEAR, true, true);
		}
		if (GLImages.getTexture("メッセージボックス_かくにん押下") == null) {
			GLImages.acquireTexture(context, "メッセージボックス_かくにん押下", "window_ok_push.png", GL11.GL_LINEAR, GL11.GL_LINEAR, true, true);
		}
		if (GLImages.getTexture("メッセージボックス_はい") == null) {
			GLImages.acquireTexture(context, "メッセージボックス_はい", "window_yes.png", GL11.GL_LINEAR, GL11.GL_LINEAR, true, true);
		}
		if (GLImages.getTexture("メッセージボックス_はい押下") == null) {
			GLImages.acquireTexture(context, "メッセージボックス_はい押下", "window_yes_push.png", GL11.GL_LINEAR, GL11.GL_LINEAR, true, true);
		}
		if (GLImages.getTexture("メッセージボックス_いいえ") == null) {
			GLImages.acquireTexture(context, "メッセージボックス_いいえ", "window_no.png", GL11.GL_LINEAR, GL11.GL_LINEAR, true, true);
		}
		if (GLImages.getTexture("メッセージボックス_いいえ押下") == null) {
			GLImages.acquireTexture(context, "メッセージボックス_いいえ押下", "window_no_push.png", GL11.GL_LINEAR, GL11.GL_LINEAR, true, true);
		}
	}
	
	/* メッセージボックスを表示します。 */
	public static void show(String text, int fontSize, boolean hasChoices) {
		MessageBox.text = text;
		MessageBox.fontSize = fontSize;
		MessageBox.hasChoices = hasChoices;
		
		// show only stores the parameters; start does the texture work and the state change.
		MessageBox.start();
	}
	
	public static void release() {
	}
	
	/* メッセージボックスの表示を開始します。 */
	public static void start() {
		// Clears, redraws and uploads the shared text texture, so each new message replaces the
		// previous one.
		GLTexture texture = GLImages.getTexture("メッセージボックス_ウィンドウ文字").getTexture();
		texture.clearBitmap();
		texture.drawText(text, texture.getImageWidth()/2, texture.getImageHeight()/2, 0xffffffff, 0xff4753ac, 0xff000000, 1, fontSize, 9);
		texture.upload();
		
		startTime = System.currentTimeMillis();
		// Resetting selection makes every button start out unpressed.
		selection = 0;
		
		state = STATE_APPEARING;
	}
	
	/* メッセージボックスの表示を終了します。 */
	public static void hide() {
		// Sets HIDDEN at once, with no fade-out and no DISAPPEARED outcome for callers to read.
		state = STATE_HIDDEN;
	}
	
	/* メッセージボックスの表示や非表示などをアニメーションしつつ、メッセージボックスを描画します。 */
	public static void render() {
		// HIDDEN and every DISAPPEARED state draw nothing.
		if (!(state == STATE_APPEARING || state == STATE_APPEARED || state == STATE_DISAPPEARING_OK || state == STATE_DISAPPEARING_YES || state == STATE_DISAPPEARING_NO)) {
			return;
		}

		
		float alpha = 1.0f;

		/* 表示アニメーション */
		if (state == STATE_APPEARING) {
			long currentTime = System.currentTimeMillis();
			if (currentTime - startTime < 350) {
				// Maps 0 to 350 ms onto 0 to 90 degrees, so alpha follows sin from 0 to 1; at 175
				// ms the rotation is 45 and alpha is about 0.707.
				double rotation = ((double)(currentTime - startTime)*90.0)/350.0;
				alpha = (float)Math.sin(Math.toRadians(rotation));
			}
			else {
				// The switch happens on the first frame at or past 350 ms, and that frame draws at
				// full opacity.
				state = STATE_APPEARED;
				alpha = 1.0f;
			}
			
			GLImages.getTexture("メッセージボックス_ウィンドウ背景").setColor(alpha, alpha, alpha, alpha);
			GLImages.getTexture("メッセージボックス_ウィンドウ文字").setColor(alpha, alpha, alpha, alpha);
			GLImages.getTexture("メッセージボックス_はい押下").setColor(alpha, alpha, alpha, alpha);
			GLImages.getTexture("メッセージボックス_はい").setColor(alpha, alpha, alpha, alpha);
			GLImages.getTexture("メッセージボックス_いいえ押下").setColor(alpha, alpha, alpha, alpha);
			GLImages.getTexture("メッセージボックス_いいえ").setColor(alpha, alpha, alpha, alpha);
		}

		/* 非表示アニメーション */
		if (state == STATE_DISAPPEARING_OK || state == STATE_DISAPPEARING_YES || state == STATE_DISAPPEARING_NO) {
			long currentTime = System.currentTimeMillis();
			if (currentTime - startTime < 350) {
				double rotation = ((double)(currentTime - startTime)*90.0)/350.0;
				// The fade-out mirrors the fade-in: at 175 ms alpha is 1 minus 0.707, about 0.293.
				alpha = 1.0f - (float)Math.sin(Math.toRadians(rotation));
			}
			else {
				if (state == STATE_DISAPPEARING_OK) {
					state = STATE_DISAPPEARED_OK;
				}
				else if (state == STATE_DISAPPEARING_YES) {
					state = STATE_DISAPPEARED_YES;
				}
				else if (state == STATE_DISAPPEARING_NO) {
					state = STATE_DISAPPEARED_NO;
				}
				// Returns before drawing, so the frame that ends the fade-out shows nothing.
				return;
			}
			
			GLImages.getTexture("メッセージボックス_ウィンドウ背景").setColor(alpha, alpha, alpha, alpha);
			GLImages.getTexture("メッセージボックス_ウィンドウ文字").setColor(alpha, alpha, alpha, alpha);
			GLImages.getTexture("メッセージボックス_はい押下").setColor(alpha, alpha, alpha, alpha);
			GLImages.getTexture("メッセージボックス_はい").setColor(alpha, alpha, alpha, alpha);
			GLImages.getTexture("メッセージボックス_いいえ押下").setColor(alpha, alpha, alpha, alpha);
			GLImages.getTexture("メッセージボックス_いいえ").setColor(alpha, alpha, alpha, alpha);
		}

		/* 背景を描画 */
		GLImages.getTexture("メッセージボックス_ウィンドウ背景").draw((GLImages.getDesignWidth() - 338)/2, (GLImages.getDesignHeight() - 211)/2 + ((1.0f - alpha) * 211.0f)/2.0f, 9, 99.0f, 1.0f, alpha);
		
		/* テキストを描画 */
		GLImages.getTexture("メッセージボックス_ウィンドウ文字").draw(GLImages.getDesignWidth()/2, GLImages.getDesignHeight()/2, 18, 99.1f, 1.0f, alpha);
		
		/* ボタンを描画 */
		if (hasChoices) {
			// Buttons slide down as they fade, by (1 - alpha) times 58 over 2: 29 at alpha 0 and 0
			// when fully opaque.
			if (selection == 2) {
				GLImages.getTexture("メッセージボックス_はい押下").draw(GLImages.getDesignWidth()/2 - 136, GLImages.getDesignHeight()/2 + 94 + ((1.0f - alpha) * 58.0f)/2.0f, 9, 99.2f, 1.0f, alpha);
			}
			else {
				GLImages.getTexture("メッセージボックス_はい").draw(GLImages.getDesignWidth()/2 - 136, GLImages.getDesignHeight()/2 + 94 + ((1.0f - alpha) * 58.0f)/2.0f, 9, 99.2f, 1.0f, alpha);
			}
			if (selection == 3) {
				GLImages.getTexture("メッセージボックス_いいえ押下").draw(GLImages.getDesignWidth()/2 + 24, GLImages.getDesignHeight()/2 + 94 + ((1.0f - alpha) * 58.0f)/2.0f, 9, 99.3f, 1.0f, alpha);
			}
			else {
				GLImages.getTexture("メッセージボックス_いいえ").draw(GLImages.getDesignWidth()/2 + 24, GLImages.getDesignHeight()/2 + 94 + ((1.0f - alpha) * 58.0f)/2.0f, 9, 99.3f, 1.0f, alpha);
			}
		}
		else {
			// Without choices only the OK button is drawn, and it uses selection 1 for its pressed
			// image.
			if (selection == 1) {
				GLImages.getTexture("メッセージボックス_かくにん押下").draw(GLImages.getDesignWidth()/2 - 136, GLImages.getDesignHeight()/2 + 94 + ((1.0f - alpha) * 58.0f)/2.0f, 9, 99.2f, 1.0f, alpha);
			}
			else {
				GLImages.getTexture("メッセージボックス_かくにん").draw(GLImages.getDesignWidth()/2 - 136, GLImages.getDesignHeight()/2 + 94 + ((1.0f - alpha) * 58.0f)/2.0f, 9, 99.2f, 1.0f, alpha);
			}
		}
	}
	
	/* タッチを処理 */
	public static void handleTouch() {
		float stickX;
		float stickY;
		
		// Input counts only when the dialog is fully shown, so presses during either fade are
		// ignored.
		if (state == STATE_APPEARED) {
			/* 入力位置を取得 */
			if (InputBuffer.isStickPressed()) {
				// Dividing by the scale converts screen coordinates into design units, the units
				// the button rectangles use.
				stickX = InputBuffer.getStickX()/GLImages.getScale();
				stickY = InputBuffer.getStickY()/GLImages.getScale();
			}
			else {
				// -1 lies above every button's top edge at designHeight/2 + 94, so with no press
				// no rectangle matches and only the toggle input can act.
				stickX = -1;
				stickY = -1;
			}
		
			if (hasChoices) {
				// The yes rectangle runs from centre - 136 to centre - 24 across and from centre +
				// 94 to centre + 151 down; with a 480-wide design that is x 104 to 216.
				if (GLImages.getDesignWidth()/2 - 136 <= stickX && stickX <= GLImages.getDesignWidth()/2 - 24 && GLImages.getDesignHeight()/2 + 94 <= stickY && stickY <= GLImages.getDesignHeight()/2 + 151) {
					selection = 2;
					
					startTime = System.currentTimeMillis();
					state = STATE_DISAPPEARING_YES;
				}
				else if (InputBuffer.isToggleJustPressed() || GLImages.getDesignWidth()/2 + 24 <= stickX && stickX <= GLImages.getDesignWidth()/2 + 136 && GLImages.getDesignHeight()/2 + 94 <= stickY && stickY <= GLImages.getDesignHeight()/2 + 151) {
					if (InputBuffer.isToggleJustPressed()) {
						selection = 0;
					}
					else {
						selection = 3;
					}
					
					startTime = System.currentTimeMillis();
					state = STATE_DISAPPEARING_NO;
				}
			}
			else {
				// Without choices the whole span from centre - 136 to centre + 136 confirms as OK,
				// and the toggle input confirms too, with selection 0.
				if (InputBuffer.isToggleJustPressed() || GLImages.getDesignWidth()/2 - 136 <= stickX && stickX <= GLImages.getDesignWidth()/2 + 136 && GLImages.getDesignHeight()/2 + 94 <= stickY && stickY <= GLImages.getDesignHeight()/2 + 151) {
					if (InputBuffer.isToggleJustPressed()) {
						selection = 0;
					}
					else {
						selection = 1;
					}
					
					startTime = System.currentTimeMillis();
					state = STATE_DISAPPEARING_OK;
				}
			}
		}
	}
	
	/* 状態を返します。 */
	public static byte getState() {
		// Callers poll this after render to find out whether the dialog ended as OK, YES or NO.
		return state;
	}
	
	/* 表示中の場合はtrueを返します。 */
	public static boolean isVisible() {
		// The fading states count as visible, which matches the set of states that render draws.
		if (state == STATE_APPEARED || state == STATE_APPEARING || state == STATE_DISAPPEARING_OK || state == STATE_DISAPPEARING_YES || state == STATE_DISAPPEARING_NO) {
			return true;
		}
		return false;
	}
}
