/*
 * Robolectric tests that drive the GoogleFitHistory singleton and read back what reached the Fit
 * history client. Before each test the app is launched and authorization is run through the
 * sign-in activity, so an account is signed in and the GOOGLE_FIT_IS_OPEN flag is set. Each test
 * then writes through insertOrUpdateStep or insertOrUpdateData and checks the stored points with
 * the history helper. The singleton and the flags in the "osport" preferences are shared state,
 * and tests flip those flags to steer which writes happen.
 */
package app.googlefit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.dradanor.orunningplus.Launcher;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.internal.SignInHubActivity;
import com.google.android.gms.fitness.FitnessClientOptions;
import com.google.android.gms.fitness.HistoryClient;
import com.google.android.gms.fitness.data.DataPoint;
import com.google.android.gms.fitness.data.DataType;
import com.google.android.gms.fitness.data.Field;

import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class GoogleFitHistoryTest {
    private Activity activity;

    /**
     * The tests read and flip the GOOGLE_FIT_IS_OPEN and IS_FIRST flags here; the expected results
     * change with them.
     */
    private static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("osport", Context.MODE_PRIVATE);
    }

    /**
     * Builds a history client for the last signed-in account and takes the read task's result
     * straight away, returning every point of the given type.
     */
    private static List<DataPoint> history(DataType type) {
        Context context = RuntimeEnvironment.getApplication();
        GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(context);
        return new HistoryClient(context, new FitnessClientOptions(context, account)).readData(type).getResult();
    }

    /** Starts the app and authorizes Fit through the sign-in screen, as the user would. */
    @Before
    public void authorize() throws Exception {
        // The activity must exist before authorize, because the sign-in request is started for a
        // result from it.
        activity = Launcher.start(null);
        GoogleFitHistory.getInstance().authorize(activity);
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        // Request code 1 is what authorize is expected to use, and the result delivered below is
        // matched to it.
        assertEquals(1, request.requestCode);
        assertEquals(SignInHubActivity.class.getName(), request.intent.getComponent().getClassName());
        // Running the sign-in activity completes the sign-in, so later reads find a last signed-in
        // account.
        Robolectric.buildActivity(SignInHubActivity.class, request.intent).setup();
        // Sending RESULT_OK back to the launching activity is what should set the flag checked
        // next.
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, null);
        assertTrue(prefs().getBoolean("GOOGLE_FIT_IS_OPEN", false));
    }

    @Test
    public void grantedScopesAreNotAskedForAgain() {
        // The flag is cleared first, so the assertions show that authorize sets it again without
        // starting a new sign-in screen.
        prefs().edit().putBoolean("GOOGLE_FIT_IS_OPEN", false).commit();
        GoogleFitHistory.getInstance().authorize(activity);
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
        assertTrue(prefs().getBoolean("GOOGLE_FIT_IS_OPEN", false));
    }

    @Test
    public void stepsUpdateTheFiftyMinuteWindow() {
        long before = System.currentTimeMillis();
        // Two writes at nearly the same time fall in one window, so the second replaces the count
        // rather than adding to it: 150, not 250.
        GoogleFitHistory.getInstance().insertOrUpdateStep(100, new Date());
        GoogleFitHistory.getInstance().insertOrUpdateStep(150, new Date());
        List<DataPoint> steps = history(DataType.TYPE_STEP_COUNT_DELTA);
        assertEquals(1, steps.size());
        assertEquals(150, steps.get(0).getValue(Field.FIELD_STEPS).asInt());
        long end = steps.get(0).getEndTime(TimeUnit.MILLISECONDS);
        assertTrue(end >= before);
        // The window is 50 minutes long and ends no earlier than the write time.
        assertEquals(50, TimeUnit.MILLISECONDS.toMinutes(end - steps.get(0).getStartTime(TimeUnit.MILLISECONDS)));

        Date yesterday = new Date(before - TimeUnit.DAYS.toMillis(1));
        // A write a day earlier lands in its own point, whose end time is exactly the given date.
        GoogleFitHistory.getInstance().insertOrUpdateStep(80, yesterday);
        assertEquals(2, history(DataType.TYPE_STEP_COUNT_DELTA).size());
        assertEquals(yesterday.getTime(), history(DataType.TYPE_STEP_COUNT_DELTA).get(1).getEndTime(TimeUnit.MILLISECONDS));
    }

    @Test
    public void dataOfEachTypeIsUpdatedInItsUnit() {
        GoogleFitHistory fit = GoogleFitHistory.getInstance();
        // The type codes map as the assertions show: 2 heart rate, 1 distance in km stored as
        // metres (2.5 becomes 2500), 3 height in cm stored as metres (175 becomes 1.75), 0
        // calories, 4 weight. The second heart-rate write replaces 72 with 75.
        fit.insertOrUpdateData(2, 72f, new Date());
        fit.insertOrUpdateData(2, 75f, new Date());
        fit.insertOrUpdateData(1, 2.5f, new Date());
        fit.insertOrUpdateData(3, 175f, new Date());
        fit.insertOrUpdateData(0, 120f, new Date());
        fit.insertOrUpdateData(4, 60f, new Date());
        assertEquals(1, history(DataType.TYPE_HEART_RATE_BPM).size());
        assertEquals(75f, history(DataType.TYPE_HEART_RATE_BPM).get(0).getValue(Field.FIELD_BPM).asFloat(), 0f);
        assertEquals(2500f, history(DataType.TYPE_DISTANCE_DELTA).get(0).getValue(Field.FIELD_DISTANCE).asFloat(), 0f);
        assertEquals(1.75f, history(DataType.TYPE_HEIGHT).get(0).getValue(Field.FIELD_HEIGHT).asFloat(), 0.001f);
        assertEquals(120f, history(DataType.TYPE_CALORIES_EXPENDED).get(0).getValue(Field.FIELD_CALORIES).asFloat(), 0f);
        assertEquals(60f, history(DataType.TYPE_WEIGHT).get(0).getValue(Field.FIELD_WEIGHT).asFloat(), 0f);
    }

    @Test
    public void firstUseInsertsAnHourAndNeedsFitOn() {
        // With IS_FIRST set, each distance write adds a new point instead of updating one, so 2.5
        // and 3 give two points. The step window becomes 60 minutes instead of 50.
        prefs().edit().putBoolean("IS_FIRST", true).commit();
        GoogleFitHistory fit = GoogleFitHistory.getInstance();
        fit.insertOrUpdateData(1, 2.5f, new Date());
        fit.insertOrUpdateData(1, 3f, new Date());
        fit.insertOrUpdateStep(300, new Date());
        assertEquals(2, history(DataType.TYPE_DISTANCE_DELTA).size());
        assertEquals(2500f, history(DataType.TYPE_DISTANCE_DELTA).get(0).getValue(Field.FIELD_DISTANCE).asFloat(), 0f);
        DataPoint step = history(DataType.TYPE_STEP_COUNT_DELTA).get(0);
        assertEquals(300, step.getValue(Field.FIELD_STEPS).asInt());
        assertEquals(60, TimeUnit.MILLISECONDS.toMinutes(step.getEndTime(TimeUnit.MILLISECONDS) - step.getStartTime(TimeUnit.MILLISECONDS)));

        prefs().edit().putBoolean("GOOGLE_FIT_IS_OPEN", false).commit();
        // With the Fit flag off, the write is dropped and no heart-rate point exists.
        fit.insertOrUpdateData(2, 70f, new Date());
        assertEquals(0, history(DataType.TYPE_HEART_RATE_BPM).size());

        // Signed out with Fit on, the insert is skipped as the update is.
        prefs().edit().putBoolean("GOOGLE_FIT_IS_OPEN", true).commit();
        RuntimeEnvironment.getApplication().getSharedPreferences("gms_signin", Context.MODE_PRIVATE).edit().clear().commit();
        // Nothing is asserted after this call, so the test only needs it to return without
        // throwing.
        fit.insertOrUpdateData(2, 70f, new Date());
    }

    @Test
    public void currentValuesOfTheStoreReachFit() {
        // The recorder's save methods are expected to forward to Fit as well. A distance of 0.8 km
        // arrives as 800 m, and the step count arrives unchanged.
        app.main.core.data.HealthDataRecorder.Recorder.saveCurrHeartRate(72);
        app.main.core.data.HealthDataRecorder.Recorder.saveCurrStep(new Date(), 1200, 0.8f, 50f);
        assertEquals(72f, history(DataType.TYPE_HEART_RATE_BPM).get(0).getValue(Field.FIELD_BPM).asFloat(), 0f);
        assertEquals(1200, history(DataType.TYPE_STEP_COUNT_DELTA).get(0).getValue(Field.FIELD_STEPS).asInt());
        assertEquals(800f, history(DataType.TYPE_DISTANCE_DELTA).get(0).getValue(Field.FIELD_DISTANCE).asFloat(), 0.01f);
    }
}
