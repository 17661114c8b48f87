package app.listener;

import java.util.Date;

import b.b.b.d0.b_2;

public class PurchaseResponse {
    @b_2("Exception")
    private String exception;
    @b_2("ExpireTime")
    private Date expireTime;
    @b_2("PurchaseResult")
    private boolean purchaseResult;

    /**
     * This can be null if no expiry time was set.
     */
    public Date getExpireTime() {
        return expireTime;
    }

    public boolean isPurchaseResult() {
        return purchaseResult;
    }

    /**
     * Lets callers override the result locally, for example to mark a purchase as failed.
     */
    public void setPurchaseResult(boolean purchaseResult) {
        this.purchaseResult = purchaseResult;
    }
}
