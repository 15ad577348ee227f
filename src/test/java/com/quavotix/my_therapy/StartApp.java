/*
 * Launches ActivityIntro with a headset connected, answers its permission request as granted and
 * follows it into MainActivity. Along the way it saves screenshots of the intro, the first tab
 * shown and the second tab, printing each file's path with what it shows.
 */
package com.quavotix.my_therapy;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/**
 * The start command (mvn -B test -Dtest=StartApp), not a test: starts the app as the launcher does,
 * with an EM-W100 headset connected, answers the permission prompt "allow", and saves a PNG of each
 * screen under target/screens/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        // Connects before launch, so the headset is already present when the intro starts.
        AppHost.connectHeadset("EM-W100");
        ActivityIntro intro = AppHost.launchIntro().get();
        // The request the intro made on start supplies the request code and permissions that are
        // passed back below.
        ShadowActivity.PermissionsRequest prompt = shadowOf(intro).getLastRequestedPermission();
        // Also grants the permission in the system, so checks made after the answer find it
        // granted.
        AppHost.grantBluetoothConnect();
        intro.onRequestPermissionsResult(prompt.requestCode, prompt.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});
        save(intro, "intro", "ActivityIntro");

        MainActivity main = AppHost.followToMain(intro);
        // The caption names the tab the pager shows on arrival.
        save(main, "sound_therapy", "MainActivity, tab " + main.tabLayout.getTabAt(main.mViewPager.getCurrentItem()).getText());
        main.tabLayout.getTabAt(1).select();
        // One second of main looper time lets the tab switch settle before the screenshot.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        save(main, "settings", "MainActivity, tab " + main.tabLayout.getTabAt(main.mViewPager.getCurrentItem()).getText());
        assertFalse(main.isFinishing());
    }

    private static void save(Activity activity, String name, String shows) throws Exception {
        // The decor view covers the whole window. NATIVE graphics mode makes drawing it into the
        // bitmap produce real pixels.
        View decor = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        File file = new File("target/screens/" + name + ".png");
        // mkdirs creates target/screens when it is missing and leaves it as it is when it exists.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality argument of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println(file + ": " + shows);
    }
}
