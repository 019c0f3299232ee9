/*
 * SDPATH is the app's internal files directory, read once when the class loads.
 */
package app.constant;

import com.dradanor.orunningplus.OSportApplciation;

import java.io.File;

/** Where the app keeps the files it builds for the watch. */
public final class Constants {
    public static final File SDPATH = OSportApplciation.getContext().getFilesDir();
}
