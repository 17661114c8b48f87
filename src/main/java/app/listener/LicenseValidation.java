/*
 * Gson-mapped validation reply; needApproveAccount and valuesNotCorrect start true and returnValid
 * false, so a reply that omits those keys keeps these values.
 */
package app.listener;

import com.google.gson.annotations.SerializedName;

public class LicenseValidation {
    @SerializedName("IsReturnValid")
    private boolean returnValid;
    @SerializedName("IsValuesNotCorrect")
    private boolean valuesNotCorrect;
    @SerializedName("NeedApproveAccount")
    private boolean needApproveAccount = true;

    public LicenseValidation() {
        valuesNotCorrect = true;
    }

    public boolean getNeedApproveAccount() {
        return needApproveAccount;
    }

    public boolean isValuesNotCorrect() {
        return valuesNotCorrect;
    }
}
