/*
 * Drives the Settings tab of a launched MainActivity through clicks and touches, and checks what
 * each control saves and where it is read back. The sensor interval goes to preferences and to
 * MainActivity. The temperature unit comes from the shared preferences file. Bluetooth SCO is
 * switched on the AudioManager. The play times set on two arcs then show up in AppData and on the
 * sound therapy screen. Each openSettings call launches a fresh activity, so a second call stands
 * for the next start of the app.
 */
package com.quavotix.my_therapy;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.media.AudioManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.triggertrap.seekarc.SeekArc;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    private MainActivity main;

    private View openSettings() {
        // Keeps the launched activity in a field, so tests can reach its fragments and preferences
        // after this call.
        main = AppHost.launchWithHeadset();
        main.tabLayout.getTabAt(1).select();
        // Idling the main looper carries out the tab switch, so the settings fragment has a view
        // to return.
        shadowOf(getMainLooper()).idle();
        return main.mSettingFragment.getView();
    }

    /**
     * Returns the selected state of each view in the order the ids are given, so a test can
     * compare them as one printed array.
     */
    private static boolean[] selected(View root, int... ids) {
        boolean[] states = new boolean[ids.length];
        for (int i = 0; i < ids.length; i++) {
            states[i] = root.findViewById(ids[i]).isSelected();
        }
        return states;
    }

    private static final int[] INTERVALS = {R.id.setting_temperature_interval_1sec_textview,
            R.id.setting_temperature_interval_5sec_textview, R.id.setting_temperature_interval_10sec_textview};

    @Test
    public void sensorIntervalIsSavedAndShownOnTheNextStart() {
        View settings = openSettings();
        // On a first start the 1 s choice is the one selected.
        assertEquals("[true, false, false]", Arrays.toString(selected(settings, INTERVALS)));
        AppHost.click(settings, R.id.setting_temperature_interval_5sec_textview);
        assertEquals("[false, true, false]", Arrays.toString(selected(settings, INTERVALS)));
        // The choice is stored in milliseconds, so 5 s is saved as 5000.
        assertEquals(5000, PreferenceManager.getInt(main, "SENSOR_INTERVAL"));

        // The second launch must read the saved 5000 back into the static
        // MainActivity.SENSOR_INTERVAL and mark the 5 s choice again.
        settings = openSettings();
        assertEquals(5000, MainActivity.SENSOR_INTERVAL);
        assertEquals("[false, true, false]", Arrays.toString(selected(settings, INTERVALS)));
    }

    @Test
    public void unitIsShownFromIsInCelsius() {
        int[] units = {R.id.setting_temperature_unit_celsius_textview, R.id.setting_temperature_unit_fahrenheit_textview};
        // With no IS_IN_CELSIUS value stored, Fahrenheit is the choice shown as selected.
        assertEquals("[false, true]", Arrays.toString(selected(openSettings(), units)));
        // commit writes synchronously, so the value is stored before the next launch reads it.
        RuntimeEnvironment.getApplication().getSharedPreferences("preference", Context.MODE_PRIVATE)
                .edit().putBoolean("IS_IN_CELSIUS", true).commit();
        assertEquals("[true, false]", Arrays.toString(selected(openSettings(), units)));
    }

    @Test
    public void bluetoothScoTurnsOnAndOff() {
        View settings = openSettings();
        AudioManager audio = main.getSystemService(AudioManager.class);
        AppHost.click(settings, R.id.setting_sco_on_button);
        assertTrue(audio.isBluetoothScoOn());
        AppHost.click(settings, R.id.setting_sco_off_button);
        assertFalse(audio.isBluetoothScoOn());
    }

    /** Touches the arc at its right edge, a quarter turn from the top. */
    private static void touchQuarterTurn(SeekArc arc) {
        long time = SystemClock.uptimeMillis();
        // The touch point is built from the arc's laid-out size, so frames must be shown before
        // this call, or both coordinates would be zero.
        float x = arc.getWidth(), y = arc.getHeight() / 2f;
        arc.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0));
        // The up event comes 50 ms later at the same point, which ends the gesture there.
        arc.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    @Test
    public void playTimesSetOnTheArcsAreUsedBySoundTherapy() {
        View settings = openSettings();
        AppHost.click(settings, R.id.setting_concentration_mode_button);
        // Showing frames lays out the arc that the mode button has just revealed, before
        // touchQuarterTurn reads its size.
        AppHost.showFrames(main);
        touchQuarterTurn(settings.findViewById(R.id.concentration_setting_seekarc));
        assertEquals("00:45", ((TextView) settings.findViewById(R.id.concentration_setting_seekarc_textview)).getText().toString());
        AppHost.click(settings, R.id.setting_concentration_set);
        assertEquals(45, AppData.getConcentrationPlayTime());

        AppHost.click(settings, R.id.setting_relaxation_mode_button);
        AppHost.showFrames(main);
        touchQuarterTurn(settings.findViewById(R.id.relaxation_setting_seekarc));
        AppHost.click(settings, R.id.setting_relaxation_set);
        // The same quarter turn gives 450 s on the relaxation arc, ten times the 45 s it gives on
        // the concentration arc.
        assertEquals(450, AppData.getRelaxationPlayTime());

        // The sound therapy screen shows each saved time on both sides of the slash: 45 s as 00:45
        // and 450 s as 07:30.
        View sound = main.mSoundTherapyFragment.getView();
        AppHost.click(sound, R.id.concentration_mode_button);
        assertEquals("00:45 / 00:45", ((TextView) sound.findViewById(R.id.left_time_view_alpha)).getText().toString());
        AppHost.click(sound, R.id.rest_mode_button);
        assertEquals("07:30 / 07:30", ((TextView) sound.findViewById(R.id.left_time_view_theta)).getText().toString());
    }
}
