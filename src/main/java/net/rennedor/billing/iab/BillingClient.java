/*
 * Talks to the Play Store in-app billing service over its bound AIDL interface. startSetup binds
 * and reports whether billing is supported. queryInventoryAsync and consumeAsync call the service
 * on new threads, while launchPurchaseFlow runs on the main thread and registers a request code
 * and listener that handleActivityResult later matches. Every outcome becomes a BillingResult and
 * reaches its listener through post on the main-thread handler, which drops it once dispose has
 * set disposed. Purchase data is accepted only when its RSA signature verifies against the Base64
 * public key given to the constructor.
 */
package net.rennedor.billing.iab;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.util.Base64;

import com.android.vending.billing.IInAppBillingService;

import java.security.KeyFactory;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.Collections;
import java.util.List;

import org.json.JSONException;

/**
 * Play ストアのアプリ内課金サービス (API バージョン 3) と通信するクライアントです。<br>
 * リスナーは全て {@link #handler} を経由してメインスレッドで呼び出されます。
 */
public class BillingClient {
    /** 破棄済フラグ */
    volatile boolean disposed = false;

    /** リスナー呼び出し用ハンドラ (メインスレッド) */
    final Handler handler = new Handler(Looper.getMainLooper());

    /** 結果コードの説明 (0 以上: ストアの応答, -1001 以下: クライアント側のエラー) */
    private static final String[] CODES = { "OK", "User canceled", "Service unavailable", "Billing unavailable",
            "Item unavailable", "Developer error", "Error", "Item already owned", "Item not owned" };
    private static final String[] ERRORS = { "Remote exception", "Bad response", "Signature verification failed",
            "Send intent failed", "User cancelled", "Unknown purchase response", "Missing token", "Unknown error" };

    /** アプリケーションコンテキスト */
    private final Context context;

    /** 署名検証用の公開鍵 (Base64) */
    private final String publicKey;

    /** 課金サービス */
    private volatile IInAppBillingService service;

    /** サービス接続 */
    private ServiceConnection connection;

    /** 購入中のリクエストコードとリスナー */
    private int requestCode;
    /**
     * volatile because the main thread sets it, and refresh clears it from worker threads too.
     */
    private volatile PurchaseListener purchaseListener;

    /**
     * コンストラクタ
     * @param context コンテキスト
     * @param base64PublicKey 署名検証用の公開鍵 (null・空なら全ての署名検証が失敗します)
     */
    public BillingClient(Context context, String base64PublicKey) {
        // Keeps only the application context, so the client does not hold the caller's activity.
        this.context = context.getApplicationContext();
        this.publicKey = base64PublicKey;
    }

    /**
     * 結果コードの説明を返します
     * @param code 結果コード
     * @return 説明
     */
    static String getResponseDescription(int code) {
        // Store codes index CODES directly, e.g. 3 gives "3:Billing unavailable".
        if (code >= 0 && code < CODES.length) return code + ":" + CODES[code];
        // Client codes map from -1001 to ERRORS[0] down to -1008 to ERRORS[7]. So -1003 gives
        // "-1003:Signature verification failed", while -1009 or -5 fall through to Unknown.
        if (code <= -1001 && code >= -1000 - ERRORS.length) return code + ":" + ERRORS[-1001 - code];
        return code + ":Unknown";
    }

    /**
     * 課金サービスに接続し、課金が利用できるかを問い合わせます
     * @param listener 結果リスナー
     */
    public void startSetup(final ResultListener listener) {
        Intent intent = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
        boolean bound = false;
        connection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder binder) {
                // A connection that arrives after dispose is ignored, and no result is posted.
                if (disposed) return;
                service = IInAppBillingService.Stub.asInterface(binder);
                // Stays 3, which CODES names Billing unavailable, when asInterface returns null.
                int code = 3;
                try {
                    if (service != null) code = service.isBillingSupported(3, context.getPackageName(), "inapp");
                }
                catch (RemoteException e) {
                    code = -1001;
                }
                // This runs on every connection, so a reconnect posts another setup result;
                // BillingBase ignores it once its state has left 1.
                post(listener, new BillingResult(code, "Checking for in-app billing support"), null);
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                // Later calls through store() then throw RemoteException and report -1001.
                service = null;
            }
        };
        // Binding is tried only when some service resolves the intent; otherwise bound stays false
        // and the failure below is posted.
        List<?> found = context.getPackageManager().queryIntentServices(intent, 0);
        try {
            // A SecurityException from bindService is swallowed and treated as not bound.
            bound = found != null && !found.isEmpty() && context.bindService(intent, connection, Context.BIND_AUTO_CREATE);
        }
        catch (SecurityException e) {
        }
        // サービスが無い端末では課金不可として終了
        if (!bound) post(listener, new BillingResult(3, "Billing service unavailable on device"), null);
    }

    /**
     * 所持商品の問い合わせを別スレッドで行います
     * @param listener 在庫リスナー
     */
    public void queryInventoryAsync(final InventoryListener listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                Inventory inv = new Inventory();
                BillingResult result;
                try {
                    String token = null;
                    do {
                        // A null token asks for the first page; later passes send the previous
                        // page's continuation token.
                        Bundle b = store().getPurchases(3, context.getPackageName(), "inapp", token);
                        List<String> data = b == null ? null : b.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
                        List<String> sigs = b == null ? null : b.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
                        // A missing RESPONSE_CODE reads as 0, so a null Bundle fails on the list
                        // check below with -1002 rather than here.
                        int code = responseCode(b);
                        if (code != 0) throw new BillingException(code, "Error refreshing inventory");
                        if (data == null || sigs == null) throw new BillingException(-1002, "getPurchases lacks data lists");
                        // 署名を検証できたものだけを所持商品とする
                        for (int i = 0; i < data.size() && i < sigs.size(); i++) {
                            // Entries whose signature fails are dropped silently, so a null or
                            // empty key still gives a successful but empty inventory. Pairs beyond
                            // the shorter list are skipped.
                            if (verify(data.get(i), sigs.get(i))) inv.addPurchase(new Purchase("inapp", data.get(i), sigs.get(i)));
                        }
                        token = b.getString("INAPP_CONTINUATION_TOKEN");
                    } while (token != null && token.length() > 0);
                    result = new BillingResult(0, "Inventory refresh successful");
                }
                catch (BillingException e) {
                    // inv may already hold purchases from earlier pages here; BillingBase stores
                    // it only when the result is a success.
                    result = e.getResult();
                }
                catch (RemoteException e) {
                    result = new BillingResult(-1001, "Error refreshing inventory");
                }
                catch (JSONException e) {
                    result = new BillingResult(-1002, "Error parsing purchase data");
                }
                // Clears any purchase listener registered by launchPurchaseFlow before the result
                // is posted.
                refresh();
                post(listener, result, inv);
            }
        }).start();
    }

    /**
     * 購入画面を開きます。結果は {@link #handleActivityResult(int, int, Intent)} を経由して通知されます
     * @param activity 購入画面を開くactivity
     * @param sku 商品ID
     * @param reqCode リクエストコード
     * @param listener 購入リスナー
     */
    public void launchPurchaseFlow(final Activity activity, final String sku, final int reqCode, final PurchaseListener listener) {
        // 購入画面はメインスレッドから開く
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Checked when the runnable runs; after dispose the listener is never called.
                if (disposed) return;
                BillingResult result;
                try {
                    Bundle b = store().getBuyIntent(3, context.getPackageName(), sku, "inapp", "");
                    int code = responseCode(b);
                    PendingIntent pi = b == null ? null : (PendingIntent) b.getParcelable("BUY_INTENT");
                    if (code == 0 && pi != null) {
                        // The request code and listener are recorded before the purchase screen
                        // opens, so handleActivityResult can match the result. The listener is not
                        // called here.
                        requestCode = reqCode;
                        purchaseListener = listener;
                        activity.startIntentSenderForResult(pi.getIntentSender(), reqCode, new Intent(), 0, 0, 0);
                        return;
                    }
                    // A store error keeps its code; a zero code without a BUY_INTENT becomes -1002
                    // (Bad response).
                    result = new BillingResult(code != 0 ? code : -1002, "Unable to buy item " + sku);
                }
                catch (RemoteException e) {
                    result = new BillingResult(-1001, "Unable to buy item " + sku);
                }
                catch (IntentSender.SendIntentException e) {
                    result = new BillingResult(-1004, "Unable to buy item " + sku);
                }
                refresh();
                post(listener, result, null);
            }
        });
    }

    /**
     * 購入画面の結果を処理します
     * @return このクライアントが開いた購入画面の結果なら true を、それ以外は false を返します
     */
    public boolean handleActivityResult(int req, int res, Intent data) {
        // Read once into a local, since another thread can clear the volatile field between the
        // check and the post.
        PurchaseListener listener = purchaseListener;
        if (listener == null || req != requestCode) return false;
        // Clearing first makes a repeated result for the same request return false.
        refresh();
        int code = data == null ? -1002 : responseCode(data.getExtras());
        String json = data == null ? null : data.getStringExtra("INAPP_PURCHASE_DATA");
        String sig = data == null ? null : data.getStringExtra("INAPP_DATA_SIGNATURE");
        Purchase purchase = null;
        BillingResult result;
        if (res != Activity.RESULT_OK || code != 0) {
            // RESULT_CANCELED wins and gives -1005. Otherwise a non-zero store code is kept, and
            // any other non-OK result with code 0 gives -1006. A null data Intent with RESULT_OK
            // gives -1002.
            result = new BillingResult(res == Activity.RESULT_CANCELED ? -1005 : code != 0 ? code : -1006, "Purchase failed");
        }
        else if (json == null || sig == null) {
            result = new BillingResult(-1008, "Purchase data or signature missing");
        }
        else if (!verify(json, sig)) {
            result = new BillingResult(-1003, "Purchase signature verification failed");
        }
        else {
            try {
                purchase = new Purchase("inapp", json, sig);
                result = new BillingResult(0, "Purchase successful");
            }
            catch (JSONException e) {
                result = new BillingResult(-1002, "Error parsing purchase data");
            }
        }
        post(listener, result, purchase);
        // true means the result belonged to this client, whatever its outcome.
        return true;
    }

    /**
     * 購入情報を消費します (ワーカースレッドから呼び出されます)
     * @param purchase 購入情報
     * @throws BillingException 消費に失敗した場合
     */
    void consume(Purchase purchase) throws BillingException {
        String token = purchase.getToken();
        // Purchase stores an empty string when purchaseToken is absent, so such a purchase fails
        // here with -1007 before the service is called.
        if (token == null || token.length() == 0) throw new BillingException(-1007, "No token for sku " + purchase.getSku());
        int code;
        try {
            code = store().consumePurchase(3, context.getPackageName(), token);
        }
        catch (RemoteException e) {
            throw new BillingException(-1001, "Error consuming sku " + purchase.getSku());
        }
        if (code != 0) throw new BillingException(code, "Error consuming sku " + purchase.getSku());
    }

    /**
     * 購入情報の消費を別スレッドで行います
     * @param purchase 購入情報
     * @param listener 消費リスナー
     */
    public void consumeAsync(Purchase purchase, ConsumeListener listener) {
        // The single purchase goes to ConsumeTask as a one-element list, run on a fresh thread.
        new Thread(new ConsumeTask(this, Collections.singletonList(purchase), listener, null)).start();
    }

    /**
     * 実行中の非同期処理を終了します (購入待ちを解除します)
     */
    void refresh() {
        purchaseListener = null;
    }

    /**
     * サービスとの接続を切り、以後の通知を行わないようにします
     */
    public void dispose() {
        // Set first, so runnables that are already posted drop their results.
        disposed = true;
        purchaseListener = null;
        if (connection != null) {
            try {
                // unbindService throws IllegalArgumentException for a connection that never bound,
                // as when startSetup found no service. That exception is ignored.
                context.unbindService(connection);
            }
            catch (IllegalArgumentException e) {
            }
        }
        connection = null;
        service = null;
    }

    /** @return 接続中の課金サービス */
    private IInAppBillingService store() throws RemoteException {
        IInAppBillingService s = service;
        // A missing service is reported as RemoteException, so callers take their -1001 branch.
        if (s == null) throw new RemoteException();
        return s;
    }

    /** @return Bundle の RESPONSE_CODE (無ければ 0) */
    private static int responseCode(Bundle b) {
        Object o = b == null ? null : b.get("RESPONSE_CODE");
        // A non-numeric RESPONSE_CODE gives -1002. Any Number goes through intValue, so a Long 0
        // reads as 0.
        return o == null ? 0 : o instanceof Number ? ((Number) o).intValue() : -1002;
    }

    /**
     * 購入情報の署名を公開鍵で検証します (SHA1withRSA)。公開鍵が無ければ常に失敗します
     * @return 正しい署名であれば true を返します
     */
    private boolean verify(String data, String signature) {
        if (publicKey == null || publicKey.length() == 0 || data == null || signature == null || signature.length() == 0) return false;
        try {
            Signature s = Signature.getInstance("SHA1withRSA");
            // The key is a Base64 X.509 public key, decoded again on every call.
            s.initVerify(KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(Base64.decode(publicKey, Base64.DEFAULT))));
            s.update(data.getBytes("UTF-8"));
            return s.verify(Base64.decode(signature, Base64.DEFAULT));
        }
        catch (Exception e) {
            // Any failure, such as bad Base64 or an invalid key, counts as a bad signature rather
            // than an error.
            return false;
        }
    }

    /**
     * リスナーをメインスレッドで呼び出します (破棄後は呼び出しません)
     */
    private void post(final Object listener, final BillingResult result, final Object arg) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // disposed is read on the main thread when the runnable runs, so a dispose between
                // post and run still suppresses the call.
                if (disposed) return;
                // Dispatch goes by listener type; anything that is neither a ResultListener nor an
                // InventoryListener is cast to PurchaseListener.
                if (listener instanceof ResultListener) ((ResultListener) listener).onResult(result);
                else if (listener instanceof InventoryListener) ((InventoryListener) listener).onInventory(result, (Inventory) arg);
                else ((PurchaseListener) listener).onPurchaseFinished(result, (Purchase) arg);
            }
        });
    }
}
