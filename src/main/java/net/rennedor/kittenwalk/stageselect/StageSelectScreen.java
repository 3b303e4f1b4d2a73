/*
 * Runs the stage-select screen as a frame-driven state machine over a loaded 3D scene and a 2D
 * overlay. The owner calls update once per frame and render after it; update reads input, advances
 * timed camera moves and fades, and returns 3 while the screen stays, or 2, 4 or 5 once a leaving
 * fade ends. The integer state, the timestamps and the player and camera positions are shared
 * between update and render. SaveData is read and written directly, and checkUnlockEvents turns
 * progress into unlock messages, one per call. dispose releases the textures the constructor
 * loads.
 */
package net.rennedor.kittenwalk.stageselect;

import android.content.Context;

import javax.microedition.khronos.opengles.GL10;

import net.rennedor.kittenwalk.KittenWalkData;
import net.rennedor.kittenwalk.MessageBox;
import net.rennedor.kittenwalk.InputBuffer;
import net.rennedor.kittenwalk.SaveData;
import net.rennedor.opengl.GLHelper;
import net.rennedor.opengl.GLImages;
import net.rennedor.opengl.GLMeshes;
import net.rennedor.three.Three;

/**
 * States: 9 fades into area view, 0 is area choice, 1 zooms into an area, 2 fades into stage view,
 * 3 is stage choice, 4 and 5 leave to start a walk, 6 and 7 go back to area view through 9, and 8,
 * 10, 11, 12 and 13 leave the screen.
 */
public class StageSelectScreen {
	/**
	 * Order matters. refreshStageButtons lights 0-3 from the food, foxTail, key and perfect flags, 4
	 * when every mark is set and 5 from isAllTreasureBoxesOpened(). render draws 0-3 on the first row and
	 * 4-5 on the second. Only index 3 is loaded and released here.
	 */
	private static final String[] iconKeys = { "アイコン1", "アイコン2", "アイコン3", "セレクト_☆", "アイコン0", "アイコン4" };
	/**
	 * Indexed by the area being viewed. Entry a describes the rule checkUnlockEvents uses to open
	 * area a: six marks in area a - 1. Entry 0 is empty because area 0 has no such rule.
	 */
	private static final String[] areaHints = {
		"",
		"「" + KittenWalkData.areaNames[0] + "」で\n合計６ヶ所マーキングしないと\nおさんぽできません。",
		"「" + KittenWalkData.areaNames[1] + "」で\n合計６ヶ所マーキングしないと\nおさんぽできません。"
	};
	/**
	 * Indexed by area × 5 + stage. Example: area 1, stage 2 gives index 7, whose text names the
	 * second stage of area 1, matching the rule that stage j opens after stage j - 1 has two
	 * marks. Indexes 0, 5 and 10 are the first stages and stay empty.
	 */
	private static final String[] stageHints = {
		"",
		"「" + KittenWalkData.areaNames[0] + "」のステージ１で\n２ヶ所以上マーキングしないと\nおさんぽできません。",
		"「" + KittenWalkData.areaNames[0] + "」のステージ２で\n２ヶ所以上マーキングしないと\nおさんぽできません。",
		"「" + KittenWalkData.areaNames[0] + "」のステージ３で\n２ヶ所以上マーキングしないと\nおさんぽできません。",
		"「" + KittenWalkData.areaNames[0] + "」のステージ４で\n２ヶ所以上マーキングしないと\nおさんぽできません。",
		"",
		"「" + KittenWalkData.areaNames[1] + "」のステージ１で\n２ヶ所以上マーキングしないと\nおさんぽできません。",
		"「" + KittenWalkData.areaNames[1] + "」のステージ２で\n２ヶ所以上マーキングしないと\nおさんぽできません。",
		"「" + KittenWalkData.areaNames[1] + "」のステージ３で\n２ヶ所以上マーキングしないと\nおさんぽできません。",
		"「" + KittenWalkData.areaNames[1] + "」のステージ４で\n２ヶ所以上マーキングしないと\nおさんぽできません。",
		"",
		"「" + KittenWalkData.areaNames[2] + "」のステージ１で\n２ヶ所以上マーキングしないと\nおさんぽできません。",
		"「" + KittenWalkData.areaNames[2] + "」のステージ２で\n２ヶ所以上マーキングしないと\nおさんぽできません。",
		"「" + KittenWalkData.areaNames[2] + "」のステージ３で\n２ヶ所以上マーキングしないと\nおさんぽできません。",
		"「" + KittenWalkData.areaNames[2] + "」のステージ４で\n２ヶ所以上マーキングしないと\nおさんぽできません。"
	};
	
	/**
	 * Vertical nudge for the stage-number image, indexed by area. Stage view is only reached for
	 * areas 0 to 2.
	 */
	private static final int[] labelOffsets = { -2, 1, 7 };
	
	private Context context = null;
	private boolean disposed = false;
	private Three scene = new Three();
	
	private long lastFrameTime = -1;
	private long frameDelta = -1;
	/**
	 * Starts at 9; the constructor picks 9 or 2 depending on whether a stage was already chosen.
	 */
	private int state = 9;
	/**
	 * Window of the current timed transition. Every transition here is 250 ms, and progress is
	 * (lastFrameTime - stateStart) / (stateEnd - stateStart).
	 */
	private long stateStart = 0, stateEnd = 0;
	/**
	 * World positions. The camera looks at playerPos. The area row sits at z -35.5 with x = 5 +
	 * area × 20; stage rows sit at z = -7.5 + area × 40 with x = 3.5 + stage × 7.
	 */
	private float[] playerPos = { 0, 0, 0 };
	private float[] cameraPos = { 0, 0, 0 };
	/**
	 * Endpoints of the two-axis slide used while choosing an area.
	 */
	private float[] slideFromPos = { playerPos[0], playerPos[1], playerPos[2] };
	private float[] slideToPos = { playerPos[0], playerPos[1], playerPos[2] };
	private float spinAngle = 0;
	/**
	 * Endpoints of the x-only slide used while choosing a stage.
	 */
	private float slideFromX = playerPos[0], slideToX = playerPos[0];
	/**
	 * moveEnd of 0 means no slide is running. Both slide kinds share these two fields.
	 */
	private long moveStart = 0, moveEnd = 0;
	/**
	 * Area shown before the latest area change; render keeps showing it until the fade to black
	 * finishes.
	 */
	private int previousArea = SaveData.currentArea;
	/**
	 * Completion fraction per area, computed once in the constructor and shown as a percentage.
	 */
	private float[] areaClearRates = new float[3];
	/**
	 * eventPending is true while an unlock message from checkUnlockEvents is still on screen.
	 */
	private boolean swipeEnabled = true, eventPending = false;
	/**
	 * fadeEnd of 0 means no area-change fade is running. fadeFrom and fadeTo are alpha values for
	 * the fade layer.
	 */
	private long fadeStart = 0, fadeEnd = 0;
	private float fadeFrom = 0f, fadeTo = 1f;
	
	/**
	 * Loads meshes, the scene and the textures, computes the clear rates, fires the first unlock
	 * event, and places player and camera for the opening fade.
	 */
	public StageSelectScreen(Context ctx) {
		context = ctx;
		
		// メッセージボックスを消す
		MessageBox.hide();
		
		// モデルを読み込む
		if(GLMeshes.getMesh("hedge.x") == null) GLMeshes.acquireMesh(context, "hedge.x", "hedge.x");
		// Meshes are acquired only if absent, so ones already held are reused. dispose does not
		// release them.
		if(GLMeshes.getMesh("rock.x") == null) GLMeshes.acquireMesh(context, "rock.x", "rock.x");
		if(GLMeshes.getMesh("tree.x") == null) GLMeshes.acquireMesh(context, "tree.x", "tree.x");
		if(GLMeshes.getMesh("bridge.x") == null) GLMeshes.acquireMesh(context, "bridge.x", "bridge.x");
		if(GLMeshes.getMesh("cactus.x") == null) GLMeshes.acquireMesh(context, "cactus.x", "cactus.x");
		if(GLMeshes.getMesh("summertree.x") == null) GLMeshes.acquireMesh(context, "summertree.x", "summertree.x");
		if(GLMeshes.getMesh("ruinspillar.x") == null) GLMeshes.acquireMesh(context, "ruinspillar.x", "ruinspillar.x");
		if(GLMeshes.getMesh("ruinspillar2.x") == null) GLMeshes.acquireMesh(context, "ruinspillar2.x", "ruinspillar2.x");
		if(GLMeshes.getMesh("snowtree.x") == null) GLMeshes.acquireMesh(context, "snowtree.x", "snowtree.x");
		
		// シーンを作る
		GLHelper.getGL().glClearColor(0, 0, 0, 1);
		// The scene must be loaded before the bodies below are looked up by name.
		scene.load(context, "select.tmd");
		scene.upload();
		
		// モーションを設定
		for(int i = 0; i < scene.findBody("子猫").instanceCount(); i++) {
			// Each kitten instance plays the motion named by its own tag, looped.
			scene.findBody("子猫").getInstance(i).setMotion(scene.findBody("子猫").getInstance(i).tag, true);
		}
		scene.findBody("ねこじゃらし").getInstance(0).setMotion("action", true);
		
		// 画像を読み込む
		GLImages.loadTextureRepeat(context, "セレクト_エリアエフェクト", "select_area_effect.png", true);
		// Three areas, each with an area image, a stage title image and five stage-number images.
		// Keys are built as prefix + area + stage, e.g. area 1, stage 4 gives the number key
		// ending in 14.
		for(int i = 0; i < 3; i++) {
			GLImages.loadTextureRepeat(context, "セレクト_エリア" + i, "select_area_" + i + ".png", true);
			GLImages.loadTextureRepeat(context, "セレクト_ステージ" + i, "select_stage_" + i + ".png", true);
			for(int j = 0; j < 5; j++) {
				GLImages.loadTextureRepeat(context, "セレクト_ステージ番号" + i + j, "select_stage_" + i + "_" + j + ".png", true);
			}
		}
		// The fourth area image (index 3) has no stages and no unlock check. It is reached only by
		// moving right from area 2.
		GLImages.loadTextureRepeat(context, "セレクト_エリア3", "select_area_99.png", true);
		
		GLImages.loadTextureRepeat(context, "セレクト_達成率", "select_rate.png", true);
		GLImages.loadTextureRepeat(context, iconKeys[3], "select_icon_star.png", true);
		GLImages.loadTextureRepeat(context, "セレクト_ここにするボタン", "select_button_here.png", true);
		GLImages.loadTextureRepeat(context, "セレクト_ここにするボタン押下", "select_button_here_push.png", true);
		GLImages.loadTextureRepeat(context, "セレクト_おさんぽするボタン", "select_button_go.png", true);
		GLImages.loadTextureRepeat(context, "セレクト_おさんぽするボタン押下", "select_button_go_push.png", true);
		GLImages.loadTextureRepeat(context, "セレクト_まったりするボタン", "select_button_mattari.png", true);
		GLImages.loadTextureRepeat(context, "セレクト_まったりするボタン押下", "select_button_mattari_push.png", true);
		GLImages.loadTextureRepeat(context, "セレクト_ほかのエリアにするボタン", "select_button_otherarea.png", true);
		GLImages.loadTextureRepeat(context, "セレクト_ほかのエリアにするボタン押下", "select_button_otherarea_push.png", true);
		GLImages.loadTextureRepeat(context, "セレクト_左矢印ボタン", "select_button_left.png", true);
		GLImages.loadTextureRepeat(context, "セレクト_左矢印ボタン押下", "select_button_left_push.png", true);
		GLImages.loadTextureRepeat(context, "セレクト_右矢印ボタン", "select_button_right.png", true);
		GLImages.loadTextureRepeat(context, "セレクト_右矢印ボタン押下", "select_button_right_push.png", true);
		GLImages.loadTextureRepeat(context, "セレクト_たいとるボタン", "button_title.png", true);
		GLImages.loadTextureRepeat(context, "セレクト_たいとるボタン押下", "button_title_push.png", true);
		GLImages.loadTextureRepeat(context, "セレクト_じゅんびボタン", "button_ready.png", true);
		GLImages.loadTextureRepeat(context, "セレクト_じゅんびボタン押下", "button_ready_push.png", true);
		
		// 380×90 canvas for the hint text.
		GLImages.acquireCustomTextureFlagged("セレクト_プレイ可能条件文", 380, 90, GL10.GL_LINEAR, GL10.GL_LINEAR, true);
		// Creates the full-screen fade and dimming layers before any state code calls setColor on
		// them.
		recreateFadeLayer();
		
		// Rates use save data as it is when the constructor runs; events fired later by this
		// screen do not change them.
		for(int i = 0; i < 3; i++) {
			int achieved = 0, possible = 0;
			
			for(int j = 0; j < 5; j++) {
				possible += 4;
				possible += SaveData.areas[i].stages[j].markings.length;
				possible += KittenWalkData.degreeNames.length;
				
				if(SaveData.areas[i].stages[j].food) achieved++;
				if(SaveData.areas[i].stages[j].foxTail) achieved++;
				if(SaveData.areas[i].stages[j].key) achieved++;
				if(SaveData.areas[i].stages[j].perfect) achieved++;

				for(int k = 0; k < SaveData.areas[i].stages[j].markings.length; k++) if(SaveData.areas[i].stages[j].markings[k]) achieved++;
				for(int k = 0; k < KittenWalkData.degreeNames.length; k++) if(SaveData.areas[i].stages[j].treasureBoxes[k]) achieved++;
			}
			
			// Rate = achieved items / possible items over the 5 stages. Each stage counts 4 clear
			// flags, its marks and one entry per degree name. Example: 3 marks and 2 degrees per
			// stage gives possible = 5 × 9 = 45, and 9 achieved gives 0.2. possible is at least 20,
			// so there is no division by zero.
			areaClearRates[i] = (float) achieved / possible;
		}
		
		// メッセージボックスを消す
		MessageBox.hide();
		
		// イベントを処理
		eventPending = checkUnlockEvents();
		
		// 状態を設定
		if(SaveData.currentStage == -1) {
			// No stage chosen: open on the area row. Example: area 2 puts the player at x 45, z
			// -35.5.
			this.state = 9;
			this.playerPos[0] = 5 + SaveData.currentArea * 20;
			this.playerPos[2] = -35.5f;
			this.cameraPos[1] = this.playerPos[1] + 14;
			this.cameraPos[2] = this.playerPos[2] + 12;
		} else {
			// A stage is chosen: light its icons before the first render and open in stage view.
			// Example: area 1, stage 2 gives x 17.5, z 32.5.
			refreshStageButtons();
			this.state = 2;
			this.playerPos[0] = 3.5f + SaveData.currentStage * 7;
			this.playerPos[2] = -7.5f + SaveData.currentArea * 40;
			this.cameraPos[1] = this.playerPos[1] + 12;
			this.cameraPos[2] = this.playerPos[2] + 10;
		}
		this.cameraPos[0] = this.playerPos[0];
		// Starts the 250 ms fade-in for state 9 or 2.
		this.stateStart = System.currentTimeMillis();
		this.stateEnd = this.stateStart + 250;
	}
	
	/**
	 * Lights an icon at full colour or dims it to 0.35 according to the current stage's progress.
	 * It must run whenever the current stage changes, because render only draws the textures as
	 * coloured here.
	 */
	private void refreshStageButtons() {
		if(SaveData.getCurrentStage().food) {
			GLImages.getTexture(iconKeys[0]).setColor(1, 1, 1, 1);
		} else {
			GLImages.getTexture(iconKeys[0]).setColor(0.35f, 0.35f, 0.35f, 0.35f);
		}
		
		if(SaveData.getCurrentStage().foxTail) {
			GLImages.getTexture(iconKeys[1]).setColor(1, 1, 1, 1);
		} else {
			GLImages.getTexture(iconKeys[1]).setColor(0.35f, 0.35f, 0.35f, 0.35f);
		}
		
		if(SaveData.getCurrentStage().key) {
			GLImages.getTexture(iconKeys[2]).setColor(1, 1, 1, 1);
		} else {
			GLImages.getTexture(iconKeys[2]).setColor(0.35f, 0.35f, 0.35f, 0.35f);
		}
		
		if(SaveData.getCurrentStage().perfect) {
			GLImages.getTexture(iconKeys[3]).setColor(1, 1, 1, 1);
		} else {
			GLImages.getTexture(iconKeys[3]).setColor(0.35f, 0.35f, 0.35f, 0.35f);
		}
		
		// True for an empty markings array, so icon 4 is then lit.
		boolean marked = true;
		
		for(int i = 0; i < SaveData.getCurrentStage().markings.length; i++) {
			if(!SaveData.getCurrentStage().markings[i]) {
				marked = false;
				break;
			}
		}
		
		if(marked) {
			GLImages.getTexture(iconKeys[4]).setColor(1, 1, 1, 1);
		} else {
			GLImages.getTexture(iconKeys[4]).setColor(0.35f, 0.35f, 0.35f, 0.35f);
		}
		
		// The treasure-box check is delegated to the stage object.
		if(SaveData.getCurrentStage().isAllTreasureBoxesOpened()) {
			GLImages.getTexture(iconKeys[5]).setColor(1, 1, 1, 1);
		} else {
			GLImages.getTexture(iconKeys[5]).setColor(0.35f, 0.35f, 0.35f, 0.35f);
		}
	}
	
	/**
	 * Redraws the shared hint canvas with the current area's text and uploads it. render draws
	 * that canvas whenever the area is locked, so this must run after each change of area.
	 */
	private void showAreaHint() {
		GLImages.getTexture("セレクト_プレイ可能条件文").getTexture().clearBitmap();
		GLImages.getTexture("セレクト_プレイ可能条件文").getTexture().drawText(
			areaHints[SaveData.currentArea],
			GLImages.getTexture("セレクト_プレイ可能条件文").getWidth() / 2,
			GLImages.getTexture("セレクト_プレイ可能条件文").getHeight() / 2,
			0xFFFF0000, 0xFFFFFFFF, 0x88000000, 2, 24, 9
		);
		GLImages.getTexture("セレクト_プレイ可能条件文").getTexture().upload();
	}
	
	/**
	 * Same as showAreaHint but uses the current stage's text. It needs currentArea 0 to 2 and
	 * currentStage 0 to 4, giving indexes 0 to 14.
	 */
	private void showStageHint() {
		GLImages.getTexture("セレクト_プレイ可能条件文").getTexture().clearBitmap();
		GLImages.getTexture("セレクト_プレイ可能条件文").getTexture().drawText(
			stageHints[SaveData.currentArea * 5 + SaveData.currentStage],
			GLImages.getTexture("セレクト_プレイ可能条件文").getWidth() / 2,
			GLImages.getTexture("セレクト_プレイ可能条件文").getHeight() / 2,
			0xFFFF0000, 0xFFFFFFFF, 0x88000000, 2, 24, 9
		);
		GLImages.getTexture("セレクト_プレイ可能条件文").getTexture().upload();
	}
	
	/**
	 * Applies at most one pending unlock, saves, shows its message and returns true; returns false
	 * when nothing is pending. update calls it again each time the previous message has closed, so
	 * several unlocks appear one after another. Checks run in order: area unlocks, stage unlocks
	 * and mattari for each area in turn, then skills.
	 */
	private boolean checkUnlockEvents() {
		int i, j;
		
		// エリアの解放
		for(i = 0; i < 3; i++) {
			// Area 0 must already be unlocked when this runs: then the && short-circuits for i = 0
			// and areas[i - 1] is only read for i of 1 and 2. An area opens once the area before
			// it has at least 6 markings in total.
			if(!SaveData.areas[i].unlocked && (SaveData.areas[i - 1].countMarkings() >= 6)) {
				// Opening an area also marks its first stage as played, so it can be walked at
				// once.
				SaveData.areas[i].unlocked = true;
				SaveData.areas[i].stages[0].played = true;
				
				SaveData.saveGame(context);
				
				MessageBox.show(
					"「" + KittenWalkData.areaNames[i] + "」へ\n" +
					"おさんぽできるように\n" +
					"なりました！",
					22, false
				);
				
				return true;
			}
			
			// ステージの解放
			for(j = 1; j < 5; j++) {
				// Stage j opens once stage j - 1 has at least two marks. This and the mattari
				// check run for each i whether or not area i is unlocked.
				if(!SaveData.areas[i].stages[j].played && (SaveData.areas[i].stages[j - 1].countMarkings() >= 2)) {
					SaveData.areas[i].stages[j].played = true;
					
					SaveData.saveGame(context);
					
					MessageBox.show(
						"「" + KittenWalkData.areaNames[i] + "」の\n" +
						"ステージ" + (j + 1) + "へ\n" +
						"おさんぽできるように\n" +
						"なりました！",
						22, false
					);
					
					return true;
				}
			}
			
			for(j = 0; j < 5; j++) {
				// With an empty markings array, countMarkings() of 0 equals the length, so mattari opens
				// at once.
				if(!SaveData.areas[i].stages[j].mattari && (SaveData.areas[i].stages[j].countMarkings() == SaveData.areas[i].stages[j].markings.length)) {
					// Saving before the message keeps the unlock even if the screen is left while
					// the message is showing.
					SaveData.areas[i].stages[j].mattari = true;
					
					SaveData.saveGame(context);
					
					MessageBox.show(
						"「" + KittenWalkData.areaNames[i] + "」の\n" +
						"ステージ" + (j + 1) + "で\n" +
						"まったりできるように\n" +
						"なりました！",
						22, false
					);
					
					return true;
				}
			}
		}
		
		// スキルの習得
		if(SaveData.skillLevels[4] == 0 && SaveData.areas[1].stages[0].hiPoint > 0) {
			// The heat and cold skills come from a positive high score on the first stage of area
			// 1 or area 2. These two branches reach the final return true.
			SaveData.skillLevels[4] = 1;
			
			SaveData.saveGame(context);
			
			MessageBox.show(
				"暑さに強くなるスキル\n" +
				"「" + KittenWalkData.skills[4].getName() + "」\n" +
				"を覚えました！\n" +
				"「じゅんび」で確認しよう！",
				19, false
			);
		} else if(SaveData.skillLevels[5] == 0 && SaveData.areas[2].stages[0].hiPoint > 0) {
			SaveData.skillLevels[5] = 1;
			
			SaveData.saveGame(context);
			
			MessageBox.show(
				"寒さに強くなるスキル\n" +
				"「" + KittenWalkData.skills[5].getName() + "」\n" +
				"を覚えました！\n" +
				"「じゅんび」から確認しよう！",
				18, false
			);
		} else {
			// Each of the three areas grants one preset skill, the first whose condition holds.
			for(i = 0; i < 3; i++) {
				if((SaveData.skillLevels[KittenWalkData.presetSkillIds[i]] == 0) && (SaveData.areas[i].countStageMarkings() <= SaveData.areas[i].countMarkings())) {
					SaveData.skillLevels[KittenWalkData.presetSkillIds[i]] = 1;
					
					SaveData.saveGame(context);
					
					MessageBox.show(
						"宝箱を察知するスキル\n" +
						"「" + KittenWalkData.skills[KittenWalkData.presetSkillIds[i]].getName() + "」\n" +
						"を覚えました！\n" +
						"「じゅんび」で確認しよう！",
						19, false
					);
					
					return true;
				}
			}
			
			return false;
		}
		
		// Reached only after one of the two skill branches above showed a message.
		return true;
	}
	
	/**
	 * Per-frame step. It measures the frame time, handles input for the current state, advances
	 * timed moves, fades and motions, and returns 3 to stay, 2 or 4 after a leaving fade, or 5 to
	 * start a walk.
	 */
	public byte update() {
		// 時間差分を求める
		if(this.lastFrameTime != -1) {
			this.frameDelta = System.currentTimeMillis() - this.lastFrameTime;
			
			// Caps the delta at 100 ms, so after a long pause the motions and spin jump at most
			// one tenth of a second.
			if(this.frameDelta > 100) {
				this.frameDelta = 100;
			}
		} else {
			this.frameDelta = 0;
			
			// The first frame gets a delta of 0 and, once per save, shows the selection tip.
			if(!SaveData.tipsShown[1]) {
				MessageBox.show(
					"出かける場所を選択しよう！\n" +
					"最初は行ける場所が\n" +
					"限られているけれど\n" +
					"縄張りを増やしていけば\n" +
					"色々な所に行けるようになるよ！",
					17, false
				);
				SaveData.tipsShown[1] = true;
				SaveData.saveGame(this.context);
			}
		}
		this.lastFrameTime = System.currentTimeMillis();
		
		// A stick press re-enables swipes; hitting an arrow later in this same frame clears it
		// again, so that touch is not also read as a swipe.
		if(InputBuffer.isStickPressed()) {
			this.swipeEnabled = true;
		}
		
		// イベント処理中か
		if(this.eventPending) {
			// メッセージボックスが状態4か
			if(MessageBox.getState() == MessageBox.STATE_DISAPPEARED_OK) {
				// イベントを発生させる
				this.eventPending = checkUnlockEvents();
			}
		}
		
		// All input is dropped while a message box is opening or showing. Only the hidden and
		// closed-OK states let it through.
		boolean pressed = InputBuffer.isStickPressed();
		boolean gesture = InputBuffer.isGestureHeld();
		boolean button = InputBuffer.isToggleJustPressed();
		if(!((MessageBox.getState() == MessageBox.STATE_HIDDEN) || (MessageBox.getState() == MessageBox.STATE_DISAPPEARED_OK))) {
			button = pressed = gesture = false;
		}
		// Converts touch coordinates into design units, the same space the hit boxes and render
		// use.
		float stickX = InputBuffer.getStickX() / GLImages.getScale();
		float stickY = InputBuffer.getStickY() / GLImages.getScale();
		
		// Area choice. New input is read only while no slide is running, but an ongoing slide and
		// fade still advance below.
		if(this.state == 0) {
			// エリア移動のボタンが押されたか
			boolean left = false, right = false;
			
			// The hit boxes below are tested in order; the first match wins, e.g. a touch on the
			// title box never reaches the arrow test.
			if(this.moveEnd == 0) {
				// トグル入力があったか
				if(button) {
					// The toggle input leaves through state 11, which returns 2.
					this.state = 11;
					this.stateStart = this.lastFrameTime;
					this.stateEnd = this.stateStart + 250;
				} else if(pressed) {
					// たいとるボタンが押されたか
					if(5 <= stickX && stickX < 105 && GLImages.getDesignHeight() - 105 <= stickY && stickY < GLImages.getDesignHeight() - 5) {
						// Title box: 100 × 100 in the bottom-left corner, 5 units in from the
						// edges.
						this.state = 10;
						this.stateStart = this.lastFrameTime;
						this.stateEnd = this.stateStart + 250;
					}
					// じゅんびボタンが押されたか
					else if(GLImages.getDesignWidth() - 105 <= stickX && stickX < GLImages.getDesignWidth() - 5 && GLImages.getDesignHeight() - 105 <= stickY && stickY < GLImages.getDesignHeight() - 5) {
						this.state = 12;
						this.stateStart = this.lastFrameTime;
						this.stateEnd = this.stateStart + 250;
					}
					// ここにするボタンが押されたか
					else if(SaveData.currentArea < 3 && SaveData.areas[SaveData.currentArea].unlocked && (GLImages.getDesignWidth() / 2 + 11 - 147) <= stickX && stickX < (GLImages.getDesignWidth() / 2 + 11 + 147) && (GLImages.getDesignHeight() - 126) <= stickY && stickY < (GLImages.getDesignHeight() - 126 + 80)) {
						// ステージのスロットを設定
						SaveData.currentStage = 0;
						
						// The "here" box is 294 wide around x = width / 2 + 11 and 80 tall from
						// height - 126. It works only for unlocked areas 0 to 2, and it starts
						// stage choice at stage 0.
						this.state = 1;
						this.stateStart = this.lastFrameTime;
						this.stateEnd = this.stateStart + 250;
					}
					// 左矢印ボタンや右矢印ボタンが押されたか
					else if((GLImages.getDesignHeight() / 2) <= stickY && stickY < ((GLImages.getDesignHeight() / 2) + 82)) {
						// Arrow boxes are 61 wide and 82 tall, starting at the screen's vertical
						// middle, 14 units in from either edge.
						if(((GLImages.getDesignWidth() - 14) - 61) <= stickX && stickX < (GLImages.getDesignWidth() - 14)) {
							this.swipeEnabled = false;
							right = true;
						}
						else if(14 <= stickX && stickX < 75) {
							this.swipeEnabled = false;
							left = true;
						}
					}
				}
				
				if(this.state == 0) {
					// ジェスチャーが行われたか
					if(this.swipeEnabled && gesture) {
						// A leftward swipe (negative velocity) moves right, and a rightward swipe
						// moves left.
						if(InputBuffer.getGestureVelocityX() < 0) {
							right = true;
						} else if(InputBuffer.getGestureVelocityX() > 0) {
							left = true;
						}
					}
					
					if(right || left) {
						// エリアを変更する
						this.previousArea = SaveData.currentArea;
						
						// currentArea stays within 0 to 3; a step past either end leaves it
						// unchanged, so no slide starts.
						if(SaveData.currentArea < 3 && right) {
							SaveData.currentArea += 1;
						} else if(SaveData.currentArea > 0 && left) {
							SaveData.currentArea -= 1;
						}
						
						// エリアが変更されたか
						if(this.previousArea != SaveData.currentArea) {
							// 情報表示
							if(SaveData.currentArea != 3 && !SaveData.areas[SaveData.currentArea].unlocked) {
								showAreaHint();
							}
							
							// カメラの現在の向きを三次元ベクトルで求める
							float[] vector = new float[] {
								this.playerPos[0] - this.cameraPos[0],
								this.playerPos[1],
								this.playerPos[2] - this.cameraPos[2]
							};
							
							// 求めた方向ベクトルを正規化する
							GLHelper.nativeVector3Normalize(vector);
							
							// Finds the rotation from the -z axis to the viewing direction. When
							// the axis comes out as zero, it falls back to the -y axis so the
							// matrix is still defined.
							float[] rotationAngleAndAxis = new float[4];
							GLHelper.nativeRotateAxisAndAngle(rotationAngleAndAxis, new float[] { 0, 0, -1 }, vector);
							if(rotationAngleAndAxis[0] == 0 && rotationAngleAndAxis[1] == 0 && rotationAngleAndAxis[2] == 0) rotationAngleAndAxis[1] = -1;
							
							// 角度と回転軸からローカル座標系の回転行列を生成する
							float[] localRotationMatrix = new float[16];
							GLHelper.nativeRotateMatrix(localRotationMatrix, rotationAngleAndAxis, rotationAngleAndAxis[3]);
							
							// ローカル座標系で平行移動を行い、ローカル座標系の回転を適応して回す
							float[] localTranslationMatrix = new float[16];
							// A 10-unit step along local x, rotated into world space; elements 12
							// and 14 of the product are its x and z offsets.
							GLHelper.nativeMatrixTranslate(localTranslationMatrix, 10f, 0f, 0f);
							GLHelper.nativeMatrixMultiply(localTranslationMatrix, localTranslationMatrix, localRotationMatrix);
							
							// Slides 10 units toward the new area's side over 250 ms while the
							// screen fades to black in the first 125 ms.
							if(this.previousArea < SaveData.currentArea) {
								// スライド移動を始める
								this.slideToPos[0] = this.playerPos[0] + localTranslationMatrix[12];
								this.slideToPos[1] = this.playerPos[1];
								this.slideToPos[2] = this.playerPos[2] + localTranslationMatrix[14];
							} else {
								// スライド移動を始める
								this.slideToPos[0] = this.playerPos[0] - localTranslationMatrix[12];
								this.slideToPos[1] = this.playerPos[1];
								this.slideToPos[2] = this.playerPos[2] - localTranslationMatrix[14];
							}
							// The slide and the fade share the frame clock so they stay in step.
							this.moveStart = this.lastFrameTime;
							this.moveEnd = this.lastFrameTime + 250;
							
							// スライド移動前の位置を保存
							this.slideFromPos[0] = this.playerPos[0];
							this.slideFromPos[1] = this.playerPos[1];
							this.slideFromPos[2] = this.playerPos[2];
							
							// フェード処理を始める
							GLImages.getTexture("セレクト_フェード").setColor(0);
							this.fadeStart = this.lastFrameTime;
							this.fadeEnd = this.lastFrameTime + 125;
							this.fadeFrom = 0;
							this.fadeTo = 1;
						}
					}
				}
			}
			
			// スライド移動の処理
			if(this.moveEnd != 0) {
				// Ease-out slide: t = sin(90° × progress). Halfway gives about 0.71, and the end
				// snaps to the target and clears moveEnd.
				if(this.moveEnd <= this.lastFrameTime) {
					this.playerPos[0] = this.slideToPos[0];
					this.playerPos[1] = this.slideToPos[1];
					this.playerPos[2] = this.slideToPos[2];
					
					this.moveEnd = 0;
				} else {
					// Only x and z are eased; y keeps its value during this slide.
					float t = (float) Math.sin(Math.toRadians(90.0 * (this.lastFrameTime - this.moveStart) / (this.moveEnd - this.moveStart)));
					
					this.playerPos[0] = this.slideFromPos[0] + (this.slideToPos[0] - this.slideFromPos[0]) * t;
					this.playerPos[2] = this.slideFromPos[2] + (this.slideToPos[2] - this.slideFromPos[2]) * t;
				}
			} else {
				// The camera circles only while the player is not sliding. Example: a 16 ms frame
				// adds 0.16, wrapping at 360.
				this.spinAngle = (this.spinAngle + ((float)this.frameDelta / 100)) % 360;
			}
			
			// フェード処理
			if(this.fadeEnd != 0) {
				// Two-phase fade. When the fade to black ends, the player jumps near the new
				// area's spot and a fade back from black starts. When that fade ends, fadeEnd
				// returns to 0.
				if(this.fadeEnd <= this.lastFrameTime) {
					// The slide set up at the area change is replaced here, so the player does not
					// reach that slide's target.
					if(this.fadeTo == 1) {
						// スライド移動を始める
						this.moveStart = this.lastFrameTime;
						this.moveEnd = this.lastFrameTime + 125;
						// Lands on the new area's spot from 5 units toward the old side, e.g.
						// moving right to area 2 slides from x 40 to 45 over 125 ms.
						this.slideToPos[0] = 5 + SaveData.currentArea * 20;
						this.slideToPos[1] = 0;
						this.slideToPos[2] = -35.5f;
						if(this.previousArea < SaveData.currentArea) {
							this.slideFromPos[0] = this.slideToPos[0] - 5;
						} else {
							this.slideFromPos[0] = this.slideToPos[0] + 5;
						}
						this.slideFromPos[1] = this.slideToPos[1];
						this.slideFromPos[2] = this.slideToPos[2];
						
						// フェード処理を始める
						this.fadeStart = this.lastFrameTime;
						this.fadeEnd = this.lastFrameTime + 125;
						this.fadeFrom = 1;
						this.fadeTo = 0;
						
						// カメラを中心へ
						this.spinAngle = 0;
					} else {
						// Pins the final alpha, so rounding in the interpolation leaves no partial
						// fade.
						this.fadeEnd = 0;
						GLImages.getTexture("セレクト_フェード").setColor(this.fadeTo);
					}
				} else {
					GLImages.getTexture("セレクト_フェード").setColor(this.fadeFrom + ((this.fadeTo - this.fadeFrom) * (this.lastFrameTime - this.fadeStart) / (this.fadeEnd - this.fadeStart)));
				}
			}
			
			// カメラの角度を設定
			GLHelper.setOrbitPointFrom(this.cameraPos, this.playerPos, 12f, this.spinAngle);
			// Height above the player is added after the orbit sets the camera position.
			this.cameraPos[1] += 14f;
		} else if(this.state == 1) {
			// Zoom into the chosen area. Over 250 ms the orbit radius shrinks from 12 to 10 and
			// the height from 14 to 12 while the fade rises to black; then the player jumps to the
			// stage row.
			if(this.stateEnd <= this.lastFrameTime) {
				GLImages.getTexture("セレクト_フェード").setColor(1);
				
				refreshStageButtons();
				
				// 情報表示
				if(!SaveData.getCurrentStage().played) {
					showStageHint();
				}
				
				this.state = 2;
				this.stateStart = this.lastFrameTime;
				this.stateEnd = this.lastFrameTime + 250;
				this.playerPos[0] = 3.5f + SaveData.currentStage * 7;
				this.playerPos[1] = 0;
				this.playerPos[2] = -7.5f + SaveData.currentArea * 40;
				this.cameraPos[0] = this.playerPos[0];
				this.cameraPos[1] = this.playerPos[1] + 12f;
				this.cameraPos[2] = this.playerPos[2] + 10f;
			} else {
				this.spinAngle = (this.spinAngle + ((float)this.frameDelta / 100)) % 360;
				
				// elapsed / 125 grows from 0 to 2 over the 250 ms window.
				GLHelper.setOrbitPointFrom(this.cameraPos, this.playerPos, (12f - (float)(this.lastFrameTime - this.stateStart) / 125), this.spinAngle);
				this.cameraPos[1] += (14f - (float)(this.lastFrameTime - this.stateStart) / 125);
				
				// フェード処理
				GLImages.getTexture("セレクト_フェード").setColor((float)(this.lastFrameTime - this.stateStart) / (this.stateEnd - this.stateStart));
			}
		} else if(this.state == 2) {
			// Stage fade-in. The camera rises and pulls back from +10.5 to +12.5 above and behind
			// the player, while the fade drops from black.
			if(this.stateEnd <= this.lastFrameTime) {
				this.cameraPos[1] = this.playerPos[1] + 12.5f;
				this.cameraPos[2] = this.playerPos[2] + 10.5f;
				
				// フェード処理
				GLImages.getTexture("セレクト_フェード").setColor(0);
				this.state = 3;
			} else {
				// At the start of the window this gives +10.5 for both axes, and at 250 ms it
				// gives +12.5.
				this.cameraPos[1] = this.playerPos[1] + 12.5f - 2f + (float)(this.lastFrameTime - this.stateStart) / 125;
				this.cameraPos[2] = this.playerPos[2] + 10.5f - 2f + (float)(this.lastFrameTime - this.stateStart) / 125;
				
				// フェード処理
				GLImages.getTexture("セレクト_フェード").setColor(1 - (float)(this.lastFrameTime - this.stateStart) / (this.stateEnd - this.stateStart));
			}
		} else if(this.state == 3) {
			// ステージ移動のボタンが押されたか
			boolean left = false, right = false;
			
			// トグル入力があったか
			if(button) {
				// The toggle input goes back to area view through state 7.
				this.state = 7;
				this.stateStart = this.lastFrameTime;
				this.stateEnd = this.stateStart + 250;
			} else if(pressed) {
				// おさんぽするボタンのX座標を求める
				int buttonX = (GLImages.getDesignWidth() / 2 + 11);
				// With mattari available, the walk button shifts left by half of (button width +
				// 5) and the mattari button sits one width + 5 to its right. Example: width 290
				// shifts by 147, placing them at width / 2 - 136 and width / 2 + 159.
				if(SaveData.getCurrentStage().mattari) buttonX -= (GLImages.getTexture("セレクト_おさんぽするボタン押下").getWidth() + 5) / 2;
				
				// まったりするボタンのX座標を求める
				int mattariButtonX = buttonX + GLImages.getTexture("セレクト_おさんぽするボタン押下").getWidth() + 5;
				
				// たいとるボタンが押されたか
				if(5 <= stickX && stickX < 105 && GLImages.getDesignHeight() - 105 <= stickY && stickY < GLImages.getDesignHeight() - 5) {
					// The same title and ready boxes as in area choice, but they lead to states 8
					// and 13.
					this.state = 8;
					this.stateStart = this.lastFrameTime;
					this.stateEnd = this.stateStart + 250;
				}
				// じゅんびボタンが押されたか
				else if(GLImages.getDesignWidth() - 105 <= stickX && stickX < GLImages.getDesignWidth() - 5 && GLImages.getDesignHeight() - 105 <= stickY && stickY < GLImages.getDesignHeight() - 5) {
					this.state = 13;
					this.stateStart = this.lastFrameTime;
					this.stateEnd = this.stateStart + 250;
				}
				// おさんぽするボタンが押されたか
				else if((SaveData.getCurrentStage().played && (buttonX - 147) <= stickX && stickX < (buttonX + 147)) && ((GLImages.getDesignHeight() - 126 - 40) <= stickY && stickY < ((GLImages.getDesignHeight() - 126 - 40) + 80))) {
					// Each button's hit box is ±147 around its x and 80 tall from height - 166.
					// The walk button needs the stage played, the mattari button needs mattari
					// set.
					this.state = 4;
					this.stateStart = this.lastFrameTime;
					this.stateEnd = this.stateStart + 250;
				}
				// まったりするボタンが押されたか
				else if((SaveData.getCurrentStage().mattari && (mattariButtonX - 147) <= stickX && stickX < (mattariButtonX + 147)) && ((GLImages.getDesignHeight() - 126 - 40) <= stickY && stickY < ((GLImages.getDesignHeight() - 126 - 40) + 80))) {
					this.state = 5;
					this.stateStart = this.lastFrameTime;
					this.stateEnd = this.stateStart + 250;
				}
				// ほかのエリアにするボタンが押されたか
				else if((GLImages.getDesignWidth() / 2 + 11 - 147) <= stickX && stickX < (GLImages.getDesignWidth() / 2 + 11 + 147) && (GLImages.getDesignHeight() - 126 + 40) <= stickY && stickY < (GLImages.getDesignHeight() - 126 + 40 + 80)) {
					// The "other area" box sits 80 units lower, from height - 86.
					this.state = 6;
					this.stateStart = this.lastFrameTime;
					this.stateEnd = this.stateStart + 250;
				}
				// 左矢印ボタンや右矢印ボタンが押されたか
				else if((GLImages.getDesignHeight() / 2) <= stickY && stickY < ((GLImages.getDesignHeight() / 2) + 82)) {
					if(((GLImages.getDesignWidth() - 14) - 61) <= stickX && stickX < (GLImages.getDesignWidth() - 14)) {
						this.swipeEnabled = false;
						right = true;
					}
					else if(14 <= stickX && stickX < 75) {
						this.swipeEnabled = false;
						left = true;
					}
				}
			}
			
			if(this.state == 3) {
				// ジェスチャーが行われたか
				if(this.swipeEnabled && gesture) {
					if(InputBuffer.getGestureVelocityX() < 0) {
						right = true;
					} else if(InputBuffer.getGestureVelocityX() > 0) {
						left = true;
					}
				}
				
				// ステージを変更する
				int oldStage = SaveData.currentStage;
				
				// currentStage stays within 0 to 4; a step past either end changes nothing.
				if(SaveData.currentStage < 4 && right) {
					SaveData.currentStage += 1;
				} else if(SaveData.currentStage > 0 && left) {
					SaveData.currentStage -= 1;
				}
				
				// ステージが変更されたか?
				if(oldStage != SaveData.currentStage) {
					// スライド移動を始める
					this.slideFromX = this.playerPos[0];
					// Slides x to the new stage's slot, e.g. stage 3 gives 24.5, using the shared
					// sine ease below.
					this.slideToX = SaveData.currentStage * 7 + 3.5f;
					this.moveStart = this.lastFrameTime;
					this.moveEnd = this.lastFrameTime + 250;
					
					// ステージボタンをまた調べる
					refreshStageButtons();
					
					// 情報表示
					if(!SaveData.getCurrentStage().played) {
						showStageHint();
					}
				}
			}
		} else if((this.state == 4) || (this.state == 5) || (this.state == 6) || (this.state == 7)) {
			// フェード処理
			if(this.stateEnd <= this.lastFrameTime) {
				// States 4 and 5 end by choosing slot 0 (walk) or 1 (mattari) and returning 5.
				// States 6 and 7 clear the stage and go back to the area row through state 9.
				if(this.state == 4 || this.state == 5) {
					// フェード処理
					GLImages.getTexture("セレクト_フェード").setColor(1);
					
					if(this.state == 4) SaveData.selectedSlot = 0;
					else SaveData.selectedSlot = 1;
					return(5);
				} else {
					// currentStage -1 also makes the constructor open in area view next time.
					SaveData.currentStage = -1;
					this.state = 9;
					
					this.stateStart = this.lastFrameTime;
					this.stateEnd = this.stateStart + 250;
					this.playerPos[0] = 5 + SaveData.currentArea * 20;
					this.playerPos[1] = 0;
					this.playerPos[2] = -35.5f;
					this.cameraPos[0] = this.playerPos[0];
					this.cameraPos[1] = this.playerPos[1] + 14f;
					this.cameraPos[2] = this.playerPos[2] + 12f;
					
					// カメラの角度をリセット
					this.spinAngle = 0;
				}
			} else {
				// Over 250 ms the camera sinks from +12.5 to +10.5 while the fade rises to black.
				this.cameraPos[1] = this.playerPos[1] + 12.5f - (float)(this.lastFrameTime - this.stateStart) / 125;
				this.cameraPos[2] = this.playerPos[2] + 10.5f - (float)(this.lastFrameTime - this.stateStart) / 125;
				
				// フェード処理
				GLImages.getTexture("セレクト_フェード").setColor((float)(this.lastFrameTime - this.stateStart) / (this.stateEnd - this.stateStart));
			}
		} else if(this.state == 9) {
			// Area fade-in. The orbit radius grows from 10 to 12 and the height from 12 to 14
			// while the fade drops from black. At the end, a locked area gets its hint drawn.
			if(this.stateEnd <= this.lastFrameTime) {
				// 情報表示
				if(SaveData.currentArea != 3 && !SaveData.areas[SaveData.currentArea].unlocked) {
					showAreaHint();
				}
				
				// フェード処理
				GLImages.getTexture("セレクト_フェード").setColor(0);
				
				this.state = 0;
			} else {
				this.spinAngle = (this.spinAngle + ((float)this.frameDelta / 100)) % 360;
				
				// The orbit recomputes cameraPos each frame, replacing the position the
				// constructor or state 6/7 set.
				GLHelper.setOrbitPointFrom(this.cameraPos, this.playerPos, (10f + (float)(this.lastFrameTime - this.stateStart) / 125), this.spinAngle);
				this.cameraPos[1] += (12f + (float)(this.lastFrameTime - this.stateStart) / 125);
				
				// フェード処理
				GLImages.getTexture("セレクト_フェード").setColor(1 - (float)(this.lastFrameTime - this.stateStart) / (this.stateEnd - this.stateStart));
			}
		} else if((this.state == 10) || (this.state == 11) || (this.state == 12) || (this.state == 8) || (this.state == 13)) {
			// フェード処理
			if(this.stateEnd <= this.lastFrameTime) {
				// Leaving states return 4 for the ready screen (12 and 13) or 2 otherwise.
				GLImages.getTexture("セレクト_フェード").setColor(1);
				
				if((this.state == 12) || (this.state == 13)) return(4);
				return(2);
			} else {
				// The area-view exits keep orbiting with a growing radius and height; the
				// stage-view exits (8 and 13) move the camera straight up and back.
				if((this.state != 8) && (this.state != 13)) {
					this.spinAngle = (this.spinAngle + ((float)this.frameDelta / 100)) % 360;
					
					GLHelper.setOrbitPointFrom(this.cameraPos, this.playerPos, (12f + (float)(this.lastFrameTime - this.stateStart) / 125), this.spinAngle);
					this.cameraPos[1] += (14f + (float)(this.lastFrameTime - this.stateStart) / 125);
				} else {
					this.cameraPos[1] = this.playerPos[1] + 12.5f + (float)(this.lastFrameTime - this.stateStart) / 125;
					this.cameraPos[2] = this.playerPos[2] + 10.5f + (float)(this.lastFrameTime - this.stateStart) / 125;
				}
				
				// フェード処理
				GLImages.getTexture("セレクト_フェード").setColor((float)(this.lastFrameTime - this.stateStart) / (this.stateEnd - this.stateStart));
			}
		}
		
		// プレイヤーを動かす
		if((this.state == 2) || (this.state == 3) || (this.state == 6) || (this.state == 7) || (this.state == 4) || (this.state == 5) || (this.state == 8) || (this.state == 13)) {
			// Applies in every stage-view state, so a stage slide still finishes while a leave
			// transition runs; the camera x follows the player.
			if(this.moveEnd != 0) {
				if(this.moveEnd <= this.lastFrameTime) {
					this.playerPos[0] = this.slideToX;
					
					this.moveEnd = 0;
				} else {
					// Same ease as the area slide: sin(90° × progress) from slideFromX to
					// slideToX.
					this.playerPos[0] = this.slideFromX + (this.slideToX - this.slideFromX) * (float) Math.sin(Math.toRadians(90.0 * (this.lastFrameTime - this.moveStart) / (this.moveEnd - this.moveStart)));
				}
				
				this.cameraPos[0] = this.playerPos[0];
			}
		}
		
		// モーションを進める
		for(int i = 0; i < scene.findBody("子猫").instanceCount(); i++) {
			scene.findBody("子猫").getInstance(i).advance(this.frameDelta, true);
		}
		scene.findBody("ねこじゃらし").getInstance(0).advance(this.frameDelta, true);
		
		// 目隠しの位置を合わせる
		scene.setIndexPadding(
			"目隠し",
			this.playerPos[0],
			0,
			-7.5f + SaveData.currentArea * 40
		);
		
		// Holds a named scene body at the player's x and the current area's stage-row z.
		return(3);
	}
	
	/**
	 * Draws the 3D scene from cameraPos toward playerPos, then the 2D overlay for the current
	 * state in design coordinates.
	 */
	public void render() {
		GLHelper.nativeStart3DMode(GLHelper.getAspect(), this.cameraPos[0], this.cameraPos[1], this.cameraPos[2], this.playerPos[0], this.playerPos[1], this.playerPos[2], 0, 1, 0);
		GLHelper.getGL().glClear(GL10.GL_COLOR_BUFFER_BIT | GL10.GL_DEPTH_BUFFER_BIT);
		
		// シーンを描画
		scene.setSortPoint(this.playerPos[0], this.cameraPos[1], this.playerPos[2]);
		// The sort point combines the player's x and z with the camera's height.
		scene.draw();
		
		// 2D描画モードに切り替える
		GLHelper.nativeStart2DMode(GLImages.getDesignWidth(), GLImages.getDesignHeight());
		GLHelper.getGL().glClear(GL10.GL_DEPTH_BUFFER_BIT);
		
		// 表示するエリア
		int area = ((this.fadeEnd != 0) && (this.fadeTo == 1)) ? this.previousArea : SaveData.currentArea;
		
		// 遷移ボタンを表示するか
		int currentTransition = -1, maximumTransition = -1;
		
		// 達成率の表示位置
		int rateX = -1, rateY = -1;
		
		// Area-view states draw the area panel. While an area-change fade is still heading to
		// black, area is the previous area, so the panel switches only once the screen is dark.
		if((this.state == 0) || (this.state == 1) || (this.state == 9) || (this.state == 11) || (this.state == 10) || (this.state == 12)) {
			if(area < 3) {
				// ここにするボタンを表示するか
				if(SaveData.areas[area].unlocked) {
					if((MessageBox.getState() == MessageBox.STATE_HIDDEN) || (MessageBox.getState() == MessageBox.STATE_DISAPPEARED_OK)) {
						if(this.state == 1) {
							GLImages.getTexture("セレクト_ここにするボタン押下").draw(GLImages.getDesignWidth() / 2 + 11, GLImages.getDesignHeight() - 126, 10);
						} else {
							GLImages.getTexture("セレクト_ここにするボタン").draw(GLImages.getDesignWidth() / 2 + 11, GLImages.getDesignHeight() - 126, 10);
						}
					}
					
					// The rate gauge is shown only for unlocked areas 0 to 2, near the middle of
					// the screen.
					rateX = GLImages.getDesignWidth() / 2 - 93;
					rateY = GLImages.getDesignHeight() / 2;
				} else {
					// A locked area gets a dimming layer plus the hint canvas filled by
					// showAreaHint.
					GLImages.getTexture("セレクト_プレイ不可").draw(0, 0, 9, 0);
					GLImages.getTexture("セレクト_プレイ可能条件文").draw(GLImages.getDesignWidth() / 2, GLImages.getDesignHeight() / 2 + 25, 18);
				}
				
				// Areas 0 to 2 place their image 78 units above the middle; area 3 places it 60
				// below.
				GLImages.getTexture("セレクト_エリア" + area).draw(GLImages.getDesignWidth() / 2 + 6, GLImages.getDesignHeight() / 2 - 78 + 6, 18);
			} else {
				GLImages.getTexture("セレクト_エリア" + area).draw(GLImages.getDesignWidth() / 2 + 6, GLImages.getDesignHeight() / 2 + 60 + 6, 18);
			}
			
			// Arrows are offered for areas 0 to 3.
			currentTransition = area;
			maximumTransition = 3;
		} else {
			currentTransition = SaveData.currentStage;
			maximumTransition = 4;
			
			// The stage view assumes area is 0 to 2 and currentStage is 0 to 4.
			if(SaveData.areas[area].stages[SaveData.currentStage].played) {
				// おさんぽするボタンを表示する
				if((MessageBox.getState() == MessageBox.STATE_HIDDEN) || (MessageBox.getState() == MessageBox.STATE_DISAPPEARED_OK)) {
					int buttonX = (GLImages.getDesignWidth() / 2 + 11);
					int buttonWidth = GLImages.getTexture("セレクト_おさんぽするボタン押下").getWidth() + 5;
					
					// The same offset as the hit box in update, so the drawn buttons and their
					// touch areas line up.
					if(SaveData.areas[area].stages[SaveData.currentStage].mattari) buttonX -= buttonWidth / 2;
					
					if(this.state == 4) {
						GLImages.getTexture("セレクト_おさんぽするボタン押下").draw(buttonX, GLImages.getDesignHeight() - 126 - 40, 10);
					} else {
						GLImages.getTexture("セレクト_おさんぽするボタン").draw(buttonX, GLImages.getDesignHeight() - 126 - 40, 10);
					}
					
					// まったりするボタンを表示する
					if(SaveData.areas[area].stages[SaveData.currentStage].mattari) {
						int mattariButtonX = buttonX + buttonWidth;
						
						if(this.state == 5) {
							GLImages.getTexture("セレクト_まったりするボタン押下").draw(mattariButtonX, GLImages.getDesignHeight() - 126 - 40, 10);
						} else {
							GLImages.getTexture("セレクト_まったりするボタン").draw(mattariButtonX, GLImages.getDesignHeight() - 126 - 40, 10);
						}
					}
				}
				
				// Centres the first row of icons 0 to 3 by their summed widths.
				int x = (GLImages.getDesignWidth() - GLImages.getTexture(iconKeys[0]).getWidth() - GLImages.getTexture(iconKeys[1]).getWidth() - GLImages.getTexture(iconKeys[2]).getWidth() - GLImages.getTexture(iconKeys[3]).getWidth()) / 2;
				int y = GLImages.getDesignHeight() / 2 - 50;
				
				for(int i = 0; i < 6; i++) {
					GLImages.getTexture(iconKeys[i]).draw(x, y, 17);
					
					// After the fourth icon, the x position is re-centred for icons 4 and 5, and
					// the second row is drawn 58 units lower.
					if(i == 3) {
						x = (GLImages.getDesignWidth() - GLImages.getTexture(iconKeys[4]).getWidth() - GLImages.getTexture(iconKeys[5]).getWidth()) / 2;
						y += 58;
					} else {
						x += GLImages.getTexture(iconKeys[i]).getWidth();
					}
				}
			} else {
				GLImages.getTexture("セレクト_プレイ不可").draw(0, 0, 9, 0);
				GLImages.getTexture("セレクト_プレイ可能条件文").draw(GLImages.getDesignWidth() / 2, GLImages.getDesignHeight() / 2 + 25, 18);
			}
			
			if(!MessageBox.isVisible()) {
				if(this.state == 6) {
					GLImages.getTexture("セレクト_ほかのエリアにするボタン押下").draw(GLImages.getDesignWidth() / 2 + 11, GLImages.getDesignHeight() - 126 + 40, 10);
				} else {
					GLImages.getTexture("セレクト_ほかのエリアにするボタン").draw(GLImages.getDesignWidth() / 2 + 11, GLImages.getDesignHeight() - 126 + 40, 10);
				}
			}
			
			GLImages.getTexture("セレクト_エリアエフェクト").draw(5, 5, 9);
			GLImages.getTexture("セレクト_エリア" + area).draw(5, 5, 9, 0, 0.39f, 0.39f);
			
			// Centres the stage title image, an 11-unit gap and the number image as one group,
			// using stage 0's number width for every stage.
			int x = (GLImages.getDesignWidth() - (GLImages.getTexture("セレクト_ステージ" + area).getWidth() + 11 + GLImages.getTexture("セレクト_ステージ番号" + area + 0).getWidth())) / 2;
			int y = GLImages.getDesignHeight() / 2 - 110 - GLImages.getTexture("セレクト_ステージ" + area).getHeight() / 2;
			GLImages.getTexture("セレクト_ステージ" + area).draw(x, y, 8, 1);
			// The number key joins area and stage, e.g. area 2, stage 3 gives the key ending in
			// 23.
			GLImages.getTexture("セレクト_ステージ番号" + area + SaveData.currentStage).draw(x + 11 + GLImages.getTexture("セレクト_ステージ" + area).getWidth(), y + labelOffsets[area], 8, 1);
			
			// 達成率の表示位置
			rateX = 211;
			rateY = 5;
		}
		
		// 左矢印ボタンや右矢印ボタンを表示する
		if((MessageBox.getState() == MessageBox.STATE_HIDDEN) || (MessageBox.getState() == MessageBox.STATE_DISAPPEARED_OK)) {
			// The left arrow shows above index 0, and the right arrow below the maximum (3 for
			// areas, 4 for stages).
			if(currentTransition > 0) {
				GLImages.getTexture("セレクト_左矢印ボタン").draw(14, GLImages.getDesignHeight() / 2, 9);
			}
			
			if(currentTransition < maximumTransition) {
				GLImages.getTexture("セレクト_右矢印ボタン").draw(GLImages.getDesignWidth() - 14, GLImages.getDesignHeight() / 2, 12);
			}
		}
		
		// 達成度ゲージを表示する
		if(rateX != -1) {
			GLImages.getTexture("セレクト_達成率").draw(rateX, rateY + 14, 9);
			// Shows a whole percentage, e.g. 0.2 shows 20; a full rate shows the perfect image
			// instead.
			if(areaClearRates[area] < 1) {
				GLImages.drawNumber("数字", 1, 1, (int)(areaClearRates[area] * 100), rateX + 61, rateY, 9, 0, 27, 3, (byte) 1);
				GLImages.getTexture("％").draw(rateX + 146, rateY + 1, 9);
			} else {
				GLImages.getTexture("パーフェクト").draw(rateX + 61, rateY, 9);
			}
		}
		
		// フェード処理
		if((this.state != 4) && (this.state != 5) && (this.state != 11) && (this.state != 10) && (this.state != 12) && (this.state != 8) && (this.state != 13)) {
			// In ordinary states the fade is drawn before the title, ready and points overlays. In
			// leaving states it is drawn last instead, after every other element.
			GLImages.getTexture("セレクト_フェード").draw(0, 0, 9, 1);
		}
		
		// タイトルボタンを表示する
		if((this.state == 10) || (this.state == 8)) {
			GLImages.getTexture("セレクト_たいとるボタン押下").draw(5, GLImages.getDesignHeight() - 5, 33, 2);
		} else {
			GLImages.getTexture("セレクト_たいとるボタン").draw(5, GLImages.getDesignHeight() - 5, 33, 2);
		}
		
		// じゅんびボタンを表示する
		if((this.state == 12) || (this.state == 13)) {
			GLImages.getTexture("セレクト_じゅんびボタン押下").draw(GLImages.getDesignWidth() - 5, GLImages.getDesignHeight() - 5, 36, 2);
		} else {
			GLImages.getTexture("セレクト_じゅんびボタン").draw(GLImages.getDesignWidth() - 5, GLImages.getDesignHeight() - 5, 36, 2);
		}
		
		// ポイントを表示する
		GLImages.getTexture("じゃらしポイント").draw(GLImages.getDesignWidth() - 168, 1, 12, 2);
		GLImages.drawNumber("数字", 1, 1, SaveData.points, GLImages.getDesignWidth() - 10, 6, 12, 2, 27, 6, (byte) 1);
		
		// プレイ不可を表示するか
		if((MessageBox.getState() != MessageBox.STATE_HIDDEN) && (MessageBox.getState() != MessageBox.STATE_DISAPPEARED_OK)) {
			// Dims the whole screen while a message box is not hidden or closed.
			GLImages.getTexture("セレクト_プレイ不可").draw(0, 0, 9, 3);
		}
		
		// フェード処理
		if((this.state == 4) || (this.state == 5) || (this.state == 11) || (this.state == 10) || (this.state == 12) || (this.state == 8) || (this.state == 13)) {
			// Draws the fade layer after every other element while the screen is leaving.
			GLImages.getTexture("セレクト_フェード").draw(0, 0, 9, 4);
		}
	}
	
	/**
	 * Rebuilds the full-screen fade and dimming layers at the current design size. The fade keeps
	 * its colour and alpha across the rebuild, so a transition in progress continues.
	 */
	public void recreateFadeLayer() {
		// フェード処理のためのテクスチャを用意する
		float alpha, red, green, blue;
		// The four values are passed back to setColor in the same order they were read.
		if(GLImages.getTexture("セレクト_フェード") != null) {
			alpha = GLImages.getTexture("セレクト_フェード").getAlpha();
			red = GLImages.getTexture("セレクト_フェード").getRed();
			green = GLImages.getTexture("セレクト_フェード").getGreen();
			blue = GLImages.getTexture("セレクト_フェード").getBlue();
			GLImages.releaseTexture("セレクト_フェード");
		} else {
			alpha = red = green = blue = 0;
		}
		// The first build starts fully transparent, so the state code sets the fade alpha before
		// it matters.
		GLImages.acquireSizedTexture("セレクト_フェード", GLImages.getDesignWidth(), GLImages.getDesignHeight());
		GLImages.getTexture("セレクト_フェード").setColor(alpha, red, green, blue);
		
		// プレイ不可透過用のテクスチャを用意する
		if(GLImages.getTexture("セレクト_プレイ不可") != null) GLImages.releaseTexture("セレクト_プレイ不可");
		GLImages.acquireSizedTexture("セレクト_プレイ不可", GLImages.getDesignWidth(), GLImages.getDesignHeight());
		// The dimming layer always restarts at 0.5 alpha.
		GLImages.getTexture("セレクト_プレイ不可").setColor(0.5f, 0, 0, 0);
	}
	
	/**
	 * Only the scene is restored here; the two layers are rebuilt through recreateFadeLayer.
	 */
	public void resume() {
		scene.restore();
	}
	
	/**
	 * Releases the scene and every texture the constructor and recreateFadeLayer acquired.
	 */
	public void dispose() {
		// The flag makes repeated calls, including the one from finalize, do nothing.
		if(disposed) return;
		disposed = true;
		
		context = null;
		
		// シーンを解放
		if(scene != null) {
			scene.clear();
			scene = null;
		}
		
		// The fade and dimming layers are released here; recreateFadeLayer would acquire them
		// again.
		GLImages.releaseTexture("セレクト_フェード");
		GLImages.releaseTexture("セレクト_プレイ不可");

		for(int i = 0; i < 3; i++) {
			GLImages.releaseTexture("セレクト_エリア" + i);
			GLImages.releaseTexture("セレクト_ステージ" + i);
			
			for(int j = 0; j < 5; j++) {
				GLImages.releaseTexture("セレクト_ステージ番号" + i + j);
			}
		}
		GLImages.releaseTexture("セレクト_エリア3");
		
		GLImages.releaseTexture("セレクト_エリアエフェクト");
		GLImages.releaseTexture("セレクト_達成率");
		GLImages.releaseTexture(iconKeys[3]);
		GLImages.releaseTexture("セレクト_ここにするボタン");
		GLImages.releaseTexture("セレクト_ここにするボタン押下");
		GLImages.releaseTexture("セレクト_おさんぽするボタン");
		GLImages.releaseTexture("セレクト_おさんぽするボタン押下");
		GLImages.releaseTexture("セレクト_まったりするボタン");
		GLImages.releaseTexture("セレクト_まったりするボタン押下");
		GLImages.releaseTexture("セレクト_ほかのエリアにするボタン");
		GLImages.releaseTexture("セレクト_ほかのエリアにするボタン押下");
		GLImages.releaseTexture("セレクト_左矢印ボタン");
		GLImages.releaseTexture("セレクト_左矢印ボタン押下");
		GLImages.releaseTexture("セレクト_右矢印ボタン");
		GLImages.releaseTexture("セレクト_右矢印ボタン押下");
		GLImages.releaseTexture("セレクト_じゅんびボタン");
		GLImages.releaseTexture("セレクト_じゅんびボタン押下");
		GLImages.releaseTexture("セレクト_たいとるボタン");
		GLImages.releaseTexture("セレクト_たいとるボタン押下");
		
		GLImages.releaseTexture("セレクト_プレイ可能条件文");
	}
	
	/**
	 * Runs dispose if the owner never did; the disposed flag keeps it to one release.
	 */
	@Override protected void finalize() throws Throwable {
		dispose();
		super.finalize();
	}
}
