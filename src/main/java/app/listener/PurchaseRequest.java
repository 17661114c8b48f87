package app.listener;

import b.b.b.d0.b_2;

public class PurchaseRequest {
    @b_2("AppType")
    private int appType;
    @b_2("DeviceUniqueId")
    private String deviceUniqueId;
    @b_2("MobileDeviceType")
    private int mobileDeviceType;
    @b_2("PackageName")
    private String packageName;
    @b_2("Payload")
    private String payload;
    @b_2("Sku")
    private String sku;

    /**
     * Arguments are in a different order from the fields; appType and mobileDeviceType are both
     * ints, so a swap compiles silently.
     */
    public PurchaseRequest(String sku, String deviceUniqueId, String packageName, String payload, int appType, int mobileDeviceType) {
        this.sku = sku;
        this.deviceUniqueId = deviceUniqueId;
        this.packageName = packageName;
        this.payload = payload;
        this.appType = appType;
        this.mobileDeviceType = mobileDeviceType;
    }
}
