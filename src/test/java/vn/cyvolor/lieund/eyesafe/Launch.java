/*
 * Renders the launch screen to an image file instead of asserting anything. It opens MainActivity
 * through the launcher intent, brings it to the visible state, and draws its decor view into an
 * ARGB bitmap. It then writes that bitmap as a PNG.
 */
package vn.cyvolor.lieund.eyesafe;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start (README): opens the screen as the launcher does, saves its window as a PNG under
 * target/ and prints the file's path. It is not part of the test run.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class Launch {

    @Test
    public void launch() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The launch intent is resolved from the manifest's launcher entry, as a home screen would
        // do it.
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // The activity must reach visible() so the decor view is attached and laid out. Its width
        // and height are zero before that.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent)
                .create().start().resume().visible().get();
        shadowOf(Looper.getMainLooper()).idle();
        View window = activity.getWindow().getDecorView();
        // The size follows the w360dp-h640dp qualifier at the configured density.
        Bitmap bitmap = Bitmap.createBitmap(window.getWidth(), window.getHeight(),
                Bitmap.Config.ARGB_8888);
        // NATIVE graphics mode is what makes draw produce real pixels in the bitmap.
        window.draw(new Canvas(bitmap));
        // The relative path resolves against the JVM's working directory, and the target directory
        // must already exist for the stream to open.
        File file = new File("target/screen.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality argument of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen saved to " + file.getAbsolutePath());
    }
}
