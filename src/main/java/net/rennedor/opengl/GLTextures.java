/*
 * Keeps a static, reference-counted registry of GLTexture objects by key, and mirrors each entry's
 * GL name and blend factors into the native library loaded when the class initialises. Keys encode
 * the load source and the sampling settings, so requests with identical settings share one
 * texture. acquire creates a texture on a miss and counts one reference; release subtracts one
 * and, at zero, frees the texture and removes it from both sides. clearAll and reloadAll act on
 * every entry whatever its count.
 */
package net.rennedor.opengl;

import android.content.Context;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import javax.microedition.khronos.opengles.GL10;

public class GLTextures {
    private static HashMap textures = new HashMap();
    private static native void nativeSetTexture(String key, int textureId, int src, int dst);
    static native void nativeSetBlendFunc(String key, int src, int dst);
    private static native void nativeRemoveTextureId(String key);

    static {
		System.loadLibrary("NativeGL");
    }

    /**
     * Encodes the settings with no source; GLSprite appends a random number to make the key
     * unique.
     */
    public static String buildKey(int minFilter, int magFilter, int wrapS, int wrapT, boolean directUpload, boolean recycleBitmap) {
        return buildKey("", -1, minFilter, magFilter, wrapS, wrapT, directUpload, recycleBitmap);
    }

    public static String buildKey(String assetPath, int minFilter, int magFilter, int wrapS, int wrapT, boolean directUpload, boolean recycleBitmap) {
        return buildKey(assetPath, -1, minFilter, magFilter, wrapS, wrapT, directUpload, recycleBitmap);
    }

    /**
     * Builds source tags followed by one letter per setting. For example, asset "a.png" with
     * LINEAR, LINEAR, CLAMP_TO_EDGE, CLAMP_TO_EDGE, no direct upload and recycling gives
     * "F[a.png]LLCCNR"; any other filter or wrap mode gives "-".
     */
    public static String buildKey(String assetPath, int resourceId, int minFilter, int magFilter, int wrapS, int wrapT, boolean directUpload, boolean recycleBitmap) {
        String key = "";
        if (!assetPath.equals("")) { key += "F[" +assetPath +"]"; }
        if (resourceId != -1) { key += "R[" +resourceId +"]"; }
        if (minFilter == GL10.GL_NEAREST) {
            key += "N";
        } else if (minFilter == GL10.GL_LINEAR) {
            key += "L";
        } else {
            key += "-";
        }
        if (magFilter == GL10.GL_NEAREST) {
            key += "N";
        } else if (magFilter == GL10.GL_LINEAR) {
            key += "L";
        } else {
            key += "-";
        }
        if (wrapS == GL10.GL_CLAMP_TO_EDGE) {
            key += "C";
        } else if (wrapS == GL10.GL_REPEAT) {
            key += "R";
        } else {
            key += "-";
        }
        if (wrapT == GL10.GL_CLAMP_TO_EDGE) {
            key += "C";
        } else if (wrapT == GL10.GL_REPEAT) {
            key += "R";
        } else {
            key += "-";
        }
        if (directUpload) {
            key += "P";
        } else {
            key += "N";
        }
        if (recycleBitmap) {
            key += "R";
        } else {
            key += "W";
        }
        return key;
    }

    /**
     * The settings are used only when the key is missing; on a hit, the stored texture is returned
     * as it is and its count goes up.
     */
    public static GLTexture acquire(Context context, String key, String assetPath, int minFilter, int magFilter, int wrapS, int wrapT, boolean directUpload, boolean recycleBitmap) {
        GLTexture texture = (GLTexture)textures.get(key);
        if (texture == null) {
            texture = new GLTexture(context, key, assetPath, minFilter, magFilter, wrapS, wrapT, directUpload, recycleBitmap);
            textures.put(key, texture);
            // Registers the new GL name and the current blend factors with native code so it can
            // find the texture by key.
            nativeSetTexture(key, texture.getTextureId(), texture.getSrcBlend(), texture.getDstBlend());
        }
        texture.refCount++;
        return texture;
    }

    /**
     * Looks up only and leaves the reference count unchanged.
     */
    public static GLTexture get(String key) {
        return (GLTexture)textures.get(key);
    }

    public static GLTexture acquire(String key, int width, int height, int minFilter, int magFilter, int wrapS, int wrapT, boolean directUpload) {
        GLTexture texture = (GLTexture)textures.get(key);
        if (texture == null) {
            texture = new GLTexture(key, width, height, minFilter, magFilter, wrapS, wrapT, directUpload);
            textures.put(key, texture);
            nativeSetTexture(key, texture.getTextureId(), texture.getSrcBlend(), texture.getDstBlend());
        }
        texture.refCount++;
        return texture;
    }

    public static void clearAll() {
        // Each texture is dropped from native code and released, then the map is emptied without
        // regard to counts, so later release calls find nothing.
        for (Iterator it = textures.keySet().iterator(); it.hasNext(); ) {
            String key = (String)it.next();
            nativeRemoveTextureId(key);
            ((GLTexture)textures.get(key)).release();
        }
        textures.clear();
    }

    public static void reloadAll(Context context) {
	    for (Map.Entry<String, GLTexture> entry : (Set<Map.Entry<String, GLTexture>>)textures.entrySet()) {
		    // reload gives each texture a new GL name, so the native entry is registered again
		    // right after it.
		    entry.getValue().reload(context);
	        nativeSetTexture(entry.getKey(), entry.getValue().getTextureId(), entry.getValue().getSrcBlend(), entry.getValue().getDstBlend());
		}
	}
    
    /**
     * An unknown key is ignored; the texture is freed only when the last reference is released.
     */
    public static void release(String key) {
        GLTexture texture = (GLTexture)textures.get(key);
        if (texture != null) {
            texture.refCount--;
            if (texture.refCount == 0) {
                texture.release();
                textures.remove(key);
                nativeRemoveTextureId(key);
            }
        }
    }
}
