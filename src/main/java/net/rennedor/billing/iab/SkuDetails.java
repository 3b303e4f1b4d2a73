/*
 * Parses one product's JSON into fields for id, type, formatted price, title and description, and
 * keeps the raw JSON for toString. The itemType argument is stored separately from the type field
 * read out of the JSON itself.
 */
package net.rennedor.billing.iab;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 商品情報を保持します<br>
 * 本クラスのコンストラクタにはJSONデータを直接指定できます。
 *
 */
public class SkuDetails {
    /** 商品タイプ */
    String itemType;

    /** 商品ID */
    String productId;

    /** 商品タイプ */
    String type;

    /** 商品価格 (フォーマット済み) */
    String price;

    /** 商品名 */
    String title;

    /** 商品説明 */
    String description;

    /** JSONデータ */
    String json;

    /**
     * コンストラクタ (JSON形式の商品情報を展開します)
     * @param itemType 商品タイプ
     * @param jsonSkuDetails JSON形式の商品情報
     * @throws JSONException JSONの解析に失敗した場合
     */
    public SkuDetails(String itemType, String jsonSkuDetails) throws JSONException {
        this.itemType = itemType;
        this.json = jsonSkuDetails;
        // Malformed JSON throws JSONException here, but missing keys do not, because optString
        // falls back to a default value instead of failing.
        JSONObject o = new JSONObject(this.json);
        this.productId = o.optString("productId");
        this.type = o.optString("type");
        this.price = o.optString("price");
        this.title = o.optString("title");
        this.description = o.optString("description");
    }

    /**
     * @return 商品ID
     */
    public String getProductId() {
        return productId;
    }

    /**
     * Jsonデータをそのまま返します
     */
    @Override
    public String toString() {
        return "SkuDetails:" + json;
    }
}
