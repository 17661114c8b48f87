/*
 * Plain holder for one license activation: the key, device id and name, package name, email and
 * whether activation succeeded, all public and set together by the constructor.
 */
package app.listener;

public class ActivationInfo {
    public boolean activated = false;
    public String deviceId;
    public String deviceName;
    public String email;
    public String licenseKey;
    public String packageName;

    public ActivationInfo(String licenseKey, String deviceId, String packageName, String email, String deviceName, boolean activated) {
        this.licenseKey = licenseKey;
        this.deviceId = deviceId;
        this.packageName = packageName;
        this.email = email;
        this.deviceName = deviceName;
        this.activated = activated;
    }
}
