package app.view.contract;

/**
 * Loads one page of the GPS records taken between two times.
 */
public interface TaskResultListener {
    void loadGpsRecords(String startTime, String endTime, int page);
}
