/*
 * License check reply read by Gson from JSON keys such as LicenseResult and ExpireTime, exposing
 * the result, expiry date and response type.
 */
package app.listener;

import java.util.Date;

import com.google.gson.annotations.SerializedName;

public class LicenseResponse {
    @SerializedName("ActivateTime")
    private Date activateTime;
    @SerializedName("ExpireTime")
    private Date expireTime;
    @SerializedName("LicenseResult")
    private boolean licenseResult;
    @SerializedName("LicenseKey")
    private String licenseKey;
    /**
     * Stays zero when the reply has no LicenseResponseType key, since Gson uses the implicit
     * no-argument constructor, which runs this initializer.
     */
    @SerializedName("LicenseResponseType")
    private int licenseResponseType = 0;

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
     * Lets a caller overwrite the parsed result.
     */
    public void setLicenseResult(boolean licenseResult) {
        this.licenseResult = licenseResult;
    }
}
