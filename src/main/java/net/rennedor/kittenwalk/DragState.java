/*
 * Mutable holder for a drag flag and an X/Y position; the constructor overwrites the false and -1
 * field defaults with its arguments.
 */
package net.rennedor.kittenwalk;

/**
 * 画面をドラッグしているかの状態を保持する
 * 
 *
 */
class DragState { 
	/**
	 * コンストラクタ
	 * @param newFlag ドラッグフラグ
	 * @param newX 座標X
	 * @param newY 座標Y
	 */
	public DragState(boolean newFlag, float newX, float newY) {
		flag = newFlag;
		x = newX;
		y = newY;
	}
	
	/** ドラッグフラグ */
	public boolean flag = false;
	
	/** 座標X */
	public float x = -1;
	
	/** 座標Y */
	public float y = -1;
}
