/*
 * Mutable holder for a scroll flag and its X and Y values; the constructor replaces the false and
 * -1 field defaults with its arguments.
 */
package net.rennedor.kittenwalk;

/**
 * スクロールしているかの状態を保持する
 * 
 *
 */
class ScrollState { 
	/**
	 * コンストラクタ
	 * @param newFlag スクロールしているかのフラグ
	 * @param newX X方向の値
	 * @param newY Y方向の値
	 */
	public ScrollState(boolean newFlag, float newX, float newY) {
		flag = newFlag;
		x = newX;
		y = newY;
	}
	
	/** スクロールしているかのフラグ */
	public boolean flag = false;
	
	/** X方向の値 */
	public float x = -1;
	
	/** Y方向の値 */
	public float y = -1;
}
