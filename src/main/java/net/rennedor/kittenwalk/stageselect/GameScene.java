/*
 * Runs one walking stage: the constructor loads the HUD textures and the stage file, randomly
 * trims some item instances, and reads the stat bonuses from SaveData. The host then calls update
 * once per frame, followed by draw. update turns touches into a marker the cat walks toward,
 * resolves collisions into timed actions, drains or refills the waterLeft gauge, and advances the
 * end line. When the cat reaches the goal part, update computes the score and saves it. draw
 * renders the world, the HUD, the start, clear and end banners and the fade overlay from timers
 * that update sets. update returns 3 once the scene should be left and 5 otherwise.
 */
package net.rennedor.kittenwalk.stageselect;

import android.content.Context;

import javax.microedition.khronos.opengles.GL10;

import net.rennedor.kittenwalk.InputBuffer;
import net.rennedor.kittenwalk.KittenWalkData;
import net.rennedor.kittenwalk.MessageBox;
import net.rennedor.kittenwalk.SaveData;
import net.rennedor.opengl.GLHelper;
import net.rennedor.opengl.GLImages;
import net.rennedor.three.HitList;
import net.rennedor.three.Instance;
import net.rennedor.three.Three;

/**
 * No method here puts the walk state back to its starting values, and resetFade only rebuilds the
 * fade overlay, so every field below describes a single attempt at SaveData.currentArea and
 * SaveData.currentStage.
 */
public class GameScene {
	private final byte stateIdle = 0;
	private final byte stateActive = 1;
	private final byte stateDone = 2;
	/**
	 * These are compared with SaveData.selectedSlot. Only modeNormal gets the item bonuses, the
	 * end line and the progress written back to the save. modeMattari halves the multiplier, opens
	 * every claw point up front and hides the end line.
	 */
	private final byte modeNormal = 0;
	private final byte modeMattari = 1;
	private final byte modeExtra = 2;
	private final byte kindFood = 0;
	private final byte kindFox = 1;
	private final byte kindTemp = 2;
	private final byte kindBox = 3;
	private final float scale = 10;
	/**
	 * Keys into GLImages. Each name is registered in the constructor and released in release by
	 * the same string, so a renamed key has to change in both places.
	 */
	private final String imgFadeName = "ゲーム_フェード";
	private final String imgPointX = "ゲーム_x";
	private final String imgPointDot = "ゲーム_ドット";
	private final String imgPointPlus = "ゲーム_＋";
	private final String imgProgressBg = "ゲーム_現在地バーの背景";
	private final String imgProgressBorder = "ゲーム_現在地バーの枠";
	private final String imgProgressPoint = "ゲーム_現在地ポイント";
	private final String imgSubBorder = "ゲーム_サブバーの枠";
	private final String imgSubDanger = "ゲーム_サブバーの危険枠";
	private final String imgWaterBg = "ゲーム_サブバーの水分背景";
	private final String imgWaterIcon = "ゲーム_サブバーの水分アイコン";
	private final String imgTempBg = "ゲーム_サブバーの体温背景";
	private final String imgTempIcon = "ゲーム_サブバーの体温アイコン";
	private final String imgBattleBorder = "ゲーム_バトルゲージ枠";
	private final String imgBattleFill = "ゲーム_バトルゲージ中身";
	/**
	 * Indexed by a clawStates value: 0 is unmarked, 1 is marked on an earlier walk, 2 is marked on
	 * this walk. Entry 2 is only fetched here; it is not loaded or released by this class.
	 */
	private final String[] flagImgs = new String[]{
			"ゲーム_旗未取得",
			"ゲーム_旗未取得＆過去に取得済み",
			"アイコン0",
	};
	private final String imgKeyNull = "ゲーム_鍵未取得";
	private final String imgBoxNull = "ゲーム_宝箱未取得";
	private final String imgStartName = "ゲーム_おさんぽすたーと";
	private final String imgEndName = "ゲーム_おさんぽしっぱい";
	private final String imgClearName = "ゲーム_ごーる";
	/**
	 * Raw points for this walk, already scaled by the stage growth rate in addPoints and capped at
	 * 9999.
	 */
	private float points = 0;
	/**
	 * Score multiplier in tenths, so 10 is x1.0 and 23 is x2.3. Each finished claw marking adds 1,
	 * and each of the two purchase checks in the constructor adds 10.
	 */
	private int totalScore = 10;
	/**
	 * The HUD shows pointsShown, which eases from pointsPrev toward points over the 1000 ms after
	 * pointsTime.
	 */
	private float pointsShown = 0;
	private long pointsTime = 0;
	private float pointsPrev = 0;
	/**
	 * One entry per claw point instance, holding 0, 1 or 2 as described for flagImgs.
	 */
	private byte[] clawStates = null;
	private boolean[] foodEaten = null, foxFound = null;
	private boolean hasKey = false, hasBox = false, boxBonus = false;
	/**
	 * 0 means no overlay, 1 a fade-in and 2 a fade-out. draw sets 3 when a fade-out has finished,
	 * and update reads that to decide when to return 3.
	 */
	private byte fadePhase = 0;
	private long	fadeStart = 0,
					fadeEnd = 0;
	/**
	 * The x range mapped onto the progress bar: the cat's start x and the first vertex of the part
	 * that ends the stage.
	 */
	private float minX = 0, maxX = 0;
	// 0: 通常, 1: 水分, 2: 体温
	private byte terrainKind = 0;
	/**
	 * One gauge serves both terrain kinds. With terrainKind 1 it holds water and refills at the
	 * water model. With terrainKind 2 it holds body heat and refills while resting. With
	 * terrainKind 0 both fields stay 0 and the sub bar is not drawn.
	 */
	private float waterLimit = 0, waterLeft = 0;
	/**
	 * Target and progress of the current timed action, claw marking or eating. The battle gauge is
	 * drawn while tsumeTimer is above 0, and both finish paths reset it to 0.
	 */
	private float tsumeTimer = 0, tsumeElapsed = 0;
	/**
	 * startTime stays -1 until the first update, then times the start banner until draw sets it
	 * back to -1. gameOverTime stays -1 until the end line catches the cat.
	 */
	private long startTime = -1, gameOverTime = -1;
	private byte[] itemCounts = new byte[5];
	private byte[] itemPercents = new byte[5];
	/**
	 * Running multiplier during the result breakdown. Entry 0 is totalScore, and entry j+1 adds
	 * category j's bonus to entry j, so entry 5 is the final multiplier.
	 */
	private int[] scoreParts = new int[6];
	private int roundScore = 0, prevTotal = 0;
	/**
	 * Index into KittenWalkData.degreeNames rolled when a filled box is kept, or -1 if no treasure
	 * was rolled.
	 */
	private int treasureItem = -1;
	/**
	 * -1 while walking. 0 shows the clear banner, 1 the item breakdown (normal mode only), 2 the
	 * point totals, 3 waits for the treasure message, and 4 fades out.
	 */
	private int clearPhase = -1;
	/**
	 * Start time of the current clear phase. Fast-forward subtracts from it so the phase's elapsed
	 * time grows five times faster plus real time.
	 */
	private long clearTimer = 0;
	/**
	 * True while the touch that entered a phase may still be held. It stops that same press from
	 * fast-forwarding the phase, and it clears once the touch is released.
	 */
	private boolean clearFirst = true;
	private Instance marker = null, cat = null;
	private Instance[] claws = null;
	private Instance keyObj = null;
	private Instance treasureBox = null;
	private Context	context = null;
	private boolean	released = false;
	/**
	 * -1 until the first update; that first frame is what starts the fade-in, the banner and the
	 * tips.
	 */
	private long frameTime = -1;
	private Three world = new Three();
	private float[] camPos = new float[]{0, 0, 0};
	private float[] camTarget = new float[]{0, 0, 0};
	/**
	 * Time at which the current turn started. turnCatToward slerps by the seconds since then, so
	 * resetting it restarts the turn.
	 */
	private long moveStart = 0;
	/**
	 * Instance indices of the claw point, toy or food the cat is busy with, or -1. While any of
	 * them is set, the cat does not walk.
	 */
	private int clawIndex = -1, foxIndex = -1, foodIndex = -1;
	private boolean moving = false;
	/**
	 * Frame time of the last rejected touch, or -1. The error marker fades over the 500 ms after
	 * it.
	 */
	private long errorTime = -1;
	/**
	 * x of the end line when elapsed is 0. The line then moves forward at the stage's
	 * statMultipliers rate in units per second.
	 */
	private float baseX = 0;
	/**
	 * elapsed value when the one-time push-back began, or 0 while none is running.
	 */
	private long pushBackStart = 0;
	private float pushBackOffset = 0;
	/**
	 * Game time in ms. It only runs while no message, menu or box opening is showing, except after
	 * a clear, where it keeps running and drives the orbiting camera.
	 */
	private long elapsed = 0;
	/**
	 * Per-walk rates read once from SaveData bonuses. They scale walking, eating, toy animation
	 * and claw marking, and boxRadius sets how close the cat must be before the box tint is
	 * removed.
	 */
	private float walkSpeed, foodSpeed, foxSpeed, tsumeSpeed, boxRadius;
	/**
	 * One-time rescue. The first time the end line reaches the cat, it is pushed back instead of
	 * ending the walk.
	 */
	private boolean extraTime;
	/**
	 * True from opening the quit prompt until it is answered No. A Yes answer keeps it true so the
	 * return value can report the finished fade.
	 */
	private boolean showingMenu = false;
	
	
	
	public GameScene(Context context) {
		this.context = context;
		// Any message box left over from the previous screen is hidden before the stage starts.
		MessageBox.hide();
		fadePhase = 0;
		// 画像の読み込み
		GLImages.loadTextureRepeat(context, imgStartName, "game_start.png", true);
		GLImages.loadTextureRepeat(context, imgEndName, "game_end.png", true);
		GLImages.loadTextureRepeat(context, imgClearName, "game_clear.png", true);
		GLImages.loadTextureRepeat(context, imgPointX, "game_point_x.png", true);
		GLImages.loadTextureRepeat(context, imgPointDot, "game_point_dot.png", true);
		GLImages.loadTextureRepeat(context, imgPointPlus, "game_point_plus.png", true);
		GLImages.loadTextureRepeat(context, imgProgressBg, "game_progress_gage.png", true);
		GLImages.loadTextureRepeat(context, imgProgressBorder, "game_progress_border.png", true);
		GLImages.loadTextureRepeat(context, imgProgressPoint, "game_progress_point.png", true);
		GLImages.loadTextureRepeat(context, imgSubBorder, "game_subgage_border.png", true);
		GLImages.loadTextureRepeat(context, imgSubDanger, "game_subgage_danger.png", true);
		GLImages.loadTextureRepeat(context, imgWaterBg, "game_subgage_water_gage.png", true);
		GLImages.loadTextureRepeat(context, imgWaterIcon, "game_subgage_water.png", true);
		GLImages.loadTextureRepeat(context, imgTempBg, "game_subgage_temp_gage.png", true);
		GLImages.loadTextureRepeat(context, imgTempIcon, "game_subgage_temp.png", true);
		GLImages.loadTextureRepeat(context, imgBattleBorder, "game_battlegage_border.png", true);
		GLImages.loadTextureRepeat(context, imgBattleFill, "game_battlegage.png", true);
		// The flag, key and box images for items not yet taken are dimmed with setColor(0.75,
		// 0.75, 0.75, 0.75) at load time.
		GLImages.loadTextureRepeat(context, flagImgs[0], "game_flag_null.png", true).setColor(0.75f, 0.75f, 0.75f, 0.75f);
		GLImages.loadTextureRepeat(context, flagImgs[1], "game_flag_got.png", true);
		GLImages.loadTextureRepeat(context, imgKeyNull, "game_key_null.png", true).setColor(0.75f, 0.75f, 0.75f, 0.75f);
		GLImages.loadTextureRepeat(context, imgBoxNull, "game_treasurebox_null.png", true).setColor(0.75f, 0.75f, 0.75f, 0.75f);
		for (int i = 0; i < 5; i++) {
			// The five shared icon textures are set back to full color so they draw untinted in
			// the HUD and the result list.
			GLImages.getTexture("アイコン"+i).setColor(1, 1, 1, 1);
		}
		
		// ステージファイルを読み込む
		world.load(context, "stage_"+SaveData.currentArea+"_"+SaveData.currentStage+".tmd");
		world.upload();
		// The error marker stays hidden until a touch lands somewhere the marker cannot go.
		world.setIndexVisible("マーカーエラー", false);
		
		// 動体の準備
		for (int i = 0; i < 2; i++) world.findBody("ねこまんま").removeInstance((int)(Math.random() * world.findBody("ねこまんま").instanceCount()));
		for (int i = 0; i < 2; i++) world.findBody("ねこじゃらし").removeInstance((int)(Math.random() * world.findBody("ねこじゃらし").instanceCount()));
		while (world.findBody("宝箱").instanceCount() > 1) world.findBody("宝箱").removeInstance((int)(Math.random() * world.findBody("宝箱").instanceCount()));
		marker = world.findBody("マーカー").getInstance(0);
		marker.setMotion("normal", true);
		cat = world.findBody("子猫").getInstance(0);
		cat.setMotion("walk", true);
		// The item arrays are sized after trimming, so the itemIndex values from collision hits
		// index them directly.
		clawStates = new byte[world.findBody("爪研ぎポイント").instanceCount()];
		claws = new Instance[clawStates.length];
		for (int i = 0; i < clawStates.length; i++) {
			claws[i] = world.findBody("爪研ぎポイント").getInstance(i);
			claws[i].setMotion("default", true);
			// Claw points marked on an earlier walk start in state 1: they are flagged
			// differently, but can still be marked again.
			if (SaveData.getCurrentStage().markings[i]) clawStates[i] = 1;
			else clawStates[i] = 0;
		}
		foodEaten = new boolean[world.findBody("ねこまんま").instanceCount()];
		for (int i = 0; i < world.findBody("ねこまんま").instanceCount(); i++) world.findBody("ねこまんま").getInstance(i).setMotion("default", true);
		foxFound = new boolean[world.findBody("ねこじゃらし").instanceCount()];
		for (int i = 0; i < world.findBody("ねこじゃらし").instanceCount(); i++) world.findBody("ねこじゃらし").getInstance(i).setMotion("default", true);
		keyObj = world.findBody("鍵").getInstance(0);
		keyObj.setMotion("default", true);
		treasureBox = world.findBody("宝箱").getInstance(0);
		treasureBox.setMotion("close", true);
		
		// ステージ情報初期化
		if (cat.tag.indexOf("水分") != -1) terrainKind = 1;
		else if (cat.tag.indexOf("体温") != -1) terrainKind = 2;
		minX = cat.positionX;
		// maxX is read from vertex 0 of the part in model 0 that also ends the stage on contact,
		// so the progress bar reaches its end there.
		maxX = world.getModel(0).findPart("ゴール").getVertex(0).position[0];
		walkSpeed = SaveData.getSpeedBonus();
		foodSpeed = SaveData.getJumpBonus();
		foxSpeed = SaveData.getPowerBonus();
		tsumeSpeed = SaveData.getStaminaBonus();
		// The gauge limit is the max HP for water terrain and the max MP for heat terrain, and the
		// gauge starts full.
		if (terrainKind == 1) waterLimit = SaveData.getMaxHp();
		else if (terrainKind == 2) waterLimit = SaveData.getMaxMp();
		waterLeft = waterLimit;
		boxRadius = SaveData.getAreaSkillBonus();
		// Purchases only count while the trial is active. Item 3 grants the one-time rescue, and
		// items 4 and 5 each add 1.0 to the multiplier.
		if (SaveData.party.isTrialActive()) {
			extraTime = SaveData.party.isPurchased(3);
			if (SaveData.party.isPurchased(4)) totalScore += 10;
			if (SaveData.party.isPurchased(5)) totalScore += 10;
		}
		// The end line starts energyCosts units behind the cat on the x axis. For example, the cat
		// at x 0 with a cost of 8 puts the line at -8.
		baseX = cat.positionX - KittenWalkData.energyCosts[SaveData.currentArea][SaveData.currentStage];
		if (SaveData.selectedSlot == modeMattari) {
			// Mattari mode halves the multiplier, e.g. 30 becomes 15 (x1.5); odd values lose their
			// last tenth.
			totalScore /= 2;
			for (int i = 0; i < clawStates.length; i++) {
				// In mattari mode every claw point counts as marked from the start, so the cat has
				// nothing to mark and the flags are not drawn.
				clawStates[i] = 2;
				claws[i].setMotion("open", true);
			}
			world.setIndexVisible("エンドライン", false);
		}
		
		// フェード用画像を用意
		resetFade();
	}
	
	
	
	/**
	 * The previous value and frame time are recorded so the HUD can ease toward the new total. For
	 * example, a growth rate of 1.5 and howMuch 200 adds 300; anything past 9999 is cut to 9999.
	 */
	private void addPoints(float howMuch) {
		pointsPrev = points;
		pointsTime = frameTime;
		points += KittenWalkData.growthRates[SaveData.currentArea][SaveData.currentStage] * howMuch;
		if (points > 9999) points = 9999;
	}
	
	
	/**
	 * Computes the cat's current forward vector by rotating -Z by its rotation, then the rotation
	 * from that vector to the flat direction of dest, and composes the two. It slerps cat.rotation
	 * toward the result with t equal to the seconds since moveStart, capped at 1. Because it is
	 * called every frame, the turn completes within one second. For example, 250 ms after
	 * moveStart, t is 0.25.
	 */
	private void turnCatToward(long now, Instance dest) {
		float[] axis;
		float[] angle;
		float[] delta = new float[]{dest.positionX - cat.positionX, 0, dest.positionZ - cat.positionZ};
		GLHelper.nativeVector3Normalize(delta);
		axis = new float[4];
		GLHelper.rotateVector(axis, new float[]{0, 0, -1}, cat.rotation);
		angle = new float[4];
		GLHelper.nativeRotateAxisAndAngle(angle, axis, delta);
		// A zero axis means the two directions are parallel, so a fixed -Y axis is used to keep
		// the quaternion defined.
		if (angle[0] == 0 && angle[1] == 0 && angle[2] == 0) angle[1] = -1;
		GLHelper.nativeRotateQuaternion(angle, angle, angle[3]);
		GLHelper.nativeQuaternionMultiply(angle, cat.rotation, angle);
		float t = (float)(now - moveStart) / 1000;
		if (t > 1) t = 1;
		GLHelper.nativeQuaternionSlerp(cat.rotation, cat.rotation, angle, t);
	}
	
	
	/**
	 * Moves the cat one step toward the marker in the XZ plane and returns true on arrival. speed
	 * is walkSpeed units per second, so a walkSpeed of 2 over 50 ms gives 0.1, or about 0.067 when
	 * the water gauge is empty. A remaining distance below one step snaps onto the marker.
	 * Otherwise a rotation from -Z to the direction is applied to a -speed translation, and the
	 * translation column of the product (elements 12 and 14) is added to x and z.
	 */
	private boolean moveCat(long timeStep) {
		// No marker means no movement, and the false result keeps the stop handling in update from
		// running.
		if (!marker.enabled) return false;
		float speed;
		speed = walkSpeed * timeStep / 1000;
		if (terrainKind == 1 && waterLeft == 0) speed /= 1.5f;
		float[] delta = new float[]{marker.positionX - cat.positionX, 0, marker.positionZ - cat.positionZ};
		if (GLHelper.nativeVector3Length(delta) < speed) {
			cat.positionX = marker.positionX;
			cat.positionZ = marker.positionZ;
			return true;
		} else {
			GLHelper.nativeVector3Normalize(delta);
			float[] axis = new float[4];
			GLHelper.nativeRotateAxisAndAngle(axis, new float[]{0, 0, -1}, delta);
			if (axis[0] == 0 && axis[1] == 0 && axis[2] == 0) axis[1] = -1;
			float[] rot = new float[16];
			GLHelper.nativeRotateMatrix(rot, axis, axis[3]);
			float[] trs = new float[16];
			GLHelper.nativeMatrixTranslate(trs, 0, 0, -speed);
			GLHelper.nativeMatrixMultiply(trs, trs, rot);
			cat.positionX += trs[12];
			cat.positionZ += trs[14];
			return false;
		}
	}
	
	
	public byte update(Context context) {
		long step;
		long delta = 0;
		// delta is capped at 100 ms so a stalled frame cannot jump the cat or the end line. After
		// game over it is halved, rounded up, which slows the remaining frames down.
		if (frameTime != -1) {
			delta = System.currentTimeMillis() - frameTime;
			if (delta > 100) delta = 100;
			if (gameOverTime != -1) delta = (long)Math.ceil(delta / 2.0);
		} else {
			// First frame: the fade-in over 1500 ms and the start banner timer both begin here. At
			// most one tip message is shown, and each tip flag is saved so the tip never repeats.
			startTime = System.currentTimeMillis();
			fadePhase = 1;
			fadeStart = System.currentTimeMillis();
			fadeEnd = fadeStart + 1500;
			if (!SaveData.tipsShown[9] && SaveData.currentArea == 1) {
				MessageBox.show(
						"あつあつ砂漠はいつでも暑々！\n" +
						"もふもふ子猫は\n" +
						"すぐにへばっちゃう\n" +
						"水浴びをしながら\n" +
						"ゴールを目指そう！",
						18, false);
				SaveData.tipsShown[9] = true;
				SaveData.saveGame(context);
				delta = 0;
			} else if (!SaveData.tipsShown[10] && SaveData.currentArea == 2) {
				MessageBox.show(
						"さむいさむい さむさむ雪原！\n" +
						"寒さに耐えられなくなると\n" +
						"子猫はその場に座りこんじゃう\n" +
						"休憩しながら\n" +
						"ゴールを目指そう！",
						18, false);
				SaveData.tipsShown[10] = true;
				SaveData.saveGame(context);
				delta = 0;
			} else if (!SaveData.tipsShown[3]) {
				MessageBox.show(
						"さぁ、子猫の冒険の始まりだ！\n" +
						"画面タッチで\n" +
						"マーカーをセットして\n" +
						"子猫のおさんぽを手伝おうっ\n" +
						"ゴールまで\n" +
						"子猫を導いてあげてね！",
						17, false);
				SaveData.tipsShown[3] = true;
				SaveData.saveGame(context);
				delta = 0;
			} else if (SaveData.selectedSlot == modeMattari && !SaveData.tipsShown[11]) {
				MessageBox.show(
						"もうここは子猫のなわばりっ\n" +
						"じっくりまったり探検しよう！\n" +
						"もらえるポイントは少ないけれど\n" +
						"エンドラインも追ってこない！\n" +
						"自由気ままにおさんぽしてねっ",
						17, false);
				SaveData.tipsShown[11] = true;
				SaveData.saveGame(context);
			}
		}
		// frameTime is updated only after delta has been computed from its old value.
		frameTime = System.currentTimeMillis();
		// ポーズの処理
		if (showingMenu) {
			// Yes starts a 500 ms fade-out, and the return value becomes 3 once draw marks it
			// finished. No closes the menu. Any other state keeps waiting.
			if (MessageBox.getState() == MessageBox.STATE_DISAPPEARED_YES && fadePhase == 0) {
				fadePhase = 2;
				fadeStart = System.currentTimeMillis();
				fadeEnd = fadeStart + 500;
			} else if (MessageBox.getState() == MessageBox.STATE_DISAPPEARED_NO) showingMenu = false;
		} else if (InputBuffer.isToggleJustPressed() && (MessageBox.getState() == MessageBox.STATE_HIDDEN || MessageBox.getState() == MessageBox.STATE_DISAPPEARED_OK || MessageBox.getState() == MessageBox.STATE_DISAPPEARED_YES || MessageBox.getState() == MessageBox.STATE_DISAPPEARED_NO) && clearPhase == -1  && gameOverTime == -1) {
			MessageBox.show(
					"おさんぽをやめますか？\n" +
					"このおさんぽで取得した\n" +
					"アイテムやポイントは\n" +
					"手に入りません。",
					21, true);
			showingMenu = true;
		}
		// ゲーム動作処理
		if (showingMenu || MessageBox.isVisible() || (treasureBox.enabled && treasureBox.getMotion().equals("opening"))) {
			/* メッセージは表示中
			 * あるいは宝箱を開けている */
			if (clearPhase != -1) elapsed += delta;
		} else {
			elapsed += delta;
			// 操作をチェック
			if (InputBuffer.isStickHeld()) {
				if (clearPhase == -1) {
					// クリアしていない
					if (gameOverTime == -1) {
						// While the cat plays with a toy, a fresh tap (not the hold that started
						// play) ends play and gives 100 points before growth scaling.
						if (cat.getMotion().equals("foxtail_loop")) {
							// ねこじゃらしの効果時間中
							if (!InputBuffer.isStickStillHeld()) {
								cat.setMotion("foxtail_finish", true);
								world.findBody("ねこじゃらし").getInstance(foxIndex).setMotion("finish", true);
								addPoints(100);
							}
						} else {
							float[] newPos = new float[3];
							// hitTestModels writes the touched point into newPos. 1 moves the
							// marker there, 2 shows the error marker, and any other result is
							// ignored.
							switch (world.hitTestModels(newPos, InputBuffer.getStickX(), InputBuffer.getStickY())) {
							case 1:
								/* [次の寄り道地点に移動] */
								if (!moving && clawIndex == -1 && foxIndex == -1) moveStart = frameTime;
								moving = true;
								marker.positionX = newPos[0];
								marker.positionY = newPos[1];
								marker.positionZ = newPos[2];
								marker.enabled = true;
								// Any stop motion, including the water and heat variants, goes
								// back to walking when a new marker is set.
								if (cat.getMotion().indexOf("stop") != -1) cat.setMotion("walk", true);
								break;
							case 2:
								/* [マーカーエラー] */
								world.setIndexPadding("マーカーエラー", newPos[0], newPos[1], newPos[2]);
								world.setIndexVisible("マーカーエラー", true);
								errorTime = frameTime;
								moving = false;
								break;
							}
						}
					}
				} else {
					// クリアした
					if (clearPhase == 0 && !clearFirst) {
						// クリアまで早送り
						clearTimer -= delta * 5;
					} else if (clearPhase == 1 && frameTime - clearTimer < 6000 && !clearFirst) {
						// ポイント表示を早送り
						clearTimer -= delta * 5;
					} else if (clearPhase == 1 && frameTime - clearTimer >= 6000 && !InputBuffer.isStickStillHeld()) {
						// 表示を次の段階に進める
						clearPhase = 2;
						// Restarting the phase timer and setting clearFirst keeps the touch that
						// advanced the phase from also fast-forwarding the next one.
						clearTimer = frameTime;
						clearFirst = true;
					} else if (clearPhase == 2 && frameTime - clearTimer < 2500 && !clearFirst) {
						// ポイント表示を早送り
						clearTimer -= delta * 5;
					} else if (clearPhase == 2 && frameTime - clearTimer >= 2500 && !InputBuffer.isStickStillHeld()) {
						// 表示を次の段階に進める
						clearPhase = 3;
						// The treasure message is only shown if a treasure was rolled. Phase 3
						// moves on to 4 as soon as no message is visible.
						if (treasureItem != -1) MessageBox.show(
								"よく見ると\n" +
								"拾った たからもの は\n" +
								"「" +
									KittenWalkData.degreeNames[treasureItem] +
									KittenWalkData.objectNames[SaveData.currentArea * 5 + SaveData.currentStage] +
								"」\n" +
								"だった！",
								20, false);
					}
				}
			} else {
				// Releasing the touch ends any drag and allows the next press to fast-forward the
				// clear screens.
				moving = false;
				clearFirst = false;
			}
			// アニメーションの進み具合を決める
			if (cat.getMotion().startsWith("foxtail")) step = (long)(delta * foxSpeed);
			else if (cat.getMotion().startsWith("walk")) step = (long)(delta * walkSpeed / 2);
			else step = (long)(delta / 1.5f);
			// 水分が無いとスピードが落ちる
			if (terrainKind == 1 && waterLeft == 0) step /= 1.5f;
			// 子猫のアニメーションを進める
			if (cat.advance(step, true)) {
				if (cat.getMotion().equals("force_temp_start")) {
					cat.setMotion("force_temp_loop", true);
				} else if (cat.getMotion().equals("force_temp_finish")) {
					moveStart = frameTime;
					cat.setMotion("walk", true);
				} else if (cat.getMotion().equals("tsumetogi_start")) {
					cat.setMotion("tsumetogi_loop", true);
				} else if (cat.getMotion().equals("tsumetogi_finish")) {
					// A finished claw marking adds 1 to the multiplier (0.1), marks the point for
					// this walk, starts its opening animation and frees the cat.
					tsumeTimer = 0;
					moveStart = frameTime;
					cat.setMotion("walk", true);
					totalScore++;
					clawStates[clawIndex] = 2;
					claws[clawIndex].setMotion("opening", true);
					clawIndex = -1;
				} else if (cat.getMotion().equals("foxtail_start")) {
					cat.setMotion("foxtail_loop", true);
					world.findBody("ねこじゃらし").getInstance(foxIndex).setMotion("action", true);
				} else if (cat.getMotion().equals("foxtail_finish")) {
					moveStart = frameTime;
					cat.setMotion("walk", true);
					world.findBody("ねこじゃらし").getInstance(foxIndex).setMotion("finished", true);
					foxIndex = -1;
				} else if (cat.getMotion().equals("food_start")) {
					cat.setMotion("food_loop", true);
				} else if (cat.getMotion().equals("food_finish")) {
					tsumeTimer = 0;
					moveStart = frameTime;
					cat.setMotion("walk", true);
					world.findBody("ねこまんま").getInstance(foodIndex).setMotion("finished", true);
					// Eating completes here, giving 200 points before growth scaling.
					addPoints(200);
					foodIndex = -1;
				}
			}
			// The cat only walks and collides when it is not busy with an action and not forced to
			// warm up.
			if (clawIndex == -1 && foxIndex == -1 && foodIndex == -1 && cat.getMotion().indexOf("force_temp") == -1) {
				// 子猫を動かして当たり判定をチェック
				float[] oldPos = new float[]{cat.positionX, cat.positionY, cat.positionZ};
				// Collision runs in two passes: first the horizontal move, then a drop of 10 units
				// per second. For the drop, prevY is raised by 1 so ground just below the old
				// position is still found. Both passes' hits are merged relative to oldPos.
				cat.savePrevious();
				boolean stopped = moveCat(delta);
				HitList list = world.collideMove(cat, true);
				cat.savePrevious();
				cat.prevY += 1;
				cat.positionY -= 10f * delta / 1000f;
				list.mergeFrom(world.collideMove(cat, false), oldPos);
				// 動作が始まった当たりで処理を打ち切る
				for (int i = 0; i < list.count(); i++) {
					// Kind 0 hits are model parts and are looked up with getModel; other kinds are
					// body instances and are looked up with getBody.
					if (list.getHit(i).kind == 0) {
						String partName = world.getModel(list.getHit(i).groupIndex).getPart(list.getHit(i).itemIndex).name;
						if (world.getModel(list.getHit(i).groupIndex).name.equals("水面")) {
							// 水分を補給する
							if (terrainKind == 1) {
								waterLeft = waterLimit;
								if (cat.getMotion().equals("walk_water")) cat.setMotion("walk", true);
							}
						} else if (partName.equals("ゴール")) {
							/* [ステージをクリアした] */
							clearPhase = 0;
							clearTimer = frameTime;
							cat.setMotion("stop", true);
							world.setIndexVisible("ゴール", false);
							world.setIndexVisible("エンドライン", false);
							marker.enabled = false;
							// スコアを計算
							scoreParts[0] = totalScore;
							for (int j = 0; j < 5; j++) {
								itemCounts[j] = 0;
								scoreParts[j + 1] = scoreParts[j];
								if (SaveData.selectedSlot == modeNormal) {
									switch (j) {
									case 0:
										for (int k = 0; k < clawStates.length; k++) if (clawStates[k] == 2) itemCounts[j]++;
										// Integer percentage, so 2 of 3 gives 66. Only exactly 100
										// earns the bonus.
										itemPercents[j] = (byte)(itemCounts[j] * 100 / clawStates.length);
										if (itemPercents[j] == 100) scoreParts[j + 1] += 2;
										break;
									case 1:
										for (int k = 0; k < foodEaten.length; k++) if (foodEaten[k]) itemCounts[j]++;
										itemPercents[j] = (byte)(itemCounts[j] * 100 / foodEaten.length);
										if (itemPercents[j] == 100) scoreParts[j + 1] += 2;
										break;
									case 2:
										for (int k = 0; k < foxFound.length; k++) if (foxFound[k]) itemCounts[j]++;
										itemPercents[j] = (byte)(itemCounts[j] * 100 / foxFound.length);
										if (itemPercents[j] == 100) scoreParts[j + 1] += 1;
										break;
									case 3:
										if (hasKey) itemCounts[j] = 1;
										itemPercents[j] = (byte)(itemCounts[j] * 100);
										if (itemPercents[j] == 100) scoreParts[j + 1] += 1;
										break;
									case 4:
										if (hasBox) itemCounts[j] = 1;
										itemPercents[j] = (byte)(itemCounts[j] * 100);
										if (itemPercents[j] == 100) scoreParts[j + 1] += 2;
										break;
									}
								}
							}
							// The total before this walk is kept so the result screen can count up
							// from it.
							prevTotal = SaveData.points;
							if (SaveData.selectedSlot == modeNormal) {
								// These stage flags are only ever set, never cleared. Once true on
								// an earlier walk, they stay true whatever happens this time.
								if (!SaveData.getCurrentStage().food) {
									SaveData.getCurrentStage().food = true;
									for (int j = 0; j < foodEaten.length; j++) {
										if (!foodEaten[j]) {
											SaveData.getCurrentStage().food = false;
											break;
										}
									}
								}
								if (!SaveData.getCurrentStage().foxTail) {
									SaveData.getCurrentStage().foxTail = true;
									for (int j = 0; j < foxFound.length; j++) {
										if (!foxFound[j]) {
											SaveData.getCurrentStage().foxTail = false;
											break;
										}
									}
								}
								SaveData.getCurrentStage().key |= hasKey;
								// Marks are ORed into the save, so a point marked on any walk
								// stays marked.
								for (int j = 0; j < clawStates.length; j++) SaveData.getCurrentStage().markings[j] |= clawStates[j] == 2;
							}
							if (hasBox && boxBonus) {
								// Weighted roll: v is 0 to 99 and is compared against running sums
								// of degreeScores. For example, with scores 60, 30, 10 and v = 75,
								// the sums are 60 then 90, so index 1 is chosen. If the sums never
								// pass v, no treasure is recorded.
								int v = (int)(Math.random() * 100);
								int t = 0;
								for (int j = 0; j < KittenWalkData.degreeNames.length; j++) {
									t += KittenWalkData.degreeScores[j];
									if (v < t) {
										treasureItem = j;
										SaveData.getCurrentStage().treasureBoxes[j] = true;
										break;
									}
								}
							}
							if (SaveData.selectedSlot == modeNormal) {
								// A stage becomes perfect only if every claw, food and toy was
								// taken, along with the key and the box, on this one walk.
								if (!SaveData.getCurrentStage().perfect) {
									SaveData.getCurrentStage().perfect = true;
									for (int j = 0; j < clawStates.length; j++) if (clawStates[j] != 2) {
										SaveData.getCurrentStage().perfect = false;
										break;
									}
									for (int j = 0; j < foodEaten.length; j++) if (!foodEaten[j]) {
										SaveData.getCurrentStage().perfect = false;
										break;
									}
									for (int j = 0; j < foxFound.length; j++) if (!foxFound[j]) {
										SaveData.getCurrentStage().perfect = false;
										break;
									}
									if (!hasKey) SaveData.getCurrentStage().perfect = false;
									if (!hasBox) SaveData.getCurrentStage().perfect = false;
								}
							}
							// The cast binds to points alone, so the points are truncated before
							// multiplying. For example, 1234.7 points with a multiplier of 16
							// gives 1234 * 16 / 10 = 1974.
							roundScore = (int)points * scoreParts[5] / 10;
							// The round score is capped at 9999 unless purchase 6 is active during
							// the trial.
							if (roundScore > 9999 && !(SaveData.party.isTrialActive() && SaveData.party.isPurchased(6))) roundScore = 9999;
							if (SaveData.getCurrentStage().hiPoint < roundScore) SaveData.getCurrentStage().hiPoint = roundScore;
							SaveData.points += roundScore;
							// The lifetime total is capped at 999999 before saving.
							if (SaveData.points > 999999) SaveData.points = 999999;
							SaveData.saveGame(this.context);
							// The touch held on this frame must be released before the clear
							// screens can be fast-forwarded.
							clearFirst = true;
							break;
						}
					} else {
						String name = world.getBody(list.getHit(i).groupIndex).name;
						// Points already in state 1 from an earlier walk can still be marked; only
						// state 2 is skipped.
						if (name.equals("爪研ぎポイント") && clawStates[list.getHit(i).itemIndex] != 2) {
							// 爪を研ぐ
							if (!SaveData.tipsShown[4]) {
								MessageBox.show(
										"爪研ぎにピッタリの古木だ！\n" +
										"爪を研いでマーキングしたら\n" +
										"そこはもう子猫の縄張り！\n" +
										"色々な場所でマーキングすると\n" +
										"良い事があるかも？",
										17, false);
								SaveData.tipsShown[4] = true;
								SaveData.saveGame(context);
							}
							// The marking target comes from scoreCaps for this stage, and progress
							// starts from 0.
							tsumeTimer = KittenWalkData.scoreCaps[SaveData.currentArea][SaveData.currentStage];
							tsumeElapsed = 0;
							clawIndex = list.getHit(i).itemIndex;
							moveStart = frameTime;
							cat.setMotion("tsumetogi_start", true);
							break;
						} else if (name.equals("ねこじゃらし") && !foxFound[list.getHit(i).itemIndex]) {
							// ねこじゃらしで遊ぶ
							if (!SaveData.tipsShown[5]) {
								MessageBox.show(
										"ふるふる魅惑のねこじゃらし！\n" +
										"いっぱいちょいちょいすれば\n" +
										"ポイントもどんどん溜まる！\n" +
										"やめさせたい場合は画面を\n" +
										"タッチしてフィニッシュだ！",
										17, false);
								SaveData.tipsShown[5] = true;
								SaveData.saveGame(context);
							}
							// The toy counts as found as soon as play starts, even if play is cut
							// short.
							foxIndex = list.getHit(i).itemIndex;
							foxFound[foxIndex] = true;
							moveStart = frameTime;
							cat.setMotion("foxtail_start", true);
							break;
						} else if (name.equals("ねこまんま") && !foodEaten[list.getHit(i).itemIndex]) {
							// ねこまんまを食べる
							if (!SaveData.tipsShown[6]) {
								MessageBox.show(
										"子猫大好き ねこまんま！\n" +
										"食べれば子猫も大満足っ\n" +
										"いっぱい食べて\n" +
										"ポイントを稼ごう！",
										20, false);
								SaveData.tipsShown[6] = true;
								SaveData.saveGame(context);
							}
							// The eating target comes from scoreBases, and the food is counted as
							// eaten as soon as eating starts.
							tsumeTimer = KittenWalkData.scoreBases[SaveData.currentArea][SaveData.currentStage];
							tsumeElapsed = 0;
							foodIndex = list.getHit(i).itemIndex;
							foodEaten[foodIndex] = true;
							moveStart = frameTime;
							cat.setMotion("food_start", true);
							world.findBody("ねこまんま").getInstance(foodIndex).setMotion("eating", true);
							break;
						} else if (!hasKey && name.equals("鍵")) {
							// 鍵を拾う
							if (!SaveData.tipsShown[7]) {
								MessageBox.show("何かの鍵みたい。\n鍵と言ったらやっぱり……？", 20, false);
								SaveData.tipsShown[7] = true;
								SaveData.saveGame(context);
							}
							// Picking up the key does not stop the cat, so the scan goes on and
							// the same frame can also touch the box.
							hasKey = true;
							keyObj.setMotion("get", true);
							addPoints(250);
						} else if (hasKey && !hasBox && name.equals("宝箱") && treasureBox.getMotion().equals("close")) {
							// 宝箱を開ける
							treasureBox.setMotion("opening", true);
						}
					}
				}
				// On heat terrain the gauge refills to full over 5 s while resting and drains at
				// 10 per second while walking. At 0, the cat is forced into the warm-up motions
				// unless it is busy.
				if (terrainKind == 2) {
					// 体温を管理する
					if (!marker.enabled) {
						waterLeft += waterLimit * delta / 5000;
						if (waterLeft > waterLimit) waterLeft = waterLimit;
					} else {
						waterLeft -= delta / 100.0f;
						if (waterLeft < 0) {
							waterLeft = 0;
							if (clawIndex == -1 && foxIndex == -1 && foodIndex == -1) {
								/* 勝手に暖まりモードに入る */
								if (marker.enabled) cat.setMotion("force_temp_start", true);
							}
						}
					}
				}
				// After collision, a walking cat keeps turning toward the marker. On arrival a
				// stop motion is chosen by terrain and gauge, and the marker is dropped.
				if (clawIndex == -1 && foxIndex == -1 && foodIndex == -1 && cat.getMotion().indexOf("force_temp") == -1) {
					if (marker.enabled) {
						if (!stopped) turnCatToward(frameTime, marker);
						else {
							if (terrainKind == 2) cat.setMotion("stop_temp", true);
							else {
								if (terrainKind == 1 && waterLeft == 0) cat.setMotion("stop_water", true);
								else cat.setMotion("stop", true);
							}
							marker.enabled = false;
						}
					}
				}
			}
			// Forced warming refills the full gauge over 7.5 s, then plays the finish motion,
			// which returns the cat to walking.
			if (cat.getMotion().equals("force_temp_loop")) {
				waterLeft += waterLimit * delta / 7500;
				if (waterLeft > waterLimit) {
					waterLeft = waterLimit;
					cat.setMotion("force_temp_finish", true);
				}
			}
			// 水分を管理する
			if (terrainKind == 1) {
				// On water terrain the gauge drains at 10 per second whether or not the cat moves.
				// At 0, walk and stop switch to their thirsty variants.
				waterLeft -= delta / 100.0f;
				if (waterLeft < 0) {
					waterLeft = 0;
					if (cat.getMotion().equals("walk")) cat.setMotion("walk_water", false);
					else if (cat.getMotion().equals("stop")) cat.setMotion("stop_water", false);
				}
			}
			// 爪研ぎの方法を管理する
			if (clawIndex != -1) {
				// The cat keeps facing the claw point. Progress grows by delta * tsumeSpeed, so a
				// target of 3000 with a speed of 1.5 finishes after 2000 ms of loop.
				turnCatToward(frameTime, claws[clawIndex]);
				if (cat.getMotion().equals("tsumetogi_loop")) {
					tsumeElapsed += delta * tsumeSpeed;
					if (tsumeTimer < tsumeElapsed) {
						tsumeElapsed = tsumeTimer;
						cat.setMotion("tsumetogi_finish", true);
					}
				}
			}
			// ねこじゃらしの方法を管理する
			if (foxIndex != -1) turnCatToward(frameTime, world.findBody("ねこじゃらし").getInstance(foxIndex));
			// ねこじゃらしでポイントをもらう
			if (SaveData.selectedSlot == modeNormal & cat.getMotion().equals("foxtail_loop")) addPoints(step / 25f);
			// 食事の方法を管理する
			if (foodIndex != -1) {
				// Eating works like marking, but uses foodSpeed. The food's own animation time
				// follows the progress from 0 to 1000 ms.
				turnCatToward(frameTime, world.findBody("ねこまんま").getInstance(foodIndex));
				if (cat.getMotion().equals("food_loop")) {
					tsumeElapsed += delta * foodSpeed;
					if (tsumeTimer < tsumeElapsed) {
						tsumeElapsed = tsumeTimer;
						cat.setMotion("food_finish", true);
					}
				}
				world.findBody("ねこまんま").getInstance(foodIndex).setTime((long)(1000 * (tsumeElapsed / tsumeTimer)), false);
			}
			// 鍵を動かす
			if (keyObj != null && keyObj.enabled && keyObj.advance(delta, true)) {
				if (keyObj.getMotion().equals("get")) keyObj.enabled = false;
			}
			// 宝箱との距離をチェック
			if (treasureBox.enabled) {
				float[] vector = new float[3];
				// vector[0] is reused to hold the cat's distance to the box minus boxRadius.
				vector[0] = GLHelper.nativeVector3Length(GLHelper.nativeVector3Sub(vector, new float[]{cat.positionX, cat.positionY, cat.positionZ}, new float[]{treasureBox.positionX, treasureBox.positionY, treasureBox.positionZ})) - boxRadius;
				// Inside boxRadius the tint is off. Over the next 2 units the tint's alpha goes
				// from 1 down to 0, and beyond that it is 0.
				if (vector[0] <= 0) treasureBox.tinted = false;
				else if (vector[0] < 2) treasureBox.setColor(true, 1 - vector[0] / 2, 1, 1, 1);
				else treasureBox.setColor(true, 0, 1, 1, 1);
			}
			// 爪のアニメーションを進める
			for (int i = 0; i < claws.length; i++) if (claws[i] != null) if (claws[i].advance(delta, true)) {
				if (claws[i].getMotion().equals("opening")) claws[i].setMotion("open", true);
			}
			// ねこじゃらしのアニメーションを進める
			for (int i = 0; i < world.findBody("ねこじゃらし").instanceCount(); i++) {
				// The toy being played with runs on the cat's scaled step so the two stay in time;
				// the others use real delta.
				if (i == foxIndex) world.findBody("ねこじゃらし").getInstance(i).advance(step, true);
				else world.findBody("ねこじゃらし").getInstance(i).advance(delta, true);
			}
			// 接近を監視する
			if (SaveData.selectedSlot == modeNormal && !SaveData.tipsShown[8]) {
				if (gameOverTime == -1 && clearPhase == -1) {
					// The end line sits at baseX - pushBackOffset + elapsed seconds *
					// statMultipliers. The warning fires once the cat is within 3 units of it.
					if ((cat.positionX - (baseX - pushBackOffset + elapsed / 1000f * KittenWalkData.statMultipliers[SaveData.currentArea][SaveData.currentStage])) < 3) {
						MessageBox.show(
								"何か迫ってきたっ\n" +
								"あれは「エンドライン」！\n" +
								"子猫が飲まれると\n" +
								"ゲームオーバになっちゃうっ\n" +
								"急いで！",
								19, false);
						SaveData.tipsShown[8] = true;
						SaveData.saveGame(context);
					}
				}
			}
			// エンドラインを押し戻す
			if (pushBackStart > 0) {
				if (elapsed - pushBackStart < 1000) {
					// The push-back eases pushBackOffset from 0 to 10 along a quarter sine over one
					// second. It then stays at 10, so the line remains 10 units further back for
					// the rest of the walk.
					pushBackOffset = (float)(10 * Math.sin(Math.toRadians(90 * (elapsed - pushBackStart) / 1000)));
				} else {
					pushBackOffset = 10;
					pushBackStart = 0;
				}
			}
			// エンドラインを進ませる
			if (SaveData.selectedSlot == modeNormal && gameOverTime == -1 && clearPhase == -1 && pushBackStart == 0) {
				// The end line catches the cat when the line's x passes the cat's x. It either
				// uses the rescue once or starts a 2000 ms fade-out, and update returns 3 2600 ms
				// after gameOverTime. No check runs while a push-back is in progress.
				if (cat.positionX < (baseX - pushBackOffset + elapsed / 1000f * KittenWalkData.statMultipliers[SaveData.currentArea][SaveData.currentStage])) {
					if (extraTime) {
						pushBackStart = elapsed;
						extraTime = false;
					} else {
						gameOverTime = frameTime;
						fadePhase = 2;
						fadeStart = frameTime;
						fadeEnd = fadeStart + 2000;
					}
				}
			}
		}
		// Once the treasure message is closed, or right away if there was none, the scene fades
		// out over 1000 ms and then returns 3.
		if (clearPhase == 3 && !MessageBox.isVisible()) {
			clearPhase = 4;
			fadePhase = 2;
			fadeStart = frameTime;
			fadeEnd = fadeStart + 1000;
		}
		// マップの特定箇所を非表示にする
		if (SaveData.currentArea == 1 && SaveData.currentStage == 4) {
			if (cat.positionY <= -4) world.setIndexVisible("目隠し壁", false);
			else if (cat.positionY < -3) {
				world.setIndexVisible("目隠し壁", true);
				world.setIndexColor("目隠し壁", true, cat.positionY + 4, 0, 0, 0);
			} else {
				world.setIndexVisible("目隠し壁", true);
				world.setIndexTinted("目隠し壁", false);
			}
			// This part also stops taking hit tests while hidden below z 9.5. Between 9.5 and 10.5
			// its first color value is z - 9.5, and beyond that it is shown untinted.
			if (cat.positionZ < 9.5) {
				world.setIndexVisible("ゴール地点の壁", false);
				world.findModel("砂地の壁").findPart("ゴール地点の壁").hitTestIgnored = true;
			} else if (cat.positionZ >= 9.5 && cat.positionZ < 10.5) {
				world.setIndexVisible("ゴール地点の壁", true);
				world.findModel("砂地の壁").findPart("ゴール地点の壁").hitTestIgnored = false;
				world.setIndexColor("ゴール地点の壁", true, cat.positionZ - 9.5f, 1, 1, 1);
			} else {
				world.setIndexVisible("ゴール地点の壁", true);
				world.findModel("砂地の壁").findPart("ゴール地点の壁").hitTestIgnored = false;
				world.setIndexTinted("ゴール地点の壁", false);
			}
		} else if (SaveData.currentArea == 2 && SaveData.currentStage == 4) {
			if (cat.positionX < 31) {
				if (cat.positionY >= 0.2f) {
					world.setIndexVisible("高台への道", true);
					world.setIndexVisible("高台への道の雪", true);
					world.setIndexVisible("高台への道の壁", true);
					world.findModel("雪道").findPart("高台への道").hitTestIgnored = false;
					world.findModel("雪道").findPart("高台への道の雪").hitTestIgnored = false;
					world.findModel("壁").findPart("高台への道の壁").hitTestIgnored = false;
				} else {
					world.setIndexVisible("高台への道", false);
					world.setIndexVisible("高台への道の雪", false);
					world.setIndexVisible("高台への道の壁", false);
					world.findModel("雪道").findPart("高台への道").hitTestIgnored = true;
					world.findModel("雪道").findPart("高台への道の雪").hitTestIgnored = true;
					world.findModel("壁").findPart("高台への道の壁").hitTestIgnored = true;
				}
			} else {
				if (cat.positionY < 1.7f) {
					world.setIndexVisible("高台への道", false);
					world.setIndexVisible("高台への道の雪", false);
					world.setIndexVisible("高台への道の壁", false);
					world.findModel("雪道").findPart("高台への道").hitTestIgnored = true;
					world.findModel("雪道").findPart("高台への道の雪").hitTestIgnored = true;
					world.findModel("壁").findPart("高台への道の壁").hitTestIgnored = true;
				} else {
					world.setIndexVisible("高台への道", true);
					world.setIndexVisible("高台への道の雪", true);
					world.setIndexVisible("高台への道の壁", true);
					world.findModel("雪道").findPart("高台への道").hitTestIgnored = false;
					world.findModel("雪道").findPart("高台への道の雪").hitTestIgnored = false;
					world.findModel("壁").findPart("高台への道の壁").hitTestIgnored = false;
					if (cat.positionY < 2.2f) {
						world.setIndexColor("高台への道", true, 1 - (2.2f - cat.positionY) * 2f, 1, 1, 1);
						world.setIndexColor("高台への道の雪", true, 1 - (2.2f - cat.positionY) * 2f, 1, 1, 1);
						world.setIndexColor("高台への道の壁", true, 1 - (2.2f - cat.positionY) * 2f, 1, 1, 1);
					} else {
						world.setIndexTinted("高台への道", false);
						world.setIndexTinted("高台への道の雪", false);
						world.setIndexTinted("高台への道の壁", false);
					}
				}
			}
		}
		// When the opening motion reports done, the first time sets hasBox and shows the contents
		// message. On a later report with that message closed by OK, the box is disabled and 500
		// points are added. Neither happens after a clear or game over.
		if (!showingMenu) if (treasureBox.enabled) {
			if (treasureBox.advance(delta, false)) if (gameOverTime == -1 && clearPhase == -1) if (treasureBox.getMotion().equals("opening")) {
				if (!hasBox) {
					hasBox = true;
					// (int)(random * 10) is 0..9 and five of those are odd, so a mattari box is
					// filled half the time.
					if (SaveData.selectedSlot == modeMattari) boxBonus = ((int)(Math.random() * 10)) % 2 == 1;
					else boxBonus = true;
					if (boxBonus) MessageBox.show(
							"たからもの\n" +
							"『" + KittenWalkData.objectNames[SaveData.currentArea * 5 + SaveData.currentStage] + "』\n" +
							"をゲットした！",
							22, false);
					else MessageBox.show(
							"たからばこの中身は\n" +
							"からっぽだった……",
							22, false);
				} else if (MessageBox.getState() == MessageBox.STATE_DISAPPEARED_OK) {
					treasureBox.enabled = false;
					addPoints(500);
				}
			}
		}
		// その他
		world.setIndexPadding("子猫の影", cat.positionX, cat.positionY + 0.01f, cat.positionZ);
		if (marker.enabled) marker.advance(delta, true);
		// The error marker fades with first color value 1 - delta/500, so 250 ms after the touch
		// it is at 0.5. It is hidden after 500 ms.
		if (errorTime >= 0) {
			delta = frameTime - errorTime;
			if (delta <= 500) {
				/* エラーを表示中 */
				world.setIndexColor("マーカーエラー", true, 1 - delta / 500f, 1, 1, 1);
			} else {
				/* エラーを終了する */
				world.setIndexVisible("マーカーエラー", false);
				errorTime = -1;
			}
		}
		// The end line is drawn at the same x that the catch test uses. Its z is the cat's z minus
		// the fractional part, so 3.7 becomes 3.0.
		if (SaveData.selectedSlot == modeNormal) {
			world.setIndexPadding("エンドライン", baseX - pushBackOffset + elapsed / 1000f * KittenWalkData.statMultipliers[SaveData.currentArea][SaveData.currentStage], cat.positionY, cat.positionZ - (cat.positionZ % 1));
		}
		// While walking, the camera sits 12 above and 15 behind (+z) a target 0.5 ahead of the
		// cat.
		if (clearPhase == -1) {
			// カメラを進める
			camTarget[0] = cat.positionX;
			camTarget[1] = cat.positionY;
			camTarget[2] = cat.positionZ - 0.5f;
			camPos[0] = camTarget[0];
			camPos[1] = camTarget[1] + 12;
			camPos[2] = camTarget[2] + 15;
		} else {
			// クリア後・カメラをキャラに寄る
			camTarget[0] = cat.positionX;
			camTarget[1] = cat.positionY + 0.5f;
			camTarget[2] = cat.positionZ;
			// After a clear, the camera orbits at radius 8, with an angle of elapsed/80 degrees,
			// giving one turn every 28.8 s.
			GLHelper.setOrbitPoint(camPos, cat.positionX, cat.positionY, cat.positionZ, 8, elapsed / 80f % 360);
			camPos[1] = camTarget[1] + 4;
		}
		// The shown points follow a quarter sine from pointsPrev to points. For example, 500 ms in
		// gives sin(π/4) ≈ 0.71 of the gap, and after 1000 ms they match exactly.
		if (points != pointsShown) {
			if (frameTime - pointsTime >= 1000) pointsShown = points;
			else {
				pointsShown = (pointsPrev + (points - pointsPrev) * (float)Math.sin(Math.PI / 2.0 * (frameTime - pointsTime) / 1000));
			}
		}
		// ゲームオーバ判定
		return (gameOverTime != -1 && frameTime - gameOverTime >= 2600) || (clearPhase == 4 && fadePhase == 3) || (showingMenu && fadePhase == 3) ? (byte)3 : (byte)5;
	}
	
	
	public void draw() {
		// The 3D pass uses the camera that update computed on this frame.
		GLHelper.nativeStart3DMode(
				GLHelper.getAspect(),
				camPos[0], camPos[1], camPos[2],
				camTarget[0], camTarget[1], camTarget[2],
				0, 1, 0);
		GLHelper.getGL().glClear(GL10.GL_COLOR_BUFFER_BIT | GL10.GL_DEPTH_BUFFER_BIT);
		// Transparent sorting is measured from a point 100 above the camera target.
		world.setSortPoint(camTarget[0], camTarget[1] + 100, camTarget[2]);
		world.draw();
		GLHelper.nativeStart2DMode(GLImages.getDesignWidth(), GLImages.getDesignHeight());
		// Only depth is cleared for the 2D pass, so the HUD draws over the world.
		GLHelper.getGL().glClear(GL10.GL_DEPTH_BUFFER_BIT);
		// ポイント数を描画
		if (clearPhase == -1) {
			GLImages.getTexture("じゃらしポイント").draw(5, 7);
			GLImages.drawNumberAt("数字", (int)pointsShown, 50, 12, 9, 0, 27, 4, (byte)1);
			GLImages.getTexture(imgPointX).draw(164, 21);
			// The multiplier is drawn as two digits with a dot between them, so 15 shows as 1.5.
			// Only the last two digits of larger values appear.
			GLImages.getTexture("数字" + totalScore / 10 % 10).draw(191, 12);
			GLImages.getTexture(imgPointDot).draw(218, 34);
			GLImages.getTexture("数字" + totalScore % 10).draw(225, 12);
			// 取得状態を描画
			if (SaveData.selectedSlot == modeNormal) {
				for (int i = 0; i < clawStates.length; i++) {
					// Flags are spread from width - 162 for the first claw to width - 94 for the
					// last, 68 px apart in total. For example, three claws sit at offsets -162,
					// -128 and -94.
					GLImages.getTexture(flagImgs[clawStates[i]]).draw(
							GLImages.getDesignWidth() + 5 + (-99 - ((clawStates.length - 1 - i) * 68 / (clawStates.length - 1))), 2, 12);
				}
			}
			if (hasKey) GLImages.getTexture("アイコン3").draw(GLImages.getDesignWidth() + 5 - 49, 2, 12);
			else GLImages.getTexture(imgKeyNull).draw(GLImages.getDesignWidth() + 5 - 49, 2, 12);
			if (hasBox) GLImages.getTexture("アイコン4").draw(GLImages.getDesignWidth() + 5, 2, 12);
			else GLImages.getTexture(imgBoxNull).draw(GLImages.getDesignWidth() + 5, 2, 12);
			// バーを描画
			float offs = 0;
			// Without a sub bar, the progress bar moves 10 px down.
			if (terrainKind == 0) offs = 10;
			GLImages.getTexture(imgProgressBg).draw(GLImages.getDesignWidth() / 2, 6 + offs, 10);
			// The cat's x is mapped onto 0 to 222 px between minX and maxX, so halfway along is
			// 111. Values outside the range are clamped.
			float x = 222 * (cat.positionX - minX) / (maxX - minX);
			if (x < 0) x = 0;
			else if (x >= 222) x = 222;
			GLImages.getTexture(imgProgressPoint).draw(x + (GLImages.getDesignWidth() / 2 - 120), 11 + offs);
			GLImages.getTexture(imgProgressBorder).draw(GLImages.getDesignWidth() / 2, 6 + offs, 10);
			if (terrainKind != 0) {
				// サブバーを描画
				if (terrainKind == 1) {
					// The gauge fill is drawn at the ratio waterLeft / waterLimit.
					GLImages.getTexture(imgWaterBg).draw((GLImages.getDesignWidth() - 207) / 2 + 20, 36 + offs, 9, 0, waterLeft / waterLimit, 1);
				} else if (terrainKind == 2) {
					GLImages.getTexture(imgTempBg).draw((GLImages.getDesignWidth() - 207) / 2 + 20, 36 + offs, 9, 0, waterLeft / waterLimit, 1);
				}
				GLImages.getTexture(imgSubBorder).draw(GLImages.getDesignWidth() / 2, 34 + offs, 10);
				// The danger frame pulses at 30% or below, or while warming is forced. The sine
				// repeats every 720 ms, since time / 4 wraps at 180 degrees.
				if (waterLeft / waterLimit <= 0.3f || cat.getMotion().indexOf("force_temp") != -1) {
					float value = (float)Math.sin(Math.toRadians(System.currentTimeMillis() / 4.0 % 180.0));
					GLImages.getTexture(imgSubDanger).setColor(value, value, value, value);
					GLImages.getTexture(imgSubDanger).draw(GLImages.getDesignWidth() / 2, 31 + offs, 10);
				}
				if (terrainKind == 1) {
					GLImages.getTexture(imgWaterIcon).draw((GLImages.getDesignWidth() - 207) / 2 + 5, 35 + offs);
				} else if (terrainKind == 2) {
					GLImages.getTexture(imgTempIcon).draw((GLImages.getDesignWidth() - 207) / 2 + 5, 35 + offs);
				}
			}
			// 爪研ぎバトルゲージを描画
			if (tsumeTimer > 0) {
				GLImages.getTexture(imgBattleFill).draw(
						(GLImages.getDesignWidth() - GLImages.getTexture(imgBattleFill).getWidth()) / 2, 
						GLImages.getDesignHeight() / 4,
						17,
						0,
						tsumeElapsed / tsumeTimer,
						1);
				GLImages.getTexture(imgBattleBorder).draw(
						GLImages.getDesignWidth() / 2,
						GLImages.getDesignHeight() / 4,
						18,
						0);
			}
		}
		long delta;
		// フレーズの表示を進める
		if (startTime >= 0) {
			// The start banner begins 1000 ms after the first update. It grows for 600 ms, holds
			// until 1700, shrinks until 2300, and then sets startTime to -1 to stop.
			delta = System.currentTimeMillis() - startTime - 1000;
			if (delta >= 0) {
				if (delta < 600) {
					/* フレーズを拡大表示 */
					GLImages.getTexture(imgStartName).draw(
							GLImages.getDesignWidth() / 2,
							GLImages.getDesignHeight() / 2,
							18,
							0,
							(float)Math.sin(Math.toRadians(90 * delta / 600)),
							(float)Math.sin(Math.toRadians(90 * delta / 600)));
				} else if (delta < 1700) {
					/* フレーズを固定表示 */
					GLImages.getTexture(imgStartName).draw(
							GLImages.getDesignWidth() / 2,
							GLImages.getDesignHeight() / 2,
							18);
				} else if (delta < 2300) {
					/* フレーズを縮小・非表示 */
					GLImages.getTexture(imgStartName).draw(
							GLImages.getDesignWidth() / 2,
							GLImages.getDesignHeight() / 2,
							18,
							0, 0, 0,
							delta - 1700,
							18,
							(float)Math.sin(Math.toRadians(90 - 90 * (delta - 1700) / 600)),
							(float)Math.sin(Math.toRadians(90 - 90 * (delta - 1700) / 600)));
				} else {
					/* フレーズを非表示にする */
					startTime = -1;
				}
			}
		}
		if (clearPhase >= 0) {
			// Clear phase timing comes from clearTimer, which update's fast-forward moves back to
			// speed these screens up.
			delta = frameTime - clearTimer;
			if (delta >= 0) {
				if (clearPhase == 0 && delta < 600) {
					/* フレーズを縮小表示 */
					GLImages.getTexture(imgClearName).draw(
							GLImages.getDesignWidth() / 2,
							GLImages.getDesignHeight() / 2,
							18,
							0,
							1.25f - 0.3125f * (float)Math.sin(Math.toRadians(126 * delta / 600)),
							1.25f * (float)Math.sin(Math.toRadians(126 * delta / 600)));
				} else if (clearPhase == 0 && delta < 1600) {
					/* フレーズを固定表示 */
					GLImages.getTexture(imgClearName).draw(
							GLImages.getDesignWidth() / 2,
							GLImages.getDesignHeight() / 2,
							18);
				} else if (clearPhase == 0 && delta < 2600) {
					/* フレーズを縮小しながら上へ移動 */
					GLImages.getTexture(imgClearName).draw(
							GLImages.getDesignWidth() / 2,
							GLImages.getDesignHeight() / 2 - ((delta - 1600) / 6.5f),
							18,
							0,
							1 - 0.5f * (delta - 1600) / 1000,
							1 - 0.5f * (delta - 1600) / 1000);
				} else {
					/* フレーズは終わった */
					GLImages.getTexture(imgClearName).draw(
							GLImages.getDesignWidth() / 2,
							GLImages.getDesignHeight() / 2 - 154,
							18,
							0, 0.5f, 0.5f);
					// The banner parks at the top. Normal mode goes on to the breakdown; other
					// modes skip to the totals. delta is set to 0 so the new phase draws from its
					// start on the same frame.
					if (clearPhase == 0) {
						if (SaveData.selectedSlot == modeNormal) clearPhase += 1;
						else clearPhase = 2;
						clearTimer = frameTime;
						delta = 0;
					}
				}
				if (clearPhase == 1) {
					/* スコアを表示中 */
					if (delta > 500) {
						GLImages.getTexture("じゃらしポイント").draw(
								GLImages.getDesignWidth() / 2 - 128,
								GLImages.getDesignHeight() / 2 - 35,
								33);
						GLImages.drawNumber(
								"数字",
								1, 1,
								(int)points,
								GLImages.getDesignWidth() / 2 - 78, GLImages.getDesignHeight() / 2 - 40,
								33,
								0,
								27,
								4,
								(byte)1);
						GLImages.getTexture(imgPointX).draw(
								GLImages.getDesignWidth() / 2 + 36, GLImages.getDesignHeight() / 2 - 40,
								33);
						// The multiplier steps through scoreParts once per second from 750 ms on.
						// For example, delta 2800 shows scoreParts[2], and it stops at entry 5.
						int x = (int)((delta - 750) / 1000);
						if (x > 5) x = 5;
						GLImages.getTexture("数字" + scoreParts[x] / 10 % 10).draw(GLImages.getDesignWidth() / 2 + 63, GLImages.getDesignHeight() / 2 - 40, 33);
						GLImages.getTexture(imgPointDot).draw(GLImages.getDesignWidth() / 2 + 90, GLImages.getDesignHeight() / 2 - 40, 33);
						GLImages.getTexture("数字" + scoreParts[x] % 10).draw(GLImages.getDesignWidth() / 2 + 97, GLImages.getDesignHeight() / 2 - 40, 33);
					}
					// Each category row appears 1000 ms after the one before: icon, then x, count
					// and percentage 250 ms apart.
					for (int i = 0; i < 5; i++) {
						if (delta > i * 1000 + 1000) {
							GLImages.getTexture(
								i == 0 ? "アイコン0"
									: i == 1 ? "アイコン1"
									: i == 2 ? "アイコン2"
									: i == 3 ? "アイコン3"
									: "アイコン4").draw(
											GLImages.getDesignWidth() / 2 - 161,
											GLImages.getDesignHeight() / 2 + ((i * 50) - 10),
											18);
						}
						if (delta > i * 1000 + 1250) {
							GLImages.getTexture(imgPointX).draw(
									GLImages.getDesignWidth() / 2 - 81,
									GLImages.getDesignHeight() / 2 + ((i * 50) - 10),
									18);
						}
						if (delta > i * 1000 + 1500) {
							GLImages.getTexture("数字" + itemCounts[i]).draw(
									GLImages.getDesignWidth() / 2 - 31,
									GLImages.getDesignHeight() / 2 + ((i * 50) - 10),
									18);
						}
						if (delta > i * 1000 + 1750) {
							// Below 100% a number and percent sign are shown; exactly 100% shows
							// the perfect image instead.
							if (itemPercents[i] < 100) {
								GLImages.drawNumber(
										"数字",
										1, 1,
										itemPercents[i],
										GLImages.getDesignWidth() / 2 + 47,
										GLImages.getDesignHeight() / 2 + ((i * 50) - 10),
										17,
										0, 27, 3, (byte)1);
								GLImages.getTexture("％").draw(
										GLImages.getDesignWidth() / 2 + 132, GLImages.getDesignHeight() / 2 + ((i * 50) - 10),
										17);
							} else {
								GLImages.getTexture("パーフェクト").draw(
										GLImages.getDesignWidth() / 2 + 56, GLImages.getDesignHeight() / 2 + ((i * 50) - 33),
										9);
							}
						}
					}
				}
				if (clearPhase >= 2) {
					GLImages.getTexture("じゃらしポイント").draw(
							GLImages.getDesignWidth() / 2 - 110, GLImages.getDesignHeight() / 2 + 25,
							33);
					GLImages.getTexture(imgPointPlus).draw(GLImages.getDesignWidth() / 2 - 60, GLImages.getDesignHeight() / 2 + 19, 33);
					float size = 1;
					// The round score pops from 1.5 to 1.0 scale over the 250 ms after it replaces
					// the points.
					if (clearPhase == 2 && delta >= 800 && delta < 1050) size = 1.5f - 0.5f * (delta - 800) / 250;
					int x = 0;
					// In phase 2 the number shows the points until 800 ms and the round score
					// until 1800 ms. Otherwise x stays 0.
					if (clearPhase == 2) {
						if (delta < 800) x = (int)points;
						else if (delta < 1800) x = roundScore;
					}
					GLImages.drawNumberScaled(
							"数字",
							1, 1,
							x,
							GLImages.getDesignWidth() / 2 - 33, GLImages.getDesignHeight() / 2 + 20,
							33,
							0,
							27,
							5,
							(byte)1,
							size, size);
					if (clearPhase == 2 && delta < 800) {
						GLImages.getTexture(imgPointX).draw(GLImages.getDesignWidth() / 2 + 108, GLImages.getDesignHeight() / 2 + 20, 33);
						GLImages.getTexture("数字" + scoreParts[5] / 10 % 10).draw(GLImages.getDesignWidth() / 2 + 135, GLImages.getDesignHeight() / 2 + 20, 33);
						GLImages.getTexture(imgPointDot).draw(GLImages.getDesignWidth() / 2 + 162, GLImages.getDesignHeight() / 2 + 20, 33);
						GLImages.getTexture("数字" + scoreParts[5] % 10).draw(GLImages.getDesignWidth() / 2 + 169, GLImages.getDesignHeight() / 2 + 20, 33);
					}
					GLImages.getTexture("じゃらしポイント").draw(
							GLImages.getDesignWidth() / 2 - 110, GLImages.getDesignHeight() / 2 + 105,
							33);
					// The lifetime total switches from prevTotal to the new total at 1800 ms, with
					// the same 250 ms pop.
					if (clearPhase == 2 && delta >= 1800 && delta < 2050) size = 1.5f - 0.5f * (delta - 1800) / 250; else size = 1;
					GLImages.drawNumberScaled(
							"数字",
							1, 1,
							clearPhase == 2 && delta < 1800 ? prevTotal : SaveData.points, 
							GLImages.getDesignWidth() / 2 - 60, GLImages.getDesignHeight() / 2 + 100,
							33,
							0,
							27,
							6,
							(byte)1,
							size, size);
				}
			}
		}
		// 画面のフェードを進める
		if (fadePhase != 0) {
			// value is the fraction of the fade done, clamped to 0..1. A fade-in ends at phase 0,
			// and a fade-out ends at phase 3 for update to see.
			float value = (float)(System.currentTimeMillis() - fadeStart) / (fadeEnd - fadeStart);
			if (value < 0) value = 0;
			if (value > 1) value = 1;
			switch (fadePhase) {
			case 1:
				/* フェードイン */
				GLImages.getTexture(imgFadeName).setColor(1 - value);
				if (value == 1) fadePhase = 0;
				break;
			case 2:
				/* フェードアウト */
				GLImages.getTexture(imgFadeName).setColor(value);
				if (value == 1) fadePhase = 3;
				break;
			}
			GLImages.getTexture(imgFadeName).draw(0, 0, 9, 1);
		}
		if (gameOverTime >= 0) {
			// 終了ロゴを表示しておく
			delta = System.currentTimeMillis() - gameOverTime;
			if (delta >= 0) {
				float value;
				if (delta < 600) {
					value = delta / 600f;
					GLImages.getTexture(imgEndName).setColor(value, value, value, value);
					GLImages.getTexture(imgEndName).draw(
							GLImages.getDesignWidth() / 2,
							GLImages.getDesignHeight() / 2 - (((600 - delta) * 30) / 600),
							18,
							2);
				} else if (delta < 2000) {
					GLImages.getTexture(imgEndName).setColor(1, 1, 1, 1);
					GLImages.getTexture(imgEndName).draw(GLImages.getDesignWidth() / 2, GLImages.getDesignHeight() / 2, 18, 2);
				} else if (delta < 2600) {
					value = 1 - ((float)(delta - 2000) / 600);
					GLImages.getTexture(imgEndName).setColor(value, value, value, value);
					GLImages.getTexture(imgEndName).draw(GLImages.getDesignWidth() / 2, GLImages.getDesignHeight() / 2 + (((delta - 2000) * 30) / 600), 18, 2);
				}
			}
		}
	}
	
	
	public void resetFade() {
		// Any existing overlay is released first, so calling this again leaves only one texture
		// under the name.
		if (GLImages.getTexture(imgFadeName) != null) GLImages.releaseTexture(imgFadeName);
		GLImages.acquireSizedTexture(imgFadeName, GLImages.getDesignWidth(), GLImages.getDesignHeight());
		GLImages.getTexture(imgFadeName).setColor(1, 0, 0, 0);
	}
	
	
	public void resume() {
		// Only the world is restored here; the textures loaded in the constructor are not touched.
		world.restore();
	}
	
	
	public void release() {
		// The released flag makes a second call, such as the one from finalize, do nothing. update
		// and draw dereference cat, world and treasureBox, so neither may run after this.
		if (released) return;
		released = true;
		context = null;
		cat = null;
		marker = null;
		for (int i = 0; i < claws.length; i++) claws[i] = null;
		keyObj = null;
		treasureBox = null;
		if (world != null) {
			world.clear();
			world = null;
		}
		GLImages.releaseTexture(imgStartName);
		GLImages.releaseTexture(imgEndName);
		GLImages.releaseTexture(imgClearName);
		GLImages.releaseTexture(imgPointX);
		GLImages.releaseTexture(imgPointDot);
		GLImages.releaseTexture(imgPointPlus);
		GLImages.releaseTexture(imgProgressBg);
		GLImages.releaseTexture(imgProgressBorder);
		GLImages.releaseTexture(imgProgressPoint);
		GLImages.releaseTexture(imgSubBorder);
		GLImages.releaseTexture(imgSubDanger);
		GLImages.releaseTexture(imgWaterBg);
		GLImages.releaseTexture(imgWaterIcon);
		GLImages.releaseTexture(imgTempBg);
		GLImages.releaseTexture(imgTempIcon);
		GLImages.releaseTexture(imgBattleBorder);
		GLImages.releaseTexture(imgBattleFill);
		// The shared icon textures, including flagImgs[2], are not released here.
		GLImages.releaseTexture(flagImgs[0]);
		GLImages.releaseTexture(flagImgs[1]);
		GLImages.releaseTexture(imgKeyNull);
		GLImages.releaseTexture(imgBoxNull);
		GLImages.releaseTexture(imgFadeName);
	}
	
	
	@Override
	protected void finalize() throws Throwable {
		// Frees the world and textures if the host never called release.
		release();
		super.finalize();
	}
}
