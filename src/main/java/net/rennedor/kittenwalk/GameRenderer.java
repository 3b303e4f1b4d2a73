/*
 * Runs the game as a static state machine over screen objects, driven frame by frame through
 * updateScene. sceneState selects the scene: 1 loading, 2 title, 3 stage select, 4 status and 5
 * game, with 0 meaning uninitialized and 99 meaning quit. Each frame the active scene is created
 * if absent, updated and drawn, and the value it returns becomes the next state; a scene that is
 * being left is released. onSurfaceCreated sets fixed GL state, and on first start it builds and
 * loads save data; on a new context it reloads GL resources and lets the current scene rebuild.
 * Touch callbacks only feed InputBuffer, which updateScene advances once per frame.
 */
package net.rennedor.kittenwalk;

import android.app.Activity;
import android.content.Context;
import android.view.MotionEvent;

import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11Ext;

import net.rennedor.kittenwalk.stageselect.GameScene;
import net.rennedor.kittenwalk.stageselect.LoadingScreen;
import net.rennedor.kittenwalk.stageselect.StageSelectScreen;
import net.rennedor.kittenwalk.stageselect.StatusScreen;
import net.rennedor.kittenwalk.stageselect.TitleScreen;
import net.rennedor.opengl.GLHelper;
import net.rennedor.opengl.GLImages;
import net.rennedor.opengl.GLMeshes;
import net.rennedor.opengl.GLTextures;

/**
 * 画面描画クラス
 */
public class GameRenderer {
	
	/**
	 * ゲームの状況を表す変数（0は未初期化、99は終了）
	 */
	private static byte sceneState = 0;
	
	/**
	 * ロード画面オブジェクト
	 */
	private static LoadingScreen loadingScreen = null;
	
	/**
	 * タイトル画面オブジェクト
	 */
	private static TitleScreen titleScreen = null;
	
	/**
	 * ステージ選択画面オブジェクト
	 */
	private static StageSelectScreen stageSelectScreen = null;
	
	/**
	 * ステータス画面オブジェクト
	 */
	private static StatusScreen statusScreen = null;
	
	/**
	 * ゲーム画面オブジェクト
	 */
	private static GameScene gameScene = null;
	
	/**
	 * 前回フレームの描画時刻
	 */
	private static long lastFrameTime = 0;
	
	/**
	 * フレームカウンタ
	 */
	private static int frameCount = 0;
	
	/**
	 * レンダラの状態を初期化し、リソースを解放する
	 */
	public static void resetRenderer() {
		// シーン状態を0に
		sceneState = 0;
		// ロード画面オブジェクト解放
		if (loadingScreen != null) {
			loadingScreen.dispose();
			loadingScreen = null;
		}
		// タイトル画面オブジェクト解放
		if (titleScreen != null) {
			titleScreen.release();
			titleScreen = null;
		}
		// ステージ選択画面オブジェクト解放
		if (stageSelectScreen != null) {
			stageSelectScreen.dispose();
			stageSelectScreen = null;
		}
		// ステータス画面オブジェクト解放
		if (statusScreen != null) {
			statusScreen.releaseImages();
			statusScreen = null;
		}
		// ゲーム画面オブジェクト解放
		if (gameScene != null) {
			gameScene.release();
			gameScene = null;
		}
		// フレーム時刻関連を0に
		lastFrameTime = 0;
		frameCount = 0;
		// OpenGLテクスチャなど解放
		MessageBox.reset();
		GLMeshes.disposeAll();
		GLImages.disposeAll();
		GLTextures.clearAll();
		// With the context null, updateScene returns at once, and the next onSurfaceCreated takes
		// the first-start path, which rebuilds save data and restarts at state 1.
		GLHelper.setGLContext(null);
		GLHelper.nativeRestore();
	}

	/**
	 * タッチイベントを受けとる
	 * @param x タッチX座標
	 * @param y タッチY座標
	 */
	public static void onShowPress(float x, float y) {
		// Only records the press in InputBuffer; scenes see it after the next InputBuffer.advance
		// in updateScene, as with the other gesture callbacks.
		InputBuffer.addShowPress(true, x, y);
	}
	
	/**
	 * フリックイベントを受けとる
	 * @param x0 ドラッグ開始X座標
	 * @param y0 ドラッグ開始Y座標
	 * @param velocityX X方向の速度
	 * @param velocityY Y方向の速度
	 */
	public static void onFling(float x0, float y0, float velocityX, float velocityY) {
		InputBuffer.addGesture(true, x0, y0, velocityX, velocityY);
	}

	/**
	 * GLThreadでメモリロードやシーン描画処理を行う
	 * @param activity アクティビティ
	 */
	public static void updateScene(Activity activity) {
		// OpenGLコンテキストが無いときは描画処理しない
		if (GLHelper.getGL() == null) return;
		
		// タッチ入力バッファを進める
		InputBuffer.advance();
		// メッセージボックスに入力があるかチェック
		MessageBox.handleTouch();
		
		// シーン状態に基づいて描画処理を設定する
		switch (sceneState) {
		// Every case follows one pattern: create the scene if absent, take its update result as
		// the next state, and draw it this frame even when leaving. On leaving, release the scene
		// and null its field so a later return builds a fresh one. For example, TitleScreen.update
		// returning 3 releases the title now, and StageSelectScreen is built on the next frame. In
		// state 0 no case matches.
		case 1:
			// シーン読み込み
			if (loadingScreen == null)
				loadingScreen = new LoadingScreen(activity);
			// ロード処理
			sceneState = loadingScreen.loadStep();
			// シーン描画
			loadingScreen.draw();
			// 新しいシーンへ移るときのお片付け
			if (sceneState != 1) {
				// オブジェクト解放
				loadingScreen.dispose();
				loadingScreen = null;
				// 解放作業を強制
				System.gc();
			}
			break;
		case 2:
			// シーン読み込み
			if (titleScreen == null)
				titleScreen = new TitleScreen(activity);
			// 更新処理
			sceneState = titleScreen.update();
			// 描画
			titleScreen.render();
			// 新しいシーンへ移るときのお片付け
			if (sceneState != 2) {
				// オブジェクト解放
				titleScreen.release();
				titleScreen = null;
				// 解放作業を強制
				System.gc();
			}
			break;
		case 3:
			// オブジェクトがなければ読み込み
			if (stageSelectScreen == null)
				stageSelectScreen = new StageSelectScreen(activity);
			// 更新処理
			sceneState = stageSelectScreen.update();
			// 描画
			stageSelectScreen.render();
			// 次の画面へ
			if (sceneState != 3) {
				// オブジェクト解放
				stageSelectScreen.dispose();
				stageSelectScreen = null;
				// 解放作業を強制
				System.gc();
			}
			break;
		case 4:
			// シーン読み込み
			if (statusScreen == null)
				statusScreen = new StatusScreen(activity);
			// 更新処理
			sceneState = statusScreen.update();
			// 描画
			statusScreen.draw();
			// 新しいシーンへ移るときのお片付け
			if (sceneState != 4) {
				// オブジェクト解放
				statusScreen.releaseImages();
				statusScreen = null;
				// 解放作業を強制
				System.gc();
			}
			break;
		case 5:
			// シーン読み込み
			if (gameScene == null)
				gameScene = new GameScene(activity);
			// 更新処理
			sceneState = gameScene.update(activity);
			// 描画
			gameScene.draw();
			// 新しいシーンへ移るときのお片付け
			if (sceneState != 5) {
				// オブジェクト解放
				gameScene.release();
				gameScene = null;
				// 解放作業を強制
				System.gc();
			}
			break;
		}
		// ダイアログを表示
		MessageBox.render();
		
		// 終了するとき
		if (sceneState == 99) {
			// State 99 tears everything down with resetRenderer, which sets the state back to 0
			// and drops the GL context so later frames return early. Finishing the activity is
			// then posted through SaveData.handler instead of being called here.
			resetRenderer();
			// アクティビティを終了する
			SaveData.handler.post(new FinishActivityTask(activity));
		}
	}

	/**
	 * サーフェス作成時に呼び出される
	 * @param context コンテキスト
	 * @param gl OpenGL APIインスタンス
	 */
	public static void onSurfaceCreated(Context context, GL10 gl) {
		// 初期化
		GLHelper.nativeInitialize();

		// パースペクティブ補正は速度優先
		gl.glHint(GL10.GL_PERSPECTIVE_CORRECTION_HINT, GL10.GL_FASTEST);
		// スムーズシェーディング
		gl.glShadeModel(GL10.GL_SMOOTH);
		// ディザ無効
		gl.glDisable(GL10.GL_DITHER);
		// 裏面を描かない
		gl.glEnable(GL10.GL_CULL_FACE);
		// With back-face culling on, only triangles wound counter-clockwise (the default front
		// face) are drawn.
		gl.glCullFace(GL10.GL_BACK);
		// 頂点位置
		gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
		// 法線は無効
		gl.glDisableClientState(GL10.GL_NORMAL_ARRAY);
		// 頂点色無効
		gl.glDisableClientState(GL10.GL_COLOR_ARRAY);
		// テクスチャ座標無効
		gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
		// テクスチャリング無効
		gl.glDisable(GL10.GL_TEXTURE_2D);
		// カラーマテリアル無効
		gl.glDisable(GL10.GL_COLOR_MATERIAL);
		// 法線の正規化無効
		gl.glDisable(GL10.GL_NORMALIZE);
		// マトリクスパレット無効
		gl.glDisable(GL11Ext.GL_MATRIX_PALETTE_OES);
		// 行列インデックス配列とウェイト配列
		gl.glEnableClientState(GL11Ext.GL_MATRIX_INDEX_ARRAY_OES);
		gl.glEnableClientState(GL11Ext.GL_WEIGHT_ARRAY_OES);
		// デプスバッファ無効
		gl.glDisable(GL10.GL_DEPTH_TEST);
		// The depth test is off, but LEQUAL and a clear depth of 1 are preset, so enabling the
		// test elsewhere needs no further setup.
		gl.glDepthFunc(GL10.GL_LEQUAL);
		// 遠クリップ面
		gl.glClearDepthf(1.0f);
		// アルファテスト
		gl.glEnable(GL10.GL_ALPHA_TEST);
		// Fragments with alpha of 0.01 or less are discarded instead of blended.
		gl.glAlphaFunc(GL10.GL_GREATER, 0.01f);
		// アルファブレンディング
		gl.glEnable(GL10.GL_BLEND);
		// 背景色を黒に
		gl.glClearColor(0.0f, 0.0f, 0.0f, 1.0f);
		
		// ライティングは利用しない
		gl.glDisable(GL10.GL_LIGHTING);
		// ライティングが有効になっている状態で設定する
		gl.glEnable(GL10.GL_LIGHT0);
		// ライトの光源位置
		gl.glLightfv(GL10.GL_LIGHT0, GL10.GL_POSITION, new float[]{-1, 1, 1, 0}, 0);
		// ライトの色と強度
		gl.glLightfv(GL10.GL_LIGHT0, GL10.GL_DIFFUSE, new float[]{0.5f, 0.5f, 0.5f, 1.0f}, 0);
		// LIGHT0 is a directional light (w = 0) from (-1, 1, 1) with half-strength diffuse and
		// ambient. Lighting itself stays disabled, so the light only acts where a scene enables
		// GL_LIGHTING.
		gl.glLightfv(GL10.GL_LIGHT0, GL10.GL_AMBIENT, new float[]{0.5f, 0.5f, 0.5f, 1.0f}, 0);

		// ゲームが初めて起動する場合だけ、ユーザデータを構築する
		if (GLHelper.getGL() == null) {
			// OpenGLコンテキストを設定
			GLHelper.setGLContext(gl);
			// ゲームの状態を構築
			SaveData.initGame(context);
			// ゲームデータをロード
			SaveData.loadGame(context);
			// 最初のシーンへ
			sceneState = 1;
			// First start: store the context, build the default save data, overlay the saved
			// values, and enter state 1. loadGame must follow initGame because it only overwrites
			// the areas and stages that initGame creates.
			return;
		}
		
		// 別のGLContextが設定された場合の処理
		if (GLHelper.setGLContext(gl)) {
			// OpenGL系のリソースを読み込みし直す
			GLHelper.nativeRestore();
			// 各種データのリロード
			GLTextures.reloadAll(context);
			// GL objects belong to a context, so after a context change every texture, mesh and
			// image registry is rebuilt before the active scene recreates its own labels or state.
			GLMeshes.restoreAll(context);
			GLImages.updateAll();
			MessageBox.release();
			// シーンのオブジェクト更新
			switch (sceneState) {
			// Leaving a scene always nulls its field, so at most the scene matching sceneState
			// exists here; the null checks cover a state whose scene has not been built yet.
			case 1:
				if (loadingScreen != null)
					loadingScreen.buildLabels();
				break;
			case 2:
				if (titleScreen != null)
					titleScreen.resume();
				break;
			case 3:
				if (stageSelectScreen != null)
					stageSelectScreen.resume();
				break;
			case 4:
				if (statusScreen != null)
					statusScreen.createTextLabels();
				break;
			case 5:
				if (gameScene != null)
					gameScene.resume();
				break;
			}
		}
		return;
	}
	
	/**
	 * タッチイベントを受けとる
	 * @param x タッチX座標
	 * @param y タッチY座標
	 */
	public static void onLongPress(float x, float y) {
		InputBuffer.addLongPress(true, x, y);
	}

	/**
	 * SurfaceView.onTouchEvent()からタッチイベントを入手し、入力バッファに格納する
	 * @param event MotionEvent
	 */
	public static void onTouchEvent(MotionEvent event) {
		// 押している状態かどうか
		boolean pressed = ((event.getAction() == MotionEvent.ACTION_DOWN) | (event.getAction() == MotionEvent.ACTION_MOVE));
		// タッチ情報を格納する
		InputBuffer.addStick(pressed, event.getX(), event.getY());
	}

	/**
	 * 解像度が変更され、再計算などが必要になった場合の処理
	 * @param gl OpenGL APIインスタンス
	 * @param width 新しい横幅
	 * @param height 新しい縦幅
	 */
	public static void onSurfaceChanged(GL10 gl, int width, int height) {
		// ビューポートをディスプレイのサイズに合わせる
		GLHelper.setViewport(gl, width, height);
		// 描画画像の解像度を設定
		GLImages.setDesignSize(854, 480);
		// 各画面の描画用画像作成
		switch (sceneState) {
		// Images are laid out in a fixed 854 by 480 design size whatever the real width and
		// height. Only the current scene rebuilds its fade or window images, and the loading scene
		// has no case.
		case 2:
			if (titleScreen != null)
				titleScreen.recreateFadeImage();
			break;
		case 3:
			if (stageSelectScreen != null)
				stageSelectScreen.recreateFadeLayer();
			break;
		case 4:
			if (statusScreen != null)
				statusScreen.createWindowImages();
			break;
		case 5:
			if (gameScene != null)
				gameScene.resetFade();
		}
	}

	/**
	 * Records a single tap in InputBuffer for the next frame to consume.
	 */
	public static void onSingleTap(float x, float y) {
		InputBuffer.addSingleTap(true, x, y);
	}
	
	/**
	 * スクロールイベントを受けとる
	 * @param x0 ドラッグ開始X座標
	 * @param y0 ドラッグ開始Y座標
	 * @param distanceX X方向の移動量
	 * @param distanceY Y方向の移動量
	 */
	public static void onScroll(float x0, float y0, float distanceX, float distanceY) {
		InputBuffer.addSwipe(true, x0, y0, distanceX, distanceY);
	}
}
