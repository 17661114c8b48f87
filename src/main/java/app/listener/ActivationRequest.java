/*
 * Request body serialized by Gson, sending the license key, device unique id and app type under
 * the capitalized JSON keys named in the annotations.
 */
package app.listener;

import com.google.gson.annotations.SerializedName;

public class ActivationRequest {
    @SerializedName("LicenseKey")
    private String licenseKey;
    @SerializedName("DeviceUniqueId")
    private String deviceUniqueId;
    @SerializedName("AppType")
    private int appType;

    /**
     * Leaves both strings null and appType zero.
     */
    public ActivationRequest() {
    }

    public ActivationRequest(String licenseKey, String deviceUniqueId, int appType) {
        this.licenseKey = licenseKey;
        this.deviceUniqueId = deviceUniqueId;
        this.appType = appType;
    }
}
