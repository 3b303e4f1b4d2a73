/*
 * Owns one GL texture name and an optional ARGB bitmap that is padded to power-of-two size and
 * uploaded into it. The bitmap comes either from decoding an asset, with an AES-encrypted
 * fallback, or from a blank allocation that text can be drawn into. Sampling, wrap and blend
 * settings and the load source are stored so reload can rebuild the texture under a fresh GL name,
 * re-uploading the kept bitmap or decoding the source again. Blend factors are sent to the native
 * side under the texture's key, so the key must be set before any blend call.
 */
package net.rennedor.opengl;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.opengl.GLUtils;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;
import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;

public class GLTexture
{
    /**
     * Counts outstanding acquire calls, kept up to date by GLTextures, which releases the texture
     * when it reaches zero.
     */
    int refCount = 0;
    private String key = "";
    private int textureId = 0;
    private String assetPath = "";
    /**
     * -1 means the texture was not loaded from a resource.
     */
    private int resourceId = -1;
    private int minFilter = GL10.GL_LINEAR;
    private int magFilter = GL10.GL_LINEAR;
    private int wrapS = GL10.GL_REPEAT;
    private int wrapT = GL10.GL_REPEAT;
    private boolean directUpload = false;
    /**
     * Default factors, chosen by setParams and restored by resetBlend.
     */
    private int srcBlend = GL10.GL_SRC_ALPHA;
    private int dstBlend = GL10.GL_ONE_MINUS_SRC_ALPHA;
    /**
     * Factors currently in force, changed by setBlendFunc and reported to the registry.
     */
    private int curSrcBlend = srcBlend;
    private int curDstBlend = dstBlend;
    /**
     * When true, the bitmap is dropped after upload, so text drawing and re-upload from memory are
     * no longer possible.
     */
    private boolean recycleBitmap = true;
    private Bitmap bitmap = null;
    /**
     * Size of the picture itself, which fills only the top-left part of the power-of-two texture.
     */
    private int imageWidth = 0;
    private int imageHeight = 0;
    private int textureWidth = 0;
    private int textureHeight = 0;

    /**
     * setParams runs first so that a texture name exists and is bound before the decode uploads
     * into it; a failed load leaves no bitmap and all sizes at 0.
     */
    public GLTexture(Context context, String key, String assetPath, int minFilter, int magFilter, int wrapS, int wrapT, boolean directUpload, boolean recycleBitmap) {
        setParams(key, minFilter, magFilter, wrapS, wrapT, directUpload);
        loadBitmap(context, assetPath, -1, recycleBitmap);
    }

	public GLTexture(String key, int width, int height, int minFilter, int magFilter, int wrapS, int wrapT, boolean directUpload) {
        setParams(key, minFilter, magFilter, wrapS, wrapT, directUpload);
		imageWidth = width;
		// Rounds up to a power of two: a width of 100 steps through 1, 2, …, 64 to 128, and a
		// width of 0 stays at 1.
		textureWidth = 1;
		while (textureWidth < imageWidth) {
			textureWidth *= 2;
		}
		imageHeight = height;
		textureHeight = 1;
		while (textureHeight < imageHeight) {
			textureHeight *= 2;
		}
		// The blank bitmap is kept so drawText can paint into it before a later upload.
		bitmap = Bitmap.createBitmap(textureWidth, textureHeight, Bitmap.Config.ARGB_8888);
		// Uploads the transparent bitmap at once so the texture has storage of the right size.
		upload();
	}

    private void loadBitmap(Context context, String assetPath, int resourceId, boolean recycleBitmap) {
        Bitmap tmpBitmap;
        if (assetPath == null) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // Giving the target and source the same density keeps BitmapFactory from scaling the
            // decoded resource.
            options.inTargetDensity = context.getResources().getDisplayMetrics().densityDpi;
            options.inDensity = context.getResources().getDisplayMetrics().densityDpi;
	    	tmpBitmap = BitmapFactory.decodeResource(context.getResources(), resourceId, options);
	    } else {
			// Any exception on either route, including a decryption failure, ends the load with no
			// bitmap and zero sizes.
			try {
		    	InputStream stream;
		        try {
		        	stream = context.getResources().getAssets().open(assetPath);
		            try { tmpBitmap = BitmapFactory.decodeStream(stream); } finally { stream.close(); }
	    		} catch (IOException e) {
		        	// When the plain asset cannot be opened or read, a file named with ".png"
		        	// replaced by ".cg" is read instead: a 4-byte big-endian length, then that
		        	// many encrypted bytes.
		        	stream = context.getResources().getAssets().open(assetPath.replace(".png", ".cg"));
		    		byte[] data;
		    		try {
			    		byte[] lenInfo = new byte[4]; new DataInputStream(stream).readFully(lenInfo);
			    		// Builds the length from the four bytes in order, so bytes 00 00 01 00
			    		// give 256.
			    		int size = ((lenInfo[0] & 0xff) <<24) + ((lenInfo[1] & 0xff) <<16) + ((lenInfo[2] & 0xff) <<8) + (lenInfo[3] & 0xff);
			    		data = new byte[size]; new DataInputStream(stream).readFully(data);
		    		} finally { stream.close(); }
		    		// The 16-byte AES key is read from a separate fixed asset.
		    		byte[] keyBytes = new byte[16];
		    		stream = context.getResources().getAssets().open("kittenwalk.cad");
		    		try { new DataInputStream(stream).readFully(keyBytes); } finally { stream.close(); }
		    		// The whole payload is decrypted in one doFinal call, using the provider's
		    		// default AES mode and padding.
		    		Cipher aesCipher = Cipher.getInstance("AES");
		    		aesCipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(keyBytes, "AES"));
		    		data = aesCipher.doFinal(data);
		    		ByteArrayInputStream tmpStream = new ByteArrayInputStream(data);
		    		try { tmpBitmap = BitmapFactory.decodeStream(tmpStream); } finally { tmpStream.close(); }
				}
			} catch (Exception e) {
		        // do nothing
	    		return;
			}
	    }
        // A file that is not an image decodes to null and aborts the load the same way.
        if (tmpBitmap == null) {
            return;
        }
        imageWidth = tmpBitmap.getWidth();
        // Same power-of-two rounding as in the blank-texture constructor.
        textureWidth = 1;
        while (textureWidth < getImageWidth()) {
            textureWidth *= 2;
        }
        imageHeight = tmpBitmap.getHeight();
        textureHeight = 1;
        while (textureHeight < getImageHeight()) {
            textureHeight *= 2;
        }
        // The decoded picture is copied into the top-left of a cleared texture-sized bitmap, so
        // the padding is transparent.
        bitmap = Bitmap.createBitmap(textureWidth, textureHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(0, PorterDuff.Mode.CLEAR);
        canvas.drawBitmap(tmpBitmap, 0, 0, null);
        // The decoded picture is no longer needed after the copy, so its memory is freed at once.
        if (!tmpBitmap.isRecycled()) {
            tmpBitmap.recycle();
        }
        // The upload has to happen before the optional recycling, or nothing would reach GL.
        upload();
        if (recycleBitmap) {
            if (!bitmap.isRecycled()) {
                bitmap.recycle();
            }
            bitmap = null;
        }
        // The source is recorded only after a successful decode, so reload does not retry a
        // texture whose first load failed.
        this.resourceId = resourceId;
        this.assetPath = assetPath;
        this.recycleBitmap = recycleBitmap;
    }

    /**
     * A new GL name is generated only when none is held (reload clears it first). GL_MODULATE
     * multiplies the texture colour by the current colour, which is how sprite colour and alpha
     * take effect.
     */
    private void setParams(String key, int minFilter, int magFilter, int wrapS, int wrapT, boolean directUpload) {
        this.key = key;
        if (textureId == 0) {
            int[] textures = new int[1];
    		GLHelper.getGL().glGenTextures(1, textures, 0);
            textureId = textures[0];
        }
        GLHelper.nativeBindTextureId(textureId);
		GLHelper.getGL().glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, minFilter);
		GLHelper.getGL().glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, magFilter);
		GLHelper.getGL().glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_S, wrapS);
		GLHelper.getGL().glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_T, wrapT);
		GLHelper.getGL().glTexEnvf(GL10.GL_TEXTURE_ENV, GL10.GL_TEXTURE_ENV_MODE, GL11.GL_MODULATE);
        // Direct uploads blend with ONE, ONE_MINUS_SRC_ALPHA, the factors for colour already
        // multiplied by alpha; the per-pixel path uses SRC_ALPHA as the source factor instead.
        if (directUpload) {
            srcBlend = GL10.GL_ONE;
            dstBlend = GL10.GL_ONE_MINUS_SRC_ALPHA;
        } else {
            srcBlend = GL10.GL_SRC_ALPHA;
            dstBlend = GL10.GL_ONE_MINUS_SRC_ALPHA;
        }
        // This pushes the factors to native code under the key that was assigned above.
        setBlendFunc(srcBlend, dstBlend);
		this.minFilter = minFilter;
		this.magFilter = magFilter;
		this.wrapS = wrapS;
		this.wrapT = wrapT;
        this.directUpload = directUpload;
    }

    /**
     * In the shorter overloads, a shadow or outline value of 0 means that effect is not drawn.
     */
    public float drawText(String text, int x, int y, int color, int fontSize, int align) {
        return drawText(text, x, y, color, 0, 0, 0, fontSize, align);
    }

    public float drawText(String text, int x, int y, int color, int shadowColor, int fontSize, int align) {
        return drawText(text, x, y, color, shadowColor, 0, 0, fontSize, align);
    }

    public float drawText(String text, int x, int y, int color, int outlineColor, int outlineSize, int fontSize, int align) {
        return drawText(text, x, y, color, 0, outlineColor, outlineSize, fontSize, align);
    }

    /**
     * Paints bold anti-aliased text into the kept bitmap, which shows only after upload. Returns
     * the widest line's width, plus 1 with a shadow and plus outlineSize with an outline. Returns
     * 0 and draws nothing once the bitmap has been recycled.
     */
    public float drawText(String text, int x, int y, int color, int shadowColor, int outlineColor, int outlineSize, int fontSize, int align) {
        float width = 0;
        if (bitmap != null) {
            Canvas canvas = new Canvas(bitmap);
            Paint paint = new Paint();
            paint.setAntiAlias(true);
            paint.setTextSize(fontSize);
            paint.setTypeface(Typeface.DEFAULT_BOLD);
            String[] textLines = text.split("\n");
	        float[] offsetX = new float[textLines.length];
	        float[] offsetY = new float[textLines.length];
	        float lineHeight = paint.descent() - paint.ascent();
	        for (int i = 0; i < textLines.length; i++) {
	            float stringWidth = paint.measureText(textLines[i]);
                if (width < stringWidth) {
                    width = stringWidth;
                }
	            offsetX[i] = x;
	            // align bits: 1 centres horizontally, 2 aligns right
	            if ((align & 1) != 0) {
	                offsetX[i] -= stringWidth / 2;
	            } else if ((align & 2) != 0) {
	                offsetX[i] -= stringWidth;
	            }
	            // Ascent is negative, so subtracting it puts the first baseline below y. With
	            // y=10, ascent -12 and descent 3, lineHeight is 15 and the baselines fall at 22
	            // and 37; align bit 8 with two lines subtracts 15, giving 7 and 22.
	            offsetY[i] = y - paint.ascent() +i *lineHeight;
	            // align bits: 8 centres vertically, 0x10 aligns to the bottom
	            if ((align & 8) != 0) {
	                offsetY[i] -= textLines.length *lineHeight / 2;
	            } else if ((align & 0x10) != 0) {
	                offsetY[i] -= textLines.length *lineHeight;
	            }
	        }
	        // A shadow shifts the whole text one pixel right and down, and the shadow ring is
	        // drawn around that shifted position.
	        if (shadowColor != 0) {
	            for (int i = 0; i < textLines.length; i++) {
	                offsetX[i] ++;
	                offsetY[i] ++;
	            }
	            width ++;
	        }
	        // An outline is drawn only when both its size and its colour are non-zero.
	        if ((outlineSize != 0) && (outlineColor != 0)) {
	            paint.setColor(outlineColor);
	            if (shadowColor != 0) {
		            for (int i = 0; i < textLines.length; i++) {
		                // j from 0 to 8, skipping 4, yields every offset from -1 to 1 in each axis
		                // except (0,0): j=0 gives (-1,-1) and j=5 gives (1,0).
		                for (int j = 0; j < 9; j++) {
		                    if (j != 4) {
		                        int nextOffsetX = j % 3 -1;
		                        int nextOffsetY = j /3 -1;
		                        canvas.drawText(textLines[i], outlineSize + (int)offsetX[i] + nextOffsetX, outlineSize + (int)offsetY[i] + nextOffsetY, paint);
		                    }
		                }
		            }
	            } else {
		            for (int i = 0; i < textLines.length; i++) {
                        // Without a shadow, the outline is a single copy shifted by outlineSize in
                        // both axes.
                        canvas.drawText(textLines[i], outlineSize + (int)offsetX[i], outlineSize + (int)offsetY[i], paint);                    
	            	}
	            }
	            width += outlineSize;
	        }
	        if (shadowColor != 0) {
	            paint.setColor(shadowColor);
	            for (int i = 0; i < textLines.length; i++) {
	                for (int j = 0; j < 9; j++) {
	                    if (j != 4) {
	                        int nextOffsetX = j % 3 -1;
	                        int nextOffsetY = j /3 -1;
	                        canvas.drawText(textLines[i], (int)offsetX[i] + nextOffsetX, (int)offsetY[i] + nextOffsetY, paint);
	                    }
	                }
	            }
	        }
	        // The main text is drawn last so it stays on top of the outline and shadow.
	        paint.setColor(color);
	        for (int i = 0; i < textLines.length; i++) {
                canvas.drawText(textLines[i], (int)offsetX[i], (int)offsetY[i], paint);
	        }
	    }
        return width;
    }

    /**
     * Clears the bitmap to fully transparent; the texture changes only on the next upload.
     */
    public void clearBitmap() {
        if (bitmap != null) {
            Canvas canvas = new Canvas(bitmap);
            canvas.drawColor(0, PorterDuff.Mode.CLEAR);
        }
    }

    /**
     * Changes only the current factors; the defaults stay in place for resetBlend.
     */
    public void setBlendFunc(int src, int dst) {
        curSrcBlend = src;
        curDstBlend = dst;
        GLTextures.nativeSetBlendFunc(key, curSrcBlend, curDstBlend);
    }

    /**
     * Clearing the name makes setParams generate a new one. The kept bitmap is re-uploaded if
     * there is one; otherwise the recorded source, if any, is decoded again.
     */
    public void reload(Context context) {
        textureId = 0;
		setParams(key, minFilter, magFilter, wrapS, wrapT, directUpload);
	    if ((!upload()) && ((!assetPath.equals("")) || (resourceId != -1))) {
            loadBitmap(context, assetPath, resourceId, recycleBitmap);
	    }
	}
    
    /**
     * Uploads into the bound name and returns false when there is no bitmap to upload.
     */
    public boolean upload() {
        boolean result = false;
        if (bitmap != null) {
            GLHelper.nativeBindTextureId(getTextureId());
            if (!directUpload) {
    	    	// Repacks ARGB ints into RGBA bytes, copying only the image area and leaving the
    	    	// padding zero. For example, the pixel 0x80FF2010 becomes the bytes FF, 20, 10,
    	    	// 80.
    	    	int[] pixels = new int[textureWidth *textureHeight];
    	    	bitmap.getPixels(pixels, 0, textureWidth, 0, 0, textureWidth, textureHeight);
	    		byte[] imageData = new byte[pixels.length *4];
	    		for (int row = 0; row < imageHeight; row++) {
	    			for (int col = 0; col < imageWidth; col++) {
		    			imageData[(col +row *textureWidth) *4 + 0] = (byte)((pixels[col + row *textureWidth] >> 16) & 0xff);
		    			imageData[(col +row *textureWidth) *4 + 1] = (byte)((pixels[col + row *textureWidth] >> 8) & 0xff);
		    			imageData[(col +row *textureWidth) *4 + 2] = (byte)(pixels[col + row *textureWidth] & 0xff);
		    			imageData[(col +row *textureWidth) *4 + 3] = (byte)(pixels[col + row *textureWidth] >> 24);
	    			}
	    		}
	    		ByteBuffer buf = ByteBuffer.wrap(imageData);
	    		GLHelper.getGL().glTexImage2D(GL10.GL_TEXTURE_2D, 0, GL11.GL_RGBA, textureWidth, textureHeight, 0, GL11.GL_RGBA, GL11.GL_UNSIGNED_BYTE, buf);
            } else {
                // GLUtils takes the format and data straight from the bitmap.
                GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, bitmap, 0);
            }
            result = true;
        }
        return result;
    }    

	/**
	 * Recreates a blank bitmap at the stored texture size for drawing; earlier bitmap contents are
	 * not recovered.
	 */
	public void ensureBitmap() { // for java bitmap
		if (bitmap == null) {
			bitmap = Bitmap.createBitmap(textureWidth, textureHeight, Bitmap.Config.ARGB_8888);
		}
    }    
	
    /**
     * After this, reload can restore the texture only by decoding its source, so a blank text
     * texture has nothing to re-upload.
     */
    public void recycleBitmap() { // for java bitmap
		if (bitmap != null) {
		    if (!bitmap.isRecycled()) {
		        bitmap.recycle();
		    }
		    bitmap = null;
		}
    }    

    /**
     * Unbinds before deleting the GL name, then returns every setting to its default; the key and
     * blend factors are left as they are.
     */
    public void release() {
        if (textureId > 0) {
	        int[] textures = {textureId};
	        GLHelper.nativeBindTextureId(0);
	        GLHelper.getGL().glDeleteTextures(1, textures, 0);
            textureId = 0;
        }
        if (bitmap != null) {
            if (!bitmap.isRecycled()) {
                bitmap.recycle();
            }
            bitmap = null;
        }
        assetPath = "";
        resourceId = -1;
		minFilter = GL10.GL_LINEAR;
		magFilter = GL10.GL_LINEAR;
		wrapS = GL10.GL_REPEAT;
		wrapT = GL10.GL_REPEAT;
        recycleBitmap = true;
        imageWidth = 0;
        imageHeight = 0;
        textureWidth = 0;
        textureHeight = 0;
    }

    public void resetBlend() {
        curSrcBlend = srcBlend;
        curDstBlend = dstBlend;
        GLTextures.nativeSetBlendFunc(key, curSrcBlend, curDstBlend);
    }

    @Override
    protected void finalize() throws Throwable {
        release();
        super.finalize();
    }

    public int getTextureId() {
        return textureId;
    }

    /**
     * Reports the current factor, not the default; this is the value GLTextures registers with
     * native code.
     */
    public int getSrcBlend() {
        return curSrcBlend;
    }

	public int getDstBlend() {
		return curDstBlend;
	}

	public int getImageWidth() {
    	return imageWidth;
    }

	public int getImageHeight() {
    	return imageHeight;
    }

	public int getTextureWidth() {
    	return textureWidth;
    }

	public int getTextureHeight() {
    	return textureHeight;
	}
}
