package app.listener;

/**
 * A plain holder for activation details; activated defaults to false.
 * Each field is named for the store card's text view that shows it.
 */
public class ActivationInfo {
    public boolean activated = false;
    public String price;
    public String termsTitle;
    public String terms;
    public String period;
    public String status;

    public ActivationInfo(String period, String price, String status, String terms, String termsTitle, boolean activated) {
        this.period = period;
        this.price = price;
        this.status = status;
        this.terms = terms;
        this.termsTitle = termsTitle;
        this.activated = activated;
    }
}
