/* Stand-in for Play services' fitness DataSource (not served): the type and origin of data. */
package com.google.android.gms.fitness.data;

public final class DataSource {
    public final DataType dataType;
    public final Application application;
    public final String streamName;

    public DataSource(DataType dataType, int type, Device device, Application application, String streamName) {
        this.dataType = dataType;
        this.application = application;
        this.streamName = streamName;
    }
}
