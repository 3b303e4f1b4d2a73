/*
 * Loads the geometry of stage_0_0.tmd into a Three world. It then exercises collision sweeps, tap
 * picking through the native projection, normal and uv building in ModelPart, and mesh animation
 * timing. The GivenAssets shadow serves named text assets from a map before falling back to the
 * real asset manager, so a test can load a hand-written .x file. setUp saves GLHelper's four
 * static view fields and tearDown restores them after world.clear(), because the picking test
 * changes the viewport.
 */
package net.rennedor.three;

import static org.junit.Assert.*;

import android.content.res.AssetManager;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import net.rennedor.host.GL10StandIn;
import net.rennedor.opengl.AnimatedMeshLoader;
import net.rennedor.opengl.GLHelper;
import net.rennedor.opengl.GLTextures;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowArscAssetManager14;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;
import org.robolectric.util.reflector.Reflector;

/** Collision, tap picking and animation length through Three, Instance and Body on the native math.
 *  Stage geometry: the layout at the top of the asset generator (floor y=0, wall x=-2 facing +x,
 *  goal x=12 walkable, error band z -9..-6). */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ThreeTest.GivenAssets.class)
public class ThreeTest {
	/** The app's assets, plus files that a test gives by name. */
	@Implements(AssetManager.class)
	public static class GivenAssets extends ShadowArscAssetManager14 {
		/**
		 * Shared by every shadow instance; the test that fills it clears it in its finally block.
		 */
		static final Map<String, String> given = new HashMap<>();
		@RealObject AssetManager real;

		@Implementation
		protected InputStream open(String name) throws IOException {
			String text = given.get(name);
			// The reflector's @Direct call runs the real open, bypassing this shadow, so names not
			// given still read the app's assets.
			return text != null ? new ByteArrayInputStream(text.getBytes()) : Reflector.reflector(Opener.class, real).open(name);
		}

		@ForType(AssetManager.class)
		interface Opener {
			@Direct InputStream open(String name) throws IOException;
		}
	}

	private static final String[] VIEW = {"viewWidth", "viewHeight", "scale", "aspect"};
	private final Object[] view = new Object[4];
	private final Three world = new Three();
	private Instance cat;

	@Before public void setUp() throws Exception {
		// The view fields are static, hence get(null).
		for (int i = 0; i < 4; i++) view[i] = field(i).get(null);
		// geometryOnly: the geometry and instances only, no textures or meshes
		assertTrue(world.loadModel(RuntimeEnvironment.getApplication(), "stage_0_0.tmd", true));
		cat = world.findBody("子猫").getInstance(0);
	}

	@After public void tearDown() throws Exception {
		world.clear();
		for (int i = 0; i < 4; i++) field(i).set(null, view[i]);
	}

	private static Field field(int i) throws Exception {
		Field f = GLHelper.class.getDeclaredField(VIEW[i]);
		f.setAccessible(true);
		return f;
	}

	/** collideMove runs on its own thread: a sweep that never ends fails here instead of hanging the run. */
	private HitList move(float x, float y, float z, float x1, float y1, float z1, boolean slide) throws Exception {
		cat.positionX = x; cat.positionY = y; cat.positionZ = z;
		// savePrevious records the start point, so collideMove sweeps from there to the end point
		// set next.
		cat.savePrevious();
		cat.positionX = x1; cat.positionY = y1; cat.positionZ = z1;
		HitList[] l = new HitList[1];
		Thread t = new Thread(() -> l[0] = world.collideMove(cat, slide));
		t.setDaemon(true);
		t.start();
		// The join is bounded, and the thread is a daemon so that a stuck sweep cannot keep the
		// JVM alive.
		t.join(10000);
		assertNotNull("collideMove never ended", l[0]);
		return l[0];
	}

	private void at(float[] want, float[] got) { assertArrayEquals(want, got, .01f); }

	private void hit(HitList l, int i, int kind, boolean walkable, String name, float dist, float... point) {
		Hit h = l.getHit(i);
		assertEquals(kind, h.kind);
		assertEquals(walkable, h.walkable);
		// Kind 0 names a model part by group and item index; any other kind names a body.
		assertEquals(name, kind == 0 ? world.getModel(h.groupIndex).getPart(h.itemIndex).name : world.getBody(h.groupIndex).name);
		assertEquals(dist, h.distance, .01f);
		at(point, h.point);
	}

	private float[] catPos() { return new float[]{cat.positionX, cat.positionY, cat.positionZ}; }

	@Test public void collideMoveStopsSlidesPassesAndMeetsSpheres() throws Exception {
		// into the wall: stopped at it
		HitList l = move(0, .5f, 0, -3, .5f, 0, false);
		assertEquals(1, l.count());
		// From x 0 to the wall at x -2 is a distance of 2.
		hit(l, 0, 0, false, "壁", 2, -2, .5f, 0);
		at(new float[]{-2, .5f, 0}, catPos());
		// the gravity pass lands on the floor
		hit(move(5, 1, 0, 5, -.5f, 0, false), 0, 0, false, "床", 1, 5, 0, 0);
		at(new float[]{5, 0, 0}, catPos());
		// slanting into the wall: slides along it to the end's z
		l = move(0, 1, 0, -3, 1, -3, true);
		assertEquals(1, l.count());
		// The diagonal meets the wall at (-2, 1, -2), after sqrt(8) = 2.83 units. The slide then
		// keeps x at -2 and carries on to the end's z of -3.
		hit(l, 0, 0, false, "壁", 2.83f, -2, 1, -2);
		at(new float[]{-2, 1, -3}, catPos());
		// through the goal: reported walkable, not stopped; from behind, not met
		l = move(11, 1, 0, 13, 1, 0, true);
		assertEquals(1, l.count());
		hit(l, 0, 0, true, "ゴール", 1, 12, 1, 0);
		at(new float[]{13, 1, 0}, catPos());
		// The goal plane is only reported when crossed from the front.
		assertEquals(0, move(13, 1, 0, 11, 1, 0, true).count());
		// a blocking sphere: met on its surface, entered from outside only, so the sweep ends
		Instance tree = world.findBody("爪研ぎポイント").getInstance(0);
		// shape 1 makes the instance collide as a sphere; raising it to y 1 puts its centre at the
		// path's height.
		tree.shape = 1;
		tree.positionY = 1;
		l = move(0, 1, 1.5f, 4, 1, 1.5f, true);
		hit(l, 0, 1, false, "爪研ぎポイント", 1.4f, 1.4f, 1, 1.5f);
		assertEquals(0, l.getHit(0).itemIndex);
		// Starting at x 2 the sweep begins inside the sphere and meets nothing.
		assertEquals(0, move(2, 1, 1.5f, 4, 1, 1.5f, true).count());
		hit(move(0, 1, .7f, 4, 1, 1.5f, true), 0, 1, false, "爪研ぎポイント", 1.664f, 1.632f, 1, 1.026f);
	}

	private void look(float x, float z) {
		// the walk camera (GameScene): 12 up and 15 behind a target 0.5 ahead of the cat; the 2D
		// pass follows before the next update taps
		GLHelper.nativeStart3DMode(GLHelper.getAspect(), x, 12, z + 14.5f, x, 0, z - .5f, 0, 1, 0);
		GLHelper.nativeStart2DMode(854, 480);
	}

	@Test public void hitTestModelsFindsTheTappedFloor() {
		GLHelper.setViewport(GL10StandIn.create(), 854, 480);
		float[] p = new float[3];
		look(0, 0);
		// A centre tap meets the floor at the camera target (0, 0, -0.5). The error band returns
		// 2, and a miss returns 0 with p left as it was.
		assertEquals(1, world.hitTestModels(p, 427, 240));
		at(new float[]{0, 0, -.5f}, p);
		// 1/6 above centre: farther on the same column; gives tan(fovY/2), whatever the native's fovY
		assertEquals(1, world.hitTestModels(p, 427, 200));
		assertTrue(p[2] < -1);
		at(new float[]{0, 0, p[2]}, p);
		// k is the eye's horizontal distance to the hit. Setting the ray 1/6 of the half-height
		// above centre against the view axis, which is 12 down over 15 forward, solves for
		// tan(fovY/2).
		float k = 14.5f - p[2], tan = 6 * (12 * k - 180) / (15 * k + 144);
		// right of centre on the same row: +x by that fovY and the aspect 854/480 (eye 19.209 away)
		assertEquals(1, world.hitTestModels(p, 640, 240));
		// 19.209 is sqrt(12² + 15²), the eye-to-target distance. The x offset is that distance
		// times the normalised x, the aspect and the tan.
		at(new float[]{19.209f * (640 / 427f - 1) * 854 / 480f * tan, 0, -.5f}, p);
		look(3, -7);
		assertEquals(2, world.hitTestModels(p, 427, 240));
		at(new float[]{3, 0, -7.5f}, p);
		look(40, 0);
		assertEquals(0, world.hitTestModels(p, 427, 240));
		// On a miss, p keeps the previous hit.
		at(new float[]{3, 0, -7.5f}, p);
	}

	/** A part of opaque, visible vertices and the given faces, built into the given normal and uv buffers. */
	private static ModelPart build(Model model, float[][] vertices, int[][] faces, ArrayList<Float> normals, ArrayList<Float> uv) {
		// Positions, colours and the opaque/visible flag are fixed, so only the faces decide the
		// normals and uv; the position and last buffers are thrown away.
		ModelPart part = new ModelPart(model);
		for (float[] v : vertices) part.addVertex(v[0], v[1], v[2], 1, 1, 1, 1, (byte) 0, (byte) 0, true);
		for (int[] f : faces) part.addFace(f[0], f[1], f[2]);
		part.buildBuffers(new ArrayList<Float>(), normals, uv, new ArrayList<Float>());
		return part;
	}

	/** For each face, the normal that the buffers give its first corner, by absolute component. */
	private static float[][] firstCornerNormals(float[][] vertices, int[][] faces) {
		ArrayList<Float> normals = new ArrayList<>();
		ModelPart part = build(new Model(), vertices, faces, normals, new ArrayList<Float>());
		float[][] corner = new float[faces.length][3];
		for (int i = 0; i < faces.length; i++)
			for (int c = 0; c < 3; c++) corner[i][c] = Math.abs(normals.get(part.opaqueIndices.get(i * 3) * 3 + c));
		return corner;
	}

	@Test public void sharpCornersKeepTheFaceNormalsAndShallowFoldsShareOne() {
		// a box corner: three faces at right angles meet at vertex 0
		float[][] n = firstCornerNormals(new float[][]{{0, 0, 0}, {1, 0, 0}, {0, 1, 0}, {0, 0, 1}}, new int[][]{{0, 1, 2}, {0, 2, 3}, {0, 3, 1}});
		// At a right-angled box corner, each face keeps its own normal at the shared vertex.
		at(new float[]{0, 0, 1}, n[0]);
		at(new float[]{1, 0, 0}, n[1]);
		at(new float[]{0, 1, 0}, n[2]);
		// two faces folded by about 11 degrees along the edge from vertex 0
		n = firstCornerNormals(new float[][]{{0, 0, 0}, {1, 0, 0}, {.5f, 1, 0}, {.5f, -1, .2f}}, new int[][]{{0, 1, 2}, {0, 3, 1}});
		at(n[0], n[1]);
		// At a shallow fold, both faces get one shared normal at vertex 0, with a y component of
		// about 0.098.
		assertEquals(.098f, n[0][1], .01f);
	}

	@Test public void zyLayoutsMapTheDepthOntoU() {
		Model model = new Model();
		model.uvMode = Model.UVLAYOUT_Z_Y;
		ArrayList<Float> uv = new ArrayList<>();
		build(model, new float[][]{{5, 0, 0}, {0, 1, 2}, {9, 2, 4}}, new int[][]{{0, 1, 2}}, new ArrayList<Float>(), uv);
		// Under the Z_Y layout, u comes from z: z 0, 2 and 4 give u 0, 0.5 and 1, while x (5 on
		// vertex 0) has no effect.
		assertArrayEquals(new float[]{0, .5f, 1}, new float[]{uv.get(0), uv.get(2), uv.get(4)}, .01f);
	}

	@Test public void aMeshWithoutTicksWithAMaterialReferenceAndMatrixKeysLoadsWholeAndPlays() {
		GLHelper.setGLContext(GL10StandIn.create());
		String material = "1;1;1;1;;\n0;\n0;0;0;;\n0;0;0;;\n";
		// A mesh whose material list names Skin by reference and then declares a textured material
		// inline, followed by one matrix-keyed (type 4) animation with keys at ticks 0 and 10.
		GivenAssets.given.put("given.x", "xof 0303txt 0032\nMaterial Skin {\n" + material + "}\nFrame B {\nMesh {\n3;\n0;0;0;,\n1;0;0;,\n0;1;0;;\n1;\n3;0,1,2;;\n"
				+ "MeshMaterialList {\n2;\n1;\n1;;\n{ Skin }\nMaterial {\n" + material + "TextureFilename {\n\"rennedor.png\";\n}\n}\n}\n}\n}\n"
				+ "AnimationSet walk {\nAnimation {\n{ B }\nAnimationKey {\n4;\n2;\n"
				+ "0;16;1,0,0,0,0,1,0,0,0,0,1,0,0,0,0,1;;,\n10;16;1,0,0,0,0,1,0,0,0,0,1,0,0,0,0,1;;;\n}\n}\n}\n");
		AnimatedMeshLoader mesh = new AnimatedMeshLoader(RuntimeEnvironment.getApplication(), "given.x");
		try {
			assertEquals(10, mesh.getMaxFrameValue("walk"));
			assertNotNull(GLTextures.get("file_rr_rennedor.png")); // the material after the reference
			mesh.startAnimation("walk", true);
			assertTrue(mesh.playAnimation(5, true)); // 10 ticks at the .x default of 4800 a second: 2 ms
		} finally {
			mesh.release();
			GivenAssets.given.clear();
			GLHelper.setGLContext(null);
		}
	}

	@Test public void animationTimeWrapsAtTheMeshLength() {
		Body body = new Body();
		body.loadMesh(RuntimeEnvironment.getApplication(), "kitten.x");
		try {
			// kitten.x: every motion keyed at ticks 0 and 10, 30 ticks a second: 333 ms
			AnimatedMeshLoader mesh = body.getMesh();
			assertEquals(10, mesh.getMaxFrameValue("walk"));
			Instance kit = body.addInstance();
			kit.setMotion("walk", true);
			// 332 ms lies within the 333 ms length, so setTime reports no wrap. advance(10)
			// reaches 342, wraps to 9 and reports it. setTime(400) without looping clamps to 332
			// and returns true.
			assertFalse(kit.setTime(332, true));
			assertTrue(kit.advance(10, true));
			assertEquals(9, kit.time);
			assertTrue(kit.setTime(400, false));
			assertEquals(332, kit.time);
			// the current-motion form that playAnimation reads
			mesh.startAnimation("walk", true);
			// The mesh-level calls have the same boundary: 333 still returns false, and one more
			// step returns true.
			assertFalse(mesh.playAnimation(333, true));
			assertTrue(mesh.advanceAnimation(1, true));
		} finally {
			body.release();
		}
	}
}
