/*
 * Holds one area's unlock flag and its five stages. It totals marking flags across them: collected
 * ones through each stage's count, and available ones through array lengths.
 */
package net.rennedor.kittenwalk;

/**
 * 面構造体
 */
public class Area {

	/**
	 * 面の解放状況
	 */
	public boolean unlocked;
	
	/**
	 * 所属ステージ
	 */
	public Stage[] stages;
	
	public Area() {
		unlocked = false;
		stages = new Stage[5];
	}
	
	/**
	 * 爪研ぎポイント回収数を得る
	 * @return 回収数
	 */
	public int countMarkings() {
		int r = 0;
		for (int i = 0; i < stages.length; i++)
			r += stages[i].countMarkings();
		return r;
	}
	
	/**
	 * 全ステージ中の爪研ぎポイント数を数える
	 * @return 数
	 */
	public int countStageMarkings() {
		int r = 0;
		// Every stage must already have its markings array, which SaveData.initGame sizes, or this
		// throws.
		for (int i = 0; i < stages.length; i++)
			r += stages[i].markings.length;
		return r;
	}
}
