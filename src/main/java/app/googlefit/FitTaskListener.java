/*
 * Completion listener that logs a named action: success at debug level under history's tag,
 * failure at error level with the task's exception under the app tag. The constructor is
 * package-private, so the subclasses here fix the action name.
 */
package app.googlefit;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import app.core.main.util.AppLog;

/**
 * Logs how a Google Fit history request ended.
 */
public class FitTaskListener<TResult> implements OnCompleteListener<Void> {
    public final GoogleFitHistory history;
    private final String action;

    FitTaskListener(GoogleFitHistory history, String action) {
        this.history = history;
        this.action = action;
    }

    @Override
    public void onComplete(Task<Void> task) {
        if (task.isSuccessful()) {
            AppLog.logger.debug(history.tag, action + " succeeded");
        } else {
            AppLog.logger.error(action + " failed " + task.getException());
        }
    }
}
