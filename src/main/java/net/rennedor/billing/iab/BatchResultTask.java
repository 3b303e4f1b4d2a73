/*
 * Runnable that hands a finished batch consume to a BatchListener, passing the purchase list and
 * the matching per-item result list as they are. ConsumeTask builds it after consuming and posts
 * it to the client's handler, so the listener runs on that handler's thread.
 */
package net.rennedor.billing.iab;

import java.util.List;

/**
 * 一括消費結果通知用スレッド
 */
class BatchResultTask implements Runnable {
    /** 消費用スレッド */
    final ConsumeTask task;

    /** 一括消費結果リスナー */
    private final BatchListener listener;

    /** 消費商品情報 */
    private final List<Purchase> skus;

    /** 消費結果 */
    private final List<BillingResult> results;

    /**
     * コンストラクタ
     * @param task 消費用スレッド
     * @param listener 一括消費結果リスナー
     * @param skus 消費商品リスト
     * @param results 消費結果リスト
     */
    BatchResultTask(ConsumeTask task, BatchListener listener, List<Purchase> skus, List<BillingResult> results) {
        this.task = task;
        this.listener = listener;
        this.skus = skus;
        this.results = results;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void run() {
        // リスナーを通じてコンシューム終了を通知
        listener.onBatchFinished(skus, results);
    }
}
