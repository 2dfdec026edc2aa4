package app.view.contract;

/**
 * Has one method, so it can be written as a lambda.
 */
public interface TaskResultListener {
    void onTaskResult(String tag, String result, int errorCode);
}
