package app.listener;

import b.b.b.d0.b_2;

public class ActivationRequest {
    @b_2("LicenseKey")
    private String licenseKey;
    @b_2("DeviceUniqueId")
    private String deviceUniqueId;
    @b_2("AppType")
    private int appType;

    public ActivationRequest() {
    }

    /**
     * The license key and device id are sent as given, with no check for null or empty values.
     */
    public ActivationRequest(String licenseKey, String deviceUniqueId, int appType) {
        this.licenseKey = licenseKey;
        this.deviceUniqueId = deviceUniqueId;
        this.appType = appType;
    }
}
