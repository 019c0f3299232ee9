/* Stand-in for Play services' DataUpdateRequest (not served). */
package com.google.android.gms.fitness.request;

import com.google.android.gms.fitness.data.DataSet;

import java.util.concurrent.TimeUnit;

public final class DataUpdateRequest {
    public final DataSet dataSet;
    public final long startMillis;
    public final long endMillis;

    private DataUpdateRequest(DataSet dataSet, long startMillis, long endMillis) {
        this.dataSet = dataSet;
        this.startMillis = startMillis;
        this.endMillis = endMillis;
    }

    public static final class Builder {
        public DataSet dataSet;
        private long start;
        private long end;

        public Builder setTimeInterval(long start, long end, TimeUnit unit) {
            this.start = unit.toMillis(start);
            this.end = unit.toMillis(end);
            return this;
        }

        /**
         * No checks are made here, while the real build() throws when the data set or interval is
         * unset or invalid.
         */
        public DataUpdateRequest build() {
            return new DataUpdateRequest(dataSet, start, end);
        }
    }
}
