/*
 * Parses the store's purchase JSON into the item type, product id and purchase token that
 * BillingClient and BillingBase read back. The signature argument is not kept.
 */
package net.rennedor.billing.iab;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 購入済商品の情報を保持します<br>
 * 本クラスのコンストラクタにはJSONデータを直接指定できます。
 */
public class Purchase {
    /** 商品タイプ */
    String itemType;

    /** 商品ID */
    String sku;

    /** 購入トークン */
    String token;

    /**
     * コンストラクタ (JSON形式の購入情報を展開します)
     * @param itemType 商品タイプ
     * @param jsonPurchaseInfo JSON形式の購入情報
     * @param signature 購入情報の署名
     * @throws JSONException JSONの解析に失敗した場合
     */
    public Purchase(String itemType, String jsonPurchaseInfo, String signature) throws JSONException {
        this.itemType = itemType;
        // Invalid JSON throws JSONException, which BillingClient reports as -1002.
        JSONObject o = new JSONObject(jsonPurchaseInfo);
        // optString gives an empty string for an absent key instead of null.
        this.sku = o.optString("productId");
        this.token = o.optString("purchaseToken");
    }

    /**
     * @return 商品タイプ
     */
    public String getType() {
        return itemType;
    }

    /**
     * @return 商品ID
     */
    public String getSku() {
        return sku;
    }

    /**
     * @return 購入トークン
     */
    public String getToken() {
        return token;
    }
}
