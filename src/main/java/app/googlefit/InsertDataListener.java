/*
 * Sets the logged action to insert data; logging is inherited from FitTaskListener.
 */
package app.googlefit;

/**
 * Logs the result of a Google Fit request to insert data.
 */
public final class InsertDataListener<TResult> extends FitTaskListener<TResult> {
    public InsertDataListener(GoogleFitHistory history) {
        super(history, "insert data");
    }
}
