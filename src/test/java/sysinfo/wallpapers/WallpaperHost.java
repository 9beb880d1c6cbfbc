package sysinfo.wallpapers;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.net.wifi.WifiInfo;
import android.os.BatteryManager;
import android.os.Environment;
import android.os.Looper;
import android.service.wallpaper.WallpaperService;
import android.view.SurfaceHolder;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCanvas;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowTrafficStats;
import org.robolectric.shadows.ShadowWifiInfo;

/** Does the wallpaper system's part for InfoWallpaper: creates its engine, lays out its surface and reads its frames. */
final class WallpaperHost {
    /** The application of the running test; Robolectric makes a new one for each test. */
    static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    final InfoWallpaper.InfoEngine engine;
    final SurfaceHolder holder;

    /** Finds the wallpaper services as the picker does. */
    static List<ResolveInfo> query() {
        return context().getPackageManager().queryIntentServices(
                new Intent(WallpaperService.SERVICE_INTERFACE), PackageManager.GET_META_DATA);
    }

    WallpaperHost() throws ReflectiveOperationException {
        engine = (InfoWallpaper.InfoEngine) Robolectric.setupService(InfoWallpaper.class).onCreateEngine();
        holder = engine.getSurfaceHolder();
        // The system allows drawing once it has laid the surface out.
        Field drawingAllowed = WallpaperService.Engine.class.getDeclaredField("mDrawingAllowed");
        drawingAllowed.setAccessible(true);
        drawingAllowed.setBoolean(engine, true);
    }

    /** Feeds the device's side: 20 GB free of 64 GB, traffic, 90061 s of uptime and a Wi-Fi connection. */
    void feedDevice() {
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 15625000, 4882813, 4882813);
        ShadowTrafficStats.setTotalRxBytes(123456789);
        ShadowTrafficStats.setTotalTxBytes(4567890);
        ShadowSystemClock.advanceBy(Duration.ofSeconds(90061));
        WifiInfo wifi = ShadowWifiInfo.newInstance();
        shadowOf(wifi).setSSID("HomeNet");
        shadowOf(wifi).setLinkSpeed(866);
        shadowOf(engine.wifiManager).setConnectionInfo(wifi);
    }

    void start() {
        engine.onSurfaceCreated(holder);
        engine.onSurfaceChanged(holder, PixelFormat.RGBX_8888, 1080, 2340);
    }

    void stop() throws InterruptedException {
        engine.onSurfaceDestroyed(holder);
        engine.thread.join(5000);
    }

    /** Sends a battery broadcast, without "level" when level is null, and delivers it. */
    static void battery(Integer level, int voltage, int temperature) {
        Intent intent = new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_VOLTAGE, voltage).putExtra(BatteryManager.EXTRA_TEMPERATURE, temperature);
        if (level != null) {
            intent.putExtra(BatteryManager.EXTRA_LEVEL, level);
        }
        context().sendBroadcast(intent);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits up to 10 s for the engine to post a frame that it locks after this call and returns its text lines. */
    List<ShadowCanvas.TextHistoryEvent> frame() throws InterruptedException {
        // Locking waits until the engine has posted the canvas that it holds.
        Canvas canvas = holder.lockCanvas();
        shadowOf(canvas).resetCanvasHistory();
        holder.unlockCanvasAndPost(canvas);
        List<ShadowCanvas.TextHistoryEvent> lines = new ArrayList<>();
        for (int tries = 0; lines.isEmpty() && tries < 100; tries++) {
            Thread.sleep(100);
            canvas = holder.lockCanvas();
            ShadowCanvas drawn = shadowOf(canvas);
            for (int i = 0; i < drawn.getTextHistoryCount(); i++) {
                lines.add(drawn.getDrawnTextEvent(i));
            }
            holder.unlockCanvasAndPost(canvas);
        }
        return lines;
    }
}
