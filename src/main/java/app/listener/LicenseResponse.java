package app.listener;

import java.util.Date;

import b.b.b.d0.b_2;

public class LicenseResponse {
    @b_2("ActivateTime")
    private Date activateTime;
    @b_2("ExpireTime")
    private Date expireTime;
    @b_2("LicenseResult")
    private boolean licenseResult;
    @b_2("LicenseKey")
    private String licenseKey;
    /**
     * Stays 0 until it is set from a response.
     */
    @b_2("LicenseResponseType")
    private int licenseResponseType = 0;

    /**
     * This can be null if no expiry time was set.
     */
    public Date getExpireTime() {
        return expireTime;
    }

    public int getLicenseResponseType() {
        return licenseResponseType;
    }

    public boolean isLicenseResult() {
        return licenseResult;
    }

    /**
     * Lets callers force the result, for example to mark a response as failed locally.
     */
    public void setLicenseResult(boolean licenseResult) {
        this.licenseResult = licenseResult;
    }
}
