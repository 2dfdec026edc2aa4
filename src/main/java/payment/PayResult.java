/*
 * Reads the status and memo out of the Alipay payment result map and keeps them in public fields.
 */
package payment;

import java.util.Map;

/**
 * The result map of Alipay's PayTask.payV2, read by key: resultStatus ("9000" paid, "6001"
 * cancelled, "8000" processing, "6004" unknown, anything else failed) and memo, the text the SDK
 * gives to show with it (its "result" is the signed order data, empty when nothing was paid).
 */
public class PayResult {

    public String resultStatus;
    public String resultInfo;

    public PayResult(Map<String, String> rawResult) {
        // A null map leaves both fields null, so callers comparing the status to "9000" should put
        // the literal first.
        if (rawResult == null) {
            return;
        }
        resultStatus = rawResult.get("resultStatus");
        // resultInfo holds the "memo" entry, not the "result" entry, so it never carries the
        // signed order data.
        resultInfo = rawResult.get("memo");
    }

    public String getResultStatus() {
        return resultStatus;
    }

    public String getResultInfo() {
        return resultInfo;
    }
}
