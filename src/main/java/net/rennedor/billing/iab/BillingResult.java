/*
 * Holds a response code and a message for one billing step, where code 0 counts as success and the
 * message always includes the description that BillingClient gives for the code.
 */
package net.rennedor.billing.iab;

/**
 * 結果の処理状態を示す情報を保持します
 */
public class BillingResult {
    /** 処理結果コード */
    int responseCode;

    /** エラーメッセージ */
    String message;

    /**
     * コンストラクタ
     * @param responseCode 処理結果コード
     * @param message エラーメッセージ
     */
    public BillingResult(int responseCode, String message) {
        this.responseCode = responseCode;
        // A null, empty or whitespace-only message becomes just the code's description; any other
        // message gets the description appended in parentheses, e.g. "Successful consume of sku x
        // (response: <description of 0>)".
        if (message == null || message.trim().length() == 0) {
            this.message = BillingClient.getResponseDescription(responseCode);
        }
        else {
            this.message = message + " (response: " + BillingClient.getResponseDescription(responseCode) + ")";
        }
    }

    /**
     * @return エラーメッセージ
     */
    public String getMessage() {
        return message;
    }

    /**
     * @return 処理結果コードが成功(0)の場合は true を、失敗の場合は false を返します
     */
    public boolean isSuccess() {
        return responseCode == 0;
    }

    /**
     * Textized description of this IabResult.
     * {@inheritDoc}
     */
    @Override
    public String toString() {
        return "IabResult: " + getMessage();
    }
}
