/*
 * Keeps a tinted overlay on screen for as long as the service lives. onCreate builds a plain view
 * in the colour SharedMemory returns and adds it to the window manager. onDestroy removes that
 * same view instance. STATE is switched to 0 only after the view has been added, and back to 1
 * after removal. onBind returns null, so the service is started rather than bound.
 */
package vn.cyvolor.lieund.eyesafe;

import android.app.Service;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.IBinder;
import android.view.View;
import android.view.WindowManager;

/**
 * The screen filter: while the service runs, one full-screen view in the stored colour lies over
 * everything, taking no touch or focus.
 */
public class MainService extends Service {

    /**
     * 0 while the filter runs, 1 otherwise.
     */
    public static int STATE = 1;

    View filterView;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        filterView = new View(this);
        filterView.setBackgroundColor(new SharedMemory(this).getColor());
        // The window type depends on the API level: TYPE_APPLICATION_OVERLAY from O onwards,
        // TYPE_SYSTEM_OVERLAY before it. The two NOT flags let every touch and key pass through to
        // the apps below. TRANSLUCENT lets the colour's alpha blend with the screen.
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT,
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                        ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                        : WindowManager.LayoutParams.TYPE_SYSTEM_OVERLAY,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                        | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
                        | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN,
                PixelFormat.TRANSLUCENT);
        ((WindowManager) getSystemService(WINDOW_SERVICE)).addView(filterView, params);
        // Set after addView, so STATE stays 1 if adding the window throws.
        STATE = 0;
    }

    @Override
    public void onDestroy() {
        ((WindowManager) getSystemService(WINDOW_SERVICE)).removeView(filterView);
        // Runs after removeView, so STATE reads 1 only once the overlay is gone.
        STATE = 1;
        super.onDestroy();
    }
}
