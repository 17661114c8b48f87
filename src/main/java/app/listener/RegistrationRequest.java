package app.listener;

import android.os.Build;

import java.util.Locale;

import b.b.b.d0.b_2;

public class RegistrationRequest {
    @b_2("BuildNumber")
    private int buildNumber = 7725;
    @b_2("DeviceId")
    private String deviceId;
    @b_2("DeviceName")
    private String deviceName = Build.DEVICE;
    /**
     * Sent as an empty string rather than null.
     */
    @b_2("DeviceToken")
    private String deviceToken = "";
    @b_2("DeviceType")
    private int deviceType = 1;
    @b_2("Email")
    private String email;
    @b_2("Manufacturer")
    private String manufacturer = Build.MANUFACTURER;
    @b_2("Model")
    private String model = Build.MODEL;
    @b_2("OsVersion")
    private String osVersion = String.format("%s", Integer.valueOf(Build.VERSION.SDK_INT));
    @b_2("Password")
    private String password;
    @b_2("UserCulture")
    private String userCulture = String.format("%s-%s", Locale.getDefault().getLanguage(), Locale.getDefault().getCountry());

    public RegistrationRequest(String email, String password, String deviceId) {
        this.deviceId = deviceId;
        this.email = email;
        this.password = password;
    }
}
