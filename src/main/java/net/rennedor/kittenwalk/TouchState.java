/*
 * Mutable holder for a touch flag and the touch X/Y; the constructor overwrites the false and -1
 * field defaults with its arguments.
 */
package net.rennedor.kittenwalk;

/**
 * 画面をタッチしているかの状態を保持する
 * 
 *
 */
class TouchState { 
	/**
	 * コンストラクタ
	 * @param newFlag タッチフラグ
	 * @param newX タッチ座標X
	 * @param newY タッチ座標Y
	 */
	public TouchState(boolean newFlag, float newX, float newY) {
		flag = newFlag;
		x = newX;
		y = newY;
	}
	
	/** タッチフラグ */
	public boolean flag = false;
	
	/** タッチ座標X */
	public float x = -1;
	
	/** タッチ座標Y */
	public float y = -1;
}
