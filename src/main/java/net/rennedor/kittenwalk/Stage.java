/*
 * Stores one stage's progress flags and best score, with counts over its arrays. treasureBoxes is
 * sized from KittenWalkData.degreeNames at construction. markings stays null until
 * SaveData.initGame sizes it from the stage model, so countMarkings and saving need that done
 * first.
 */
package net.rennedor.kittenwalk;

/**
 * ステージ構造体
 */
public class Stage {

	/**
	 * プレイしたか
	 */
	public boolean played;
	
	/**
	 * 落ち着いたか
	 */
	public boolean mattari;
	
	/**
	 * 爪研ぎポイントの回収状況
	 */
	public boolean[] markings;
	
	/**
	 * 餌の発見
	 */
	public boolean food;
	
	/**
	 * 狐のしっぽの発見
	 */
	public boolean foxTail;
	
	/**
	 * 鍵の発見
	 */
	public boolean key;
	
	/**
	 * 宝箱開放状況
	 */
	public boolean[] treasureBoxes;
	
	/**
	 * 完全制覇
	 */
	public boolean perfect;
	
	/**
	 * 最高スコア
	 */
	public int hiPoint;
	
	public Stage() {
		played = false;
		mattari = false;
		markings = null;
		food = false;
		foxTail = false;
		key = false;
		treasureBoxes = new boolean[KittenWalkData.degreeNames.length];
		perfect = false;
		hiPoint = 0;
	}
	
	/**
	 * 爪研ぎポイント回収数を得る
	 * @return 回収数
	 */
	public int countMarkings() {
		int ret = 0;
		for (int i = 0; i < markings.length; i++)
			if (markings[i])
				ret ++;
		return ret;
	}
	
	/**
	 * 宝箱を全て開けたか判定する
	 * @return 宝箱完全制覇
	 */
	public boolean isAllTreasureBoxesOpened() {
		// An empty array counts as all opened.
		for (int i = 0; i < treasureBoxes.length; i++)
			if (treasureBoxes[i] == false)
				return false;
		return true;
	}
}
