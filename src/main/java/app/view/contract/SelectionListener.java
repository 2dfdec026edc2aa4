package app.view.contract;

/**
 * Loads a page of journeys, and deletes one journey shown at a list position.
 */
public interface SelectionListener {
    void loadJourneys(int page);
    void deleteJourney(String journeyId, int position);
}
