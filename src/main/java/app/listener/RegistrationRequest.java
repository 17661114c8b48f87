/*
 * Account registration body for Gson: the caller supplies email, password and device id, and the
 * other fields come from fixed values or from the device and locale when the object is built.
 */
package app.listener;

import android.os.Build;

import java.util.Locale;

import com.google.gson.annotations.SerializedName;

public class RegistrationRequest {
    @SerializedName("BuildNumber")
    private int buildNumber = 7725;
    @SerializedName("DeviceId")
    private String deviceId;
    @SerializedName("DeviceName")
    private String deviceName = Build.DEVICE;
    @SerializedName("DeviceToken")
    private String deviceToken = "";
    @SerializedName("DeviceType")
    private int deviceType = 1;
    @SerializedName("Email")
    private String email;
    @SerializedName("Manufacturer")
    private String manufacturer = Build.MANUFACTURER;
    @SerializedName("Model")
    private String model = Build.MODEL;
    /**
     * SDK_INT as decimal text, for example API level 33 gives "33".
     */
    @SerializedName("OsVersion")
    private String osVersion = String.format("%s", Integer.valueOf(Build.VERSION.SDK_INT));
    @SerializedName("Password")
    private String password;
    @SerializedName("UserCulture")
    private String userCulture = String.format("%s-%s", Locale.getDefault().getLanguage(), Locale.getDefault().getCountry());

    public RegistrationRequest(String email, String password, String deviceId) {
        this.deviceId = deviceId;
        this.email = email;
        this.password = password;
    }
}
