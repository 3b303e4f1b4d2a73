/*
 * Runs the status screen, with three tabs for skills, treasures and charms, drawn from GLImages
 * textures registered under string keys. The constructor loads images, allocates text textures and
 * renders them through createTextLabels, computes the growth and collection percentages and starts
 * a 250 ms fade-in; releaseImages frees the same keys once. update() advances one frame per call:
 * it reads InputBuffer, resolves MessageBox answers, changes SaveData and SaveData.party, polls
 * the purchase status for the footer text and returns 4 to stay, or 3 or 2 once a fade-out ends.
 * draw() renders from the fields update() maintains, such as tab, subMode, itemCount, the
 * selection indices and scrollOffset.
 */
package net.rennedor.kittenwalk.stageselect;

import android.app.Activity;
import android.graphics.Color;

import java.util.ArrayList;

import javax.microedition.khronos.opengles.GL10;

import net.rennedor.kittenwalk.InputBuffer;
import net.rennedor.kittenwalk.KittenWalkData;
import net.rennedor.kittenwalk.MessageBox;
import net.rennedor.kittenwalk.SaveData;
import net.rennedor.opengl.GLHelper;
import net.rennedor.opengl.GLImages;
import net.rennedor.opengl.GLTexture;

/** ステータス画面 */
public class StatusScreen {

	/** スキルレベルの各桁の文字列 */
	private static final String[] LEVEL_LABELS = {
			"0","1","2","3","4","5","6","7","8","9","LV","(CAP)","(MAX)"
	};

	/** スキル補正レベルの各桁の文字列 */
	private static final String[] BONUS_LABELS = {
			"0","1","2","3","4","5","6","7","8","9","+","-"
	};

	/** リソース開放済みフラグ */
	private boolean resourcesReleased = false;
	/** アプリケーションコンテキスト */
	private Activity activity;
	/** 前回描画時のミリ秒 */
	private long lastFrameTime = -1;
	/** 前回描画からの経過ミリ秒 */
	private long frameDelta = -1;
	/** 開始時からの経過ミリ秒 */
	private long elapsedTime = 0;
	/** 現在のフェーズ ( 0:フェード待ち 1:通常 2:ステージセレクトへ移行中 3:タイトルへ移行中 4:キー操作で移行中 ) */
	private byte phase = 0;
	/** 現在表示中のタブ ( 0:すきる 1:たからもの 2:おまもり ) */
	private int tab = 0;
	/** 現在のサブモード ( 0:通常 1:装備の選択 2:たからもの一覧 ) */
	private byte subMode = 0;
	/** 装備変更作業中のスロット */
	private int pendingSlot = -1;
	/** 項目数 */
	private int itemCount = KittenWalkData.skillIds.length;
	/** ホバー中の項目 */
	private int hoverIndex = -1;
	/** 押下された項目 */
	private int pressedIndex = -1;
	/** 選択された項目 */
	private int selectedIndex = -1;
	/** 以前選択されていた項目 */
	private int lastSelectedIndex = -1;
	/** 項目スクロール量 */
	private float scrollOffset = 0;
	/** スクロールアニメーションの開始からの時間 */
	private long scrollAnimTime = 0;
	/** スクロールの開始値 */
	private float scrollStart = 0;
	/** スクロールの終了値 */
	private float scrollTarget = 0;
	/** メッセージボックスの応答待ちの項目 */
	private int pendingAction = -1;
	/** 成長率 */
	private int growthPercent = 0;
	/** 収集率 */
	private int collectionPercent = 0;
	/** 収集済みの数 */
	private int collectedCount = 0;
	/** スキルレベルの色設定 ( -1:未設定 0:通常 1:上限(CAP) 2:最大(MAX) ) */
	private int skillTintState = -1;
	/** スキル補正レベルの色設定 ( -1:未設定 0:プラス 1:マイナス ) */
	private int bonusTintState = -1;
	/** スキル補正レベルの色設定時の明度 */
	private float bonusTintAlpha = -1;
	/** 通信処理結果下端文字列の設定状態 ( 0:通常 1:初期化中 2:同期中 3:購入処理中 4:通信中 5:同期待ち 6:同期完了 7:同期失敗 8:購入完了 9:購入失敗 10:おまもり使用完了 11:おまもり使用失敗 12:購入管理不可 ) */
	private int footerState = 0;
	/** 通信処理結果下端文字列の前回状態 */
	private int lastFooterState = -1;
	/** 通信処理結果下端文字列のタイムアウト時刻 */
	private long footerTimeout = 0;
	/** 拡張ボタンが押されている場合 true */
	private boolean extendedButtonPressed = false;
	/** 通信処理中の場合 true */
	private boolean dialogOpen = false;
	/** フェードの開始時間 (0:フェード中以外) */
	private long fadeStart = 0;
	/** フェードの終了時間 (0:フェード中以外) */
	private long fadeEnd = 0;
	/** フェードの開始明度 */
	private float fadeFrom = 1;
	/** フェードの終了明度 */
	private float fadeTo = 0;

	/** コンストラクタ */
	public StatusScreen(Activity context) {
		// Every key registered below, plus the ones created by createWindowImages, is released by
		// releaseImages, so a texture added here needs a matching release there. The message box
		// is hidden and the party status reset before anything loads, so the screen starts with no
		// leftover dialog or purchase result.
		this.activity = context;
		//メッセージボックスを解除
		MessageBox.hide();
		//通信管理の状態をリセット
		SaveData.party.resetStatus();
		//画像の読み込み
		GLImages.loadTextureRepeat(this.activity, "ステータス_背景", "title_back.png",true);                    //背景
		GLImages.loadTextureRepeat(this.activity, "ステータス_タイトル画面ボタン", "button_title.png",true);                    //フッター・左下側のタイトル画面ボタン
		GLImages.loadTextureRepeat(this.activity, "ステータス_タイトル画面ボタン押下", "button_title_push.png",true);               //フッター・左下側のタイトル画面ボタン（押下中）
		GLImages.loadTextureRepeat(this.activity, "ステータス_ステージセレクト画面ボタン", "button_stageselect.png",true);        //フッター・下側のセレクト画面ボタン
		GLImages.loadTextureRepeat(this.activity, "ステータス_ステージセレクト画面ボタン押下", "button_stageselect_push.png",true);   //フッター・下側のセレクト画面ボタン（押下中）
		GLImages.loadTextureRepeat(this.activity, "ステータス_ウィンドウ枠左上", "status_window_left_top.png",true);                 //ウィンドウ・左上端
		GLImages.loadTextureRepeat(this.activity, "ステータス_ウィンドウ枠左", "status_window_left.png",true);                     //ウィンドウ・左辺
		GLImages.loadTextureRepeat(this.activity, "ステータス_ウィンドウ枠左下", "status_window_left_bottom.png",true);                //ウィンドウ・左下端
		GLImages.loadTextureRepeat(this.activity, "ステータス_ウィンドウ枠上", "status_window_top.png",true);                      //ウィンドウ・上辺
		GLImages.loadTextureRepeat(this.activity, "ステータス_ウィンドウ枠下", "status_window_bottom.png",true);                   //ウィンドウ・下辺
		GLImages.loadTextureRepeat(this.activity, "ステータス_ウィンドウ枠左右下", "status_window_left_right_bottom.png",true);          //ウィンドウ・左右下
		GLImages.loadTextureRepeat(this.activity, "ステータス_ウィンドウ枠右上", "status_window_right_top.png",true);                //ウィンドウ・右上端
		GLImages.loadTextureRepeat(this.activity, "ステータス_ウィンドウ枠右", "status_window_right.png",true);                    //ウィンドウ・右辺
		GLImages.loadTextureRepeat(this.activity, "ステータス_ウィンドウ枠右下", "status_window_right_bottom.png",true);               //ウィンドウ・右下端
		GLImages.loadTextureRepeat(this.activity, "ステータス_ウィンドウ枠右下上", "status_window_right_bottom_top.png",true);        //ウィンドウ・右下上部
		GLImages.loadTextureRepeat(this.activity, "ステータス_ウィンドウ枠右上下", "status_window_right_top_bottom.png",true);       //ウィンドウ・右上下部
		GLImages.loadTextureRepeat(this.activity, "ステータス_ウィンドウタブすきる", "status_window_tab_skill.png",true);       //ウィンドウ・タブ・すきる
		GLImages.loadTextureRepeat(this.activity, "ステータス_ウィンドウタブたからもの", "status_window_tab_treasure.png",true);    //ウィンドウ・タブ・たからもの
		GLImages.loadTextureRepeat(this.activity, "ステータス_ウィンドウタブおまもり", "status_window_tab_charm.png",true);        //ウィンドウ・タブ・おまもり
		GLImages.loadTextureRepeat(this.activity, "ステータス_すきるタブ詳細のアイコン", "status_kitten.png",true);                 //すきるタブの詳細・アイコン
		GLImages.loadTextureRepeat(this.activity, "ステータス_すきるタブ詳細の習得率", "status_learn_rate.png",true);        //すきるタブの詳細・習得率
		GLImages.loadTextureRepeat(this.activity, "ステータス_たからものタブ詳細のアイコン", "status_treasurebox.png",true);             //たからものタブの詳細・アイコン
		GLImages.loadTextureRepeat(this.activity, "ステータス_たからものタブ詳細の収集率", "status_collection_rate.png",true);     //たからものタブの詳細・収集率
		GLImages.loadTextureRepeat(this.activity, "ステータス_たからものタブ詳細の収集数", "status_collection_count.png",true);    //たからものタブの詳細・収集数
		GLImages.loadTextureRepeat(this.activity, "ステータス_たからものタブ詳細のスロット", "status_slot.png",true);          //たからものタブの詳細・スロット
		GLImages.loadTextureRepeat(this.activity, "ステータス_おまもりタブ詳細のアイコン", "status_charm.png",true);                 //おまもりタブの詳細・アイコン
		// Blank 256×96 canvas for the charm tab's status text; update() clears and redraws it
		// whenever footerState changes.
		GLImages.acquireCustomTextureFlagged("ステータス_おまもりタブ詳細の文字領域", 256, 96, GL10.GL_LINEAR, GL10.GL_LINEAR, true);  //おまもりタブの詳細・文字領域
		GLImages.loadTextureRepeat(this.activity, "ステータス_項目左", "status_list_left.png",true);                           //項目・左半分
		GLImages.loadTextureRepeat(this.activity, "ステータス_項目右", "status_list_right.png",true);                          //項目・右半分
		GLImages.loadTexture(this.activity, "ステータス_項目装備済み背景", "status_list_equip.png");                              //項目背景・装備済み
		GLImages.loadTextureRepeat(this.activity, "ステータス_項目内レベルアップボタン", "status_list_button_levelup.png",true);           //項目内ボタン・レベルアップ
		GLImages.loadTextureRepeat(this.activity, "ステータス_項目内レベルアップボタン押下", "status_list_button_levelup_push.png",true);    //項目内ボタン・レベルアップ（押下中）
		GLImages.loadTextureRepeat(this.activity, "ステータス_項目内なにかもっていくボタン", "status_list_button_select.png",true);            //項目内ボタン・選択
		GLImages.loadTextureRepeat(this.activity, "ステータス_項目内なにかもっていくボタン押下", "status_list_button_select_push.png",true);     //項目内ボタン・選択（押下中）
		GLImages.loadTextureRepeat(this.activity, "ステータス_項目内これをもっていくボタン", "status_list_button_equip.png",true);         //項目内ボタン・たからもの装備
		GLImages.loadTextureRepeat(this.activity, "ステータス_項目内これをもっていくボタン押下", "status_list_button_equip_push.png",true);  //項目内ボタン・たからもの装備（押下中）
		GLImages.loadTextureRepeat(this.activity, "ステータス_項目内もっていかないボタン", "status_list_button_unequip.png",true);         //項目内ボタン・たからもの装備解除
		GLImages.loadTextureRepeat(this.activity, "ステータス_項目内もっていかないボタン押下", "status_list_button_unequip_push.png",true);  //項目内ボタン・たからもの装備解除（押下中）
		GLImages.loadTextureRepeat(this.activity, "ステータス_項目内かってあげるボタン", "status_list_button_buy.png",true);           //項目内ボタン・おまもり購入
		GLImages.loadTextureRepeat(this.activity, "ステータス_項目内かってあげるボタン押下", "status_list_button_buy_push.png",true);    //項目内ボタン・おまもり購入（押下中）
		GLImages.loadTextureRepeat(this.activity, "ステータス_項目内つかうボタン", "status_list_button_use.png",true);           //項目内ボタン・おまもり使用
		GLImages.loadTextureRepeat(this.activity, "ステータス_項目内つかうボタン押下", "status_list_button_use_push.png",true);    //項目内ボタン・おまもり使用（押下中）
		GLImages.loadTextureRepeat(this.activity, "ステータス_項目内説明購入", "status_list_info_buy.png",true);         //項目内説明・おまもり購入
		// Blank 407×145 canvas for the description pane; update() clears and redraws it each time
		// selectedIndex changes, and draw() shows it only while something is selected.
		GLImages.acquireCustomTextureFlagged("ステータス_説明ウィンドウ中身", 407, 145, GL10.GL_LINEAR, GL10.GL_LINEAR, true); //説明ウィンドウ中身
		// Text textures are sized with GLHelper.measureTextWidth for the text and font size that
		// createTextLabels later draws into them, so the string fits its texture; allocation
		// happens here and drawing there.
		GLImages.acquireCustomTextureFlagged("ステータス_？", (int)GLHelper.measureTextWidth("？？？？？？？？", false, 2, 22), 26, GL10.GL_LINEAR, GL10.GL_LINEAR, true);   //？
		GLImages.acquireCustomTextureFlagged("ステータス_空き", (int)GLHelper.measureTextWidth("（空き）", false, 2, 22), 26, GL10.GL_LINEAR, GL10.GL_LINEAR, true);             //空き
		for(int i = 0; i < KittenWalkData.skillIds.length; i++) {
			// One name texture per skill index, keyed by the same index draw() uses for the list
			// rows and the selected skill.
			GLImages.acquireCustomTextureFlagged("ステータス_スキル一覧名" + i, (int)GLHelper.measureTextWidth(KittenWalkData.getSkill(i).getName(), false, 2, 22), 26, GL10.GL_LINEAR, GL10.GL_LINEAR, true); //スキル一覧・各スキルの名前
		}
		// Two copies of every level and bonus glyph are made. Set 0 gets an outline colour, set 1
		// does not, and set 1 is recoloured at draw time by applySkillLevelTint and
		// applyBonusTint; draw() stacks set 1 one unit right and down from set 0.
		for(int j = 0; j < 2; j++) {
			for(int i = 0; i < LEVEL_LABELS.length; i++) {
				// Glyph index follows LEVEL_LABELS: 0–9 are digits, 10 is LV, 11 is (CAP) and 12
				// is (MAX), which draw() reaches as the key suffixes _10, _11 and _12.
				GLImages.acquireCustomTextureFlagged("ステータス_スキルレベル" + j + "_" + i, (int)GLHelper.measureTextWidth(LEVEL_LABELS[i], true, 1, 22), 26, GL10.GL_LINEAR, GL10.GL_LINEAR, true);    //スキル一覧・レベルの各文字
			}
			// Glyph index follows BONUS_LABELS: digits 0–9, then 10 for the plus sign and 11 for
			// the minus sign, in a 16 px font inside an 18 px tall texture, smaller than the level
			// glyphs.
			for(int i = 0; i < BONUS_LABELS.length; i++) {
				GLImages.acquireCustomTextureFlagged("ステータス_スキル補正レベル" + j + "_" + i, (int)GLHelper.measureTextWidth(BONUS_LABELS[i], true, 1, 16), 18, GL10.GL_LINEAR, GL10.GL_LINEAR, true);    //スキル一覧・補正レベルの各文字
			}
		}
		// Grade labels are indexed the way draw() reads them: a treasure id modulo 5 picks the
		// grade texture.
		for(int i = 0; i < KittenWalkData.degreeNames.length; i++) {
			GLImages.acquireCustomTextureFlagged("ステータス_たからものグレード" + i, (int)GLHelper.measureTextWidth(KittenWalkData.degreeNames[i], false, 2, 22), 26, GL10.GL_LINEAR, GL10.GL_LINEAR, true); //たからもの一覧・各たからものの等級
		}
		for(int i = 0; i < KittenWalkData.objectNames.length; i++) {
			// Object name textures; draw() picks one with the treasure id divided by 5, so each
			// name is shared by the five ids with the same quotient.
			GLImages.acquireCustomTextureFlagged("ステータス_たからもの名" + i, (int)GLHelper.measureTextWidth(KittenWalkData.objectNames[i], false, 2, 22), 26, GL10.GL_LINEAR, GL10.GL_LINEAR, true); //たからもの一覧・各たからものの名前
		}
		for(int i = 0; i < KittenWalkData.labels.length; i++) {
			// Effect label textures; drawEffectList uses the first ones as parameter names, index
			// 6 and 7 as markers for raised and lowered values, and index 8 upward for magnitudes,
			// as value plus 7.
			GLImages.acquireCustomTextureFlagged("ステータス_たからもの効果名" + i, (int)GLHelper.measureTextWidth(KittenWalkData.labels[i], false, 2, 16), 26, GL10.GL_LINEAR, GL10.GL_LINEAR, true);    //たからもの一覧・各パラメーターの効果名
		}
		// Charm rows are indexed by position in charmSlots and the name is looked up through that
		// slot, so row i shows charmNames[charmSlots[i]].
		for(int i = 0; i < KittenWalkData.charmSlots.length; i++){
			GLImages.acquireCustomTextureFlagged("ステータス_おまもり名" + i, (int)GLHelper.measureTextWidth(KittenWalkData.charmNames[KittenWalkData.charmSlots[i]], false, 2, 22), 26, GL10.GL_LINEAR, GL10.GL_LINEAR, true); //おまもり一覧・各おまもりの名前
		}
		// Ownership labels for the charm tab: owned, not owned, and unknown while the purchase
		// status cannot be read.
		GLImages.acquireCustomTextureFlagged("ステータス_おまもり所持", (int)GLHelper.measureTextWidth("所持", true, 1, 22), 26, GL10.GL_LINEAR, GL10.GL_LINEAR, true);      //おまもり一覧・所持
		GLImages.acquireCustomTextureFlagged("ステータス_おまもり未所持", (int)GLHelper.measureTextWidth("未所持", true, 1, 22), 26, GL10.GL_LINEAR, GL10.GL_LINEAR, true);    //おまもり一覧・未所持
		GLImages.acquireCustomTextureFlagged("ステータス_おまもり所持不明", (int)GLHelper.measureTextWidth("所持不明", true, 1, 22), 26, GL10.GL_LINEAR, GL10.GL_LINEAR, true);  //おまもり一覧・所持不明
		// Extended button faces for sync, the full treasure list and cancel, each with a pressed
		// variant; draw() picks one by tab, subMode and extendedButtonPressed.
		GLImages.loadTextureRepeat(this.activity, "ステータス_拡張ボタン同期", "status_button_sync.png", true);
		GLImages.loadTextureRepeat(this.activity, "ステータス_拡張ボタン同期押下", "status_button_sync_push.png", true);
		GLImages.loadTextureRepeat(this.activity, "ステータス_拡張ボタンたからもの一覧", "status_button_treasure_list.png", true);
		GLImages.loadTextureRepeat(this.activity, "ステータス_拡張ボタンたからもの一覧押下", "status_button_treasure_list_push.png", true);
		GLImages.loadTextureRepeat(this.activity, "ステータス_拡張ボタンキャンセル", "status_button_cancel.png", true);
		GLImages.loadTextureRepeat(this.activity, "ステータス_拡張ボタンキャンセル押下", "status_button_cancel_push.png", true);
		//オブジェクト生成
		createWindowImages();
		//文字列画像作成
		createTextLabels();
		//不要なメモリを解放
		System.gc();
		//成長率を取得
		computeGrowthPercent();
		//収集率を取得
		computeCollectionPercent();
		//フェード情報を設定
		fadeStart = System.currentTimeMillis();
		// The fade-in lasts 250 ms; with fadeFrom 1 and fadeTo 0 the overlay goes from opaque to
		// clear, and update() ignores input and stays in phase 0 until fadeEnd has passed.
		fadeEnd = fadeStart + 250;
	}

	/** スキルレベルの色を設定 */
	private void applySkillLevelTint(int index) {
		// Only tint set 1 is recoloured, and skillTintState caches which of the three looks was
		// last applied, so the 13 setColor calls run only when the state changes. Maxed is tested
		// before the marking cap, so a maxed skill always gets the MAX colour.
		if(SaveData.isSkillMaxed(index)) {
			if(skillTintState != 2) {
				//最大レベルに到達
				for(int i = 0; i < LEVEL_LABELS.length; i++) {
					GLImages.getTexture("ステータス_スキルレベル1_" + i).setColor(1, 1, 0, 0);
				}
				skillTintState = 2;
			}
		} else if(SaveData.lacksMarkingsForSkill(index)) {
			if(skillTintState != 1) {
				//上限レベルに到達
				for(int i = 0; i < LEVEL_LABELS.length; i++) {
					GLImages.getTexture("ステータス_スキルレベル1_" + i).setColor(1, 1, 0, 1);
				}
				skillTintState = 1;
			}
		} else if(skillTintState != 0) {
			//通常
			for(int i = 0; i < LEVEL_LABELS.length; i++) {
				// createTextLabels sets skillTintState back to -1, which makes the next call apply
				// one of these colours again whatever was applied before.
				GLImages.getTexture("ステータス_スキルレベル1_" + i).setColor(1, 0, 0, 1);
			}
			skillTintState = 0;
		}
	}

	/** 補正レベルの色を設定 */
	private void applyBonusTint(int level, float alpha) {
		// level is the bonus times ten and alpha the pulse from draw(), between 0 and 1. Each sign
		// has its own colour ramp; a positive bonus at alpha 0 gets (1, 0, 0, 0.7) and at alpha 1
		// gets (1, 0.6, 0.6, 1.0). A level of 0 leaves the glyph colours untouched.
		if(level > 0) {
			if(bonusTintState != 0 || bonusTintAlpha != alpha) {
				for(int i = 0; i < BONUS_LABELS.length; i++) {
					GLImages.getTexture("ステータス_スキル補正レベル1_" + i).setColor(1, 0.6f * alpha, 0.6f * alpha, 0.3f * alpha + 0.7f);
				}
				bonusTintState = 0;
			}
		}
		else if(level < 0) {
			// A negative bonus boosts the second value instead of the last: at alpha 0.5 the
			// colour is (1, 0.85, 0.3, 0.3).
			if(bonusTintState != 1 || bonusTintAlpha != alpha) {
				for(int i = 0; i < BONUS_LABELS.length; i++) {
					GLImages.getTexture("ステータス_スキル補正レベル1_" + i).setColor(1, 0.3f * alpha + 0.7f, 0.6f * alpha, 0.6f * alpha);
				}
				bonusTintState = 1;
			}
		}
	}

	/** 装備中項目の点滅 */
	private void drawEquipGlow(int x, int y) {
		// Draws the equipped marker at full colour, then overlays a pulse that repeats every 2000
		// ms. It is phased by lastFrameTime, so every equipped row on screen pulses in step.
		GLImages.getTexture("ステータス_項目装備済み背景").setColor(1);
		GLImages.getTexture("ステータス_項目装備済み背景").draw(x, y, 12, 0);

		int millis = (int)(lastFrameTime % 2000);
		// First 250 ms: an additive copy brightens along 1 − cos of a quarter turn, so at 125 ms
		// its colour is 1 − cos 45°, about 0.29.
		if( millis < 250 )
		{
			// GL_SRC_ALPHA with GL_ONE adds the copy's colour onto what is already drawn;
			// resetBlend restores the texture's normal blending for later draws.
			GLImages.getTexture("ステータス_項目装備済み背景").setBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE);
			GLImages.getTexture("ステータス_項目装備済み背景").setColor(1 - (float)Math.cos(Math.toRadians((millis / 250f) * 90)));
			GLImages.getTexture("ステータス_項目装備済み背景").draw(x, y, 12, 0);
			GLImages.getTexture("ステータス_項目装備済み背景").resetBlend();
		}
		else if( millis >= 250 && millis < 750 )
		{
			// From 250 to 750 ms a copy grows from scale 1 to 2 while its colour falls from 1 to
			// 0; from 750 to 2000 ms only the base marker is drawn.
			millis -= 250;
			float progress = (millis / 500f);
			GLImages.getTexture("ステータス_項目装備済み背景").setBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE);
			GLImages.getTexture("ステータス_項目装備済み背景").setColor(1 - millis / 500f);
			// The growing copy is shifted by half of its extra width and height so it stays
			// centred on the base. Example: at 500 ms into the cycle, progress is 0.5, alpha
			// 0.5 and scale 1.5.
			GLImages.getTexture("ステータス_項目装備済み背景").draw( x + ( GLImages.getTexture("ステータス_項目装備済み背景").getWidth() * progress ) / 2 ,
					y - ( GLImages.getTexture("ステータス_項目装備済み背景").getHeight() * progress ) / 2 , 12, 0, 1 + progress, 1 + progress );
			GLImages.getTexture("ステータス_項目装備済み背景").resetBlend();
		}
	}

	/** 効果一覧の描画 */
	private void drawEffectList(int id, int listX, int listY) {
		// patterns[id] holds one signed value per parameter. Raised parameters go on the first row
		// as name, label 6 and magnitude label value + 7, each followed by a 3 unit gap; lowered
		// ones go on a second row 15 units lower with label 7 and |value| + 7. Example: {2, 0, -1}
		// gives labels 0, 6, 9 on row one and 2, 7, 8 on row two. Zero values are skipped.
		int currentWidth = 0;
		for(int i = 0; i < KittenWalkData.patterns[id].length; i++) {
			if(KittenWalkData.patterns[id][i] > 0) {
				GLImages.getTexture("ステータス_たからもの効果名" + i).setColor(1, 0.5f, 0.5f, 1);
				GLImages.getTexture("ステータス_たからもの効果名" + i).draw(listX + currentWidth, listY, 9, 0);
				currentWidth += GLImages.getTexture("ステータス_たからもの効果名" + i).getWidth();
				GLImages.getTexture("ステータス_たからもの効果名6").setColor(1, 0.5f, 0.5f, 1);
				GLImages.getTexture("ステータス_たからもの効果名6").draw(listX + currentWidth, listY, 9, 0);
				currentWidth += GLImages.getTexture("ステータス_たからもの効果名6").getWidth();
				GLImages.getTexture("ステータス_たからもの効果名" + (KittenWalkData.patterns[id][i] + 7)).setColor(1, 0.5f, 0.5f, 1);
				GLImages.getTexture("ステータス_たからもの効果名" + (KittenWalkData.patterns[id][i] + 7)).draw(listX + currentWidth, listY, 9, 0);
				currentWidth += GLImages.getTexture("ステータス_たからもの効果名" + (KittenWalkData.patterns[id][i] + 7)).getWidth() + 3;
			}
		}
		// The second row keeps its running position in listX, so each lowered entry starts where
		// the previous one ended plus 3; currentWidth is overwritten here and does not carry over
		// from the first row.
		for(int i = 0; i < KittenWalkData.patterns[id].length; i++) {
			if(KittenWalkData.patterns[id][i] < 0) {
				GLImages.getTexture("ステータス_たからもの効果名" + i).setColor(1, 1, 0.5f, 0.5f);
				GLImages.getTexture("ステータス_たからもの効果名" + i).draw(listX, listY + 15, 9, 0);
				currentWidth = listX + GLImages.getTexture("ステータス_たからもの効果名" + i).getWidth();
				GLImages.getTexture("ステータス_たからもの効果名7").setColor(1, 1, 0.5f, 0.5f);
				GLImages.getTexture("ステータス_たからもの効果名7").draw(currentWidth, listY + 15, 9, 0);
				currentWidth += GLImages.getTexture("ステータス_たからもの効果名7").getWidth();
				GLImages.getTexture("ステータス_たからもの効果名" + (Math.abs(KittenWalkData.patterns[id][i]) + 7)).setColor(1, 1, 0.5f, 0.5f);
				GLImages.getTexture("ステータス_たからもの効果名" + (Math.abs(KittenWalkData.patterns[id][i]) + 7)).draw(currentWidth, listY + 15, 9, 0);
				listX = currentWidth + GLImages.getTexture("ステータス_たからもの効果名" + (Math.abs(KittenWalkData.patterns[id][i]) + 7)).getWidth() + 3;
			}
		}
	}

	/** 成長率を計算 */
	private void computeGrowthPercent() {
		// Growth is the sum of current levels over the sum of maximum levels, as an integer
		// percent rounded down: levels totalling 15 against maxima totalling 60 give 25. The
		// maxima must sum above zero, or the integer division throws ArithmeticException.
		int max = 0;
		int current = 0;
		for(int i = 0; i < KittenWalkData.skillIds.length; i++) {
			max += KittenWalkData.getMaxLevel(i);
			current += SaveData.getSkillLevel(i);
		}
		this.growthPercent = current * 100 / max;
	}

	/** 収集率を計算(収集済み/全たからものの数) */
	private void computeCollectionPercent() {
		// Counts opened boxes over 3 areas, 5 stages each and one box per grade, then divides by
		// nameCount with integer division: 30 opened of 75 gives 40. collectedCount is reset first
		// because this runs again after a treasure is granted.
		collectedCount = 0;
		for(int i = 0; i < 3; i++) {
			for(int j = 0; j < 5; j++) {
				for(int k = 0; k < KittenWalkData.degreeNames.length; k++) {
					if(SaveData.areas[i].stages[j].treasureBoxes[k]) {
						collectedCount++;
					}
				}
			}
		}
		this.collectionPercent = collectedCount * 100 / KittenWalkData.nameCount;
	}

	/** 解放済みステージの未収集たからもの一覧 */
	private ArrayList listUnownedCandidates() {
		// Collects treasure ids of unopened boxes in unlocked areas on played stages. An id is
		// area × 5 × grades + stage × grades + grade; with 5 grades, area 1, stage 2, grade 3 is
		// 38, which draw() splits into grade 38 % 5 = 3 and name 38 / 5 = 7. The list may be empty
		// and holds Integer values.
		ArrayList list = new ArrayList();
		for(int i = 0; i < 3; i++)
		{
			for(int j = 0; j < 5; j++)
			{
				for(int k = 0; k < KittenWalkData.degreeNames.length; k++)
				{
					if(SaveData.areas[i].unlocked && SaveData.areas[i].stages[j].played
							&& !SaveData.areas[i].stages[j].treasureBoxes[k])
					{
						list.add( i * 5 * KittenWalkData.degreeNames.length + KittenWalkData.degreeNames.length * j + k );
					}
				}
			}
		}
		return list;
	}

	/** ウィンドウ枠のオブジェクトを生成 */
	public void createWindowImages() {
		// The fade overlay's current colour is read before the texture is released and written
		// back after it is recreated, so a later call keeps the overlay where it was; without a
		// previous texture it starts from alpha 1 and zero colour.
		float alpha = 1;
		float red = 0;
		float green = 0;
		float blue = 0;
		if(GLImages.getTexture("ステータス_フェード") != null) {
			alpha = GLImages.getTexture("ステータス_フェード").getAlpha();
			red = GLImages.getTexture("ステータス_フェード").getRed();
			green = GLImages.getTexture("ステータス_フェード").getGreen();
			blue = GLImages.getTexture("ステータス_フェード").getBlue();
			GLImages.releaseTexture("ステータス_フェード");
		}
		GLImages.acquireSizedTexture("ステータス_フェード", GLImages.getDesignWidth(), GLImages.getDesignHeight());
		GLImages.getTexture("ステータス_フェード").setColor(red, green, blue, alpha);
		// Each sized texture is released first when present, so repeated calls replace rather than
		// stack them. Sizes follow the design size: the tab info fill is half the width plus 9 by
		// 109, and the list window is half the width minus 16 by the height minus 48.
		if(GLImages.getTexture("ステータス_タブ情報部塗りつぶし") != null) {
			GLImages.releaseTexture("ステータス_タブ情報部塗りつぶし");
		}
		GLImages.acquireSizedTexture("ステータス_タブ情報部塗りつぶし", Math.round(GLImages.getDesignWidth() / 2) + 9, 109);
		GLImages.getTexture("ステータス_タブ情報部塗りつぶし").setColor(1.0f, 0.5176471f, 0.32156864f, 0.09411765f);
		if(GLImages.getTexture("ステータス_背景ウィンドウ") != null) {
			GLImages.releaseTexture("ステータス_背景ウィンドウ");
		}
		GLImages.acquireSizedTexture("ステータス_背景ウィンドウ", (GLImages.getDesignWidth() / 2) - 16, GLImages.getDesignHeight() - 48);
		// The two window backgrounds get zero colour; draw() renders them right after clearing the
		// depth buffer, with an alpha test that passes every fragment, and before the tiled
		// background.
		GLImages.getTexture("ステータス_背景ウィンドウ").setColor(0, 0, 0, 0);
		if(GLImages.getTexture("ステータス_説明ウィンドウ背景") != null) {
			GLImages.releaseTexture("ステータス_説明ウィンドウ背景");
		}
		GLImages.acquireSizedTexture("ステータス_説明ウィンドウ背景", (GLImages.getDesignWidth() / 2) - 16, 148);
		GLImages.getTexture("ステータス_説明ウィンドウ背景").setColor(0, 0, 0, 0);
	}

	/** 文字列のオブジェクトを作成 */
	public void createTextLabels() {
		// Every text texture goes through the same four steps in this order: get a bitmap, draw
		// the text into it, upload it, then recycle the bitmap.
		GLTexture tex24 = GLImages.getTexture("ステータス_？").getTexture();
		tex24.ensureBitmap();
		tex24.drawText("？？？？？？？？", 0, 0, Color.GRAY, Color.BLACK, 2, 22, 4);
		tex24.upload();
		tex24.recycleBitmap();

		tex24 = GLImages.getTexture("ステータス_空き").getTexture();
		tex24.ensureBitmap();
		tex24.drawText("（空き）", 0, 0, Color.GRAY, Color.BLACK, 2, 22, 4);
		tex24.upload();
		tex24.recycleBitmap();

		for(int i = 0; i < KittenWalkData.skillIds.length; i++) {
			tex24 = GLImages.getTexture("ステータス_スキル一覧名" + i).getTexture();
			tex24.ensureBitmap();
			tex24.drawText(KittenWalkData.getSkill(i).getName(), 0, 0, Color.WHITE, Color.BLACK, 2, 22, 4);
			tex24.upload();
			tex24.recycleBitmap();
		}
		for(int j = 0; j < 2; j++) {
			for(int i = 0; i < LEVEL_LABELS.length; i++) {
				tex24 = GLImages.getTexture("ステータス_スキルレベル" + j + "_" + i).getTexture();
				tex24.ensureBitmap();
				// Set 0 is drawn with -1 and Color.BLACK as its extra colours and set 1 with 0 and
				// 0; set 1 is the layer that the tint methods recolour.
				if(j == 0) {
					tex24.drawText(LEVEL_LABELS[i], 0, 0, Color.WHITE, -1, Color.BLACK, 1, 22, 4);
				} else {
					tex24.drawText(LEVEL_LABELS[i], 0, 0, Color.WHITE, 0, 0, 1, 22, 4);
				}
				tex24.upload();
				tex24.recycleBitmap();
			}
			for(int i = 0; i < BONUS_LABELS.length; i++) {
				tex24 = GLImages.getTexture("ステータス_スキル補正レベル" + j + "_" + i).getTexture();
				tex24.ensureBitmap();
				if(j == 0) {
					tex24.drawText(BONUS_LABELS[i], 0, 0, Color.WHITE, -1, Color.BLACK, 1, 16, 4);
				} else {
					tex24.drawText(BONUS_LABELS[i], 0, 0, Color.WHITE, 0, 0, 1, 16, 4);
				}
				tex24.upload();
				tex24.recycleBitmap();
			}
		}
		// Clearing the cached tint state makes the next applySkillLevelTint call set the glyph
		// colour again regardless of what it last applied.
		skillTintState = -1;
		for(int i = 0; i < KittenWalkData.degreeNames.length; i++) {
			tex24 = GLImages.getTexture("ステータス_たからものグレード" + i).getTexture();
			tex24.ensureBitmap();
			// Grade colours step per index: 0x00220000 is added to one byte and 0x22 taken from
			// the lowest, so grade 2 gets 0xffbb77bb and grade 4 gets 0xffff7777. The raised byte
			// stays within its range only while 0x77 + 0x22 × i is at most 0xff, that is up to i =
			// 4.
			tex24.drawText(KittenWalkData.degreeNames[i],
					0, 0,
					0xff7777ff + (0x00220000 * i) - (i * 0x00000022),
					0xff000088 + (0x00220000 * i) - (i * 0x00000022),
					Color.BLACK, 1, 22, 4);
			tex24.upload();
			tex24.recycleBitmap();
		}
		for(int i = 0; i < KittenWalkData.objectNames.length; i++) {
			tex24 = GLImages.getTexture("ステータス_たからもの名" + i).getTexture();
			tex24.ensureBitmap();
			tex24.drawText(KittenWalkData.objectNames[i], 0, 0, Color.WHITE, Color.BLACK, 2, 22, 4);
			tex24.upload();
			tex24.recycleBitmap();
		}
		for(int i = 0; i < KittenWalkData.labels.length; i++) {
			tex24 = GLImages.getTexture("ステータス_たからもの効果名" + i).getTexture();
			tex24.ensureBitmap();
			tex24.drawText(KittenWalkData.labels[i], 0, 0, Color.WHITE, Color.DKGRAY, 16, 4);
			tex24.upload();
			tex24.recycleBitmap();
		}
		for(int i = 0; i < KittenWalkData.charmSlots.length; i++) {
			tex24 = GLImages.getTexture("ステータス_おまもり名" + i).getTexture();
			tex24.ensureBitmap();
			tex24.drawText(KittenWalkData.charmNames[KittenWalkData.charmSlots[i]], 0, 0, Color.WHITE, Color.BLACK, 2, 22, 4);
			tex24.upload();
			tex24.recycleBitmap();
		}
		tex24 = GLImages.getTexture("ステータス_おまもり所持").getTexture();
		tex24.ensureBitmap();
		tex24.drawText("所持", 0, 0, 0xff4444ff, Color.WHITE, Color.BLACK, 1, 22, 4);
		tex24.upload();
		tex24.recycleBitmap();

		tex24 = GLImages.getTexture("ステータス_おまもり未所持").getTexture();
		tex24.ensureBitmap();
		tex24.drawText("未所持", 0, 0, 0xffff4444, Color.WHITE, Color.BLACK, 1, 22, 4);
		tex24.upload();
		tex24.recycleBitmap();

		tex24 = GLImages.getTexture("ステータス_おまもり所持不明").getTexture();
		tex24.ensureBitmap();
		tex24.drawText("所持不明", 0, 0, 0xff444444, 0xffbbbbbb, Color.BLACK, 1, 22, 4);
		tex24.upload();
		tex24.recycleBitmap();

		// Setting lastFooterState to -1 and footerTimeout to 0 makes the next update() poll the
		// purchase status at once and redraw the footer text.
		lastFooterState = -1;
		footerTimeout = 0;
	}

	/** 画像のリリースを実行 */
	public void releaseImages() {
		// The flag makes the release run at most once, whether it comes from a direct call or from
		// finalize. The keys mirror the constructor and createWindowImages; textures drawn here
		// but loaded elsewhere, such as 数字 or じゃらしポイント, are left alone.
		if( !resourcesReleased ) {
			resourcesReleased = true;
			GLImages.releaseTexture("ステータス_背景");
			GLImages.releaseTexture("ステータス_フェード");
			GLImages.releaseTexture("ステータス_タイトル画面ボタン");
			GLImages.releaseTexture("ステータス_タイトル画面ボタン押下");
			GLImages.releaseTexture("ステータス_ステージセレクト画面ボタン");
			GLImages.releaseTexture("ステータス_ステージセレクト画面ボタン押下");
			GLImages.releaseTexture("ステータス_ウィンドウ枠左上");
			GLImages.releaseTexture("ステータス_ウィンドウ枠左");
			GLImages.releaseTexture("ステータス_ウィンドウ枠左下");
			GLImages.releaseTexture("ステータス_ウィンドウ枠上");
			GLImages.releaseTexture("ステータス_ウィンドウ枠下");
			GLImages.releaseTexture("ステータス_ウィンドウ枠左右下");
			GLImages.releaseTexture("ステータス_ウィンドウ枠右上");
			GLImages.releaseTexture("ステータス_ウィンドウ枠右");
			GLImages.releaseTexture("ステータス_ウィンドウ枠右下");
			GLImages.releaseTexture("ステータス_ウィンドウ枠右下上");
			GLImages.releaseTexture("ステータス_ウィンドウ枠右上下");
			GLImages.releaseTexture("ステータス_ウィンドウタブすきる");
			GLImages.releaseTexture("ステータス_ウィンドウタブたからもの");
			GLImages.releaseTexture("ステータス_ウィンドウタブおまもり");
			GLImages.releaseTexture("ステータス_タブ情報部塗りつぶし");
			GLImages.releaseTexture("ステータス_すきるタブ詳細のアイコン");
			GLImages.releaseTexture("ステータス_すきるタブ詳細の習得率");
			GLImages.releaseTexture("ステータス_たからものタブ詳細のアイコン");
			GLImages.releaseTexture("ステータス_たからものタブ詳細の収集率");
			GLImages.releaseTexture("ステータス_たからものタブ詳細の収集数");
			GLImages.releaseTexture("ステータス_たからものタブ詳細のスロット");
			GLImages.releaseTexture("ステータス_おまもりタブ詳細のアイコン");
			GLImages.releaseTexture("ステータス_おまもりタブ詳細の文字領域");
			// Loop bounds repeat the ones used when allocating, so every indexed key created there
			// is released here.
			for(int i = 0; i < KittenWalkData.skillIds.length; i++) {
				GLImages.releaseTexture("ステータス_スキル一覧名" + i);
			}
			for(int j = 0; j < 2; j++) {
				for(int i = 0; i < LEVEL_LABELS.length; i++) {
					GLImages.releaseTexture("ステータス_スキルレベル" + j + "_" + i);
				}
				for(int i = 0; i < BONUS_LABELS.length; i++) {
					GLImages.releaseTexture("ステータス_スキル補正レベル" + j + "_" + i);
				}
			}
			for(int i = 0; i < KittenWalkData.degreeNames.length; i++) {
				GLImages.releaseTexture("ステータス_たからものグレード" + i);
			}
			for(int i = 0; i < KittenWalkData.objectNames.length; i++) {
				GLImages.releaseTexture("ステータス_たからもの名" + i);
			}
			for(int i = 0; i < KittenWalkData.labels.length; i++) {
				GLImages.releaseTexture("ステータス_たからもの効果名" + i);
			}
			for(int i = 0; i < KittenWalkData.charmSlots.length; i++) {
				GLImages.releaseTexture("ステータス_おまもり名" + i);
			}
			GLImages.releaseTexture("ステータス_おまもり所持");
			GLImages.releaseTexture("ステータス_おまもり未所持");
			GLImages.releaseTexture("ステータス_おまもり所持不明");
			GLImages.releaseTexture("ステータス_背景ウィンドウ");
			GLImages.releaseTexture("ステータス_説明ウィンドウ背景");
			GLImages.releaseTexture("ステータス_？");
			GLImages.releaseTexture("ステータス_空き");
			GLImages.releaseTexture("ステータス_項目左");
			GLImages.releaseTexture("ステータス_項目右");
			GLImages.releaseTexture("ステータス_項目装備済み背景");
			GLImages.releaseTexture("ステータス_項目内レベルアップボタン");
			GLImages.releaseTexture("ステータス_項目内レベルアップボタン押下");
			GLImages.releaseTexture("ステータス_項目内なにかもっていくボタン");
			GLImages.releaseTexture("ステータス_項目内なにかもっていくボタン押下");
			GLImages.releaseTexture("ステータス_項目内これをもっていくボタン");
			GLImages.releaseTexture("ステータス_項目内これをもっていくボタン押下");
			GLImages.releaseTexture("ステータス_項目内もっていかないボタン");
			GLImages.releaseTexture("ステータス_項目内もっていかないボタン押下");
			GLImages.releaseTexture("ステータス_項目内かってあげるボタン");
			GLImages.releaseTexture("ステータス_項目内かってあげるボタン押下");
			GLImages.releaseTexture("ステータス_項目内つかうボタン");
			GLImages.releaseTexture("ステータス_項目内つかうボタン押下");
			GLImages.releaseTexture("ステータス_項目内説明購入");
			GLImages.releaseTexture("ステータス_説明ウィンドウ中身");
			GLImages.releaseTexture("ステータス_拡張ボタン同期");
			GLImages.releaseTexture("ステータス_拡張ボタン同期押下");
			GLImages.releaseTexture("ステータス_拡張ボタンたからもの一覧");
			GLImages.releaseTexture("ステータス_拡張ボタンたからもの一覧押下");
			GLImages.releaseTexture("ステータス_拡張ボタンキャンセル");
			GLImages.releaseTexture("ステータス_拡張ボタンキャンセル押下");
		}
	}

	/** 処理 */
	public byte update() {
		//フレーム間の差分時間の取得
		if(lastFrameTime != -1) {
			// Frame time is capped at 100 ms, so after a stall of 3000 ms the scroll animation and
			// background advance by only 100 ms instead of jumping.
			frameDelta = System.currentTimeMillis() - lastFrameTime;
			if(frameDelta > 100) {
				frameDelta = 100;
			}
		} else {
			frameDelta = 0;
			// On the first call there is no previous frame, so the delta is 0; this is also where
			// the one-time tip appears, with tipsShown[2] saved so it is not shown again.
			if(!SaveData.tipsShown[2]) {
				MessageBox.show("子猫を成長させたり\n拾った「たからもの」や\n「おまもり」を持たせてあげたり\n色々なことができるよ！\n左上のタブで切り替えてね", 17, false);
				SaveData.tipsShown[2] = true;
				SaveData.saveGame(activity);
			}
		}
		// lastFrameTime is the clock for the rest of this call and for draw(): fades, footer
		// timeouts and the pulses all read it.
		lastFrameTime = System.currentTimeMillis();

		//メッセージボックスが表示されておらず、フェード中でもない
		if(!MessageBox.isVisible() && fadeEnd == 0)
		{
			//確認待ちの処理をメッセージボックスの結果に応じて実行
			if(pendingAction != -1)
			{
				// pendingAction holds the row whose message box was opened; it is acted on once
				// the box is gone and cleared whether or not the answer was yes.
				if(MessageBox.getState() == MessageBox.STATE_DISAPPEARED_YES)
				{
					if(tab == 0) {
						// The cost is read before the level is raised, so the points deducted
						// match the cost shown in the confirmation; the save and the recomputed
						// growth percent follow.
						SaveData.points -= SaveData.getSkillCost(pendingAction);
						SaveData.setSkillLevel(pendingAction,SaveData.getSkillLevel(pendingAction) + 1);
						SaveData.saveGame(activity);
						computeGrowthPercent();
					} else if(tab == 2) {
						// The charm is consumed only while the purchase status is 2 and the charm
						// in that slot is still owned; dialogOpen then blocks list input until the
						// footer poll sees a result.
						if( SaveData.party.getStatus() == 2 && SaveData.party.isPurchased( KittenWalkData.charmSlots[pendingAction] ) )
						{
							dialogOpen = true;
							lastFooterState = -1;
							footerTimeout = 0;
							SaveData.party.consume( KittenWalkData.charmSlots[pendingAction] );
						}
					}
				}
				pendingAction = -1;
			}
			// Runs whenever the party is ready and has a used item 7 pending, even while dialogOpen
			// is true, so a pending 7 is turned into a treasure on the first such frame. While no
			// treasure is left to collect, the used 7 stays pending.
			if(SaveData.party.isTrialActive() && SaveData.party.isUsed(7) && listUnownedCandidates().size() > 0) {
				// The pending use is cleared before the treasure is granted and saved.
				// Math.random() is below 1, so the picked position is always inside the list.
				SaveData.party.resetUsage(7);
				ArrayList list = listUnownedCandidates();
				int random = (Integer)list.get((int)(Math.random() * list.size()));
				SaveData.setTreasureBox(random, true);
				SaveData.saveGame(activity);
				computeCollectionPercent();
				MessageBox.show("「" + KittenWalkData.charmNames[7] + "」が\nたからもの\n「" + KittenWalkData.getObjectName(random) + "」\nに変化しました！", 20, false);
			}
			else if(!dialogOpen)
			{
				// The toggle key backs out one level: in the treasure picker or full list it
				// returns to the slot list; anywhere else it starts a 250 ms fade-out in phase 4,
				// after which update() returns 2.
				if(InputBuffer.isToggleJustPressed())
				{
					if(tab == 1 && subMode != 0)
					{
						subMode = 0;
						scrollOffset = 0;
						scrollTarget = 0;
						selectedIndex = -1;
						hoverIndex = -1;
						pressedIndex = -1;
						itemCount = SaveData.getPartySize();
					}
					else
					{
						phase = 4;
						fadeStart = lastFrameTime;
						fadeEnd = fadeStart + 250;
						fadeFrom = 0;
						fadeTo = 1;
					}
				}
				else
				{
					// List area in design units: x from half the width plus 20 up to the width
					// minus 32, y from 25 up to the height minus 25. Touch positions are divided
					// by the scale before they are compared with these.
					final int x = GLImages.getDesignWidth() / 2 + 20;
					final int width = GLImages.getDesignWidth() - 32;
					final int height = GLImages.getDesignHeight() - 25;

					//初めて押された場合
					if(InputBuffer.isStickPressed())
					{
						// Tab hit boxes span x 6–136, 141–271 and 276–406 at y 7–56, matching
						// where draw() places the three tab images. Switching tabs resets scroll
						// and selection and sets itemCount for the new list; tapping the current
						// tab does nothing.
						if(6 <= InputBuffer.getStickX() / GLImages.getScale() && InputBuffer.getStickX() / GLImages.getScale() < 136 && 7 <= InputBuffer.getStickY() / GLImages.getScale() && InputBuffer.getStickY() / GLImages.getScale() < 56)
						{
							if(tab != 0)
							{
								tab = 0;
								scrollOffset = 0;
								scrollTarget = 0;
								selectedIndex = -1;
								hoverIndex = -1;
								pressedIndex = -1;
								itemCount = KittenWalkData.skillIds.length;
							}
						} else if(141 <= InputBuffer.getStickX() / GLImages.getScale() && InputBuffer.getStickX() / GLImages.getScale() < 271 && 7 <= InputBuffer.getStickY() / GLImages.getScale() && InputBuffer.getStickY() / GLImages.getScale() < 56) {
							if(tab != 1) {
								tab = 1;
								subMode = 0;
								scrollOffset = 0;
								scrollTarget = 0;
								selectedIndex = -1;
								hoverIndex = -1;
								pressedIndex = -1;
								// The treasure tab lists one row per party slot, so its length is
								// getPartySize().
								itemCount = SaveData.getPartySize();
							}
						} else if(276 <= InputBuffer.getStickX() / GLImages.getScale() && InputBuffer.getStickX() / GLImages.getScale() < 406 && 7 <= InputBuffer.getStickY() / GLImages.getScale() && InputBuffer.getStickY() / GLImages.getScale() < 56) {
							if(tab != 2) {
								tab = 2;
								scrollOffset = 0;
								scrollTarget = 0;
								selectedIndex = -1;
								hoverIndex = -1;
								pressedIndex = -1;
								itemCount = KittenWalkData.charmNames.length;
							}
						} else if(110 <= InputBuffer.getStickX() / GLImages.getScale() && InputBuffer.getStickX() / GLImages.getScale() < 210 && GLImages.getDesignHeight() - 5 - 100 <= InputBuffer.getStickY() / GLImages.getScale() && InputBuffer.getStickY() / GLImages.getScale() < GLImages.getDesignHeight() - 5 ) {
							// Footer buttons sit in the 100 units above the bottom margin: x
							// 110–210 sets phase 2, so update() returns 3 after the fade, and x
							// 5–105 below sets phase 3, which returns 2.
							phase = 2;
							fadeStart = lastFrameTime;
							fadeEnd = fadeStart + 250;
							fadeFrom = 0;
							fadeTo = 1;
						} else if(5 <= InputBuffer.getStickX() / GLImages.getScale() && InputBuffer.getStickX() / GLImages.getScale() < 105 && GLImages.getDesignHeight() - 5 - 100 <= InputBuffer.getStickY() / GLImages.getScale() && InputBuffer.getStickY() / GLImages.getScale() < GLImages.getDesignHeight() - 5 ) {
							phase = 3;
							fadeStart = lastFrameTime;
							fadeEnd = fadeStart + 250;
							fadeFrom = 0;
							fadeTo = 1;
						} else if(x <= InputBuffer.getStickX() / GLImages.getScale() && InputBuffer.getStickX() / GLImages.getScale() < width && 25 <= InputBuffer.getStickY() / GLImages.getScale() && InputBuffer.getStickY() / GLImages.getScale() < height ) {
							// A tap while the list is still easing stops it where it is without
							// selecting anything.
							if(scrollTarget != scrollOffset) {
								scrollTarget = scrollOffset;
							} else {
								// Row under the finger is (y − 25 + scrollOffset) / 80, each row
								// being 80 units high: y 300 with scrollOffset 120 gives 395 / 80,
								// row 4.
								int index = (int)((InputBuffer.getStickY() / GLImages.getScale() - 25 + scrollOffset) / 80);
								if(index >= 0 && index < itemCount) {
									hoverIndex = index;
									// Only the rightmost 140 units of a row act as its button.
									// pressedIndex is set only when that button can act: a skill
									// that is learned, not maxed and affordable; any slot row, or
									// an opened treasure in the picker; a charm not yet owned or a
									// one-use charm. The full list, subMode 2, never sets it.
									if( GLImages.getDesignWidth() - 140 <= InputBuffer.getStickX() / GLImages.getScale() && InputBuffer.getStickX() / GLImages.getScale() < GLImages.getDesignWidth() && 25 - scrollOffset + hoverIndex * 80f <= InputBuffer.getStickY() / GLImages.getScale() && InputBuffer.getStickY() / GLImages.getScale() < 25 - scrollOffset + hoverIndex * 80f + 80 ) {
										if(tab == 0) {
											if(!SaveData.isSkillMaxed(hoverIndex)) {
												if(SaveData.getSkillLevel(hoverIndex) >= 1 &&
														SaveData.points >= SaveData.getSkillCost(hoverIndex)) {
													pressedIndex = hoverIndex;
												}
											}
										} else if(tab == 1) {
											if(subMode == 0 || (subMode == 1 && SaveData.isTreasureBoxOpened(hoverIndex) ) ) {
												pressedIndex = hoverIndex;
											}
										} else if(tab == 2) {
											if( !SaveData.party.isPurchased( KittenWalkData.charmSlots[hoverIndex] ) || KittenWalkData.oneUseFlags[ KittenWalkData.charmSlots[hoverIndex] ] ) {
												pressedIndex = hoverIndex;
											}
										}
									}
								} else {
									// A tap below the last row clears hover and press.
									hoverIndex = -1;
									pressedIndex = -1;
								}
							}
						} else if(GLImages.getDesignWidth() / 2 - 200 <= InputBuffer.getStickX() / GLImages.getScale() && InputBuffer.getStickX() / GLImages.getScale() < GLImages.getDesignWidth() / 2 - 200 + 204 && GLImages.getDesignHeight() - 98 <= InputBuffer.getStickY() / GLImages.getScale() && InputBuffer.getStickY() / GLImages.getScale() < GLImages.getDesignHeight() - 98 + 81 ) {
							// Extended button box: 204 by 81 units starting 200 left of centre and
							// 98 above the bottom; its action runs on release.
							extendedButtonPressed = true;
						}
					}
					//ジェスチャー中
					if(InputBuffer.isGestureHeld())
					{
						if( x <= InputBuffer.getGestureX() / GLImages.getScale() && InputBuffer.getGestureX() / GLImages.getScale() < width && 25 <= InputBuffer.getGestureY() / GLImages.getScale() && InputBuffer.getGestureY() / GLImages.getScale() < height ) {
							// A fling inside the list adds half its vertical velocity to the
							// target and restarts the ease from the current offset; hover is
							// dropped so the release does not select a row.
							scrollAnimTime = 0;
							scrollStart = scrollOffset;
							scrollTarget -= InputBuffer.getGestureVelocityY() / 2;
							hoverIndex = -1;
							pressedIndex = -1;
							InputBuffer.clearSwipes();
						}
					}
					//スワイプ中で範囲内にある場合
					else if(InputBuffer.isSwipeHeld()) {
						if( x <= InputBuffer.getSwipeX() / GLImages.getScale() && InputBuffer.getSwipeX() / GLImages.getScale() < width && 25 <= InputBuffer.getSwipeY() / GLImages.getScale() && InputBuffer.getSwipeY() / GLImages.getScale() < height ) {
							//スクロール量の修正
							scrollOffset += InputBuffer.getSwipeDeltaY() / GLImages.getScale();
							// A drag moves the list by the finger's movement in design units,
							// clamped to [0, itemCount × 80 − (height − 50)]. The upper clamp runs
							// first, so a list shorter than the window ends at 0; with 10 rows and
							// height 480 the maximum is 800 − 430 = 370.
							if(scrollOffset > itemCount * 80 - (GLImages.getDesignHeight() - 50)) {
								scrollOffset = itemCount * 80 - (GLImages.getDesignHeight() - 50);
							}
							if(scrollOffset < 0) {
								scrollOffset = 0;
							}
							scrollTarget = scrollOffset;
							hoverIndex = -1;
							pressedIndex = -1;
						}
					}
					//項目をタッチして離した場合
					if(!InputBuffer.isStickHeld() && hoverIndex != -1) {
						// On release the hovered row becomes the selection, which drives the
						// description pane; the row's action runs only if its button was pressed
						// on this same row.
						selectedIndex = hoverIndex;
						if(selectedIndex == pressedIndex) {
							if(tab == 0) {
								if(!SaveData.isSkillMaxed(selectedIndex)) {
									// A skill held back by the marking cap gets an information box
									// with the markings still needed, next cost minus markings
									// held; otherwise a yes/no box asks to spend the points, and
									// the level-up itself runs in the pendingAction branch at the
									// top of update().
									if(SaveData.lacksMarkingsForSkill(selectedIndex)) {
										pendingAction = selectedIndex;
										MessageBox.show("レベルアップするには\n爪研ぎポイントを\n後 " + (SaveData.getNextSkillCost(selectedIndex) - SaveData.countMarkings()) + " ヶ所\n制覇する必要があります。", 20, false);
									} else if(SaveData.getSkillLevel(selectedIndex) >= 1 && SaveData.points >= SaveData.getSkillCost(selectedIndex)) {
										pendingAction = selectedIndex;
										MessageBox.show("ポイントを " + SaveData.getSkillCost(selectedIndex) + " 消費して\n「" + KittenWalkData.getSkill(selectedIndex).getName() + "」を\nレベルアップさせますか？ ", 20, true);
									}
								}
							} else if(tab == 1) {
								if(subMode == 0) {
									// In the slot list a filled slot is emptied at once, and
									// lastSelectedIndex is reset so the description is redrawn
									// although selectedIndex does not change. An empty slot opens
									// the picker over every treasure id, keeping the slot in
									// pendingSlot.
									if(SaveData.treasureSlots[pressedIndex] != -1) {
										SaveData.treasureSlots[pressedIndex] = -1;
										SaveData.saveGame(activity);
										lastSelectedIndex = -1;
									} else {
										subMode = 1;
										pendingSlot = pressedIndex;
										scrollOffset = 0;
										scrollTarget = 0;
										selectedIndex = -1;
										hoverIndex = -1;
										pressedIndex = -1;
										itemCount = KittenWalkData.objectNames.length * KittenWalkData.degreeNames.length;
									}
								} else if(subMode == 1) {
									// The chosen treasure is first removed from any other slot, so
									// it sits in at most one: with treasure 38 in slot 0 and slot
									// 2 pending, slot 0 becomes -1 and slot 2 becomes 38. The
									// screen then returns to the slot list.
									for(int i = 0; i < SaveData.treasureSlots.length; i++) {
										if(SaveData.treasureSlots[i] == pressedIndex) {
											SaveData.treasureSlots[i] = -1;
										}
									}
									SaveData.treasureSlots[pendingSlot] = pressedIndex;
									SaveData.saveGame(activity);
									subMode = 0;
									scrollOffset = 0;
									scrollTarget = 0;
									selectedIndex = -1;
									hoverIndex = -1;
									pressedIndex = -1;
									itemCount = SaveData.getPartySize();
								}
							} else if(tab == 2) {
								// Charm actions need an active trial and status 2. A charm not
								// owned starts a purchase, with dialogOpen holding input until the
								// result arrives; an owned one-use charm is kept in pendingAction
								// for the message box answer.
								if( SaveData.party.isTrialActive() && SaveData.party.getStatus() == 2 ) {
									if( !SaveData.party.isPurchased( KittenWalkData.charmSlots[pressedIndex] ) ) {
										// Charm slot 7 cannot be bought while every treasure in
										// unlocked stages is already collected.
										if( ( KittenWalkData.charmSlots[pressedIndex] == 7 )
												&& listUnownedCandidates().size() == 0 ) {
											MessageBox.show("現時点で取得可能な\nたからものを\nすべて所持しているため\nこのおまもりを購入することは\nできません。", 18, false);
										}
										else
										{
											dialogOpen = true;
											lastFooterState = -1;
											footerTimeout = 0;
											SaveData.party.purchase(activity, KittenWalkData.charmSlots[pressedIndex]);
										}
									}
									else
									{
										if( KittenWalkData.oneUseFlags[ KittenWalkData.charmSlots[pressedIndex] ] )
										{
											pendingAction = selectedIndex;
											// For charm slot 7 the box shows how many unopened
											// treasures it can draw from, or refuses when there
											// are none; the grant happens at the top of update()
											// once the used charm is reported.
											if( KittenWalkData.charmSlots[pressedIndex] == 7 ) {
												int unownedCount = listUnownedCandidates().size();
												if( unownedCount == 0 ) {
													MessageBox.show("現時点で取得可能な\nたからものを\nすべて所持しているため\nこのおまもりを使用することは\nできません。", 18, false);
												}
												else
												{
													MessageBox.show("まだ取得していない" + unownedCount + "個の\nたからものの中から\nランダムで1個のたからものを\n取得することができます。\nおまもりを使用しますか？", 18, true);
												}
											}
										}
									}
								}
							}
						}
						// Hover and press are dropped after every release, so each action needs a
						// fresh press.
						hoverIndex = -1;
						pressedIndex = -1;
					}
					//拡張ボタンを離した場合
					if(!InputBuffer.isStickHeld() && extendedButtonPressed) {
						// On the treasure tab the extended button toggles between the slot list
						// and the full list. On the charm tab it syncs the purchases (verifyBilling),
						// but only while the status is 2.
						if(tab == 1) {
							// From the slot list the button opens the full list of all treasure
							// ids; from the picker or full list it returns to the slot list, so in
							// the picker it works as cancel and equips nothing.
							if(subMode == 0) {
								subMode = 2;
								scrollOffset = 0;
								scrollTarget = 0;
								selectedIndex = -1;
								hoverIndex = -1;
								pressedIndex = -1;
								itemCount = KittenWalkData.objectNames.length * KittenWalkData.degreeNames.length;
							} else {
								subMode = 0;
								scrollOffset = 0;
								scrollTarget = 0;
								selectedIndex = -1;
								hoverIndex = -1;
								pressedIndex = -1;
								itemCount = SaveData.getPartySize();
							}
						} else if(tab == 2) {
							if( SaveData.party.getStatus() == 2) {
								dialogOpen = true;
								lastFooterState = -1;
								footerTimeout = 0;
								SaveData.party.verifyBilling();
							}
						}
						// Cleared on every release, including on the skill tab where the button
						// has no action.
						extendedButtonPressed = false;
					}
				}
			}
		}

		//タイムアウト後に通信状態から表示文字列を決定
		if( footerTimeout < lastFrameTime ) {
			// Status maps to footerState as -1 to 12, 1 to 1, 3 to 2, 4 to 3 and 5 to 4; status 2
			// is resolved by the party phase, and any other status leaves footerState as it was.
			// The poll is skipped until a result message's timeout has passed.
			switch( SaveData.party.getStatus() ) {
			case -1:
				footerState = 12;
				break;
			case 1:
				footerState = 1;
				break;
			case 2:
				switch( SaveData.party.getPhase() ) {
				case 0:
					// Idle phase shows the plain charm text while the trial is active, otherwise
					// the request to sync.
					if( SaveData.party.isTrialActive() )
					{
						footerState = 0;
					}
					else
					{
						footerState = 5;
					}
					break;
				// Phases 1 to 6 are results, each pair a success then a failure for sync, purchase
				// and use, and map to footerState 6 to 11; each clears dialogOpen so list input
				// resumes.
				case 1:
					dialogOpen = false;
					footerState = 6;
					// Result messages stay up for 5000 ms on success and 10000 ms on failure.
					// party.resetStatus() is called right away, so once the timeout passes the next poll
					// falls back to the idle text.
					footerTimeout = lastFrameTime + 5000;
					SaveData.party.resetStatus();
					break;
				case 2:
					dialogOpen = false;
					footerState = 7;
					footerTimeout = lastFrameTime + 10000;
					SaveData.party.resetStatus();
					break;
				case 3:
					dialogOpen = false;
					footerState = 8;
					footerTimeout = lastFrameTime + 5000;
					SaveData.party.resetStatus();
					break;
				case 4:
					dialogOpen = false;
					footerState = 9;
					footerTimeout = lastFrameTime + 10000;
					SaveData.party.resetStatus();
					break;
				case 5:
					dialogOpen = false;
					footerState = 10;
					footerTimeout = lastFrameTime + 5000;
					SaveData.party.resetStatus();
					break;
				case 6:
					dialogOpen = false;
					footerState = 11;
					footerTimeout = lastFrameTime + 10000;
					SaveData.party.resetStatus();
					break;
				}
				break;
			case 3:
				footerState = 2;
				break;
			case 4:
				footerState = 3;
				break;
			case 5:
				footerState = 4;
				break;
			}
		}
		// The footer canvas is redrawn only when footerState changes; it is cleared, drawn centred
		// and uploaded here without recycleBitmap.
		if( footerState != lastFooterState ) {
			GLTexture footerImage = GLImages.getTexture("ステータス_おまもりタブ詳細の文字領域").getTexture();
			footerImage.clearBitmap();
			switch( footerState ) {
			case 0:
				footerImage.drawText("おまもりを持たせてあげると\n子猫に幸運と不思議な力を\n授けることができます。", footerImage.getImageWidth() / 2, footerImage.getImageHeight() / 2, Color.WHITE, 0xff8888aa, Color.BLACK, 1, 19, 9);
				break;
			case 1:
				footerImage.drawText("購入処理の初期化中です。\n少しお待ちください。", footerImage.getImageWidth() / 2, footerImage.getImageHeight() / 2, 0xffeeffee, 0xff66cc66, 0xff004400, 1, 18, 9);
				break;
			case 2:
				footerImage.drawText("購入情報の同期中です。\n少しお待ちください。", footerImage.getImageWidth() / 2, footerImage.getImageHeight() / 2, 0xffeeffee, 0xff66cc66, 0xff004400, 1, 18, 9);
				break;
			case 3:
				footerImage.drawText("購入処理中です。\n少しお待ちください。", footerImage.getImageWidth() / 2, footerImage.getImageHeight() / 2, 0xffeeffee, 0xff66cc66, 0xff004400, 1, 18, 9);
				break;
			case 4:
				footerImage.drawText("通信処理中です。\n少しお待ちください。\n処理中はアプリを絶対に\n終了させないでください", footerImage.getImageWidth() / 2, footerImage.getImageHeight() / 2, 0xffeeffee, 0xff66cc66, 0xff004400, 1, 18, 9);
				break;
			case 5:
				footerImage.drawText("購入情報の同期を行ってください。\n同期が完了するまでの間、\nおまもりの効果は発揮されません。", footerImage.getImageWidth() / 2, footerImage.getImageHeight() / 2, 0xffffeeee, 0xffcc6666, 0xff440000, 1, 16, 9 );
				break;
			case 6:
				footerImage.drawText("購入情報の同期が\n完了しました。", footerImage.getImageWidth() / 2, footerImage.getImageHeight() / 2, 0xffeeeeff, 0xff6666cc, 0xff000044, 1, 18, 9 );
				break;
			case 7:
				footerImage.drawText("購入情報の同期に失敗しました。\n通信が行える状態で再度同期を\n行ってください。", footerImage.getImageWidth() / 2, footerImage.getImageHeight() / 2, 0xffffeeee, 0xffcc6666, 0xff440000, 1, 16, 9 );
				break;
			case 8:
				footerImage.drawText("購入処理が完了しました。\n新しいおまもりを\n授かりました！", footerImage.getImageWidth() / 2, footerImage.getImageHeight() / 2, 0xffeeeeff, 0xff6666cc, 0xff000044, 1, 18, 9 );
				break;
			case 9:
				footerImage.drawText("購入処理に失敗しました。\n購入がキャンセルされたか、\n通信を行うことができません。\n「完了」と表示されていた場合は\n一度同期処理を行ってください。", footerImage.getImageWidth() / 2, footerImage.getImageHeight() / 2, 0xffffeeee, 0xffcc6666, 0xff440000, 1, 16, 9 );
				break;
			case 10:
				footerImage.drawText("おまもりを使用しました！", footerImage.getImageWidth() / 2, footerImage.getImageHeight() / 2, 0xffeeeeff, 0xff6666cc, 0xff000044, 1, 18, 9 );
				break;
			case 11:
				footerImage.drawText("おまもりを使用することが\nできませんでした。\n通信が行える状態で\n再度お試しください。", footerImage.getImageWidth() / 2, footerImage.getImageHeight() / 2, 0xffffeeee, 0xffcc6666, 0xff440000, 1, 16, 9 );
				break;
			case 12:
				footerImage.drawText("購入管理を行うことができません。\nGoogle Playが最新版でないか\n通信を行うことができません。", footerImage.getImageWidth() / 2, footerImage.getImageHeight() / 2, 0xffffeeee, 0xffcc6666, 0xff440000, 1, 16, 9);
				break;
			}
			footerImage.upload();
			lastFooterState = footerState;
		}

		// The description canvas is rebuilt only when the selection changes; tab and list switches
		// set selectedIndex to -1 and unequipping resets lastSelectedIndex, so those cases redraw
		// too. With no selection it stays cleared.
		if(selectedIndex != lastSelectedIndex) {
			GLImages.getTexture("ステータス_説明ウィンドウ中身").getTexture().clearBitmap();
			if(selectedIndex != -1) {
				if(tab == 0) {
					// Unlearned skills, at level 0, get an empty description, matching the ？ shown
					// in place of their name.
					if(SaveData.getSkillLevel(selectedIndex) > 0) {
						GLImages.getTexture("ステータス_説明ウィンドウ中身").getTexture().drawText(KittenWalkData.getSkill(selectedIndex).getDescription(), 5, 38, 0xffbb4005, 0xffffeedd, 0xff221100, 2, 18, 4);
						GLImages.getTexture("ステータス_説明ウィンドウ中身").getTexture().drawText(KittenWalkData.getSkill(selectedIndex).getEffect(), 25, 103, 0xffffe8f0, 0xff884466, 0xff002200, 1, 16, 8);
					}
				} else if(tab == 1) {
					int selectedTreasureIndex;
					if(subMode == 0) {
						// In the slot list a row is a slot, so the treasure id comes from
						// treasureSlots and may be -1; in the picker and full list the row is
						// already a treasure id.
						selectedTreasureIndex = SaveData.treasureSlots[selectedIndex];
					}
					else if(subMode == 1 || subMode == 2)
					{
						selectedTreasureIndex = selectedIndex;
					}
					else
					{
						selectedTreasureIndex = -1;
					}
					if( selectedTreasureIndex != -1)
					{
						if( SaveData.isTreasureBoxOpened(selectedTreasureIndex) )
						{
							GLImages.getTexture("ステータス_説明ウィンドウ中身").getTexture().drawText("「" + KittenWalkData.objectMessages[selectedTreasureIndex] + "」", 5, 57, 0xffbb4005, 0xffffeedd, 0xff221100, 2, 18, 8 );
						}
						// The treasure's message is shown only once it is opened, while the
						// location line also appears for unopened ones in the picker and full
						// list. Location comes from the id: id / 25 picks the area name and id / 5
						// % 5 + 1 the stage, so id 38 reads area 1, stage 3.
						if( SaveData.isTreasureBoxOpened(selectedTreasureIndex) || subMode == 1 || subMode == 2 )
						{
							GLImages.getTexture("ステータス_説明ウィンドウ中身").getTexture().drawText("《" + KittenWalkData.areaNames[selectedTreasureIndex / 25] + "のステージ" + (selectedTreasureIndex / 5 % 5 + 1) + "で取得可能》", GLImages.getTexture("ステータス_説明ウィンドウ中身").getWidth() / 2, 121, Color.WHITE, Color.BLACK, 1, 16, 5 );
						}
					}
				} else if(tab == 2) {
					// Charm texts go through charmSlots because rows are slot positions; the
					// condition text is drawn in brackets below the description.
					GLImages.getTexture("ステータス_説明ウィンドウ中身").getTexture().drawText(KittenWalkData.charmDescriptions[KittenWalkData.charmSlots[selectedIndex]], 25, 75, 0xffe8f0ff, 0xff446688, 0xff000022, 1, 16, 8);
					GLImages.getTexture("ステータス_説明ウィンドウ中身").getTexture().drawText("【" + KittenWalkData.charmConditions[KittenWalkData.charmSlots[selectedIndex]] + "】", 5, 121, 0xff77ff77, 0xff008800, Color.BLACK, 1, 15, 4);
				}
			}
			GLImages.getTexture("ステータス_説明ウィンドウ中身").getTexture().upload();
			lastSelectedIndex = selectedIndex;
		}
		if(scrollOffset != scrollTarget) {
			// Scrolling eases out along sin over 1000 ms from scrollStart to scrollTarget: going
			// from 0 to 200, at 500 ms it is at 200 × sin 45°, about 141, and after 1000 ms it
			// snaps to the target.
			scrollAnimTime += frameDelta;
			//スクロール終了
			if(scrollAnimTime > 1000)
			{
				scrollOffset = scrollTarget;
			}
			//イージングアウト中
			else
			{
				scrollOffset = (float)(scrollStart + (scrollTarget - scrollStart) * Math.sin(Math.toRadians(90f * scrollAnimTime / 1000f)));
			}
			// Offset and target are both clamped, so a fling past either end stops at the end
			// instead of easing back.
			if(scrollOffset > itemCount * 80 - (GLImages.getDesignHeight() - 50)) {
				scrollOffset = itemCount * 80 - (GLImages.getDesignHeight() - 50);
				scrollTarget = scrollOffset;
			}
			if(scrollOffset < 0) {
				scrollOffset = 0;
				scrollTarget = scrollOffset;
			}
			// While more than 100 units remain, the ease restarts from the current offset each
			// frame, so the list covers only sin(90° × delta / 1000) of the remainder per frame:
			// with 400 left and 16 ms frames that is about 10 units. Within 100 units the normal
			// ease runs to the end.
			if(Math.abs(scrollTarget - scrollOffset) > 100)
			{
				scrollStart = scrollOffset;
				scrollAnimTime = 0;
			}
		}

		//経過時間の更新
		elapsedTime += frameDelta;

		//フェードイン・フェードアウトの更新
		if(fadeEnd != 0) {
			// Once the fade ends the overlay takes its final value. Ending phase 0 enters phase 1
			// and clears fadeEnd, which re-enables input; phases 2, 3 and 4 return before fadeEnd
			// is cleared, so each later call returns the same code.
			if(fadeEnd < lastFrameTime) {
				GLImages.getTexture("ステータス_フェード").setColor(fadeTo);
				//待ち完了時の処理
				if(phase == 0) {
					phase = 1;
				} else if(phase ==2) {
					return 3;
				}else if(phase == 3 || phase == 4) {
					return 2;
				}
				fadeEnd = 0;
			} else {
				// Linear fade: fadeFrom + (fadeTo − fadeFrom) × elapsed / duration, so 125 ms into
				// the 250 ms fade-in gives 1 − 0.5 = 0.5.
				GLImages.getTexture("ステータス_フェード").setColor(fadeFrom + ((fadeTo - fadeFrom) * (lastFrameTime - fadeStart) / (fadeEnd - fadeStart)));
			}
		}
		// 4 tells the caller to stay on this screen.
		return 4;
	}

	/** 描画 */
	public void draw() {
		// Draws in layers: list rows and the description pane first, then after a depth clear the
		// two window backgrounds, the tiled background, frames and tabs, tab details, footer
		// buttons and last the fade overlay. Apart from texture colours and the cached tint states
		// it only reads the state update() keeps.
		final int width2 = GLImages.getDesignWidth() / 2;

		GLHelper.nativeStart2DMode(GLImages.getDesignWidth(), GLImages.getDesignHeight());
		GLHelper.getGL().glClearColor(0.3372549f, 0.19607843f, 0.043137256f, 1f);
		GLHelper.getGL().glClear(GL10.GL_COLOR_BUFFER_BIT | GL10.GL_DEPTH_BUFFER_BIT);
		// count is the number of party slots, used for the equipped check in the lists and shown
		// as the slot count.
		int count = SaveData.getPartySize();
		// First visible row and its top edge: scrollOffset 170 gives row 2 starting at 25 − 10 =
		// 15. The loop draws enough rows for the window plus one partial row and stops at
		// itemCount; with height 480 that is up to 7 rows.
		int currentIndex = (int)scrollOffset / 80;
		int currentHeight = 25 - ((int)scrollOffset % 80);
		for(int i = 0; i <= (GLImages.getDesignHeight() - 50) / 80 + 1 && currentIndex < itemCount; i++) {
			// Selected or hovered rows are darkened to 0.25 and set back to 1 right after, because
			// the same two textures draw every row.
			if(selectedIndex == currentIndex || hoverIndex == currentIndex) {
				GLImages.getTexture("ステータス_項目左").setColor(0.25f);
				GLImages.getTexture("ステータス_項目右").setColor(0.25f);
			}
			GLImages.getTexture("ステータス_項目左").draw(width2 + 20, currentHeight, 9, 0);
			// The right half is stretched to the screen edge, its scale being the remaining width
			// divided by 16.
			GLImages.getTexture("ステータス_項目右").draw(width2 + 20 + 16, currentHeight, 9, 0, (GLImages.getDesignWidth() - (width2 + 20 + 16)) / 16f, 1);
			if(selectedIndex == currentIndex || hoverIndex == currentIndex) {
				GLImages.getTexture("ステータス_項目左").setColor(1);
				GLImages.getTexture("ステータス_項目右").setColor(1);
			}
			if(tab == 0) {
				if(SaveData.getSkillLevel(currentIndex) > 0) {
					GLImages.getTexture("ステータス_スキル一覧名" + currentIndex).draw(width2 + 33, currentHeight + 13, 9, 0);
					applySkillLevelTint(currentIndex);
					// Each row's level is drawn twice: set 0 at the base position and set 1 one
					// unit right and down, carrying the tint from applySkillLevelTint.
					for(int j = 0; j < 2; j++) {
						int x = width2 + 38 + j;
						//"LV"文字列の描画
						GLImages.getTexture("ステータス_スキルレベル" + j + "_10").draw(x, currentHeight + 45 + j, 9, 0);
						// x moves past LV plus 2 units; drawNumberAt then returns the x after the
						// digits, with the width of the 8 glyph as the digit cell, so the suffix
						// and bonus follow straight on.
						x += GLImages.getTexture("ステータス_スキルレベル" + j + "_10").getWidth() + 2;
						//レベルの描画
						x = (int)GLImages.drawNumberAt("ステータス_スキルレベル" + j + "_", SaveData.getSkillLevel(currentIndex), x, currentHeight + 45 + j, 9, 0, GLImages.getTexture("ステータス_スキルレベル" + j + "_8").getWidth(), 2, (byte)2);
						//"(MAX)"または"(CAP)"文字列の描画
						if(SaveData.isSkillMaxed(currentIndex)) {
							GLImages.getTexture("ステータス_スキルレベル" + j + "_12").draw(x, currentHeight + 45 + j, 9, 0);
							x += GLImages.getTexture("ステータス_スキルレベル" + j + "_12").getWidth() + 2;
						} else if(SaveData.lacksMarkingsForSkill(currentIndex)) {
							GLImages.getTexture("ステータス_スキルレベル" + j + "_11").draw(x, currentHeight + 45 + j, 9, 0);
							x += GLImages.getTexture("ステータス_スキルレベル" + j + "_11").getWidth() + 2;
						}
						// Bonuses for skills 0 to 5 come from the equipped treasures, scaled by 10
						// and cut to an int, so one decimal survives: 1.5 becomes 15, drawn as a
						// plus, 1 and then the tenths digit 5; -0.3 becomes -3, a minus, 0 and 3.
						// A bonus smaller than 0.1 either way becomes 0 and nothing is drawn.
						int bonusLevel = 0;
						switch(currentIndex) {
						case 0:
							bonusLevel = (int)(SaveData.getTreasureAttack() * 10);
							break;
						case 1:
							bonusLevel = (int)(SaveData.getTreasureDefense() * 10);
							break;
						case 2:
							bonusLevel = (int)(SaveData.getTreasureSpeed() * 10);
							break;
						case 3:
							bonusLevel = (int)(SaveData.getTreasureLuck() * 10);
							break;
						case 4:
							bonusLevel = (int)(SaveData.getTreasureHp() * 10);
							break;
						case 5:
							bonusLevel = (int)(SaveData.getTreasureMp() * 10);
							break;
						}
						if(bonusLevel != 0) {
							// Pulse for the bonus tint is sin of 180° × (ms % 1000) / 1000, rising
							// from 0 to 1 at 500 ms and back to 0 each second.
							applyBonusTint(bonusLevel, (float)Math.sin(Math.toRadians(180f * (lastFrameTime % 1000) / 1000f)));
							x += 2;
							if(bonusLevel > 0) {
								//"+"文字列の描画
								GLImages.getTexture("ステータス_スキル補正レベル" + j + "_10").draw(x, currentHeight + 45 + 6 + j, 9, 0);
								x += GLImages.getTexture("ステータス_スキル補正レベル" + j + "_10").getWidth();
							} else {
								//"-"文字列の描画
								GLImages.getTexture("ステータス_スキル補正レベル" + j + "_11").draw(x, currentHeight + 45 + 6 + j, 9, 0);
								x += GLImages.getTexture("ステータス_スキル補正レベル" + j + "_11").getWidth();
							}
							//補正レベル数値の描画
							x = (int)GLImages.drawNumberAt("ステータス_スキル補正レベル" + j + "_", Math.abs(bonusLevel) / 10, x, currentHeight + 45 + 6 + j, 9, 0, GLImages.getTexture("ステータス_スキル補正レベル" + j + "_8").getWidth(), 2, (byte)2);
							//小数点以下補正レベル数値の描画
							if(bonusLevel % 10 != 0) {
								GLImages.getTexture("ステータス_スキル補正レベル" + j + "_12").draw(x, currentHeight + 45 + 6 + j, 9, 0);
								x += GLImages.getTexture("ステータス_スキル補正レベル" + j + "_12").getWidth();
								x = (int)GLImages.drawNumberAt("ステータス_スキル補正レベル" + j + "_", Math.abs(bonusLevel) % 10, x, currentHeight + 45 + 6 + j, 9, 0, GLImages.getTexture("ステータス_スキル補正レベル" + j + "_8").getWidth(), 2, (byte)2);
							}
						}
					}
					if(!SaveData.isSkillMaxed(currentIndex)) {
						// The point icon shifts right by 18 units for each unused digit of a
						// five-digit field so it sits beside the number: a cost of 250 shifts it
						// 36. The level-up button appears only when the points cover the cost, in
						// its pressed form while held or while its confirmation is pending.
						int x = (5 - ("" + SaveData.getSkillCost(currentIndex)).length()) * 18;
						GLImages.getTexture("じゃらしポイント").draw(GLImages.getDesignWidth() - 32 * 4 + x, currentHeight + 43, 9, 0, 0.62f, 0.62f);
						GLImages.drawNumber("数字", 0.62f, 0.62f, SaveData.getSkillCost(currentIndex), GLImages.getDesignWidth() - 98, currentHeight + 4 + 42, 9, 0, 18, 5, (byte)1);
						if(SaveData.points >= SaveData.getSkillCost(currentIndex)) {
							if(pendingAction != currentIndex && pressedIndex != currentIndex) {
								GLImages.getTexture("ステータス_項目内レベルアップボタン").draw(GLImages.getDesignWidth(), currentHeight + 9, 12, 0);
							} else {
								GLImages.getTexture("ステータス_項目内レベルアップボタン押下").draw(GLImages.getDesignWidth(), currentHeight + 9, 12, 0);
							}
						}
					}
				} else {
					GLImages.getTexture("ステータス_？").draw(width2 + 33, currentHeight + 13, 9, 0);
				}
			} else if(tab == 1) {
				if(subMode == 0) {
					// A slot counts as filled only when its treasure is opened; otherwise it shows
					// (空き) and the pick button. The grade label comes from id % 5 and the name
					// from id / 5.
					if(SaveData.treasureSlots[currentIndex] != -1 && SaveData.isTreasureBoxOpened(SaveData.treasureSlots[currentIndex])) {
						drawEquipGlow(GLImages.getDesignWidth() - 1, currentHeight + 42);
						GLImages.getTexture("ステータス_たからものグレード" + SaveData.treasureSlots[currentIndex] % 5).draw(width2 + 33, currentHeight + 13, 9, 0);
						GLImages.getTexture("ステータス_たからもの名" + SaveData.treasureSlots[currentIndex] / 5).draw(width2 + 33 + GLImages.getTexture("ステータス_たからものグレード" + SaveData.treasureSlots[currentIndex] % 5).getWidth() - 2, currentHeight + 13, 9, 0);
						if(pendingAction != currentIndex && pressedIndex != currentIndex) {
							GLImages.getTexture("ステータス_項目内もっていかないボタン").draw(GLImages.getDesignWidth(), currentHeight + 9, 12, 0);
						} else {
							GLImages.getTexture("ステータス_項目内もっていかないボタン押下").draw(GLImages.getDesignWidth(), currentHeight + 9, 12, 0);
						}
						drawEffectList(SaveData.treasureSlots[currentIndex], width2 + 33 + 5, currentHeight + 42 - 3);
					} else {
						GLImages.getTexture("ステータス_空き").draw(width2 + 33, currentHeight + 13, 9, 0);
						if(pendingAction != currentIndex && pressedIndex != currentIndex) {
							GLImages.getTexture("ステータス_項目内なにかもっていくボタン").draw(GLImages.getDesignWidth(), currentHeight + 9, 12, 0);
						} else {
							GLImages.getTexture("ステータス_項目内なにかもっていくボタン押下").draw(GLImages.getDesignWidth(), currentHeight + 9, 12, 0);
						}
					}
				} else if(subMode == 1 || subMode == 2) {
					if(SaveData.isTreasureBoxOpened(currentIndex)) {
						// In the picker and full list an opened treasure glows when any of the
						// count slots holds it, and only the picker shows the equip button;
						// unopened ids show ？.
						for(int slot = 0; slot < count; slot++) {
							if(SaveData.treasureSlots[slot] == currentIndex) {
								drawEquipGlow(GLImages.getDesignWidth() - 1, currentHeight + 42);
								break;
							}
						}
						GLImages.getTexture("ステータス_たからものグレード" + currentIndex % 5).draw(width2 + 33, currentHeight + 13, 9, 0);
						GLImages.getTexture("ステータス_たからもの名" + currentIndex / 5).draw(width2 + 33 + GLImages.getTexture("ステータス_たからものグレード" + currentIndex % 5).getWidth() - 2, currentHeight + 13, 9, 0);
						if(subMode == 1) {
							if(pendingAction != currentIndex && pressedIndex != currentIndex) {
								GLImages.getTexture("ステータス_項目内これをもっていくボタン").draw(GLImages.getDesignWidth(), currentHeight + 9, 12, 0);
							} else {
								GLImages.getTexture("ステータス_項目内これをもっていくボタン押下").draw(GLImages.getDesignWidth(), currentHeight + 9, 12, 0);
							}
						}
						drawEffectList(currentIndex, width2 + 33 + 5, currentHeight + 42 - 3);
					} else {
						GLImages.getTexture("ステータス_？").draw(width2 + 33, currentHeight + 13, 9, 0);
					}
				}
			} else if(tab == 2) {
				GLImages.getTexture("ステータス_おまもり名" + currentIndex).draw(width2 + 33, currentHeight + 13, 9, 0);
				// Ownership shows as unknown while the status is 0, 1 or -1 or the trial is
				// inactive. Owned one-use charms get a use button and unowned ones a buy button
				// with its price, both only at status 2; the price icon shifts 18 units per unused
				// digit of a three-digit field.
				if( SaveData.party.getStatus() == 0 ||
						SaveData.party.getStatus() == 1 ||
						SaveData.party.getStatus() == -1 ||
						!SaveData.party.isTrialActive() ) {
					GLImages.getTexture("ステータス_おまもり所持不明").draw(width2 + 33 + 5, currentHeight + 45, 9, 0);
				} else {
					if( SaveData.party.isPurchased( KittenWalkData.charmSlots[currentIndex] ) )
					{
						GLImages.getTexture("ステータス_おまもり所持").draw(width2 + 33 + 5, currentHeight + 45, 9, 0);
						if( SaveData.party.getStatus() == 2 &&
								KittenWalkData.oneUseFlags[ KittenWalkData.charmSlots[currentIndex] ] )
						{
							if(pendingAction != currentIndex && pressedIndex != currentIndex) {
								GLImages.getTexture("ステータス_項目内つかうボタン").draw(GLImages.getDesignWidth(), currentHeight + 9, 12, 0);
							} else {
								GLImages.getTexture("ステータス_項目内つかうボタン押下").draw(GLImages.getDesignWidth(), currentHeight + 9, 12, 0);
							}
						}
					}
					else
					{
						if(SaveData.party.getStatus() == 2 ) {
							if(pendingAction != currentIndex && pressedIndex != currentIndex) {
								GLImages.getTexture("ステータス_項目内かってあげるボタン").draw(GLImages.getDesignWidth(), currentHeight + 9, 12, 0);
							} else {
								GLImages.getTexture("ステータス_項目内かってあげるボタン押下").draw(GLImages.getDesignWidth(), currentHeight + 9, 12, 0);
							}
							int x = (3 - ("" + KittenWalkData.charmCosts[KittenWalkData.charmSlots[currentIndex]]).length()) * 18;
							GLImages.getTexture("課金").draw(GLImages.getDesignWidth() - 92 + x, currentHeight + 43, 9, 0, 0.62f, 0.62f);
							GLImages.drawNumber("数字", 0.62f, 0.62f, KittenWalkData.charmCosts[KittenWalkData.charmSlots[currentIndex]], GLImages.getDesignWidth() - 62, currentHeight + 4 + 42, 9, 0, 18, 3, (byte)1);
						}
						GLImages.getTexture("ステータス_おまもり未所持").draw(width2 + 33 + 5, currentHeight + 45, 9, 0);
					}
				}
			}
			currentIndex++;
			currentHeight += 80;
		}

		// The description pane is inset by a quarter of the width beyond 854: width 854 gives 0
		// and width 1014 gives 40. descHeight is its top edge, 275 above the bottom, and rightx1
		// its right edge, 20 left of centre less the inset.
		final int descWidth = (GLImages.getDesignWidth() - 854) / 4;
		final int descHeight = GLImages.getDesignHeight() - 275;
		final int rightx1 = GLImages.getDesignWidth() / 2 - 20 - descWidth;
		if(selectedIndex != -1) {
			if(tab == 0) {
				if(SaveData.getSkillLevel(selectedIndex) > 0) {
					GLImages.getTexture("ステータス_スキル一覧名" + selectedIndex).draw(5 + descWidth, descHeight + 5, 9, 0);
					applySkillLevelTint(selectedIndex);
					for(int j = 0; j < 2; j++) {
						// The level here is right-aligned from rightx1 − 5, walking left: suffix
						// first, then room for two digits, then LV. A level under 10 moves x one
						// digit cell right so LV sits next to the single digit; with a 12 unit
						// cell, LV for level 7 ends 12 units further right than for level 17.
						int x = rightx1 - 5 + j;
						//"(MAX)"または"(CAP)"文字列の描画
						if(SaveData.isSkillMaxed(selectedIndex)) {
							GLImages.getTexture("ステータス_スキルレベル" + j + "_12").draw(x, descHeight + 5 + j, 12, 0);
							x -= GLImages.getTexture("ステータス_スキルレベル" + j + "_12").getWidth();
						} else if(SaveData.lacksMarkingsForSkill(selectedIndex)) {
							GLImages.getTexture("ステータス_スキルレベル" + j + "_11").draw(x, descHeight + 5 + j, 12, 0);
							x -= GLImages.getTexture("ステータス_スキルレベル" + j + "_11").getWidth();
						}
						//レベル数値の描画位置
						x = x - GLImages.getTexture("ステータス_スキルレベル" + j + "_8").getWidth() * 2;
						//レベルの描画
						GLImages.drawNumberAt("ステータス_スキルレベル" + j + "_", SaveData.getSkillLevel(selectedIndex), x, descHeight + 5 + j, 9, 0, GLImages.getTexture("ステータス_スキルレベル" + j + "_8").getWidth(), 2, (byte)1);
						if(SaveData.getSkillLevel(selectedIndex) < 10) {
							x += GLImages.getTexture("ステータス_スキルレベル" + j + "_8").getWidth();
						}
						//"LV"文字列の描画
						GLImages.getTexture("ステータス_スキルレベル" + j + "_10").draw(x - 2, descHeight + 5 + j, 12, 0);
					}
				} else {
					GLImages.getTexture("ステータス_？").draw(5, descHeight + 5, 9, 0);
				}
			} else if(tab == 1) {
				int selectedTreasureIndex;
				if(subMode == 0) {
					// Same mapping as the description text: a slot's treasure in the slot list,
					// the row itself in the picker and full list.
					selectedTreasureIndex = SaveData.treasureSlots[selectedIndex];
				}
				else
				{
					selectedTreasureIndex = selectedIndex;
				}
				// Opened treasures show grade, name and effects; otherwise the slot list shows
				// (空き), which also covers a slot holding an unopened treasure, and the other lists
				// show ？.
				if( selectedTreasureIndex != -1 && SaveData.isTreasureBoxOpened(selectedTreasureIndex))
				{
					GLImages.getTexture("ステータス_たからものグレード" + selectedTreasureIndex % 5).draw(descWidth + 5, descHeight + 5, 9, 0);
					GLImages.getTexture("ステータス_たからもの名" + selectedTreasureIndex / 5).draw(descWidth + 5 + GLImages.getTexture("ステータス_たからものグレード" + selectedTreasureIndex % 5).getWidth() - 2, descHeight + 5, 9, 0);
					drawEffectList(selectedTreasureIndex, descWidth + 5 + 10, descHeight + 5 + 78);
				}
				else if( subMode == 0 )
				{
					GLImages.getTexture("ステータス_空き").draw(descWidth + 5, descHeight + 5, 9, 0);
				} else if(subMode == 1 || subMode == 2) {
					GLImages.getTexture("ステータス_？").draw(descWidth + 5, descHeight + 5, 9, 0);
				}
			} else if(tab == 2) {
				GLImages.getTexture("ステータス_おまもり名" + selectedIndex).draw(descWidth + 5, descHeight + 5, 9, 0);
				// Ownership in the pane follows the same status rules as the rows.
				if( SaveData.party.getStatus() == 0 ||
						SaveData.party.getStatus() == 1 ||
						SaveData.party.getStatus() == -1 ||
						!SaveData.party.isTrialActive() ) {
					GLImages.getTexture("ステータス_おまもり所持不明").draw(rightx1 - 5, descHeight + 5, 12, 0);
				} else {
					if( SaveData.party.isPurchased( KittenWalkData.charmSlots[selectedIndex] ) )
					{
						GLImages.getTexture("ステータス_おまもり所持").draw(rightx1 - 5, descHeight + 5, 12, 0);
					}
					else
					{
						GLImages.getTexture("ステータス_おまもり未所持").draw(rightx1 - 5, descHeight + 5, 12, 0);
					}
				}
			}
			// The canvas prepared in update() is drawn over the pane after the name and level.
			GLImages.getTexture("ステータス_説明ウィンドウ中身").draw(descWidth, descHeight, 9, 0);
		}

		// Depth is cleared after the list and pane, and the alpha test is set to pass every
		// fragment so the two zero-colour window backgrounds are still rendered; the test then
		// goes back to rejecting alpha at or below 0.01 for everything after.
		GLHelper.getGL().glClear(GL10.GL_DEPTH_BUFFER_BIT);
		GLHelper.getGL().glAlphaFunc(GL10.GL_GEQUAL, 0);
		GLImages.getTexture("ステータス_背景ウィンドウ").draw(GLImages.getDesignWidth() / 2 + 19, 25, 9, 1);
		GLImages.getTexture("ステータス_説明ウィンドウ背景").draw(0, GLImages.getDesignHeight() - 295 + 18, 9, 1);
		GLHelper.getGL().glAlphaFunc(GL10.GL_GREATER, 0.01f);
		final int tileWidth = GLImages.getTexture("ステータス_背景").getWidth();
		final int tileHeight = GLImages.getTexture("ステータス_背景").getHeight();
		// Background tiles move diagonally by one tile every 1000 ms of elapsedTime; the loops run
		// one tile past each edge so the shifted grid still covers the screen. With 64 unit tiles
		// at 250 ms each tile sits 16 units up and left.
		for(int tileY = 0; tileY <= GLImages.getDesignHeight() + tileHeight; tileY += tileHeight) {
			for(int tileX = 0; tileX <= GLImages.getDesignWidth() + tileWidth; tileX += tileWidth) {
				GLImages.getTexture("ステータス_背景").draw(tileX - tileWidth / 1000f * (elapsedTime % 1000), tileY - tileHeight / 1000f * (elapsedTime % 1000), 9, 0);
			}
		}
		// Frame pieces around the list window and the tab strip; the stretch factors divide each
		// length by 32.
		GLImages.getTexture("ステータス_ウィンドウ枠左上").draw(width2, 5, 9, 2);

		final int descWidth2 = GLImages.getDesignWidth() - (width2 + 32);
		GLImages.getTexture("ステータス_ウィンドウ枠上").draw(width2 + 32, 5, 9, 2, descWidth2 / 32f, 1);
		GLImages.getTexture("ステータス_ウィンドウ枠左").draw(width2, 37, 9, 2, 1, (GLImages.getDesignHeight() - 5 - 32 - 20) / 32f);
		GLImages.getTexture("ステータス_ウィンドウ枠右下上").draw(width2 - 12, 42, 9, 2, 1, 1);
		// Inactive tabs are drawn at their base positions before the strip's frame; the active one
		// is drawn after it, 2 units up and left.
		if(tab != 0) {
			GLImages.getTexture("ステータス_ウィンドウタブすきる").draw(6, 7, 9, 2);
		}
		if(tab != 1) {
			GLImages.getTexture("ステータス_ウィンドウタブたからもの").draw(141, 7, 9, 2);
		}
		if(tab != 2) {
			GLImages.getTexture("ステータス_ウィンドウタブおまもり").draw(276, 7, 9, 2);
		}
		GLImages.getTexture("ステータス_ウィンドウ枠上").draw(width2 - 12, 54, 12, 2, width2 / 32f, 1);
		GLImages.getTexture("ステータス_ウィンドウ枠下").draw(width2, 153, 12, 2, width2 / 32f, 1);
		GLImages.getTexture("ステータス_ウィンドウ枠右上下").draw(width2 - 12, 165, 9, 2, 1, 1);
		GLImages.getTexture("ステータス_タブ情報部塗りつぶし").draw(0, 65, 9, 2, 1, 1);
		if(tab == 0) {
			GLImages.getTexture("ステータス_ウィンドウタブすきる").draw(4, 5, 9, 2);
		}else if(tab == 1) {
			GLImages.getTexture("ステータス_ウィンドウタブたからもの").draw(139, 5, 9, 2);
		}else if(tab == 2) {
			GLImages.getTexture("ステータス_ウィンドウタブおまもり").draw(274, 5, 9, 2);
		}
		// Frame around the extended button box in the lower left half, starting 78 units above the
		// bottom edge.
		GLImages.getTexture("ステータス_ウィンドウ枠左上").draw(width2 - 212, GLImages.getDesignHeight() - 78, 33, 2);
		GLImages.getTexture("ステータス_ウィンドウ枠上").draw(width2 - 212 + 32, GLImages.getDesignHeight() - 78, 33, 2, ((width2 - 12) - (width2 - 212 + 32)) / 32f, 1);
		GLImages.getTexture("ステータス_ウィンドウ枠右下上").draw(width2 - 12, GLImages.getDesignHeight() - 78 - 12, 33, 2, 1, 1);
		GLImages.getTexture("ステータス_ウィンドウ枠左").draw(width2 - 212, GLImages.getDesignHeight() - 78, 9, 2, 1, 41 / 32f);
		GLImages.getTexture("ステータス_ウィンドウ枠左下").draw(width2 - 212, GLImages.getDesignHeight() - 5, 33, 2);
		GLImages.getTexture("ステータス_ウィンドウ枠下").draw(width2 - 212 + 32, GLImages.getDesignHeight() - 5, 33, 2, (GLImages.getDesignWidth() - 247) / 32f, 1);
		GLImages.getTexture("ステータス_ウィンドウ枠左右下").draw(width2, GLImages.getDesignHeight() - 5, 33, 2);
		GLImages.getTexture("ステータス_タブ情報部塗りつぶし").draw(width2 - 212 + 12, GLImages.getDesignHeight() - 98, 9, 2, 210 / (float)GLImages.getTexture("ステータス_タブ情報部塗りつぶし").getWidth(), 81f / GLImages.getTexture("ステータス_タブ情報部塗りつぶし").getHeight());
		if(tab == 0) {
			// Skill tab details: the growth percent with a % sign, or the perfect image at 100,
			// and the current points.
			GLImages.getTexture("ステータス_すきるタブ詳細のアイコン").draw(descWidth + 15, 64, 9, 2);
			GLImages.getTexture("ステータス_すきるタブ詳細の習得率").draw(descWidth + 164, 111, 33, 2);
			if(growthPercent < 100) {
				float x = GLImages.drawNumber("数字", 1.0f, 1.0f, growthPercent, descWidth + 227, 109, 33, 2, 27, 3, (byte)2);
				GLImages.getTexture("％").draw(x + 4, 109, 33, 2);
			} else {
				GLImages.getTexture("パーフェクト").draw(descWidth + 227 + 7, 125, 33, 2);
			}
			GLImages.getTexture("じゃらしポイント").draw(descWidth + 169, 123, 9, 2);
			GLImages.drawNumber("数字", 1.0f, 1.0f, SaveData.points, descWidth + 227, 127, 9, 2, 27, 6, (byte)2);
		} else if(tab == 1) {
			// Treasure tab details: the collection percent or perfect image, the opened count, and
			// the slot count drawn as the single texture 数字 plus count.
			GLImages.getTexture("ステータス_たからものタブ詳細のアイコン").draw(descWidth + 34, 64, 9, 2);
			GLImages.getTexture("ステータス_たからものタブ詳細の収集率").draw(descWidth + 163, 111, 33, 2);
			if(collectionPercent < 100) {
				float x = GLImages.drawNumber("数字", 1.0f, 1.0f, collectionPercent, descWidth + 227, 109, 33, 2, 27, 3, (byte)2);
				GLImages.getTexture("％").draw(x + 4, 109, 33, 2);
			} else {
				GLImages.getTexture("パーフェクト").draw(descWidth + 227 + 7, 125, 33, 2);
			}
			GLImages.getTexture("ステータス_たからものタブ詳細の収集数").draw(descWidth + 163, 166, 33, 2);
			GLImages.drawNumber("数字", 1.0f, 1.0f, collectedCount, descWidth + 227, 164, 33, 2, 27, 3, (byte)2);
			GLImages.getTexture("ステータス_たからものタブ詳細のスロット").draw(descWidth + 324, 166, 33, 2);
			GLImages.getTexture("数字" + count).draw(descWidth + 383, 164, 33, 2);
			// The extended button offers the full list from the slot list and cancel in the other
			// lists, using the pressed image while extendedButtonPressed holds.
			if(subMode == 0) {
				if( extendedButtonPressed ) {
					GLImages.getTexture("ステータス_拡張ボタンたからもの一覧押下").draw(width2 - 200, GLImages.getDesignHeight() - 98, 9, 2);
				} else {
					GLImages.getTexture("ステータス_拡張ボタンたからもの一覧").draw(width2 - 200, GLImages.getDesignHeight() - 98, 9, 2);
				}
			} else {
				if( extendedButtonPressed ) {
					GLImages.getTexture("ステータス_拡張ボタンキャンセル押下").draw(width2 - 200, GLImages.getDesignHeight() - 98, 9, 2);
				} else {
					GLImages.getTexture("ステータス_拡張ボタンキャンセル").draw(width2 - 200, GLImages.getDesignHeight() - 98, 9, 2);
				}
			}
		} else if(tab == 2) {
			// Charm tab details: the footer text canvas, and the sync button only at status 2, the
			// same condition update() checks before syncing.
			GLImages.getTexture("ステータス_おまもりタブ詳細のアイコン").draw(descWidth + 20, 64, 9, 2);
			GLImages.getTexture("ステータス_おまもりタブ詳細の文字領域").draw(descWidth + 154, 119, 17, 2);
			if(SaveData.party.getStatus() == 2 ) {
				if( extendedButtonPressed ) {
					GLImages.getTexture("ステータス_拡張ボタン同期押下").draw(width2 - 200, GLImages.getDesignHeight() - 98, 9, 2);
				} else {
					GLImages.getTexture("ステータス_拡張ボタン同期").draw(width2 - 200, GLImages.getDesignHeight() - 98, 9, 2);
				}
			}
		}

		// Frame around the description pane, from 295 to 110 units above the bottom.
		GLImages.getTexture("ステータス_ウィンドウ枠上").draw(0, GLImages.getDesignHeight() - 295, 9, 2, (width2 - 32) / 32f, 1);
		GLImages.getTexture("ステータス_ウィンドウ枠右上").draw(width2, GLImages.getDesignHeight() - 295, 12, 2);
		GLImages.getTexture("ステータス_ウィンドウ枠右").draw(width2, GLImages.getDesignHeight() - 295 + 32, 12, 2, 1, 121 / 32f);
		GLImages.getTexture("ステータス_ウィンドウ枠右下").draw(width2, GLImages.getDesignHeight() - 110, 36, 2);
		GLImages.getTexture("ステータス_ウィンドウ枠下").draw(0, GLImages.getDesignHeight() - 110, 33, 2, (width2 - 32) / 32f, 1);
		// Footer buttons stay pressed through the fade-out their phase started.
		if( phase == 3 ) {
			GLImages.getTexture("ステータス_タイトル画面ボタン押下").draw(5, GLImages.getDesignHeight() - 5, 33, 1);
		} else {
			GLImages.getTexture("ステータス_タイトル画面ボタン").draw(5, GLImages.getDesignHeight() - 5, 33, 1);
		}
		if( phase == 2 ) {
			GLImages.getTexture("ステータス_ステージセレクト画面ボタン押下").draw(110, GLImages.getDesignHeight() - 5, 33, 1);
		} else {
			GLImages.getTexture("ステータス_ステージセレクト画面ボタン").draw(110, GLImages.getDesignHeight() - 5, 33, 1);
		}
		// The fade overlay is drawn in every phase but 1, covering the fade-in and all three
		// fade-outs.
		if( phase == 0 || phase == 2 || phase == 3 || phase == 4 )
		{
			GLImages.getTexture("ステータス_フェード").draw(0, 0, 9, 4);
		}
	}

	/**
	 * Releases the textures if releaseImages was not called earlier; its flag keeps a second
	 * release from running.
	 */
	@Override
	protected void finalize() throws Throwable {
		releaseImages();
		super.finalize();
	}
}
