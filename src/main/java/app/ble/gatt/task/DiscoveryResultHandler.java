/*
 * Handles the result of the setup step that runs after service discovery for a Discovery task. On
 * success it marks the remote device's services ready, then either finishes the task when the
 * shared services list is empty, or fails it with a message naming each remaining entry. On error
 * it completes the task with code -1 and a TaskException that wraps the cause.
 */
package app.ble.gatt.task;

import app.core.callback.ResultCallback;
import app.core.task.GattResult;
import app.core.task.TaskException;

import java.util.ArrayList;

public final class DiscoveryResultHandler implements ResultCallback {
    public final Discovery owner;
    public final ArrayList services;

    public DiscoveryResultHandler(Discovery owner, ArrayList services) {
        this.owner = owner;
        this.services = services;
    }

    @Override
    public final void onResult(Object taskAdapter, int executorID, Object result) {
        GattResult gattResult = (GattResult) result;
        if (gattResult.getError() == null) {
            // This is set before the list is checked, so servicesReady is true even when the task
            // then fails.
            owner.remoteDevice.servicesReady = true;
            if (services.isEmpty()) {
                owner.finish();
            } else {
                // list every service that could not be discovered
                StringBuilder builder = new StringBuilder(services.size() * 128);
                builder.append("Failed to discovery all services: ");
                for (String s : (ArrayList<String>) services) {
                    builder.append(s);
                    builder.append(" ");
                }
                owner.fail(builder.toString());
            }
        } else {
            owner.complete(-1, new TaskException(owner, "Failed to setup predefined characteristic after discovery.", gattResult.getError()));
        }
    }
}
