/*
 * Wraps a native drawable image handle around either a bare size or a shared texture from the
 * GLTextures registry, and forwards colour, drawing and restore calls to the native side. The
 * texture-backed constructors keep the registry key, so getTexture, blend changes and release all
 * reach the same entry. A handle of 0 marks a released sprite, and every native call is skipped
 * then. release frees the handle, drops one registry reference and clears the key, so a second
 * call does nothing more.
 */
package net.rennedor.opengl;

import android.content.Context;

import javax.microedition.khronos.opengles.GL10;

public class GLSprite {
    private long nativeHandle = 0;
    int refCount = 0;
    private String key = "";
    private int width = 0;
    private int height = 0;
    private float alpha = 1.0f;
    private float red = 1.0f;
    private float green = 1.0f;
    private float blue = 1.0f;

    /**
     * No registry texture is involved: the key stays empty, so release frees only the native
     * handle.
     */
    public GLSprite(int textureWidth, int textureHeight) {
        width = textureWidth;
        height = textureHeight;
        nativeHandle = GLImages.nativeCreate(width, height, textureWidth, textureHeight, "");
        setColor(1, 1, 1, 1.0f);
    }

	public GLSprite(int textureWidth, int textureHeight, int minFilter, int magFilter, boolean directUpload) {
        // The prefix encodes only the sampling settings, with no asset path and no bitmap
        // recycling.
        String name = GLTextures.buildKey(minFilter, magFilter, GL10.GL_CLAMP_TO_EDGE, GL10.GL_CLAMP_TO_EDGE, directUpload, false);
        // A random number of up to six digits is appended, and drawn again while the key is taken,
        // so each sprite built this way gets its own texture instead of sharing one.
        do {
            key = name +(int)(Math.random() * 999999.0f);
        } while (GLTextures.get(key) != null);
        // The key is known to be free, so acquire creates the texture and counts one reference.
        initFromTexture(GLTextures.acquire(key, textureWidth, textureHeight, minFilter, magFilter, GL10.GL_CLAMP_TO_EDGE, GL10.GL_CLAMP_TO_EDGE, directUpload));
    }

    public GLSprite(Context context, String assetPath, int minFilter, int magFilter, boolean directUpload, boolean recycleBitmap) {
        // Sprites that load the same asset with the same settings build the same key, so the
        // registry hands them one shared texture and raises its count.
        key = GLTextures.buildKey(assetPath, minFilter, magFilter, GL10.GL_CLAMP_TO_EDGE, GL10.GL_CLAMP_TO_EDGE, directUpload, recycleBitmap);
        initFromTexture(GLTextures.acquire(context, key, assetPath, minFilter, magFilter, GL10.GL_CLAMP_TO_EDGE, GL10.GL_CLAMP_TO_EDGE, directUpload, recycleBitmap));
    }

    /**
     * Sprite size is the decoded picture size, and the texture's padded power-of-two size is
     * passed alongside it; a failed load leaves both at 0.
     */
    private void initFromTexture(GLTexture texture) {
        width = texture.getImageWidth();
        height = texture.getImageHeight();
        nativeHandle = GLImages.nativeCreate(width, height, texture.getTextureWidth(), texture.getTextureHeight(), key);
        // Sets opaque white through the new handle, which also resets the cached colour fields.
        setColor(1, 1, 1, 1.0f);
    }

    /**
     * Blend factors live on the shared texture, so this and setBlendFunc affect every sprite using
     * the same key.
     */
    public void resetBlend() {
        getTexture().resetBlend();
    }

    /**
     * Only alpha is recorded; the other fields keep their values. Once released (handle 0), colour
     * calls are ignored.
     */
    public void setColor(float a) {
        if (nativeHandle > 0) {
            GLImages.nativeSetColor(nativeHandle, a);
            alpha = a;
        }
    }

    public void setColor(float a, float r, float g, float b) {
        if (nativeHandle > 0) {
            GLImages.nativeSetColor(nativeHandle, a, r, g, b);
            alpha = a;
            red = r;
            green = g;
            blue = b;
        }
    }

    /**
     * These overloads supply defaults: align 9, no rotation, centre and depth 0, pivotAlign 9
     * and scale 1.
     */
    public void draw(float x, float y) {
        draw(x, y, 9, 0, 0, 0, 0, 9, 1, 1);
    }

    public void draw(float x, float y, int align) {
        draw(x, y, align, 0, 0, 0, 0, 9, 1, 1);
    }

    public void draw(float x, float y, int align, float depth) {
        draw(x, y, align, depth, 0, 0, 0, 9, 1, 1);
    }

    public void draw(float x, float y, int align, float depth, float scaleX, float scaleY) {
        draw(x, y, align, depth, 0, 0, 0, 9, scaleX, scaleY);
    }

    public void draw(float x, float y, int align, float depth, float centerX, float centerY, float angle, int pivotAlign) {
        draw(x, y, align, depth, centerX, centerY, angle, pivotAlign, 1, 1);
    }

    /**
     * Only this overload reaches the native side, and it also passes the design height from
     * GLImages.
     */
    public void draw(float x, float y, int align, float depth, float centerX, float centerY, float angle, int pivotAlign, float scaleX, float scaleY) {
        if (nativeHandle > 0) {
            GLImages.nativeDraw(nativeHandle, x, y, align, depth, centerX, centerY, angle, pivotAlign, scaleX, scaleY, GLImages.getDesignHeight());
        }
    }

    public void setBlendFunc(int src, int dst) {
        getTexture().setBlendFunc(src, dst);
    }

    public void restore() {
        if (nativeHandle > 0) {
            GLImages.nativeRestore(nativeHandle);
        }
    }

    /**
     * The handle and the registry reference are freed separately, so a sprite built from a bare
     * size, with no key, releases only its handle.
     */
    public void release() {
        if (nativeHandle > 0) {
            GLImages.nativeRelease(nativeHandle);
            nativeHandle = 0;
        }
        if (!key.equals("")) {
            GLTextures.release(key);
            key = "";
        }
        refCount = 0;
    }

    /**
     * Looks the texture up by key on each call instead of holding it, so the result tracks the
     * registry's current entry.
     */
    public GLTexture getTexture() {
        return GLTextures.get(key);
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    @Override
    protected void finalize() throws Throwable {
        // Collection runs the same release, which does nothing if release was already called.
        release();
        super.finalize();
    }

	public float getAlpha() {
		return alpha;
	}

	public float getRed() {
		return red;
	}

	public float getGreen() {
		return green;
	}

	public float getBlue() {
		return blue;
	}
}
