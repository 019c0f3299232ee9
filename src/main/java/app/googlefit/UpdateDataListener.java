/*
 * Sets the logged action to update data; logging is inherited from FitTaskListener.
 */
package app.googlefit;

/**
 * Logs the result of a Google Fit request to update data.
 */
public final class UpdateDataListener<TResult> extends FitTaskListener<TResult> {
    public UpdateDataListener(GoogleFitHistory history) {
        super(history, "update data");
    }
}
