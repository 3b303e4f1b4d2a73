/*
 * Wraps one BillingClient in a small state machine so that at most one store request runs at a
 * time. initBilling must come first, and only a successful setup callback moves the state to 2.
 * verifyBilling, launchPurchase and consumeSku each accept a request only in state 2, move to 3, 4
 * or 5, and report through one abstract hook. Every callback runs under the object's lock, updates
 * the cached inventory, calls the hook and then returns the state to 2. dispose drops the client
 * and returns the state to 0.
 */
package net.rennedor.billing;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import net.rennedor.billing.iab.BillingClient;
import net.rennedor.billing.iab.BillingResult;
import net.rennedor.billing.iab.ConsumeListener;
import net.rennedor.billing.iab.Inventory;
import net.rennedor.billing.iab.InventoryListener;
import net.rennedor.billing.iab.Purchase;
import net.rennedor.billing.iab.PurchaseListener;
import net.rennedor.billing.iab.ResultListener;

/**
 * アプリ内課金の接続状態を管理する基底クラスです。<br>
 * コールバックは全てメインスレッドで呼び出され、処理中の状態はコールバックの後で 2 (待機中) に戻ります。
 */
public abstract class BillingBase {
    /** 購入画面のリクエストコード */
    private static final int REQUEST_CODE = 10001;

    /** 接続状態 (-1:利用不可 0:未開始・破棄済 1:初期化中 2:待機中 3:所持情報取得中 4:購入中 5:消費中) */
    private volatile int billingState = 0;

    /** 課金クライアント */
    private BillingClient client = null;

    /** 最後に取得した所持商品 */
    private Inventory inventory = null;

    /**
     * 課金サービスへの接続を開始します。結果は {@link #onSetupFinished(boolean)} が通知します
     * @param ctx コンテキスト
     * @param appKey 署名検証用の公開鍵 (null なら全ての購入情報が検証に失敗します)
     */
    protected synchronized void initBilling(Context ctx, String appKey) {
        // The state is set before startSetup, so a setup result that arrives after the state has
        // left 1 (after dispose, for example) is dropped by the check in the callback.
        billingState = 1;
        client = new BillingClient(ctx, appKey);
        client.startSetup(new ResultListener() {
            @Override
            public void onResult(BillingResult result) {
                synchronized (BillingBase.this) {
                    if (billingState != 1) return;
                    // The state becomes 2 before onSetupFinished runs, so a subclass can call
                    // verifyBilling from that hook. On failure it becomes -1, and every request
                    // method refuses until initBilling runs again.
                    billingState = result.isSuccess() ? 2 : -1;
                    onSetupFinished(result.isSuccess());
                }
            }
        });
    }

    /**
     * 所持アイテムの問い合わせを開始します。結果は {@link #onInventoryLoaded(boolean)} が通知します
     * @return リクエストが受け付けられた場合は true を返します
     */
    public synchronized boolean verifyBilling() {
        // Refusal fires no callback; the caller learns of it only from the false return.
        if (client == null || billingState != 2) return false;
        billingState = 3;
        client.queryInventoryAsync(new InventoryListener() {
            @Override
            public void onInventory(BillingResult result, Inventory inv) {
                synchronized (BillingBase.this) {
                    // A failed query keeps the previous inventory, so hasPurchase still answers
                    // from the last successful load.
                    if (result.isSuccess()) inventory = inv;
                    onInventoryLoaded(result.isSuccess());
                    // The reset comes after the hook, so a request started inside
                    // onInventoryLoaded still sees state 3 and is refused.
                    billingState = 2;
                }
            }
        });
        return true;
    }

    /**
     * 最後に取得した所持情報に指定した商品があるかを返します
     * @param sku 商品ID
     * @return 所持していれば true を返します
     */
    protected synchronized boolean hasPurchase(String sku) {
        return sku != null && inventory != null && inventory.hasPurchase(sku);
    }

    /**
     * 購入を開始します。結果は {@link #onPurchaseFinished(boolean, String)} が通知します
     * @param activity 購入画面を開くactivity
     * @param sku 商品ID
     * @return リクエストが受け付けられた場合は true を返します (false の場合は通知されません)
     */
    protected synchronized boolean launchPurchase(Activity activity, final String sku) {
        if (client == null || billingState != 2 || activity == null || sku == null) return false;
        billingState = 4;
        client.launchPurchaseFlow(activity, sku, REQUEST_CODE, new PurchaseListener() {
            @Override
            public void onPurchaseFinished(BillingResult result, Purchase purchase) {
                synchronized (BillingBase.this) {
                    // Success needs the returned purchase to match the requested sku; a purchase
                    // for another sku counts as failure. The hook always receives the requested
                    // sku.
                    boolean ok = result.isSuccess() && purchase != null && sku.equals(purchase.getSku());
                    // The purchase is cached only once an inventory has been loaded; before the
                    // first query, hasPurchase stays false even after a successful buy.
                    if (ok && inventory != null) inventory.addPurchase(purchase);
                    BillingBase.this.onPurchaseFinished(ok, sku);
                    billingState = 2;
                }
            }
        });
        return true;
    }

    /**
     * 所持商品の消費を開始します。結果は {@link #onConsumeFinished(boolean, String)} が通知します
     * @param sku 商品ID
     * @return リクエストが受け付けられた場合は true を返します (false の場合は通知されません)
     */
    protected synchronized boolean consumeSku(String sku) {
        // With no loaded inventory, or no cached purchase for the sku, this returns false and
        // fires no callback.
        Purchase p = inventory == null ? null : inventory.getPurchase(sku);
        if (client == null || billingState != 2 || p == null) return false;
        billingState = 5;
        client.consumeAsync(p, new ConsumeListener() {
            @Override
            public void onConsumeFinished(Purchase purchase, BillingResult result) {
                synchronized (BillingBase.this) {
                    if (client == null) return; // 破棄済
                    // inventory is still the one p came from, because no query can start while the
                    // state is 5.
                    if (result.isSuccess()) inventory.removePurchase(purchase.getSku());
                    BillingBase.this.onConsumeFinished(result.isSuccess(), purchase.getSku());
                    billingState = 2;
                }
            }
        });
        return true;
    }

    /**
     * Activity の onActivityResult から購入画面の結果を受け取ります
     * @return 購入画面の結果を処理した場合は true を返します
     */
    public synchronized boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        // Returns false before initBilling or after dispose, so the activity can pass every result
        // through.
        return client != null && client.handleActivityResult(requestCode, resultCode, data);
    }

    /**
     * 課金サービスとの接続を解放します
     */
    public synchronized void dispose() {
        if (client != null) client.dispose();
        client = null;
        billingState = 0;
    }

    /**
     * 課金サービスとの接続状態を返します<br>
     * -1 : 利用不可<br>
     * 0 : 未開始・破棄済<br>
     * 1 : 初期化中<br>
     * 2 : 待機中<br>
     * 3 : 所持情報取得中<br>
     * 4 : 購入中<br>
     * 5 : 消費中<br>
     * @return 接続状態
     */
    public int getStatus() {
        // Read without the lock; billingState is volatile, so other threads see the latest value.
        return billingState;
    }

    /** 接続の完了時に呼び出されます */
    protected abstract void onSetupFinished(boolean result);

    /** 購入の完了時に呼び出されます (sku は要求した商品ID) */
    protected abstract void onPurchaseFinished(boolean result, String sku);

    /** 消費の完了時に呼び出されます */
    protected abstract void onConsumeFinished(boolean result, String sku);

    /** 所持情報の取得完了時に呼び出されます */
    protected abstract void onInventoryLoaded(boolean result);
}
