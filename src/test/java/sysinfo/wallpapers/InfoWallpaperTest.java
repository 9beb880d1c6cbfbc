/*
 * Tests the info live wallpaper through WallpaperHost, which plays the wallpaper system's part.
 * Each test gets an engine and a fake device that reports storage, traffic, uptime and Wi-Fi.
 * Tests that draw start the surface, send battery broadcasts, then read the text of a frame drawn
 * after those calls. Tear-down destroys the surface and waits up to 5 s for the drawing thread.
 */
package sysinfo.wallpapers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.WallpaperInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Typeface;
import android.os.Build;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowCanvas;

@RunWith(RobolectricTestRunner.class)
public class InfoWallpaperTest {
    private WallpaperHost host;

    @Before
    public void setUp() throws Exception {
        host = new WallpaperHost();
        // Device values are fed before any surface starts, so the first frame already sees them.
        host.feedDevice();
    }

    @After
    public void tearDown() throws Exception {
        host.stop();
    }

    @Test
    public void wallpaperIsListed() throws Exception {
        List<ResolveInfo> services = WallpaperHost.query();
        // Exactly one service must answer the wallpaper intent, and it must require the permission
        // that guards binding to a wallpaper.
        assertEquals(1, services.size());
        assertEquals(Manifest.permission.BIND_WALLPAPER, services.get(0).serviceInfo.permission);
        // Building WallpaperInfo parses the service's wallpaper metadata and throws if it is
        // missing or malformed, so this line checks that metadata too.
        WallpaperInfo info = new WallpaperInfo(WallpaperHost.context(), services.get(0));
        assertEquals(InfoWallpaper.class.getName(), info.getServiceName());
    }

    @Test
    public void frameDrawsEveryLine() throws Exception {
        host.start();
        WallpaperHost.battery(77, 4123, 312);
        List<ShadowCanvas.TextHistoryEvent> lines = host.frame();
        // One text event per line: CPU, storage, battery, RAM, network, traffic, uptime and
        // device, in that order.
        assertEquals(8, lines.size());
        assertEquals(43, (int) lines.get(0).x);
        assertEquals(308, (int) lines.get(0).y);
        // Without cpufreq files the CPU line shows "ERROR" in place of the figure.
        assertTrue(lines.get(0).text, lines.get(0).text.matches("CPU .+ (\\d+|ERROR) Mhz"));
        assertEquals("Storage Free 20.00 GB Total 64.00 GB", lines.get(1).text);
        // Temperature arrives in tenths of a degree: 312 becomes 31.2 °C.
        assertEquals("Battery 77% Voltage 4123mV Temperature 31.2 °C", lines.get(2).text);
        // RAM figures come from the machine running the test, so only their shape is checked.
        assertTrue(lines.get(3).text, lines.get(3).text.matches("RAM Total [\\d.]+ [kMG]B Free [\\d.]+ [kMG]B Cached [\\d.]+ [kMG]B"));
        assertEquals("Network Access Point \"HomeNet\" Link Speed 866 Mbps", lines.get(4).text);
        // 123456789 bytes received reads 123 MB and 4567890 sent reads 4.57 MB; below, 90061 s is
        // 25 h 1 min 1 s, and the seconds are not shown.
        assertEquals("Data Traffic Receive 123 MB Send 4.57 MB", lines.get(5).text);
        assertEquals("Uptime 25 h 1 min", lines.get(6).text);
        assertEquals(Build.MANUFACTURER + " " + Build.MODEL + " Android " + Build.VERSION.RELEASE, lines.get(7).text);
    }

    @Test
    public void batteryBroadcastsChangeTheLine() throws Exception {
        host.start();
        WallpaperHost.battery(50, 3900, 250);
        assertEquals("Battery 50% Voltage 3900mV Temperature 25.0 °C", host.frame().get(2).text);
        WallpaperHost.battery(null, 3800, 240);
        // A broadcast without the level extra makes the line report -1%.
        assertTrue(host.frame().get(2).text.startsWith("Battery -1% "));
    }

    @Test
    public void fontPreferenceShowsOnNextFrame() throws Exception {
        host.start();
        host.frame();
        Typeface asset = host.engine.mPaint.getTypeface();
        assertEquals("Rajdhani-Medium.ttf", shadowOf(asset).getFontDescription().getFamilyName());
        // Another path to the same asset, as the app ships one font.
        host.engine.sp.edit().putString("font", "./Rajdhani-Medium.ttf").commit();
        // The next frame may have read the preference before the change; the one after it has not.
        host.frame();
        host.frame();
        // A changed preference string makes the engine build a new Typeface, even though it names
        // the same file.
        assertNotSame(asset, host.engine.mPaint.getTypeface());
    }

    @Test
    public void surfaceDestroyedStopsDrawingAndBatteryUpdates() throws Exception {
        host.start();
        host.frame();
        host.stop();
        assertFalse(host.engine.thread.isAlive());
        WallpaperHost.battery(10, 3500, 200);
        // No battery broadcast reached the engine before the surface was destroyed, so the level
        // keeps its starting text, and one sent afterwards must not change it.
        assertEquals("Reading...", host.engine.batteryLevel);
    }
}
