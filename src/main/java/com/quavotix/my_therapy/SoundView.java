/*
 * Renders a grid of envelope values as shaded cells with two text labels per row, drawn onto this
 * surface by a background thread. Callers size the buffers with ENVDataSize and FFTDataSize, copy
 * data in with PutENVData and PutFFTData, and set m_isReDraw so that frames get painted. The
 * surface callbacks start the thread when the surface appears and record its size. They interrupt
 * and join the thread when the surface goes away. The thread reads the same fields that the Put
 * methods write, with no copy between them.
 */
package com.quavotix.my_therapy;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.DisplayMetrics;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import androidx.core.content.res.ResourcesCompat;

public class SoundView extends SurfaceView implements SurfaceHolder.Callback {
    Context m_Context;
    Activity m_Activity;

    public SurfaceHolder m_Holder;
    public RenderingThread m_RenderingThread;
    int m_width, m_height;
    int m_bufferSize = 1024;
    byte[] m_buffer = new byte[m_bufferSize];
    float[] m_fftbuf;
    int m_fftsize = 0;

    float[] m_envbuf;
    String[] m_envstrbuf;
    String[] m_envstrbufpercent;
    int m_envsize_x = 0;
    int m_envsize_y = 0;
    int m_envsize = 0;

    /**
     * While this is false, the thread still locks and posts the canvas each cycle but draws
     * nothing on it.
     */
    public boolean m_isReDraw = false;

    public int m_mode = 0;

    public SoundView(Context context, Activity activity) {
        super(context);

        m_Context = context;
        m_Activity = activity;

        // Defaults used until surfaceChanged reports the real size.
        m_width = 1024;
        m_height = 400;

        m_Holder = getHolder();
        m_Holder.addCallback(this);

        // Created here but started only in surfaceCreated.
        m_RenderingThread = new RenderingThread();
    }

    /**
     * Must be called before PutFFTData; calling it again replaces the buffer and drops its
     * contents.
     */
    public void FFTDataSize(int size) {
        m_fftbuf = new float[size];
        m_fftsize = size;
    }

    public void PutFFTData(float[] buf) {
        // Copies m_fftsize values, so buf needs at least that many or an
        // ArrayIndexOutOfBoundsException is thrown.
        for (int i = 0; i < m_fftsize; i++)
            m_fftbuf[i] = buf[i];
    }

    /**
     * Sets up x columns by y rows stored row by row, so the cell at row j, column k is at j*x+k.
     * Both label arrays start as empty strings, so frames drawn before any data show no text
     * instead of failing on null.
     */
    public void ENVDataSize(int x, int y) {
        m_envbuf = new float[x * y];
        m_envstrbuf = new String[y];
        m_envstrbufpercent = new String[y];

        m_envsize_x = x;
        m_envsize_y = y;
        m_envsize = x * y;

        for (int i = 0; i < y; i++)
            m_envstrbuf[i] = "";

        for (int i = 0; i < y; i++)
            m_envstrbufpercent[i] = "";
    }

    /**
     * fbuf must hold at least x*y values and both string arrays at least y entries, using the
     * sizes last passed to ENVDataSize.
     */
    public void PutENVData(float[] fbuf, String[] sbuf, String[] sbufpercent) {
        for (int i = 0; i < m_envsize; i++)
            m_envbuf[i] = fbuf[i];

        for (int i = 0; i < m_envsize_y; i++)
            m_envstrbuf[i] = sbuf[i];

        for (int i = 0; i < m_envsize_y; i++)
            m_envstrbufpercent[i] = sbufpercent[i];
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // Starting a Thread twice throws IllegalThreadStateException. A recreated surface then
        // gets a new thread, as surfaceDestroyed has ended the last one.
        try {
            m_RenderingThread.start();
        } catch (Exception e) {
            m_RenderingThread = new RenderingThread();
            m_RenderingThread.start();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        // Used for the background fill on each frame.
        m_width = width;
        m_height = height;
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // The thread draws on this surface, so it ends before the surface goes.
        m_RenderingThread.interrupt();
        try {
            // Waits for the thread to finish; an interrupt of this wait is ignored.
            m_RenderingThread.join();
        } catch (InterruptedException e) {
        }
    }

    class RenderingThread extends Thread {
        public RenderingThread() {
        }

        @Override
        public void run() {

                // One Paint is reused for every frame.
                Paint p = new Paint();
                // About one frame every 10 ms, until surfaceDestroyed interrupts the thread.
                while (true) {
                    Canvas canvas = null;
                    try {
                        // An interrupt that arrives while a frame is being drawn leaves the flag
                        // set, so the next sleep throws at once and the thread returns.
                        sleep(10);
                    } catch (InterruptedException e) {
                        return;
                    }

                    // Can return null when the surface is not ready; both the drawing and the
                    // unlock check for that.
                    canvas = m_Holder.lockCanvas();
                    try
                    {
                        synchronized (m_Holder)
                        {

                            if(m_isReDraw && canvas!=null)
                            {
                                canvas.drawColor(Color.WHITE);

                                DisplayMetrics dm = new DisplayMetrics();
                                m_Activity.getWindowManager().getDefaultDisplay().getMetrics(dm);

                                // Sizes are in dp scaled by densityDpi/160. At 480 dpi: grid_w =
                                // (int)9.795 = 9, grid_h = (int)66.15 = 66, gridLeft = 450.
                                int grid_w =  ((int)(3.265* dm.densityDpi / 160));
                                int grid_h = ((int)(22.05* dm.densityDpi / 160));
                                int gridLeft = 150* dm.densityDpi / 160;

                                // Fill space color
                                p.setColor(Color.argb(248, 248, 248, 248));
                                // Background covering the whole surface at the size from
                                // surfaceChanged.
                                canvas.drawRect(0, 0, m_width, m_height, p);

                                // Draw string visual
                                p.setAntiAlias(true);
                                p.setTextAlign(Paint.Align.LEFT);
                                // The size is 9 dp, which is 27 px at 480 dpi.
                                p.setTextSize(9* dm.densityDpi / 160);

                                Typeface font = ResourcesCompat.getFont(getContext(), R.font.notosans_cjk_kr_medium);
                                p.setTypeface(font);

                                for (int j = 0; j < m_envsize_y; ++j) {
                                    p.setColor(Color.parseColor("#2B2B2B"));

                                    // Row j's label baseline sits 4 dp above the row's bottom
                                    // edge; at 480 dpi row 0 gives 66 - 12 = 54. The percent text
                                    // starts 25 dp left of the grid, at 450 - 75 = 375 px.
                                    canvas.drawText(m_envstrbuf[j],0, (j +1)*grid_h - 4* dm.densityDpi / 160, p);
                                    canvas.drawText(m_envstrbufpercent[j],gridLeft - 25* dm.densityDpi / 160, (j +1)*grid_h - 4* dm.densityDpi / 160, p);

                                    for (int k = 0; k < m_envsize_x; ++k) {
                                        // Each channel drops in proportion to the cell value, for
                                        // values from 0 to 1: 0 gives white (255, 255, 255) and 1
                                        // gives (61, 164, 226).
                                        p.setColor(Color.argb(255, 255 - (int) (m_envbuf[j * m_envsize_x + k] * 194.0f), 255 - (int) (m_envbuf[j * m_envsize_x + k] * 91.0f), 255 - (int) (m_envbuf[j * m_envsize_x + k] * 29.0f)));

                                        // The top is offset by 20 raw pixels, not dp, which leaves
                                        // a gap between rows. Columns start at gridLeft.
                                        canvas.drawRect(k * grid_w + gridLeft, j * grid_h + 20, (k + 1) * grid_w + gridLeft, (j + 1) * grid_h, p);
                                    }
                                }
                            }
                        }
                    }finally{
                        // In finally so the canvas is posted and released even if drawing throws.
                        if(canvas!=null) m_Holder.unlockCanvasAndPost(canvas);
                    } // finally 종료
                }
        }
    }
}
