/*
 * Robolectric tests of MainActivity after launch. They check that the pager ignores swipes but
 * follows tabs and back presses, and that first-start settings and six equalizer presets are
 * written to preferences and read back. They also check that a recreated activity gets restored
 * pages while the old page releases audio focus without any thread crashing, and that the
 * temperature database is rebuilt on start.
 */
package com.quavotix.my_therapy;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.media.AudioManager;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.quavotix.my_therapy.Fragments.SoundTherapyFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAudioManager;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    /**
     * Synthesizes a leftward drag from x 300 to 20 at y 300, in 20-pixel moves 20 ms apart, then
     * lifts at 300 ms.
     */
    private static void swipeLeft(MainActivity main) {
        long time = SystemClock.uptimeMillis();
        main.mViewPager.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 300, 300, 0));
        for (int x = 280; x >= 20; x -= 20) {
            main.mViewPager.dispatchTouchEvent(MotionEvent.obtain(time, time + 300 - x, MotionEvent.ACTION_MOVE, x, 300, 0));
        }
        main.mViewPager.dispatchTouchEvent(MotionEvent.obtain(time, time + 300, MotionEvent.ACTION_UP, 20, 300, 0));
        shadowOf(getMainLooper()).idle();
    }

    @Test
    public void pagerMovesByTabsAndBackButNotBySwipes() {
        MainActivity main = AppHost.launchWithHeadset();
        swipeLeft(main);
        // Still on the first page, so the swipe did not move the pager.
        assertEquals(0, main.mViewPager.getCurrentItem());

        main.tabLayout.getTabAt(1).select();
        shadowOf(getMainLooper()).idle();
        assertEquals(1, main.mViewPager.getCurrentItem());
        // Back on the second page returns to the first without finishing; back on the first
        // finishes the activity.
        main.onBackPressed();
        assertEquals(0, main.mViewPager.getCurrentItem());
        assertFalse(main.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    @Test
    public void settingsDefaultOnFirstStartAndPresetsAreReadBackLater() {
        MainActivity main = AppHost.launchWithHeadset();
        // Values set on the first start: sensor interval 1000, Fahrenheit rather than Celsius, and
        // play times of 180 and 1800.
        assertEquals(1000, MainActivity.SENSOR_INTERVAL);
        assertFalse(MainActivity.isInCelsius);
        assertEquals(180, SoundTherapyFragment.ALPHA_WAVE_PLAY_TIME);
        assertEquals(1800, SoundTherapyFragment.THETA_WAVE_PLAY_TIME);
        // Each preset is stored as JSON under its own name, with a name field equal to the key.
        for (String name : new String[]{"NORMAL", "DANCE", "ROCK", "JAZZ", "CLASSIC", "CURRENT"}) {
            assertTrue(PreferenceManager.getString(main, name).contains("\"name\":\"" + name + "\""));
        }
        assertEquals(13, MainActivity.mPresetRock.getFrequency_500());

        // Overwrites ROCK with the values 1 to 9. On the next launch frequency_500 reads 4, the
        // fourth value, so stored presets are read back rather than reset, while JAZZ keeps its
        // default of 10 for frequency_63.
        PreferenceManager.setString(main, "ROCK", MainActivity.gson.toJson(new Preset("ROCK", 1, 2, 3, 4, 5, 6, 7, 8, 9)));
        AppHost.launchWithHeadset();
        assertEquals(4, MainActivity.mPresetRock.getFrequency_500());
        assertEquals(10, MainActivity.mPresetJazz.getFrequency_63());
    }

    @Test
    public void aRecreatedScreenUsesItsRestoredPagesAndTheOldOneLetsGoOfItsAudio() throws Exception {
        AppHost.connectHeadset("EM-W100");
        AppHost.grantBluetoothConnect();
        // The controller is kept so the same activity can be recreated.
        ActivityController<MainActivity> controller = AppHost.followToMainController(AppHost.launchIntro().get());
        SoundTherapyFragment old = controller.get().mSoundTherapyFragment;
        AppHost.registerStudyTracks();
        AppHost.click(old.getView(), R.id.study_mode_button);
        AppHost.click(old.getView(), R.id.layout_write);
        List<Throwable> crashes = new ArrayList<>();
        Thread.UncaughtExceptionHandler host = Thread.getDefaultUncaughtExceptionHandler();
        // Records uncaught exceptions from any thread during recreation so they can be asserted
        // on; the previous handler is restored afterwards.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crashes.add(e));

        // Recreates the activity while the study track is playing; the 1.2-second sleep leaves
        // time for background work started before recreation to run.
        controller.recreate();
        shadowOf(getMainLooper()).idle();
        Thread.sleep(1200);
        Thread.setDefaultUncaughtExceptionHandler(host);
        MainActivity main = controller.get();
        assertTrue(main.mSoundTherapyFragment.isAdded());
        assertTrue(main.mSettingFragment.isAdded());
        // The listener abandoned last is the old fragment, so the destroyed page gave up its audio
        // focus.
        assertEquals(old, ((ShadowAudioManager) shadowOf(main.getSystemService(AudioManager.class)))
                .getLastAbandonedAudioFocusListener());
        assertTrue(crashes.isEmpty());
    }

    @Test
    public void temperatureDatabaseIsRecreatedOnStart() {
        // Creates temperature_db by hand with an unrelated table before the app starts.
        SQLiteDatabase old = RuntimeEnvironment.getApplication().openOrCreateDatabase("temperature_db", 0, null);
        old.execSQL("CREATE TABLE old_readings (value REAL)");
        old.close();

        MainActivity main = AppHost.launchWithHeadset();
        // Looks up both table names in sqlite_master: after launch the old table is gone and only
        // Room's TemperatureLeft table is present.
        Cursor tables = main.mDb.getOpenHelper().getWritableDatabase()
                .query("SELECT name FROM sqlite_master WHERE type = ? AND name IN (?, ?)",
                        new Object[]{"table", "old_readings", "TemperatureLeft"});
        assertTrue(tables.moveToFirst());
        assertEquals("TemperatureLeft", tables.getString(0));
        assertFalse(tables.moveToNext());
        tables.close();
    }
}
