/*
 * Tracks which in-app items have been bought and used, and keeps these flags and a trial start
 * time in an AES-encrypted private file. It drives purchase, consume and inventory requests
 * through BillingBase. The constructor first reads an encrypted asset holding the app key and sku
 * ids, and successful setup triggers an inventory query. Each callback updates the flags, saves
 * them and sets a status that callers poll with getPhase. Index i in purchased, used and skuIds
 * always refers to the same item.
 */
package net.rennedor.kittenwalk;

import android.app.Activity;
import android.content.Context;
import android.widget.Toast;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Calendar;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import net.rennedor.billing.BillingBase;

/**
 * 課金処理を担当するクラスです。
 * 
 *
 */
public class PurchaseManager extends BillingBase {

    /**
     * 本クラスのインスタンスを生成します。
     * 呼び出し元のActivityで{@link Activity#onActivityResult(int, int, android.content.Intent)}を
     * オーバーライドして {@link PurchaseManager#handleActivityResult(int, int, android.content.Intent)} に
     * 引数を渡してください。
     * @param context アプリケーションコンテキスト
     */
    public PurchaseManager(Context context) {
        // Loading must come first, because it fills appKey from the configuration asset that
        // initBilling receives.
        this.context = context.getApplicationContext();
        loadState();
        initBilling(this.context, appKey);
    }

    /**
     * 購入状態をファイルに記録します。<br>
     * ファイルはAES暗号化して保存されます。
     */
    private synchronized void saveState() {
        // Builds a line-based plaintext: one "Date:" line with epoch milliseconds or nothing after
        // the colon, then a "Purchase:i:flag" line and a "Using:i:flag" line for every item, e.g.
        // "Purchase:2:true". loadState parses this same format.
        String state = "";
        // 試用開始日記録
        state += (null != trialStart) ? ("Date:" + Long.toString(trialStart.getTimeInMillis())) : "Date:";
        state += "\n";
        // 購入フラグ・使用済フラグ記録
        for (int i = 0; i < purchased.length; i++) {
            state += "Purchase:" + Integer.toString(i) + ":" + Boolean.toString(purchased[i]) + "\n";
        }
        for (int i = 0; i < used.length; i++) {
            state += "Using:" + Integer.toString(i) + ":" + Boolean.toString(used[i]) + "\n";
        }

        try {
            Cipher cipher = Cipher.getInstance("AES");
            cipher.init(Cipher.ENCRYPT_MODE, this.loadCipherKey());
            byte[] cipheredState = cipher.doFinal(state.getBytes());

            // 購入情報の保存
            FileOutputStream fos = this.context.openFileOutput("billing.dat", Context.MODE_PRIVATE);
            fos.write(cipheredState);
            fos.flush();
            fos.close();
        } catch (FileNotFoundException e) {
            // A failed save only shows a toast; the in-memory flags keep their new values, so
            // memory and file can differ until the next successful save.
            Toast.makeText(this.context, "課金データの保存に失敗しました。内部エラーです。", Toast.LENGTH_LONG).show();
        } catch (Exception e) {
            Toast.makeText(this.context, "課金データの保存に失敗しました。本体の空き容量をチェックしてください。", Toast.LENGTH_LONG)
                    .show();
        }
    }

    /**
     * 購入状態をファイルから読み込みます。<br>
     * 同時に暗号化された設定ファイルからアプリキーと商品IDを読み込みます。
     */
    private synchronized void loadState() {
        try {
            SecretKeySpec key = this.loadCipherKey();
            String[] param = null;
            InputStream is = null;

            // 設定ファイル読み込み
            is = this.context.getResources().getAssets().open("kittenwalk.bad");
            byte[] buf = new byte[is.available()];
            is.read(buf);
            is.close();

            Cipher cipher = Cipher.getInstance("AES");
            cipher.init(Cipher.DECRYPT_MODE, key);
            param = new String(cipher.doFinal(buf)).split("\r\n");

            // 設定ファイルのパラメータ読み込み
            appKey = (param[0]);
            for (int i = 0; i < skuIds.length; i++) {
                skuIds[i] = param[1 + i];
            }

            // Flags and the trial start are reset only after the configuration has loaded, so a
            // configuration that can't be read leaves them at their current values.
            trialStart = null;
            // 購入フラグを未購入に初期化
            for (int i = 0; i < purchased.length; i++) {
                purchased[i] = false;
            }
            // 使用済フラグを未使用に初期化
            for (int i = 0; i < used.length; i++) {
                used[i] = false;
            }

            // 購入情報が無ければ試用開始日を現在日時にして処理を抜ける
            try {
                is = this.context.openFileInput("billing.dat");
            } catch (
                    FileNotFoundException e) {
                // With no saved file, the trial starts now; this value is written out only by some
                // later save.
                this.trialStart = Calendar.getInstance();
                return;
            }

            // 購入情報の読み込み
            buf = new byte[is.available()];
            is.read(buf);
            is.close();

            // 読み込んだ購入情報を解析して流し込み
            // decrypt the binary file into string array
            String[] components = new String(cipher.doFinal(buf)).split("\n");
            // fill the inventory status flags
            for (int i = 0; i < components.length; i++) {
                // A line such as "Using:1:false" splits into ["Using","1","false"], so kv[1] is
                // the array index and kv[2] is the flag.
                String[] kv = components[i].split(":");
                // A saved "Date:" line splits to just ["Date"] because split drops trailing empty
                // strings, so trialStart stays null.
                if (kv[0].equals("Date")) {
                    // 試用開始日が記録されていない場合は null のまま
                    if (kv.length > 1) {
                        this.trialStart = Calendar.getInstance();
                        trialStart.setTimeInMillis(Long.parseLong(kv[1]));
                    }
                } else if (kv[0].startsWith("Purchase")) {
                    this.purchased[Integer.parseInt(kv[1])] = Boolean.parseBoolean(kv[2]);
                } else if (kv[0].startsWith("Using")) {
                    this.used[Integer.parseInt(kv[1])] = Boolean.parseBoolean(kv[2]);
                }
            }
        } catch (Exception e) {
            // Any failure here, whether a bad key, a bad configuration or a bad state file, is
            // shown only as a toast, and the values read before it stay in place.
            Toast.makeText(this.context, "課金データの復元に失敗しました。内部エラーです。", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * AES暗号化するためのキーをアセットから読み込みます
     * @return 読み込んだキーを保持するクラス
     * @throws IOException ファイルの読み込みに失敗した場合
     */
    private SecretKeySpec loadCipherKey() throws IOException {
        // The key is built from the first 16 bytes of the asset, which gives a 128-bit AES key.
        InputStream is = this.context.getResources().getAssets().open("kittenwalk.cad");
        byte[] buf = new byte[16];
        is.read(buf);
        is.close();

        return new SecretKeySpec(buf, "AES");
    }


    /*
     * コールバック
     */
    @Override
    protected void onSetupFinished(boolean result) {
        // After a successful setup, owned items are queried at once; a failed setup leaves status
        // unchanged.
        if (result) {
            // 所持アイテム問い合わせ
            this.verifyBilling();
        }
    }

    @Override
    protected synchronized void onPurchaseFinished(boolean result, String sku) {
        if (result) {
            // Marks the first item whose sku id matches; an unknown sku changes no flag, but the
            // state is still saved and status still becomes 3.
            for (int i = 0; i < purchased.length; i++) {
                if (sku.equals(skuIds[i])) {
                    purchased[i] = true;
                    break;
                }
            }
            saveState();
            this.status = 3;
        } else {
            this.status = 4;
        }
    }

    @Override
    protected synchronized void onConsumeFinished(boolean result, String sku) {
        if (result) {
            // Success clears the purchased flag but leaves used set, so isUsed then reports true
            // for that item.
            for (int i = 0; i < purchased.length; i++) {
                if (sku.equals(skuIds[i])) {
                    purchased[i] = false;
                    break;
                }
            }
            saveState();
            this.status = 5;
        } else {
            // On failure, the used flag that consume() set is cleared again and purchased stays
            // true, so the item can be consumed again.
            for (int i = 0; i < purchased.length; i++) {
                if (sku.equals(skuIds[i])) {
                    this.used[i] = false;
                    break;
                }
            }
            saveState();
            this.status = 6;
        }
    }

    @Override
    protected synchronized void onInventoryLoaded(boolean result) {
        if (result) {
            // The server inventory overwrites every local purchased flag, including those loaded
            // from the file; used flags are kept.
            for (int i = 0; i < this.purchased.length; i++) {
                this.purchased[i] = this.hasPurchase(skuIds[i]);
            }
            // Every successful inventory load restarts the trial at the current time, so the three
            // days count from the latest verification.
            this.trialStart = Calendar.getInstance(); // 試用開始日を現在日時に更新
            saveState();
            this.status = 1;
        } else {
            this.status = 2;
        }
    }

    /**
     * 指定した商品を購入済であるかを取得します
     * @param skuIndex 商品番号
     * @return 購入済なら true 、そうでなければ false を返します
     */
    public synchronized boolean isPurchased(int skuIndex) {
        return this.purchased[skuIndex];
    }

    /**
     * 指定した商品を消費するリクエストを送信します。コンシュームの完了はonConsumeFinishedが通知します
     * @param skuIndex 商品番号
     * @return リクエストが正常に受付処理された場合は true , それ以外の場合には false を返します
     */
    public synchronized boolean consume(int skuIndex) {
        // Only a purchased item is sent. Status is 0 while the request runs and becomes 6 when the
        // item isn't purchased or BillingBase refuses the request. The used flag is set and saved
        // as soon as the request is accepted, before the result arrives.
        if (this.purchased[skuIndex]) {
            this.status = 0;
            if (super.consumeSku(skuIds[skuIndex])) {
                this.used[skuIndex] = true;
                this.saveState();
                return true;
            }
        }
        this.status = 6;
        return false;
    }

    /**
     * 指定した商品の購入リクエストを送信します。購入の完了はonPurchaseFinished()が通知します
     * @param activity リクエストを送信するactivity
     * @param skuIndex 商品番号
     * @return リクエストが正常に受付処理された場合は true , それ以外の場合には false を返します
     */
    public synchronized boolean purchase(Activity activity, int skuIndex) {
        if (!this.purchased[skuIndex]) {
            this.status = 0;
            if (super.launchPurchase(activity, skuIds[skuIndex])) {
                return true;
            }
        }

        this.status = 4;

        return false;
    }

    /**
     * 所持アイテムの問い合わせを開始します
     * @return リクエストが正常に受付処理された場合は true , それ以外の場合には false を返します
     */
    @Override
    public boolean verifyBilling() {
        boolean result = false;
        // Status stays 0 while the query runs; onInventoryLoaded later sets it to 1 or 2, and a
        // refused request sets 2 right here.
        this.status = 0;

        if (super.verifyBilling()) {
            result = true;
        } else {
            this.status = 2;
        }

        return result;
    }

    /**
     * 指定した商品が未購入かつ使用済であるかを取得します
     * @param skuIndex 商品番号
     * @return 該当する場合は true , それ以外の場合には false を返します
     */
    public synchronized boolean isUsed(int skuIndex) {
        // True from a successful consume until resetUsage: after item 1 is consumed, purchased[1]
        // is false and used[1] is true.
        return !this.purchased[skuIndex] && this.used[skuIndex];
    }

    /**
     * 指定した商品の使用済フラグをリセットします。
     * @param skuIndex 商品番号
     */
    public synchronized void resetUsage(int skuIndex) {
        this.used[skuIndex] = false;
        this.saveState();
    }

    /**
     * 試用期間(開始日から3日間)中であるかを取得します
     * @return 試用期間中であれば true 、そうでなければ false を返します
     */
    public synchronized boolean isTrialActive() {
        boolean active = false;
        if (null != this.trialStart) {
            Calendar deadline;
            Calendar current = Calendar.getInstance();
            // A start time in the future, e.g. after the device clock moves back, clears the trial
            // and saves that; the trial stays off until a successful inventory load sets a new
            // start.
            if (this.trialStart.after(current)) {
                this.trialStart = null;
                this.saveState();
            } else {
                deadline = Calendar.getInstance();
                deadline.setTimeInMillis(this.trialStart.getTimeInMillis());
                // The deadline is the start plus three calendar days, exclusive: a start on day 1
                // at 10:00 stays active until day 4 at 10:00.
                deadline.add(Calendar.DAY_OF_MONTH, 3);

                active = deadline.after(current);
            }
        }

        return active;
    }

    /**
     * 決済の処理状態を返します<br>
     * 0 : 処理中・未処理<br>
     * 1 : 所持情報取得完了<br>
     * 2 : 所持情報取得失敗<br>
     * 3 : 購入完了<br>
     * 4 : 購入失敗<br>
     * 5 : 消費完了<br>
     * 6 : 消費失敗<br>
     * @return 処理状態
     */
    public int getPhase() {
        return this.status;
    }

    /**
     * 決済の処理状態を初期化します。
     */
    public void resetStatus() {
        // Only the phase changes; a request already in flight still overwrites status when its
        // callback arrives.
        this.status = 0;
    }

    private Context context = null;

    private Calendar trialStart = null;

    /**
     * The purchased and used arrays are sized by the number of charm names, which gives skuIds and
     * both arrays one shared index per item.
     */
    private boolean[] purchased = new boolean[KittenWalkData.charmNames.length];

    private boolean[] used = new boolean[KittenWalkData.charmNames.length];

    private int status = 0;

    /**
     * appKey and skuIds are static, so all instances share them and every loadState overwrites
     * them.
     */
    private static String appKey = null;

    private static String[] skuIds = new String[KittenWalkData.charmNames.length];
}
