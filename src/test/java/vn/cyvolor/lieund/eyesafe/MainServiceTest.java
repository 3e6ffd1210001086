/*
 * Creates MainService through Robolectric and inspects the shadow window manager. It checks that a
 * single full-screen, untouchable view in the default colour is added on create and removed on
 * destroy, with STATE tracking each step.
 */
package vn.cyvolor.lieund.eyesafe;

import static org.junit.Assert.*;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.WindowManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

@RunWith(RobolectricTestRunner.class)
public class MainServiceTest {

    @Test
    public void filterLiesOverTheScreenWhileTheServiceRuns() {
        ServiceController<MainService> service = Robolectric.buildService(MainService.class).create();
        ShadowWindowManagerImpl windows = Shadow.extract(
                service.get().getSystemService(Context.WINDOW_SERVICE));
        assertEquals(1, windows.getViews().size());
        View filter = windows.getViews().get(0);
        // 0x28FF9100 is the default colour: alpha 0x28 (40), red 0xFF, green 0x91 (145), blue 0.
        assertEquals(0x28FF9100, ((ColorDrawable) filter.getBackground()).getColor());
        WindowManager.LayoutParams params = (WindowManager.LayoutParams) filter.getLayoutParams();
        assertEquals(WindowManager.LayoutParams.MATCH_PARENT, params.width);
        assertEquals(WindowManager.LayoutParams.MATCH_PARENT, params.height);
        int untouchable = WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
                | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        // Masking with the two flags checks they are set while ignoring any other flags on the
        // window.
        assertEquals(untouchable, params.flags & untouchable);
        assertEquals(0, MainService.STATE);

        // destroy() runs onDestroy, which must remove the view and set STATE back to 1.
        service.destroy();
        assertTrue(windows.getViews().isEmpty());
        assertEquals(1, MainService.STATE);
    }
}
