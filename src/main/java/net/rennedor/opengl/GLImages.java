/*
 * Keeps a static, reference-counted cache of GLSprite textures keyed by name, and works out the
 * design-space scale used to draw them. Each acquire method returns the cached sprite or creates
 * one, and adds a reference. releaseTexture removes a reference and, at zero, frees the sprite and
 * drops its key; disposeAll frees every sprite whatever its count. setDesignSize fits a design
 * rectangle into the view reported by GLHelper, and getDesignWidth and getDesignHeight map the
 * view back into design units. drawNumberScaled renders integers digit by digit from per-digit
 * textures.
 */
package net.rennedor.opengl;

import android.content.Context;

import javax.microedition.khronos.opengles.GL10;

import java.util.HashMap;
import java.util.Iterator;

public class GLImages {
	/**
	 * All acquire methods share this map from key to GLSprite. Reusing a key with a different file
	 * or size returns the first sprite unchanged.
	 */
	private static HashMap textures;
	/**
	 * This is the design-to-view scale, and it stays 1 until setDesignSize runs.
	 */
	private static float scale;
	
	static {
		textures = new HashMap();
		scale = 1.0f;
		System.loadLibrary("NativeGL");
	}
	
	public static float drawNumber(final String prefix, final float scaleX, final float scaleY, final int target, final float x, float y, final int align, final float depth, final int width, final int length, final byte drawmode) {
		return drawNumberScaled(prefix, scaleX, scaleY, target, x, y, align, depth, width, length, drawmode, 1.0f, 1.0f);
	}
	
	// Draws each digit from the textures "<prefix>0".."<prefix>9"; align bits 2/4 are horizontal, 0x10/0x20 vertical.
	public static float drawNumberScaled(final String prefix, final float scaleX, final float scaleY, final int target, final float x, float y, final int align, final float depth, final int width, final int length, final byte drawmode, final float numScaleX, final float numScaleY) {
		float startX = x;
		// The horizontal shift uses the full field width, width times length, not the width of the
		// digits actually drawn. The product is an int, so halving truncates; for example, width
		// 15 and length 3 give 45 / 2 = 22.
		if ((2 & align) != 0) {
			startX -= width * length / 2;
		}
		else if ((4 & align) != 0) {
			startX -= width * length;
		}
		if ((0x10 & align) != 0) {
			y -= getTexture(prefix + "0").getHeight() * scaleY / 2.0f;
		}
		else if ((0x20 & align) != 0) {
			y -= getTexture(prefix + "0").getHeight() * scaleY;
		}
		// Extra digit scaling is centered on the field: the start moves left by half the growth.
		// For example, width 20, length 3 and numScaleX 1.5 move it 15 units left.
		float digitX = startX - width * length * (numScaleX - 1.0f) / 2.0f;
		// This always reads the height of the <prefix>0 sprite, so that key must be cached before
		// any call.
		y -= getTexture(prefix + "0").getHeight() * scaleY * (numScaleY - 1.0f) / 2.0f;
		boolean bMayPadZero = false;
		// nPlace starts at 10^(length-1) and picks digits from the left. Higher digits are
		// dropped; for example, target 12345 with length 3 shows 345.
		int nPlace = (length > 1) ? ((int)Math.pow(10.0, length - 1)) : 1;
		for (int i = 0; i < length; ++i) {
			final int digit = target / nPlace % 10;
			// drawmode 0 draws every digit, including leading zeros. Other modes skip leading
			// zeros until the first nonzero digit, but always draw the last digit, so 0 shows as
			// 0. Skipped places still move the x position in modes 0 and 1, so mode 1 keeps the
			// number at the right of its field, while other nonzero modes pack the digits to the
			// left.
			if (bMayPadZero || digit > 0 || drawmode == 0 || i == length - 1) {
				bMayPadZero = true;
				final GLSprite tx = getTexture(prefix + digit);
				tx.draw(digitX, y, 9, depth, 0.0f, 0.0f, 0.0f, 18, scaleX * numScaleX, scaleY * numScaleY);
			}
			if (bMayPadZero || drawmode == 0 || drawmode == 1) {
				digitX += width * numScaleX;
			}
			nPlace /= 10;
		}
		// Returns the x just past the last digit, or, when right-aligned, that offset mirrored
		// about x. Example: x 100, width 10, length 3, right-aligned, mode 2 and target 5 draw one
		// digit at 70, leave digitX at 80, and return 100 - (80 - 70) = 90.
		if ((4 & align) != 0) {
			return x - (digitX - (x - width * length));
		}
		return digitX;
	}
	
	public static float drawNumberAt(final String prefix, final int target, final float x, final float y, final int align, final float depth, final int width, final int length, final byte drawmode) {
		return drawNumberScaled(prefix, 1.0f, 1.0f, target, x, y, align, depth, width, length, drawmode, 1.0f, 1.0f);
	}
	
	public static GLSprite loadTexture(final Context context, final String key, final String filename) {
		return acquireTexture(context, key, filename, GL10.GL_LINEAR, GL10.GL_LINEAR, false, true);
	}
	
	public static GLSprite loadTextureRepeat(final Context context, final String key, final String filename, final boolean directUpload) {
		return acquireTexture(context, key, filename, GL10.GL_LINEAR, GL10.GL_LINEAR, directUpload, true);
	}
	
	/**
	 * The file is loaded only the first time the key is used; later calls only add a reference.
	 */
	public static GLSprite acquireTexture(final Context context, final String key, final String filename, final int nMinFilter, final int nMagFilter, final boolean directUpload, final boolean recycleBitmap) {
		GLSprite tx = (GLSprite)GLImages.textures.get(key);
		if (tx == null) {
			tx = new GLSprite(context, filename, nMinFilter, nMagFilter, directUpload, recycleBitmap);
			GLImages.textures.put(key, tx);
		}
		++tx.refCount;
		return tx;
	}
	
	public static GLSprite getTexture(final String key) {
		return (GLSprite)GLImages.textures.get(key);
	}
	
	public static float getScale() {
		return GLImages.scale;
	}
	
	public static GLSprite acquireSizedTexture(final String key, final int w, final int h) {
		GLSprite tx = (GLSprite)GLImages.textures.get(key);
		if (tx == null) {
			tx = new GLSprite(w, h);
			GLImages.textures.put(key, tx);
		}
		++tx.refCount;
		return tx;
	}
	
	public static GLSprite acquireCustomTexture(final String key, final int w, final int h, final int nMinFilter, final int nMagFilter) {
		return acquireCustomTextureFlagged(key, w, h, nMinFilter, nMagFilter, false);
	}
	
	public static GLSprite acquireCustomTextureFlagged(final String key, final int w, final int h, final int nMinFilter, final int nMagFilter, final boolean directUpload) {
		GLSprite tx = (GLSprite)GLImages.textures.get(key);
		if (tx == null) {
			tx = new GLSprite(w, h, nMinFilter, nMagFilter, directUpload);
			GLImages.textures.put(key, tx);
		}
		++tx.refCount;
		return tx;
	}
	
	/**
	 * Calls restore on every cached sprite and leaves the counts and keys as they are.
	 */
	public static void updateAll() {
		final Iterator it = GLImages.textures.keySet().iterator();
		while (it.hasNext()) {
			final GLSprite tx = (GLSprite)GLImages.textures.get(it.next());
			tx.restore();
		}
	}
	
	/**
	 * Uses the smaller of the width and height ratios so that the whole design rectangle fits in
	 * the view. Example: a 1280x720 view with an 800x480 design gives min(1.6, 1.5) = 1.5, so
	 * getDesignWidth returns 853 and getDesignHeight 480. It reads GLHelper's view size, so
	 * setViewport must run first.
	 */
	public static void setDesignSize(final int w, final int h) {
		GLImages.scale = GLHelper.getViewWidth() / (float)w;
		final float s1 = GLHelper.getViewHeight() / (float)h;
		if (s1 < GLImages.scale) {
			GLImages.scale = s1;
		}
	}
	
	/**
	 * Releases every sprite whatever its count and empties the map. Any later releaseTexture for
	 * those keys finds nothing and does nothing.
	 */
	public static void disposeAll() {
		final Iterator it = GLImages.textures.keySet().iterator();
		while (it.hasNext()) {
			final GLSprite tx = (GLSprite)GLImages.textures.get(it.next());
			tx.release();
		}
		GLImages.textures.clear();
	}
	
	/**
	 * A missing key is ignored. A sprite is freed only when its count reaches exactly zero.
	 */
	public static void releaseTexture(final String key) {
		final GLSprite tx = (GLSprite)GLImages.textures.get(key);
		if (tx != null) {
			--tx.refCount;
			if (tx.refCount == 0) {
				tx.release();
				GLImages.textures.remove(key);
			}
		}
	}
	
	/**
	 * The casts truncate, so a design size can be one unit smaller than the exact quotient.
	 */
	public static int getDesignWidth() {
		return (int)(GLHelper.getViewWidth() / GLImages.scale);
	}
	
	public static int getDesignHeight() {
		return (int)(GLHelper.getViewHeight() / GLImages.scale);
	}
	
	static native long nativeCreate(final int width, final int height, final int textureWidth, final int textureHeight, final String key);
	
	static native void nativeDraw(final long handle, final float x, final float y, final int align, final float depth, final float centerX, final float centerY, final float angle, final int pivotAlign, final float scaleX, final float scaleY, final int designHeight);
	
	static native void nativeSetColor(final long handle, final float alpha, final float red, final float green, final float blue);
	
	static native void nativeSetColor(final long handle, final float alpha);
	
	static native void nativeRelease(final long handle);
	
	static native void nativeRestore(final long handle);
}
