package app.listener;

import b.b.b.d0.b_2;

public class LicenseValidation {
    @b_2("IsReturnValid")
    private boolean returnValid;
    @b_2("IsValuesNotCorrect")
    private boolean valuesNotCorrect;
    @b_2("NeedApproveAccount")
    private boolean needApproveAccount = true;

    /**
     * A new instance reads as values not correct and needing approval, so it counts as failed
     * until both fields are set.
     */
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
