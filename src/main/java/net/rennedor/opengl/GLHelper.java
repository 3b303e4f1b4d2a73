/*
 * Holds the current GL10 context and the viewport size in static fields, and exposes the math,
 * collision and drawing entry points of the NativeGL library. measureTextWidth sizes text with a
 * bold anti-aliased Paint so that textures can be allocated to fit. The orbit and rotateVector
 * helpers compute positions in Java, calling native quaternion code where needed. setGLContext
 * must run before getGL is used, and setViewport must run before any code reads the view size or
 * aspect.
 */
package net.rennedor.opengl;

import android.graphics.Paint;
import android.graphics.Typeface;

import javax.microedition.khronos.opengles.GL10;

public class GLHelper {
	private static GL10 gl;
	private static int viewWidth;
	private static int viewHeight;
	private static float scale;
	private static float aspect;
	
	static {
		gl = null;
		viewWidth = 0;
		viewHeight = 0;
		scale = 0.0f;
		aspect = 0.0f;
		// The native methods can only be called after this library is loaded. GLImages and
		// GLMeshes load the same library in their own static blocks.
		System.loadLibrary("NativeGL");
	}
	
	public static float measureTextWidth(final String strText, final boolean scaleWithDPI, final int nExtraWidth, final int nTextSize) {
		float nTextWidthPX = 0.0f;
		final Paint p = new Paint();
		p.setAntiAlias(true);
		p.setTextSize(nTextSize);
		p.setTypeface(Typeface.DEFAULT_BOLD);
		final String[] lines = strText.split("\n");
		for (int i = 0; i < lines.length; ++i) {
			final float nLineWidth = p.measureText(lines[i]);
			if (nTextWidthPX < nLineWidth) {
				nTextWidthPX = nLineWidth;
			}
		}
		if (nTextWidthPX > 0.0f) {
			if (scaleWithDPI) {
				++nTextWidthPX;
			}
			nTextWidthPX += nExtraWidth;
		}
		return nTextWidthPX;
	}
	
	public static native void nativeStart2DMode(final int width, final int height);
	
	public static native void nativeStart3DMode(final float aspect, final float eyeX, final float eyeY, final float eyeZ, final float centerX, final float centerY, final float centerZ, final float upX, final float upY, final float upZ);
	
	public static native void nativeBindTextureId(final int textureId);
	
	public static native float[] nativeVector3Add(final float[] result, final float[] left, final float[] right);
	
	public static native float[] nativeVector3Sub(final float[] result, final float[] left, final float[] right);
	
	public static native float[] nativePlaneNormal(final float[] result, final float[] point1, final float[] point2, final float[] point3);
	
	public static native float nativeVector3Dot(final float[] left, final float[] right);
	
	public static native void nativeQuaternionSlerp(final float[] result, final float[] from, final float[] to, final float t);
	
	public static native void nativeMatrixMultiply(final float[] result, final float[] left, final float[] right);
	
	public static native void nativeVector3Normalize(final float[] vector);
	
	public static native float nativeVector3Length(final float[] vector);
	
	public static native void nativePoint2Dto3D(final float[] result, final float x, final float y, final float depth);
	
	public static native void nativeMatrixTranslate(final float[] matrix, final float x, final float y, final float z);
	
	public static native void nativeRotateMatrix(final float[] matrix, final float[] axis, final float angle);
	
	public static native void nativeRotateQuaternion(final float[] quaternion, final float[] axis, final float angle);
	
	public static native void nativeRotateAxisAndAngle(final float[] result, final float[] from, final float[] to);
	
	public static native void nativeQuaternionMultiply(final float[] result, final float[] left, final float[] right);
	
	public static native boolean nativeCollisionSegmentToPolygon(final float[] segmentStart, final float[] segmentEnd, final float[] vertex1, final float[] vertex2, final float[] vertex3, final float[] faceNormal, final boolean slide, final float[] hitDistance, final float[] hitPoint, final float[] resolvedPosition);
	
	public static native boolean nativeCollisionSegmentToSphere(final float[] segmentStart, final float[] segmentEnd, final float[] center, final float radius, final float[] hitDistance, final float[] hitPoint);
	
	public static native void nativeInitialize();
	
	public static native void nativeRestore();
	
	public static native void vector3(final float[] result, final float[] left, final float[] right);
	
	/**
	 * Places a point on a horizontal circle around (cx, cy, cz). The angle is in degrees, x uses
	 * sin, z uses cos, and y is unchanged. Example: radius 10 and angle 90 give about (cx + 10,
	 * cy, cz); angle 0 gives (cx, cy, cz + 10).
	 */
	public static void setOrbitPoint(final float[] vecResult, final float cx, final float cy, final float cz, final float nRadius, final float nAngle) {
		vecResult[0] = (float)(cx + nRadius * Math.sin(nAngle / 180.0f * Math.PI));
		vecResult[1] = cy;
		vecResult[2] = (float)(cz + nRadius * Math.cos(nAngle / 180.0f * Math.PI));
	}
	
	public static void setOrbitPointFrom(final float[] vecResult, final float[] vecCenter, final float nRadius, final float nAngle) {
		setOrbitPoint(vecResult, vecCenter[0], vecCenter[1], vecCenter[2], nRadius, nAngle);
	}
	
	/**
	 * Forms the pure quaternion (0, x, y, z) from the vector and multiplies the conjugate of
	 * quatRotation, then the vector, then quatRotation. This takes the scalar part at index 0. The
	 * result is normalized, so only the direction of the rotated vector is returned.
	 */
	public static void rotateVector(final float[] vecResult, final float[] vecValue, final float[] quatRotation) {
		final float[] vec = { 0.0f, vecValue[0], vecValue[1], vecValue[2] };
		final float[] conjQuatRotation = { quatRotation[0], -quatRotation[1], -quatRotation[2], -quatRotation[3] };
		nativeQuaternionMultiply(vec, conjQuatRotation, vec);
		nativeQuaternionMultiply(vec, vec, quatRotation);
		vecResult[0] = vec[1];
		vecResult[1] = vec[2];
		vecResult[2] = vec[3];
		nativeVector3Normalize(vecResult);
	}
	
	/**
	 * Both branches store gl. The result is true only when the stored context was null or a
	 * different object, so callers can tell a replaced context from the same one.
	 */
	public static boolean setGLContext(final GL10 gl) {
		boolean isChanged;
		if (GLHelper.gl == null || GLHelper.gl != gl) {
			GLHelper.gl = gl;
			isChanged = true;
		}
		else {
			GLHelper.gl = gl;
			isChanged = false;
		}
		return isChanged;
	}
	
	public static GL10 getGL() {
		return GLHelper.gl;
	}
	
	/**
	 * scale is the width divided by 800, for example 1.6 for a 1280-wide view. aspect uses float
	 * division, so 1280x720 gives about 1.78, and a height of 0 gives an infinite aspect.
	 */
	public static void setViewport(final GL10 gl, final int width, final int height) {
		GLHelper.viewWidth = width;
		GLHelper.viewHeight = height;
		GLHelper.scale = width / 800.0f;
		GLHelper.aspect = width / (float)height;
		gl.glViewport(0, 0, width, height);
	}
	
	public static int getViewWidth() {
		return GLHelper.viewWidth;
	}
	
	public static int getViewHeight() {
		return GLHelper.viewHeight;
	}
	
	public static float getAspect() {
		return GLHelper.aspect;
	}
}
