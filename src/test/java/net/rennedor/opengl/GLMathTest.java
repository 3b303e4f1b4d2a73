/*
 * Checks GLHelper.rotateVector, which turns a vector by a quaternion given as w, x, y, z and
 * writes back a unit direction. It also checks setOrbitPoint, which places a point at a distance
 * and angle around a centre in the horizontal plane.
 */
package net.rennedor.opengl;

import static org.junit.Assert.assertArrayEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** GLHelper's direction helpers; rotateVector runs on the native quaternion multiply and normalize.
 *  Under Robolectric like every NativeGL test: a JVM loads the library into one class loader only. */
@RunWith(RobolectricTestRunner.class)
public class GLMathTest {
	@Test public void rotateVectorAndSetOrbitPointGiveTheRightDirections() {
		float[] r = new float[3], s = {(float)Math.sqrt(.5), 0, (float)Math.sqrt(.5), 0};
		// 90 degrees about +Y (w,x,y,z): the model's forward -Z turns to -X; the length is dropped
		GLHelper.rotateVector(r, new float[]{0, 0, -3}, s);
		assertArrayEquals(new float[]{-1, 0, 0}, r, 1e-5f);
		// 120 degrees about (1,1,1) takes X to Y (the inverse rotation would give Z)
		GLHelper.rotateVector(r, new float[]{2, 0, 0}, new float[]{.5f, .5f, .5f, .5f});
		assertArrayEquals(new float[]{0, 1, 0}, r, 1e-5f);
		// Distance 10 at angle 90 around (1, 2, 3) lands at (11, 2, 3), and angle 0 at (1, 2, 13):
		// the angle runs from +z toward +x and y is kept.
		GLHelper.setOrbitPoint(r, 1, 2, 3, 10, 90);
		assertArrayEquals(new float[]{11, 2, 3}, r, 1e-4f);
		GLHelper.setOrbitPoint(r, 1, 2, 3, 10, 0);
		assertArrayEquals(new float[]{1, 2, 13}, r, 1e-4f);
	}
}
