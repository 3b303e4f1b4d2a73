package net.rennedor.billing.iab;

/**
 * 処理の完了を示すリスナーです。
 */
public interface ResultListener {
    /**
     * 処理が完了した時に呼び出されます。
     * @param result 処理結果
     */
    public void onResult(BillingResult result);
}
