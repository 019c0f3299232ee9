/*
 * Callbacks for a push's stages, each given the PushTask: validating, preparing, progress values,
 * success, an error with its cause, or cancellation.
 */
package watchface.push;

/**
 * Hears how a watch-face push goes.
 */
public interface PushListener {
    void onValidating(WatchFacePusher.PushTask task);

    void onPushPreparing(WatchFacePusher.PushTask task);

    void onProgress(WatchFacePusher.PushTask task, int progress);

    void onSuccess(WatchFacePusher.PushTask task);

    void onError(WatchFacePusher.PushTask task, Throwable error);

    void onCancelled(WatchFacePusher.PushTask task);
}
