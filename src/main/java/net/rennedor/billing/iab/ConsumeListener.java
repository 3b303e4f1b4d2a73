package net.rennedor.billing.iab;

/**
 * 消費処理の完了を示すリスナーです
 */
public interface ConsumeListener {
    /**
     * コンシューム完了時に呼び出されます
     * @param purchase 消費した購入情報
     * @param result コンシューム結果
     */
    public void onConsumeFinished(Purchase purchase, BillingResult result);
}
