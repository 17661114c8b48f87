package app.listener;

public interface PageSelectListener {
    /**
     * Called when a pager card is tapped, with the card's position.
     */
    void onPageSelected(String action, int position);
}
