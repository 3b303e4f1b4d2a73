/*
 * Caches AnimatedMeshLoader objects and declares the native calls that build, animate and draw
 * mesh objects through long handles. acquireMesh loads a file only the first time its key is seen,
 * and releaseMesh frees the mesh and drops its key when the count reaches zero. disposeAll frees
 * every cached mesh whatever its count, and restoreAll calls restore on each mesh with the given
 * Context. The static block loads NativeGL, the same library that GLHelper and GLImages load, so
 * the natives are ready before first use.
 */
package net.rennedor.opengl;

import android.content.Context;

import java.util.HashMap;
import java.util.Iterator;

/**
 * Reference-counted cache of meshes keyed by name; the field refCount on each mesh serves as its
 * count.
 */
public class GLMeshes {
	private static HashMap meshes;
	
	static {
		meshes = new HashMap();
		System.loadLibrary("NativeGL");
	}
	
	/**
	 * A key seen before returns the cached mesh even when filename differs, so each key must stay
	 * paired with one file.
	 */
	public static AnimatedMeshLoader acquireMesh(final Context context, final String key, final String filename) {
		AnimatedMeshLoader mesh = (AnimatedMeshLoader)GLMeshes.meshes.get(key);
		if (mesh == null) {
			mesh = new AnimatedMeshLoader(context, filename);
			GLMeshes.meshes.put(key, mesh);
		}
		// Each acquire must be matched by one releaseMesh, which frees the mesh when refCount
		// returns to zero.
		++mesh.refCount;
		return mesh;
	}
	
	public static AnimatedMeshLoader getMesh(final String key) {
		return (AnimatedMeshLoader)GLMeshes.meshes.get(key);
	}
	
	/**
	 * Frees every mesh whatever its count and empties the map. Later releaseMesh calls for those
	 * keys do nothing.
	 */
	public static void disposeAll() {
		final Iterator it = GLMeshes.meshes.keySet().iterator();
		while (it.hasNext()) {
			final AnimatedMeshLoader mesh = (AnimatedMeshLoader)GLMeshes.meshes.get(it.next());
			mesh.release();
		}
		GLMeshes.meshes.clear();
	}
	
	/**
	 * Keys and counts are kept; each mesh's restore receives the Context passed in here.
	 */
	public static void restoreAll(final Context context) {
		final Iterator it = GLMeshes.meshes.keySet().iterator();
		while (it.hasNext()) {
			final AnimatedMeshLoader mesh = (AnimatedMeshLoader)GLMeshes.meshes.get(it.next());
			mesh.restore(context);
		}
	}
	
	/**
	 * A missing key is ignored, and the mesh is freed only when its count reaches exactly zero.
	 */
	public static void releaseMesh(final String key) {
		final AnimatedMeshLoader mesh = (AnimatedMeshLoader)GLMeshes.meshes.get(key);
		if (mesh != null) {
			--mesh.refCount;
			if (mesh.refCount == 0) {
				mesh.release();
				GLMeshes.meshes.remove(key);
			}
		}
	}
	
	/**
	 * The long returned here is the object handle that the other natives with an object parameter
	 * take.
	 */
	static native long nativeGLObject();
	
	static native int nativeGetAnimationMaxFrameValue(final long object);
	
	static native int nativeGetAnimationMaxFrameValue(final long object, final String animationName);
	
	static native void nativeBuild(final long object);
	
	static native void nativeStartAnimation(final long object, final String animationName, final boolean firstTime);
	
	static native void nativePlayAnimation(final long object, final int frame);
	
	static native void nativeDraw(final long object, final float x, final float y, final float z, final boolean lighting, final boolean depthTest, final float scaleX, final float scaleY, final float scaleZ, final float[] rotation);
	
	static native void nativeSetColor(final long object, final boolean enabled);
	
	static native void nativeSetColor(final long object, final boolean enabled, final float alpha, final float red, final float green, final float blue);
	
	/**
	 * The builder natives return long handles for frames, meshes, materials, animation sets, bones
	 * and skin weights. Each handle is passed back as the first argument of the calls that fill
	 * that item; nativeAddFrame also takes a parent frame handle.
	 */
	static native long nativeAddFrame(final long object, final long parentFrame, final String name);
	
	static native void nativeSetFrameTransformMatrix(final long frame, final float[] matrix);
	
	static native long nativeAddMesh(final long frame);
	
	static native void nativeSetMeshVertexList(final long mesh, final float[] vertices);
	
	static native void nativeAddMeshVertexIndexes(final long mesh, final short[] indexes);
	
	static native void nativeSetMeshTextureCoords(final long mesh, final float[] coords);
	
	static native void nativeAddMeshNormal(final long mesh, final float x, final float y, final float z);
	
	static native void nativeAddMeshNormalIndexes(final long mesh, final short[] indexes);
	
	static native void nativeSetMeshMaterialIndexes(final long mesh, final short[] indexes);
	
	static native long nativeAddMaterial(final long mesh);
	
	static native void nativeSetMaterialAmbient(final long material, final float red, final float green, final float blue, final float alpha);
	
	static native void nativeSetMaterialEmissive(final long material, final float red, final float green, final float blue);
	
	static native void nativeSetMaterialTextureName(final long material, final String textureName);
	
	static native long nativeAddAnimationSet(final long object, final String name);
	
	static native long nativeAddAnimationBone(final long animationSet, final String name);
	
	/**
	 * Each key frame gives one bone a time and separate rotation, scale and translation arrays.
	 */
	static native void nativeAddAnimationFrame(final long bone, final int time, final float[] rotation, final float[] scale, final float[] translation);
	
	static native long nativeAddSkinWeight(final long mesh, final String frameName);
	
	static native void nativeSetSkinWeightMatrix(final long skinWeight, final float[] matrix);
	
	static native void nativeSetSkinWeightVertexIndexes(final long skinWeight, final short[] indexes);
	
	static native void nativeSetSkinWeightWeight(final long skinWeight, final float[] weights);
	
	static native void nativeRelease(final long object);
	
	static native void nativeRestore(final long object);
}
