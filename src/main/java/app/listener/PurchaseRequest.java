/*
 * Purchase body serialized by Gson, sending the SKU, device unique id, package name, payload, app
 * type and mobile device type under capitalized JSON keys.
 */
package app.listener;

import com.google.gson.annotations.SerializedName;

public class PurchaseRequest {
    @SerializedName("AppType")
    private int appType;
    @SerializedName("DeviceUniqueId")
    private String deviceUniqueId;
    @SerializedName("MobileDeviceType")
    private int mobileDeviceType;
    @SerializedName("PackageName")
    private String packageName;
    @SerializedName("Payload")
    private String payload;
    @SerializedName("Sku")
    private String sku;

    /**
     * The argument order differs from the field order: sku comes first and the two ints come last.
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
