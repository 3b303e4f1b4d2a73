/*
 * Checked exception that carries a BillingResult, so worker code can stop with a store or client
 * code, and the catch site passes that same result on to the listener.
 */
package net.rennedor.billing.iab;

/**
 * 課金処理の失敗を示す例外です
 */
public class BillingException extends Exception {
    /** 処理結果 */
    private final BillingResult result;

    /**
     * コンストラクタ
     * @param result 処理結果
     */
    public BillingException(BillingResult result) {
        super(result.getMessage());
        this.result = result;
    }

    /**
     * コンストラクタ
     * @param responseCode 処理結果コード
     * @param message エラーメッセージ
     */
    public BillingException(int responseCode, String message) {
        // Builds the result first; its message becomes the exception message.
        this(new BillingResult(responseCode, message));
    }

    /**
     * @return 処理結果
     */
    public BillingResult getResult() {
        return result;
    }
}
