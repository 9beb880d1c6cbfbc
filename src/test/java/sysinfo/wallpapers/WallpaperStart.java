/*
 * Runs the live wallpaper end to end and prints what it sees instead of asserting. It resolves the
 * service through the package manager, feeds the fake device, and starts a 1080x2340 surface. It
 * then sends one battery broadcast and prints each drawn text line with its position.
 */
package sysinfo.wallpapers;

import android.app.WallpaperInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowCanvas;

/** Starts the live wallpaper as the system does and prints what one frame draws: mvn -q test -Dtest=WallpaperStart */
@RunWith(RobolectricTestRunner.class)
public class WallpaperStart {
    @Test
    public void start() throws Exception {
        // get(0) throws when no wallpaper service resolves.
        WallpaperInfo info = new WallpaperInfo(WallpaperHost.context(), WallpaperHost.query().get(0));
        System.out.println("Wallpaper: " + info.getServiceName()
                + " \"" + info.loadLabel(WallpaperHost.context().getPackageManager()) + "\"");
        WallpaperHost host = new WallpaperHost();
        host.feedDevice();
        host.start();
        // The broadcast is delivered before frame is called, so the printed frame shows 77%.
        WallpaperHost.battery(77, 4123, 312);
        System.out.println("Frame at 1080x2340:");
        for (ShadowCanvas.TextHistoryEvent line : host.frame()) {
            System.out.println("  (" + (int) line.x + ", " + (int) line.y + ") " + line.text);
        }
        host.stop();
        // Prints false once the thread has ended within stop's 5 s wait.
        System.out.println("Surface destroyed; drawing thread running: " + host.engine.thread.isAlive());
    }
}
