/*
 * Copies three keys from a raw result map into fields; only resultStatus is exposed.
 */
package cn.priririo.dsf.userclient.Bean;

import java.util.Map;

public class PayResult {
    private String resultStatus;
    private String result;
    private String memo;

    /**
     * Takes the map that PayTask.payV2 answers; resultStatus "9000" means paid.
     */
    public PayResult(Map<String, String> rawResult) {
        // A missing key leaves its field null, and a null map throws NullPointerException here.
        resultStatus = rawResult.get("resultStatus");
        result = rawResult.get("result");
        memo = rawResult.get("memo");
    }

    public String getResultStatus() {
        return resultStatus;
    }
}
