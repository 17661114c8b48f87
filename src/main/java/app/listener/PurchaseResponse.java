/*
 * Gson-mapped purchase reply giving the result flag, expiry date and an exception string from the
 * JSON keys in the annotations.
 */
package app.listener;

import java.util.Date;

import com.google.gson.annotations.SerializedName;

public class PurchaseResponse {
    @SerializedName("Exception")
    private String exception;
    @SerializedName("ExpireTime")
    private Date expireTime;
    @SerializedName("PurchaseResult")
    private boolean purchaseResult;

    public Date getExpireTime() {
        return expireTime;
    }

    public boolean isPurchaseResult() {
        return purchaseResult;
    }

    /**
     * Lets a caller overwrite the parsed result flag.
     */
    public void setPurchaseResult(boolean purchaseResult) {
        this.purchaseResult = purchaseResult;
    }
}
