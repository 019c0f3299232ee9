/*
 * Sets the logged action to update steps; logging is inherited from FitTaskListener.
 */
package app.googlefit;

/**
 * Logs the result of a Google Fit request to update steps.
 */
public final class UpdateStepListener<TResult> extends FitTaskListener<TResult> {
    public UpdateStepListener(GoogleFitHistory history) {
        super(history, "update steps");
    }
}
