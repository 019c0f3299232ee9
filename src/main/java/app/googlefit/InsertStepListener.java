/*
 * Sets the logged action to insert steps; logging is inherited from FitTaskListener.
 */
package app.googlefit;

/**
 * Logs the result of a Google Fit request to insert steps.
 */
public final class InsertStepListener<TResult> extends FitTaskListener<TResult> {
    public InsertStepListener(GoogleFitHistory history) {
        super(history, "insert steps");
    }
}
