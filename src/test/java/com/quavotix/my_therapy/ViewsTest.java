/*
 * Checks two views on their own. The first part reads the COVID-19 dialog's two texts. The second
 * has SoundView draw its cells and row labels on its rendering thread through a surface holder the
 * test provides, whose single canvas wraps a bitmap that the test then reads pixel by pixel.
 */
package com.quavotix.my_therapy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.widget.TextView;

import com.quavotix.my_therapy.Dialogs.DiseaseCovid19Dialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowSurfaceView;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

@RunWith(RobolectricTestRunner.class)
public class ViewsTest {

    @Test
    public void covidDialogShowsItsTwoTexts() {
        // A bare Activity, built and set up, serves as the dialog's context.
        DiseaseCovid19Dialog dialog = new DiseaseCovid19Dialog(Robolectric.buildActivity(Activity.class).setup().get());
        dialog.show();
        String definition = ((TextView) dialog.findViewById(R.id.disease_definition)).getText().toString();
        String symptoms = ((TextView) dialog.findViewById(R.id.disease_symtoms)).getText().toString();
        assertTrue(definition.contains("COVID19 Symptoms"));
        assertTrue(definition.contains("Fever or chills"));
        assertTrue(symptoms.contains("Fatigue"));
        assertTrue(symptoms.contains("Diarrhea"));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void soundViewDrawsShadedCellsAndRowLabelsOnceRedrawIsSet() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        SoundView view = new SoundView(activity, activity);
        view.ENVDataSize(2, 1);
        // The two values, 1f and 0f, and the one label pair, Left and 50%, match the sizes set
        // just before.
        view.PutENVData(new float[]{1f, 0f}, new String[]{"Left"}, new String[]{"50%"});
        Bitmap bitmap = Bitmap.createBitmap(300, 40, Bitmap.Config.ARGB_8888);
        CountDownLatch posted = new CountDownLatch(1);
        AtomicBoolean surfaceValid = new AtomicBoolean(true);
        // The surface hands out one frame and is then gone, so the frame stays as drawn.
        view.m_Holder = new ShadowSurfaceView.FakeSurfaceHolder() {
            @Override
            public Canvas lockCanvas() {
                // Hands out the bitmap canvas only after m_isReDraw is set, and only the first
                // time, so no later pass can draw over the frame.
                return view.m_isReDraw && surfaceValid.getAndSet(false) ? new Canvas(bitmap) : null;
            }

            @Override
            public void unlockCanvasAndPost(Canvas canvas) {
                // The latch counts down only for a frame actually posted, so it shows whether
                // drawing took place.
                posted.countDown();
            }
        };
        // As a daemon, the rendering thread does not keep the JVM alive if the test fails before
        // stopping it.
        view.m_RenderingThread.setDaemon(true);
        // Sizes the surface to the bitmap's 300 x 40 before creation starts the rendering thread.
        view.surfaceChanged(view.m_Holder, 0, 300, 40);
        view.surfaceCreated(view.m_Holder);
        // During these 50 ms m_isReDraw is still false, so nothing may be posted.
        Thread.sleep(50);
        assertEquals(1, posted.getCount());

        view.m_isReDraw = true;
        assertTrue(posted.await(5, TimeUnit.SECONDS));
        // At 160 dpi cells are 3 x 22 px from x 150, their top 20 px down; labels sit at x 0 and 125.
        assertEquals(Color.rgb(61, 164, 226), bitmap.getPixel(151, 21));
        assertEquals(Color.WHITE, bitmap.getPixel(154, 21));
        assertEquals(Color.rgb(248, 248, 248), bitmap.getPixel(250, 30));
        // Dark pixels in the two label columns show that both label texts were drawn.
        assertTrue(hasDarkPixel(bitmap, 0, 40));
        assertTrue(hasDarkPixel(bitmap, 125, 148));

        view.surfaceDestroyed(view.m_Holder);
        // surfaceDestroyed ends the rendering thread before it returns, and a new surfaceCreated
        // leaves a live one again.
        assertFalse(view.m_RenderingThread.isAlive());
        view.surfaceCreated(view.m_Holder);
        assertTrue(view.m_RenderingThread.isAlive());
        // Destroys the surface once more so the thread is not left running.
        view.surfaceDestroyed(view.m_Holder);
    }

    /**
     * Looks for any pixel with a red value below 128 in the top 22 rows from fromX up to toX. Such
     * a pixel is taken as drawn text.
     */
    private static boolean hasDarkPixel(Bitmap bitmap, int fromX, int toX) {
        for (int x = fromX; x < toX; x++) {
            for (int y = 0; y < 22; y++) {
                if (Color.red(bitmap.getPixel(x, y)) < 128) {
                    return true;
                }
            }
        }
        return false;
    }
}
