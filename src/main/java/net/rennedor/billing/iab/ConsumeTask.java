/*
 * Consumes each purchase in list order through BillingClient and builds a result list that lines
 * up with the input, one entry per item. It then refreshes the client and posts the outcome to the
 * single listener, the batch listener or both through the client's handler. Once the client's
 * disposed flag is set, neither listener is posted.
 */
package net.rennedor.billing.iab;

import java.util.ArrayList;
import java.util.List;

/**
 * 一括消費処理用スレッド
 */
class ConsumeTask implements Runnable {
    /**
     * クライアントオブジェクト
     */
    final BillingClient client;

    /**
     * 消費対象アイテム情報リスト
     */
    private final List<Purchase> skus;

    /**
     * 単一消費リスナー
     */
    private final ConsumeListener consumeListener;

    /**
     * 一括消費リスナー
     */
    private final BatchListener batchListener;

    /**
     * コンストラクタ
     * @param client クライアントオブジェクト
     * @param skus 消費対象アイテム情報リスト
     * @param consumeListener 単一消費リスナー
     * @param batchListener 一括消費リスナー
     */
    ConsumeTask(BillingClient client, List<Purchase> skus, ConsumeListener consumeListener, BatchListener batchListener) {
        this.client = client;
        this.skus = skus;
        this.consumeListener = consumeListener;
        this.batchListener = batchListener;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void run() {
        // 消費結果リスト
        List<BillingResult> results = new ArrayList<BillingResult>();

        // 購入アイテムを順次消費
        for (Purchase item : skus) {
            // A failed consume does not stop the loop: the exception's result fills this item's
            // slot, so results.get(i) always belongs to skus.get(i).
            try {
                // 消費
                client.consume(item);

                // 結果
                BillingResult result = new BillingResult(0, "Successful consume of sku " + item.getSku());
                results.add(result);
            }
            catch (BillingException ex) {
                // 結果
                results.add(ex.getResult());
            }
        }

        // The refresh runs after every consume attempt and before any listener is posted, whether
        // or not an item failed.
        client.refresh();

        // リスナーがある場合は結果を通知する
        if (!client.disposed && consumeListener != null) {
            // リスナーはハンドラのthreadを経由して呼び出します
            client.handler.post(new ConsumeResultTask(this, consumeListener, skus, results));
        }
        
        // リスナーがある場合は結果を通知する
        if (!client.disposed && batchListener != null) {
            // リスナーはハンドラのthreadを経由して呼び出します
            client.handler.post(new BatchResultTask(this, batchListener, skus, results));
        }
    }
}
