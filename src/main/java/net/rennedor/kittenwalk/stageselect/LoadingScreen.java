/*
 * Shows a loading screen and then loads the shared textures, meshes and message-box images that
 * later screens take from the GLImages and GLMeshes caches. The constructor loads the icon,
 * creates two label textures sized from measured text, and renders the labels into them. loadStep
 * does nothing until draw has set the ready flag, so the screen is on display before the slow
 * loading begins. dispose releases the three screen textures by key, and does so only once.
 */
package net.rennedor.kittenwalk.stageselect;

import android.content.Context;

import javax.microedition.khronos.opengles.GL10;

import net.rennedor.kittenwalk.MessageBox;
import net.rennedor.opengl.GLHelper;
import net.rennedor.opengl.GLImages;
import net.rennedor.opengl.GLMeshes;
import net.rennedor.opengl.GLTexture;

public class LoadingScreen {
	private final String iconKey = "ローディング_アイコン";
	private final String textKeyJa = "ローディング_おさんぽいくにゃ";
	private final String textKeyEn = "ローディング_NowLoading";
	private Context context = null;
	private boolean disposed = false;
	/**
	 * Once true, this stays true. Each loadStep call after that acquires every asset again, adding
	 * one more reference to each.
	 */
	private boolean ready = false;
	
	public LoadingScreen(final Context ctx) {
		context = ctx;
		// Black is the clear color that the glClear in draw uses.
		GLHelper.getGL().glClearColor(0.0f, 0.0f, 0.0f, 1.0f);
		GLImages.loadTextureRepeat(ctx, "ローディング_アイコン", "loading_icon.png", true);
		// Width adds 1 after truncation to cover the fraction, e.g. 131.6 becomes 132.
		GLImages.acquireCustomTexture("ローディング_おさんぽいくにゃ", (int)GLHelper.measureTextWidth("おさんぽ いくにゃ～.", false, 0, 18) + 1, 20, GL10.GL_LINEAR, GL10.GL_LINEAR);
		GLImages.acquireCustomTexture("ローディング_NowLoading", (int)GLHelper.measureTextWidth("Now Loading...", false, 0, 18) + 1, 20, GL10.GL_LINEAR, GL10.GL_LINEAR);
		buildLabels();
	}
	
	// Returns 1 until the loading screen has been drawn once, then loads shared assets and returns 2.
	public byte loadStep() {
		if (!ready) {
			return 1;
		}
		for (int i = 0; i < 10; ++i) {
			// Keys 数字0 to 数字9 map to common_point_0.png to common_point_9.png. These keys fit the
			// prefix-plus-digit lookup that GLImages.drawNumberScaled makes with prefix 数字.
			GLImages.loadTextureRepeat(context, "数字" + i, "common_point_" + i + ".png", true);
		}
		GLImages.loadTextureRepeat(context, "じゃらしポイント", "common_point.png", true);
		GLImages.loadTextureRepeat(context, "課金", "common_buy.png", true);
		GLImages.loadTextureRepeat(context, "％", "common_percent.png", true);
		GLImages.loadTextureRepeat(context, "パーフェクト", "common_perfect.png", true);
		for (int j = 0; j < 5; ++j) {
			GLImages.loadTextureRepeat(context, "アイコン" + j, "common_icon_" + j + ".png", true);
		}
		// Each mesh key is the same as its file name, which keeps the key and file paired in the
		// GLMeshes cache.
		GLMeshes.acquireMesh(context, "kitten.x", "kitten.x");
		GLMeshes.acquireMesh(context, "cursor.x", "cursor.x");
		GLMeshes.acquireMesh(context, "deadtree.x", "deadtree.x");
		GLMeshes.acquireMesh(context, "snowdeadtree.x", "snowdeadtree.x");
		GLMeshes.acquireMesh(context, "foxtail.x", "foxtail.x");
		GLMeshes.acquireMesh(context, "food.x", "food.x");
		GLMeshes.acquireMesh(context, "key.x", "key.x");
		GLMeshes.acquireMesh(context, "treasurebox.x", "treasurebox.x");
		MessageBox.loadImages(context);
		return 2;
	}
	
	/**
	 * Everything is positioned from the center of the design area, and the two labels sit 35
	 * design units to either side of it.
	 */
	public void draw() {
		GLHelper.nativeStart2DMode(GLImages.getDesignWidth(), GLImages.getDesignHeight());
		GLHelper.getGL().glClear(GL10.GL_COLOR_BUFFER_BIT | GL10.GL_DEPTH_BUFFER_BIT);
		GLImages.getTexture("ローディング_アイコン").draw(GLImages.getDesignWidth() / 2, GLImages.getDesignHeight() / 2, 18);
		GLImages.getTexture("ローディング_おさんぽいくにゃ").draw(GLImages.getDesignWidth() / 2, GLImages.getDesignHeight() / 2 - 35, 34);
		GLImages.getTexture("ローディング_NowLoading").draw(GLImages.getDesignWidth() / 2, GLImages.getDesignHeight() / 2 + 35, 10);
		// Setting this after the first draw lets the next loadStep start loading.
		ready = true;
	}
	
	/**
	 * Each label goes through the same sequence: create a bitmap, draw the text into it, upload
	 * it, then free the bitmap. The upload must come after the text is drawn for the text to reach
	 * the texture.
	 */
	public void buildLabels() {
		GLTexture texture = GLImages.getTexture("ローディング_おさんぽいくにゃ").getTexture();
		texture.ensureBitmap();
		texture.drawText("おさんぽ いくにゃ～", 0, 0, -1, 18, 4);
		texture.upload();
		texture.recycleBitmap();
		texture = GLImages.getTexture("ローディング_NowLoading").getTexture();
		texture.ensureBitmap();
		texture.drawText("Now Loading...", 0, 0, -1, 18, 4);
		texture.upload();
		texture.recycleBitmap();
	}
	
	public void dispose() {
		// The flag makes a second call, such as the one from finalize, do nothing, so each texture
		// reference is released only once.
		if (disposed) {
			return;
		}
		disposed = true;
		context = null;
		GLImages.releaseTexture("ローディング_アイコン");
		GLImages.releaseTexture("ローディング_おさんぽいくにゃ");
		GLImages.releaseTexture("ローディング_NowLoading");
	}
	
	@Override
	protected void finalize() throws Throwable {
		dispose();
		super.finalize();
	}
}
