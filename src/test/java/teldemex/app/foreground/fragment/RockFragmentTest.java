/*
 * Tests the shake tab. Logged out, its start button opens login. Logged in, a registered
 * accelerometer fed alternating readings fills the progress bar until the server's ticket is
 * offered in a two-button dialog, which costs one shake from the count. With no shakes left, start
 * only shows a prompt and no sensor listener is registered. A helper opens the main page on the
 * shake tab.
 */
package teldemex.app.foreground.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

import standin.host.Host;
import teldemex.app.AppTest;
import teldemex.app.background.welfare.ShakeTimes;
import teldemex.app.foreground.activity.login.LoginActivity;
import teldemex.app.foreground.activity.main.MainContentActivity;
import teldemex.app.foreground.activity.welfare.VoucherActivity;
import teldemex.app.shenmaapp.R;

/** Shake the phone for a ticket. */
public class RockFragmentTest extends AppTest {

    private static Activity shakeTab() {
        Activity main = Host.launch(new Intent(RuntimeEnvironment.getApplication(), MainContentActivity.class));
        click(main, R.id.btn_maincontent_shake);
        return main;
    }

    @Test
    public void loggedOutTheButtonOpensLogin() {
        Activity main = shakeTab();
        click(main, R.id.btn_rock_start);
        assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void shakingFillsTheBarThenOffersTheServersTicketAndUsesOneShake() throws Exception {
        loggedInUser();
        // The accelerometer is added before the tab opens, so the fragment finds a sensor to
        // listen to.
        SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
        ShadowSensorManager shadowSensors = shadowOf(sensors);
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        shadowSensors.addSensor(accelerometer);
        Activity main = shakeTab();
        TextView times = main.findViewById(R.id.tv_rock_maintain);
        // The count label ends with the shakes left, 10 for a fresh user.
        assertTrue(times.getText().toString().endsWith(":10"));

        click(main, R.id.btn_rock_start);
        // The shake stops listening while the screen is paused, and goes on when it resumes.
        Fragment rock = main.getFragmentManager().findFragmentById(R.id.fl_maincontent_content);
        // Pausing and resuming the fragment by hand checks that its listener is removed and then
        // registered again exactly once.
        rock.onPause();
        assertTrue(shadowSensors.getListeners().isEmpty());
        rock.onResume();
        assertEquals(1, shadowSensors.getListeners().size());
        ProgressBar bar = main.findViewById(R.id.pb_rock);
        int[] tilt = {0};
        // Each poll sends one reading and then checks whether the offer dialog is up, with a limit
        // of 60 on the wait.
        Host.await("the ticket to be offered", 60, () -> {
            // A hand swinging the phone from side to side.
            float x = (tilt[0]++ / 10 % 2 == 0) ? 12f : -12f;
            // y is always the opposite of x and z stays 0.
            shadowSensors.sendSensorEventToListeners(
                    SensorEventBuilder.newBuilder(accelerometer, new float[]{x, -x, 0f}).build());
            Dialog latest = ShadowDialog.getLatestDialog();
            // The offer is recognised as a showing dialog with exactly two buttons.
            return latest != null && latest.isShowing()
                    && views(latest.getWindow().getDecorView(), Button.class).size() == 2;
        });
        // The bar is full, and the count has dropped from 10 to 9.
        assertEquals(bar.getMax(), bar.getProgress());
        assertTrue(times.getText().toString().endsWith(":9"));
        // The second button opens the ticket.
        views(ShadowDialog.getLatestDialog().getWindow().getDecorView(), Button.class).get(0).performClick();
        // Runs the work the click posted so the started intent can be read.
        Host.settle();
        assertEquals(VoucherActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void noShakesLeftGivesAPromptInsteadOfShaking() throws Exception {
        loggedInUser();
        Context app = RuntimeEnvironment.getApplication();
        // getShakeTimes runs first, then the loop spends SHAKE_TIMES_MAX shakes so the label reads
        // 0.
        ShakeTimes.getShakeTimes(app);
        for (int i = 0; i < ShakeTimes.SHAKE_TIMES_MAX; i++) {
            ShakeTimes.decreaseShakeTimes(app);
        }
        Activity main = shakeTab();
        assertTrue(((TextView) main.findViewById(R.id.tv_rock_maintain)).getText().toString().endsWith(":0"));
        click(main, R.id.btn_rock_start);
        // Start shows a dialog instead, and no listener is registered, so no shaking begins.
        assertTrue(latestDialog().isShowing());
        assertTrue(shadowOf((SensorManager) app.getSystemService(Context.SENSOR_SERVICE)).getListeners().isEmpty());
    }
}
