/*
 * Stand-in for Play services' fitness HistoryClient (not served): it keeps the data points it is
 * given, per app and account. updateData replaces the points of the
 * same type within the request's interval; readData reads them back.
 */
package com.google.android.gms.fitness;

import android.content.Context;

import com.google.android.gms.fitness.data.DataPoint;
import com.google.android.gms.fitness.data.DataType;
import com.google.android.gms.fitness.request.DataUpdateRequest;
import com.google.android.gms.fitness.data.DataSet;
import com.google.android.gms.tasks.Task;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.TimeUnit;

public final class HistoryClient {
    /**
     * Points live only in this process's memory, keyed weakly by application context, so they are
     * lost when the process ends, unlike Google Fit, which stores them on its servers.
     */
    private static final Map<Context, Map<String, List<DataPoint>>> HISTORY = new WeakHashMap<>();

    private final List<DataPoint> points;

    public HistoryClient(Context context, FitnessClientOptions options) {
        synchronized (HISTORY) {
            points = HISTORY.computeIfAbsent(context.getApplicationContext(), k -> new HashMap<>())
                    .computeIfAbsent(options.account.email, k -> new ArrayList<>());
        }
    }

    public Task<Void> insertData(DataSet dataSet) {
        synchronized (points) {
            points.addAll(dataSet.getDataPoints());
        }
        return new Task<>(null, null);
    }

    public Task<Void> updateData(DataUpdateRequest request) {
        DataType type = request.dataSet.dataSource.dataType;
        synchronized (points) {
            points.removeIf(p -> p.dataSource.dataType == type
                    && p.getStartTime(TimeUnit.MILLISECONDS) < request.endMillis
                    && p.getEndTime(TimeUnit.MILLISECONDS) > request.startMillis);
            points.addAll(request.dataSet.getDataPoints());
        }
        return new Task<>(null, null);
    }

    public Task<List<DataPoint>> readData(DataType type) {
        List<DataPoint> result = new ArrayList<>();
        synchronized (points) {
            for (DataPoint p : points) {
                if (p.dataSource.dataType == type) {
                    result.add(p);
                }
            }
        }
        return new Task<>(result, null);
    }
}
