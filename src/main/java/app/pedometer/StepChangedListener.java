/*
 * A single-method callback, so a lambda can serve as the listener.
 */
package app.pedometer;

/**
 * Told the steps counted since the count began.
 */
public interface StepChangedListener {
    void onStepChanged(int steps);
}
