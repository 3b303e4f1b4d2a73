package net.rennedor.billing.iab;

/**
 * 購入処理の完了を示すリスナーです
 */
public interface PurchaseListener {
    /**
     * 購入完了時に呼び出されます
     * @param result 購入結果
     * @param purchase 購入情報
     */
    public void onPurchaseFinished(BillingResult result, Purchase purchase);
}
