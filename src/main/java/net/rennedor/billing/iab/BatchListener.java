package net.rennedor.billing.iab;

import java.util.List;

/**
 * 一括消費処理の完了を示すリスナーです
 */
public interface BatchListener {
    /**
     * 一括コンシューム完了時に呼び出されます
     * @param purchases 購入済商品情報リスト
     * @param results 消費結果リスト
     */
    public void onBatchFinished(List<Purchase> purchases, List<BillingResult> results);
}
