package app.view.contract;

/**
 * Two selection hooks; onSelectAt also passes the selected value.
 */
public interface SelectionListener {
    void onSelect(final int selected);
    void onSelectAt(String value, int position);
}
