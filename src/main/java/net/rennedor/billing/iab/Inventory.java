/*
 * Map-backed store of product details keyed by product id and of owned purchases keyed by sku. The
 * billing client fills it, and callers read it by sku. Each sku holds at most one purchase, and
 * each product id holds at most one details entry.
 */
package net.rennedor.billing.iab;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * {@link BillingClient} が取得した商品情報を保持します。
 */
public class Inventory {
    /** 商品情報コレクション */
    Map<String, SkuDetails> skuDetails = new HashMap<String, SkuDetails>();

    /** 所持商品コレクション */
    Map<String, Purchase> purchases = new HashMap<String, Purchase>();

    /**
     * コンストラクタ
     */
    Inventory() {
    }

    /**
     * 所持商品を取得します。所持していなければ null を返します。
     * @param sku 商品ID
     * @return 所持商品(もしくは null)
     */
    public Purchase getPurchase(String sku) {
        return (Purchase) purchases.get(sku);
    }

    /**
     * 所持商品を追加します
     * @param item 追加するアイテム情報
     */
    public void addPurchase(Purchase item) {
        // Adding a purchase whose sku is already present replaces the earlier one.
        purchases.put(item.getSku(), item);
    }

    /**
     * 商品情報を追加します
     * @param d 商品情報
     */
    void addSkuDetails(SkuDetails d) {
        skuDetails.put(d.getProductId(), d);
    }

    /**
     * 指定した商品を持っているかを返します
     * @param sku 商品ID
     * @return 所持商品が存在すれば true を、しなければ false を返します
     */
    public boolean hasPurchase(String sku) {
        return purchases.containsKey(sku);
    }

    /**
     * 指定した所持商品を削除します
     * @param sku 商品ID
     */
    public void removePurchase(String sku) {
        // Removing an sku that is not held does nothing.
        if (purchases.containsKey(sku)) purchases.remove(sku);
    }

    /**
     * 商品タイプでフィルタリングした商品IDリストを返します
     * @param itemType 商品タイプ
     * @return 商品タイプが一致する商品IDリスト
     */
    List<String> getSkusByType(String itemType) {
        List<String> skus = new ArrayList<String>();

        // Walks every held purchase, so the returned skus follow HashMap iteration order rather
        // than insertion order; a type that matches nothing gives an empty list.
        for (Purchase p : purchases.values()) {
            if (p.getType().equals(itemType)) skus.add(p.getSku());
        }

        return skus;
    }
}
