package net.rennedor.billing.iab;

/**
 * 在庫取得処理の完了を示すリスナーです
 */
public interface InventoryListener {
    /**
     * 在庫リクエストが完了した時に呼び出されます。
     * @param result 在庫リクエストの結果
     * @param inventory 在庫情報
     */
    public void onInventory(BillingResult result, Inventory inventory);
}
