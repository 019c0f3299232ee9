package app.base;

/**
 * A screen of view type V that is told the watch's status.
 */
public interface BluetoothStatusListener<V extends BaseView> {
}
