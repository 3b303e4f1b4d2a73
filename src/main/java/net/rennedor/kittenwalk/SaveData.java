/*
 * Holds all player progress in static fields shared across the game, and stores it as
 * AES-encrypted text in the private file user.dat. initGame must run before loadGame: it creates
 * every Area and Stage and sizes each stage's marking array from its model, and loadGame then
 * overwrites fields from colon-separated lines. saveGame writes the same line format. Failures on
 * either side post toasts through handler, so handler must be set first. The stat getters clamp a
 * skill level plus equipped treasure values to 1..99 and map the result through a fixed formula.
 */
package net.rennedor.kittenwalk;

import android.content.Context;
import android.os.Handler;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import net.rennedor.three.Three;

/**
 * ゲームデータ保持クラス
 */
public class SaveData {

	/**
	 * UIスレッド へのハンドラ
	 */
	public static Handler handler = null;
	
	/**
	 * 購入マネージャーインスタンス
	 */
	public static PurchaseManager party = null;
	
	/**
	 * 経験値
	 */
	public static int points = 0;
	
	/**
	 * 現在の面
	 */
	public static int currentArea = 0;
	
	/**
	 * 現在のステージ（-1は未選択）
	 */
	public static int currentStage = -1;
	
	/**
	 * 選択状態（-1は未選択）
	 */
	public static int selectedSlot = -1;
	
	/**
	 * 技能Lv
	 */
	public static int[] skillLevels = new int[KittenWalkData.skills.length];
	
	/**
	 * 装着お宝
	 */
	public static int[] treasureSlots = new int[7];
	
	/**
	 * 各面のステージ
	 */
	public static Area[] areas = new Area[3];
	
	/**
	 * チュートリアルを表示したか
	 */
	public static boolean[] tipsShown = new boolean[12];
	
	/**
	 * 技能を得る
	 * @param id 技能id
	 * @return 技能Lv
	 */
	public static int getSkillLevel(int id) {
		// The id is mapped through KittenWalkData.skillIds to a storage index, and setSkillLevel
		// uses the same mapping. The save file, initGame and the stat getters index skillLevels
		// directly by storage index instead.
		return skillLevels[KittenWalkData.skillIds[id]];
	}

	/**
	 * 現在選択されているステージを得る
	 * @return 現在のステージ
	 */
	public static Stage getCurrentStage() {
		// Returns null when the area or the stage is -1; otherwise both indexes are used
		// unchecked.
		return (currentArea == -1 || currentStage == -1) ? null : areas[currentArea].stages[currentStage];
	}
	
	/**
	 * 技能を設定する
	 * @param id 技能id
	 * @param level 技能Lv
	 */
	public static void setSkillLevel(int id, int level) {
		skillLevels[KittenWalkData.skillIds[id]] = level;
	}
	
	/**
	 * 宝箱のフラグを設定する
	 * @param id 宝箱id
	 * @param value 開けたフラグ
	 */
	public static void setTreasureBox(int id, boolean value) {
		// The flat box id packs area, stage and box. With n = degreeNames.length boxes per stage
		// and 5 stages per area, id / (5n) is the area, (id / n) % 5 is the stage and id % n is
		// the box. If n were 3, id 17 would give area 1, stage 0, box 2.
		areas[id / (5 * KittenWalkData.degreeNames.length)]
		      .stages[(id / KittenWalkData.degreeNames.length) % 5]
		              .treasureBoxes[id % KittenWalkData.degreeNames.length] = value;
	}

	/**
	 * ゲームを初期化する
	 * @param context コンテキスト
	 */
	public static void initGame(Context context) {
		// 初期データで作成
		points = 0;
		// These are reset because loadGame only overwrites values present in the file, so a
		// missing or partial file leaves these defaults.
		currentArea = 0;
		currentStage = -1;
		for (int i = 0; i < skillLevels.length; i++) {
			// 最初の4技能だけ開始時にLv1
			if (i == 0 || i == 1 || i == 2 || i == 3)
				skillLevels[i] = 1;
			else
				skillLevels[i] = 0;
		}
		for (int i = 0; i < treasureSlots.length; i++) {
			// -1 marks an empty slot, which the treasure stat getters skip.
			treasureSlots[i] = -1;
		}

		for (int i = 0; i < areas.length; i++) {
			// Every Area and Stage is replaced, so any earlier progress in memory is discarded.
			areas[i] = new Area();
			// 1面目だけ解放
			areas[i].unlocked = (i == 0);
			// ステージ分繰り返し
			for (int j = 0; j < areas[i].stages.length; j++) {
				// 軽く3D読み込み
				Three t = new Three();
				// The model is loaded only for its size: the instance count of the named body sets
				// how many marking flags the stage has.
				t.loadModel(context, "stage_" + i + "_" + j + ".tmd", true);
				// ステージ構造体を組み立て
				areas[i].stages[j] = new Stage();
				// 1面目の1ステージ目だけ解放
				areas[i].stages[j].played = (i == 0 && j == 0);
				// food, foxTail, key, treasureBoxes, perfect and hiPoint keep the Stage
				// constructor defaults.
				areas[i].stages[j].mattari = false;
				areas[i].stages[j].markings = new boolean[
					t.findBody("爪研ぎポイント").instanceCount()
				];
				// Only the instance count was needed, so the model is cleared before the next
				// stage's model loads.
				t.clear();
				System.gc();
			}
		}
	}

	/**
	 * ゲームをロードする
	 * @param context コンテキスト
	 */
	public static void loadGame(Context context) {
		// Any exception not caught per line aborts the rest of the load and posts LoadFailToast.
		// This includes a key-asset or decryption failure or an unparsable number. Lines already
		// applied stay applied.
		try {
			// 鍵を読み込み
			SecretKeySpec sks = loadCipherKey(context);
			// キャッシュを読み込み
			FileInputStream fis = null;
			try {
				// A missing file is the normal first-start case: the defaults stay and no toast is
				// shown.
				fis = context.openFileInput("user.dat");
			} catch (FileNotFoundException fnfe) {
				// ファイルが無い場合、全データをデフォルト値にするだけ
				return;
			}
			byte[] src = new byte[fis.available()];
			fis.read(src);
			fis.close();

			// キャッシュを復号化
			Cipher cc = Cipher.getInstance("AES");
			cc.init(Cipher.DECRYPT_MODE, sks);
			// The text is decoded with the default charset, matching dat.getBytes() in saveGame.
			String decrypted = new String(cc.doFinal(src));

			// テキストデータを改行で分割
			String[] line = decrypted.split("\n");
			// 各行を読み込み
			for (int i = 0; i < line.length; i++) {
				// コロンで分割
				String[] cell = line[i].split(":");
				// Each line is a key followed by indexes and a value, for example
				// Area:1:Stage:3:Marking:4:true sets areas[1].stages[3].markings[4]. A line with
				// too few fields or an out-of-range index is skipped. Unknown keys are ignored,
				// and any value other than true, in any case, parses as false.
				try {
					if (cell[0].equals("Point")) {
						// 経験値
						points = Integer.parseInt(cell[1]);
					} else if (cell[0].equals("SkillLevel")) {
						// 技能Lv
						skillLevels[Integer.parseInt(cell[1])] = Integer.parseInt(cell[2]);
					} else if (cell[0].equals("TreasureSlot")) {
						// 装備お宝
						treasureSlots[Integer.parseInt(cell[1])] = Integer.parseInt(cell[2]);
					} else if (cell[0].equals("Area")) {
						if (cell[2].equals("Play")) {
							// 面全体の解放状況
							areas[Integer.parseInt(cell[1])].unlocked = Boolean.parseBoolean(cell[3]);
						} else if (cell[2].equals("Stage")) {
							// Per-stage lines name their field in cell[4]; the area-wide unlock
							// line has Play in cell[2] instead.
							if (cell[4].equals("Play")) {
								// ステージプレイ済み
								areas[Integer.parseInt(cell[1])]
								      .stages[Integer.parseInt(cell[3])]
								              .played = Boolean.parseBoolean(cell[5]);
							} else if (cell[4].equals("Mattari")) {
								// 落ち着いた
								areas[Integer.parseInt(cell[1])]
								      .stages[Integer.parseInt(cell[3])]
								              .mattari = Boolean.parseBoolean(cell[5]);
							} else if (cell[4].equals("Marking")) {
								// 爪研ぎフラグ
								areas[Integer.parseInt(cell[1])]
								      .stages[Integer.parseInt(cell[3])]
								              .markings[Integer.parseInt(cell[5])] = Boolean.parseBoolean(cell[6]);
							} else if (cell[4].equals("Food")) {
								// 餌フラグ
								areas[Integer.parseInt(cell[1])]
								      .stages[Integer.parseInt(cell[3])]
								              .food = Boolean.parseBoolean(cell[5]);
							} else if (cell[4].equals("FoxTail")) {
								// 狐のしっぽフラグ
								areas[Integer.parseInt(cell[1])]
								      .stages[Integer.parseInt(cell[3])]
								              .foxTail = Boolean.parseBoolean(cell[5]);
							} else if (cell[4].equals("Key")) {
								// 鍵フラグ
								areas[Integer.parseInt(cell[1])]
								      .stages[Integer.parseInt(cell[3])]
								              .key = Boolean.parseBoolean(cell[5]);
							} else if(cell[4].equals("TreasureBox")) {
								// 宝箱
								areas[Integer.parseInt(cell[1])]
								      .stages[Integer.parseInt(cell[3])]
								              .treasureBoxes[Integer.parseInt(cell[5])] = Boolean.parseBoolean(cell[6]);
							} else if (cell[4].equals("Perfect")) {
								// 完全制覇
								areas[Integer.parseInt(cell[1])]
								      .stages[Integer.parseInt(cell[3])]
								              .perfect = Boolean.parseBoolean(cell[5]);
							} else if (cell[4].equals("HiPoint")) {
								// 最高スコア
								areas[Integer.parseInt(cell[1])]
								      .stages[Integer.parseInt(cell[3])]
								              .hiPoint = Integer.parseInt(cell[5]);
							}
						}
					} else if (cell[0].equals("Tips")) {
						// Indexes beyond the 12 tip flags fall into the skipped-line handler.
						tipsShown[Integer.parseInt(cell[1])] = Boolean.parseBoolean(cell[2]);
					}
				} catch (ArrayIndexOutOfBoundsException aioobe) {
					// 配列越えの行は読み飛ばす
				}
			}
		} catch (Exception e) {
			handler.post(new LoadFailToast(context));
		}
	}

	/**
	 * ゲームをセーブする
	 * @param context コンテキスト
	 */
	public static void saveGame(Context context) {
		// テキストデータを編集
		String dat = "";
		// 経験値
		dat += "Point:" + points + '\n';
		// 技能情報
		for (int i = 0; i < skillLevels.length; i++)
			dat += "SkillLevel:" + i + ":" + skillLevels[i] + '\n';
		// 装着お宝情報
		for (int i = 0; i < treasureSlots.length; i++)
			dat += "TreasureSlot:" + i + ":" + treasureSlots[i] + '\n';
		// 各面情報
		for (int i = 0; i < areas.length; i++) {
			// 面解放
			dat += "Area:" + i + ":Play:" + areas[i].unlocked + '\n';
			// ステージ分繰り返し
			for (int j = 0; j < areas[i].stages.length; j++) {
				// ステージをプレイしたか
				dat += "Area:" + i + ":Stage:" + j + ":Play:" + areas[i].stages[j].played + '\n';
				// 落ちついたか
				dat += "Area:" + i + ":Stage:" + j + ":Mattari:" + areas[i].stages[j].mattari + '\n';
				// 爪研ぎフラグ
				for (int k = 0; k < areas[i].stages[j].markings.length; k++)
					dat += "Area:" + i + ":Stage:" + j + ":Marking:" + k + ":" + areas[i].stages[j].markings[k] + '\n';
				// 餌フラグ
				dat += "Area:" + i + ":Stage:" + j + ":Food:" + areas[i].stages[j].food + '\n';
				// 狐しっぽフラグ
				dat += "Area:" + i + ":Stage:" + j + ":FoxTail:" + areas[i].stages[j].foxTail + '\n';
				// 鍵フラグ
				dat += "Area:" + i + ":Stage:" + j + ":Key:" + areas[i].stages[j].key + '\n';
				// 宝箱フラグ
				for (int k = 0; k < areas[i].stages[j].treasureBoxes.length; k++)
					dat += "Area:" + i + ":Stage:" + j + ":TreasureBox:" + k + ":" + areas[i].stages[j].treasureBoxes[k] + '\n';
				// 完全制覇
				dat += "Area:" + i + ":Stage:" + j + ":Perfect:" + areas[i].stages[j].perfect + '\n';
				// 最高スコア
				dat += "Area:" + i + ":Stage:" + j + ":HiPoint:" + areas[i].stages[j].hiPoint + '\n';
			}
		}
		// チュートリアル表示フラグ
		for (int i = 0; i < tipsShown.length; i++)
			dat += "Tips:" + i + ":" + tipsShown[i] + '\n';
		
		// The text above is the exact format loadGame parses, with one Marking and one TreasureBox
		// line per array entry, so a new Stage field needs both a writer here and a branch there.
		// FileNotFoundException posts SaveFailToast; any other exception posts SaveFullToast.
		try {
			// データを暗号化
			Cipher ecc = Cipher.getInstance("AES");
			// Uses the same asset key that loadGame decrypts with.
			ecc.init(Cipher.ENCRYPT_MODE, loadCipherKey(context));
			byte[] data = ecc.doFinal(dat.getBytes());
			// 暗号化データを書き出し
			try (FileOutputStream fos = context.openFileOutput("user.dat", Context.MODE_PRIVATE)) {
				fos.write(data);
				fos.flush();
			}
		} catch (FileNotFoundException fnfe) {
			// ファイルを開けない
			handler.post(new SaveFailToast(context));
		} catch (Exception ex) {
			// その他の例外
			handler.post(new SaveFullToast(context));
		}
	}

	/**
	 * 有効なお宝スロット数を得る
	 * @return スロット数
	 */
	public static int getPartySize() {
		// Counts usable treasure slots. Without an active trial it returns 1. Otherwise it starts
		// at 1, or 3 if purchase 0 is owned, and adds 2 each for purchases 1 and 2, for at most 7.
		// Example: purchases 0 and 2 give 3 + 2 = 5; purchase 1 alone gives 1 + 2 = 3. party must
		// be set.
		int retValue = 1;
		if (party.isTrialActive()) {
			if (party.isPurchased(0))
				retValue = 3;
			if (party.isPurchased(1))
				retValue += 2;
			if (party.isPurchased(2))
				retValue += 2;
		}
		return retValue;
	}

	/**
	 * 現在の技能Lvに対するステップ値を得る
	 * @param id 技能id
	 * @return ステップ値
	 */
	public static int getNextSkillCost(int id) {
		// The step for the skill's current level, the same value lacksMarkingsForSkill compares
		// against.
		return KittenWalkData.getStep(id, getSkillLevel(id));
	}

	/**
	 * 技能Lvアップにあたり消費する経験値を得る
	 * @param id 技能id
	 * @return 経験値
	 */
	public static int getSkillCost(int id) {
		return KittenWalkData.getExpThreshold(id, getSkillLevel(id));
	}

	/**
	 * HPを得る
	 * @return HP
	 */
	public static float getMaxHp() {
		// Skill 4 plus treasure HP is clamped to 1..99 and mapped linearly, from 105 at 1 to 595
		// at 99. Example: level 3 plus 2 from treasures gives 100 + 5 * 5 = 125.
		float value = (float)skillLevels[4] + getTreasureHp();
		if (value < 1.0f) value = 1.0f;
		else if (value > 99.0f) value = 99.0f;
		return 100.0f + 5.0f * value;
	}

	/**
	 * MPを得る
	 * @return MP
	 */
	public static float getMaxMp() {
		// Same mapping, using skill 5 plus treasure MP.
		float value = (float)skillLevels[5] + getTreasureMp();
		if (value < 1.0f) value = 1.0f;
		else if (value > 99.0f) value = 99.0f;
		return 100.0f + 5.0f * value;
	}

	/**
	 * 装着お宝の攻撃力の合計を得る
	 * @return 攻撃力
	 */
	public static float getTreasureAttack() {
		float ret = 0.0f;
		// Only the first getPartySize() slots count, so filled slots past it are ignored. Column 0
		// of the treasure's pattern row is summed here; the next five getters read columns 1 to 5
		// the same way.
		for (int i = 0; i < getPartySize(); i++)
			if (treasureSlots[i] != -1)
				ret += (float)KittenWalkData.patterns[treasureSlots[i]][0];
		return ret;
	}

	/**
	 * 装着お宝の防御力の合計を得る
	 * @return 防御力
	 */
	public static float getTreasureDefense() {
		float ret = 0.0f;
		for (int i = 0; i < getPartySize(); i++)
			if (treasureSlots[i] != -1)
				ret += (float)KittenWalkData.patterns[treasureSlots[i]][1];
		return ret;
	}

	/**
	 * 装着お宝の俊敏性の合計を得る
	 * @return 俊敏性
	 */
	public static float getTreasureSpeed() {
		float ret = 0.0f;
		for (int i = 0; i < getPartySize(); i++)
			if (treasureSlots[i] != -1)
				ret += (float)KittenWalkData.patterns[treasureSlots[i]][2];
		return ret;
	}

	/**
	 * 装着お宝の運の合計を得る
	 * @return 運
	 */
	public static float getTreasureLuck() {
		float ret = 0.0f;
		for (int i = 0; i < getPartySize(); i++)
			if (treasureSlots[i] != -1)
				ret += (float)KittenWalkData.patterns[treasureSlots[i]][3];
		return ret;
	}

	/**
	 * 装着お宝のHPの合計を得る
	 * @return お宝のHP
	 */
	public static float getTreasureHp() {
		float ret = 0.0f;
		for (int i = 0; i < getPartySize(); i++)
			if (treasureSlots[i] != -1)
				ret += (float)KittenWalkData.patterns[treasureSlots[i]][4];
		return ret;
	}

	/**
	 * 装着お宝のMPの合計を得る
	 * @return お宝のMP
	 */
	public static float getTreasureMp() {
		float ret = 0.0f;
		for (int i = 0; i < getPartySize(); i++)
			if (treasureSlots[i] != -1)
				ret += (float)KittenWalkData.patterns[treasureSlots[i]][5];
		return ret;
	}

	/**
	 * 各面のボーナス倍率得る
	 * @return ボーナス倍率
	 */
	public static float getAreaSkillBonus() {
		// 2 plus a quarter of the current area's preset skill level, so level 4 gives 3.0.
		// currentArea must be a valid index into presetSkillIds.
		return 2.0f + (float)skillLevels[KittenWalkData.presetSkillIds[currentArea]] / 4.0f;
	}

	/**
	 * 技能Lv0とお宝から速度補正値を得る
	 * @return 補正値
	 */
	public static float getSpeedBonus() {
		float value = (float)skillLevels[0] + getTreasureAttack();
		if (value < 1.0f) value = 1.0f;
		else if (value > 99.0f) value = 99.0f;
		// Skill 0 plus treasure attack, clamped to 1..99, follows a quarter sine wave that rises
		// fast at low values and flattens near 99. It runs from about 1.54 at 1 to 3.975 at 99.
		return 1.5f + 2.475f * (float)Math.sin(Math.toRadians(90.0 * value / 99.0));
	}

	/**
	 * 技能Lv1とお宝からジャンプ補正値を得る
	 * @return 補正値
	 */
	public static float getJumpBonus() {
		float value = (float)skillLevels[1] + getTreasureDefense();
		if (value < 1.0f) value = 1.0f;
		else if (value > 99.0f) value = 99.0f;
		// Skill 1 plus treasure defense on the same curve, from about 1.17 at 1 to 12 at 99.
		return 1.0f + 11.0f * (float)Math.sin(Math.toRadians(90.0 * value / 99.0));
	}

	/**
	 * 技能Lv2とお宝からパワー補正値を得る
	 * @return 補正値
	 */
	public static float getPowerBonus() {
		float value = (float)skillLevels[2] + getTreasureSpeed();
		if (value < 1.0f) value = 1.0f;
		else if (value > 99.0f) value = 99.0f;
		// Skill 2 plus treasure speed, from about 0.54 at 1 to 2.975 at 99.
		return 0.5f + 2.475f * (float)Math.sin(Math.toRadians(90.0 * value / 99.0));
	}

	/**
	 * 技能Lv3とお宝からスタミナ補正値を得る
	 * @return 補正値
	 */
	public static float getStaminaBonus() {
		float value = (float)skillLevels[3] + getTreasureLuck();
		if (value < 1.0f) value = 1.0f;
		else if (value > 99.0f) value = 99.0f;
		// Skill 3 plus treasure luck, from about 1.17 at 1 to 12 at 99.
		return 1.0f + 11.0f * (float)Math.sin(Math.toRadians(90.0 * value / 99.0));
	}

	/**
	 * 技能Lvが上限に達しているか否かを調べる
	 * @param id 技能id
	 * @return 上限到達
	 */
	public static boolean isSkillMaxed(int id) {
		return (getSkillLevel(id) >= KittenWalkData.getMaxLevel(id));
	}

	/**
	 * 爪研ぎポイント回収数が技能Lvアップに必要なステップ値に満たないか調べる
	 * @param id 技能id
	 * @return 回収数が足りない
	 */
	public static boolean lacksMarkingsForSkill(int id) {
		// True when the total collected markings are below the step (getNextSkillCost), meaning
		// true signals the player cannot level up yet.
		return countMarkings() < KittenWalkData.getStep(id, getSkillLevel(id));
	}

	/**
	 * 爪研ぎポイント回収数を数える
	 * @return 回収数
	 */
	public static int countMarkings() {
		// Sums collected markings over every area and stage, which requires initGame to have run.
		int r = 0;
		for (int i = 0; i < areas.length; i++)
			r += areas[i].countMarkings();
		return r;
	}

	/**
	 * 宝箱を開けたかどうかを調べる
	 * @param id お宝ID
	 * @return 宝箱を開けた
	 */
	public static boolean isTreasureBoxOpened(int id) {
		// Unpacks the id exactly as setTreasureBox does.
		return areas[id / (5 * KittenWalkData.degreeNames.length)]
	                .stages[(id / KittenWalkData.degreeNames.length) % 5]
	                        .treasureBoxes[id % KittenWalkData.degreeNames.length];
	}

	/**
	 * 暗号鍵を読み込み
	 * @param context コンテキスト
	 * @return 暗号化用鍵
	 * @throws IOException ファイルI/O
	 */
	private static SecretKeySpec loadCipherKey(Context context) throws IOException {
		// Only the first 16 bytes of the asset become the key; saveGame and loadGame both call
		// this.
		InputStream is = context.getResources().getAssets().open("kittenwalk.cad");
		byte[] src = new byte[16]; // 128bit
		is.read(src);
		is.close();
		return new SecretKeySpec(src, "AES");
	}
}
