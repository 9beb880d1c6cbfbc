/*
 * Draws a live wallpaper that shows device statistics as text lines, some with horizontal bars:
 * CPU frequency, storage, battery, RAM, Wi‑Fi, data traffic, uptime and device model. The engine's
 * background thread starts when the surface is created. On each pass it refreshes its fields from
 * sysfs and proc files and system services, draws a frame on the locked canvas, then sleeps 1.2 s.
 * A battery broadcast receiver fills the battery fields on its own, and the draw thread reads them
 * through plain fields. onSurfaceChanged supplies the size and spacing the layout uses, and
 * onSurfaceDestroyed interrupts the thread and unregisters the receiver.
 */
package sysinfo.wallpapers;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.net.TrafficStats;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.os.SystemClock;
import android.service.wallpaper.WallpaperService;
import android.text.format.Formatter;
import android.view.SurfaceHolder;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;

/**
 * Each onCreateEngine call builds a new InfoEngine, so every engine has its own draw thread and
 * battery receiver.
 */
public class InfoWallpaper extends WallpaperService {
    @Override
    public Engine onCreateEngine() {

        return new InfoEngine();
    }

    /**
     * 壁纸
     * */
    class InfoEngine extends Engine{
        /**
         * Assigned in onSurfaceCreated just before the thread starts, because the loop locks and
         * posts canvases through it straight away.
         */
        private SurfaceHolder surfaceHolder;
        Paint mPaint = new Paint();
        /**
         * Copied in onSurfaceCreated's sibling onSurfaceChanged; both stay 0 until that callback,
         * and every layout size scales from them.
         */
        int width;
        int height;
        //自定义行间距
        int paddingLine = 0;
        /**
         * The default of 50 holds only until onSurfaceChanged replaces it with 4% of the width.
         */
        int padding = 50;
        //线条高度
        int rectHeight = 35;

        String fonts = "Rajdhani-Medium.ttf";
        /**
         * The "font" key of this preferences file names a font asset. The constructor reads it,
         * and updateFonts checks it again on every frame.
         */
        SharedPreferences sp = getSharedPreferences("config", MODE_PRIVATE);
        private Typeface typeface;
        //背景图
        Bitmap backgroundBitmap = null;


        Runnable paintThread  = new Runnable(){

            @Override
            public void run() {

                // Each pass refreshes the stats and then draws one frame. Only an interrupt ends
                // the loop; any other exception is printed and the next pass runs.
                while (!Thread.currentThread().isInterrupted()) {
                    updateFonts();

                    getMemoryInfo();
                    getConnectionInfo();
                    getTimes();
                    getDataTraffic();
                    //绘图
                    Canvas canvas = null;
                    try {
                        // Reapplied each frame because updateFonts may have swapped the typeface
                        // since the last pass.
                        mPaint.setTypeface(typeface);

                        canvas = surfaceHolder.lockCanvas();
                        // Clears the whole surface so the previous frame's text and bars do not
                        // show through.
                        canvas.drawColor(Color.BLACK);
                        if (backgroundBitmap!=null){
                            canvas.drawBitmap(backgroundBitmap, 0, 0, mPaint);
                        }

                        // Worked example: width 1080 gives fontSize 43; height 2340 gives
                        // startLine 43 + 265.9, cast to 308.
                        int fontSize = width/25;
                        mPaint.setTextSize(fontSize);
                        mPaint.setColor(Color.WHITE);
                        int startLine = (int) (fontSize + (height/8.8f));
                        canvas.drawText(getString(R.string.cpu)+" "+cpuHardware + " "+getCurCpuFreq()+" Mhz", padding, startLine, mPaint);
                        Rect rect;

                        startLine+=paddingLine;
                        // Each bar is drawn twice: a faint track at alpha 50 spanning both
                        // paddings, then an opaque fill whose right edge is padding + fraction ×
                        // inner width. With padding 43 and width 1080, the inner width is 994, so
                        // a fraction of 0.5 ends the fill at 540.
                        mPaint.setAlpha(50);
                        canvas.drawRect(new Rect(padding, startLine, width-padding, rectHeight+startLine), mPaint);
                        mPaint.setAlpha(255);
                        rect = new Rect(padding, startLine, (int) (padding + cpuPercent*(width-padding*2)), rectHeight+startLine);
                        canvas.drawRect(rect, mPaint);


                        // Moves past the bar and one font height so the next baseline sits below
                        // the bar.
                        startLine+=rectHeight + fontSize + paddingLine;
                        canvas.drawText(getString(R.string.str) +" " + df(), padding, startLine, mPaint);


                        startLine+=paddingLine;
                        mPaint.setAlpha(50);
                        canvas.drawRect(new Rect(padding, startLine, width-padding, rectHeight+startLine), mPaint);
                        mPaint.setAlpha(255);
                        rect = new Rect(padding, startLine, (int) (padding + diskPercent*(width-padding*2)), rectHeight+startLine);
                        canvas.drawRect(rect, mPaint);

                        startLine+=rectHeight + fontSize + paddingLine;
                        // batteryTemperature is in tenths of a degree, so 312 is drawn as 31.2 °C.
                        canvas.drawText(getString(R.string.bt) +" " + batteryLevel + " Voltage "+ batteryVoltage +"mV"+ " Temperature "+(batteryTemperature*0.1f)+" °C", padding, startLine, mPaint);

                        startLine+=paddingLine;
                        mPaint.setAlpha(50);
                        canvas.drawRect(new Rect(padding, startLine, width-padding, rectHeight+startLine), mPaint);
                        mPaint.setAlpha(255);
                        rect = new Rect(padding, startLine, (int) (padding + batteryPercent*(width-padding*2)), rectHeight+startLine);
                        canvas.drawRect(rect, mPaint);

                        startLine+=rectHeight + fontSize +paddingLine;
                        canvas.drawText(getString(R.string.ram)  + " " + getString(R.string.total) + " " + ramTotalStr + " " + getString(R.string.free)+" " + ramFreeStr + " Cached " + ramCachedStr, padding, startLine, mPaint);

                        startLine+=paddingLine;
                        mPaint.setAlpha(50);
                        canvas.drawRect(new Rect(padding, startLine, width-padding, rectHeight+startLine), mPaint);
                        mPaint.setAlpha(255);
                        rect = new Rect(padding, startLine, (int) (padding + ramPercent*(width-padding*2)), rectHeight+startLine);
                        canvas.drawRect(rect, mPaint);
                        mPaint.setAlpha(255);
                        // Overlays cached memory in translucent blue, since this ARGB value also
                        // sets alpha 0x55. It is drawn from the left edge over the used-memory
                        // fill.
                        mPaint.setColor(0x550000FF);
                        rect = new Rect(padding, startLine, (int) (padding + ramCachedPercent*(width-padding*2)), rectHeight+startLine);
                        canvas.drawRect(rect, mPaint);




                        startLine+=rectHeight + fontSize + paddingLine;
                        // Goes back to opaque white; otherwise the translucent blue from the cache
                        // overlay would tint all the remaining text.
                        mPaint.setColor(Color.WHITE);
                        // The remaining rows are text only, and each advances by one font height
                        // plus the line spacing.
                        canvas.drawText(getString(R.string.wllj)  +" " + getString(R.string.jrd) + " " + SSID+" "+getString(R.string.llsd) + " " + linkSpeed, padding, startLine, mPaint);

                        startLine+=paddingLine+fontSize;
                        canvas.drawText("Data Traffic Receive " + totalRxBytesStr + " Send " + totalTxBytesStr, padding, startLine, mPaint);

                        startLine+=paddingLine+fontSize;
                        canvas.drawText(getString(R.string.yyx) +" " + getTimes(), padding, startLine, mPaint);

                        startLine+=paddingLine+fontSize;
                        canvas.drawText(Build.MANUFACTURER+" "+Build.MODEL+" Android "+Build.VERSION.RELEASE, padding, startLine, mPaint);

                        startLine+=paddingLine+fontSize;

                        // The 1.2 s pause sets the refresh rate and is where an interrupt usually
                        // lands.
                        Thread.sleep(1200);
                    } catch (InterruptedException e){
                        // onSurfaceDestroyed interrupts the thread to end the loop.
                        break;
                    } catch (Exception e){
                        e.printStackTrace();
                    } finally {
                        // canvas stays null if lockCanvas failed before assignment. This finally
                        // also runs on the interrupt break, so a locked frame is always posted,
                        // and errors while posting are ignored.
                        if (canvas!=null){
                            try {
                                surfaceHolder.unlockCanvasAndPost(canvas);
                            } catch (Exception e){

                            }
                        }
                    }
                }
            }
        };
        String totalRxBytesStr = "0 Kb";
        String totalTxBytesStr = "0 Kb";
        /**
         * Created along with the engine and started in onSurfaceCreated; a Java Thread object can
         * be started only once.
         */
        Thread thread = new Thread(paintThread);
        private String getTimes(){
            // elapsedRealtime counts time since boot including deep sleep. For example, 7384 s
            // gives h = 2 and m = 123 % 60 = 3. Hours do not wrap at 24, so days add up into the
            // hour count.
            long ut = SystemClock.elapsedRealtime() / 1000;
            if (ut == 0) {
                ut = 1;
            }
            int m = (int) ((ut / 60) % 60);
            int h = (int) (ut / 3600);
            return h + " "+ getString(R.string.xs) + " " +  m + " "+getString(R.string.fz);
        }
        private void getDataTraffic(){
            // These are totals since boot across all interfaces, and formatFileSize picks the
            // unit.
            long totalRxBytes = TrafficStats.getTotalRxBytes();
            totalRxBytesStr = Formatter.formatFileSize(getApplicationContext(), totalRxBytes);
            long totalTxBytes = TrafficStats.getTotalTxBytes();
            totalTxBytesStr = Formatter.formatFileSize(getApplicationContext(), totalTxBytes);
        }
        WifiManager wifiManager;
        @SuppressLint("WifiManagerLeak")
        public InfoEngine() {
            super();
            // The stored font name falls back to the default. createFromAsset throws if no asset
            // has that name, so the preference must name a file under assets.
            fonts = sp.getString("font",fonts);
            typeface = Typeface.createFromAsset(getAssets(), fonts);
            mPaint.setTypeface(Typeface.createFromAsset(getAssets(), fonts));
            wifiManager = (WifiManager) getSystemService(WIFI_SERVICE);
        }
        private void updateFonts(){
            // Reloads the typeface only when the stored name changes, so font choices made
            // elsewhere appear on the next frame without loading the asset every 1.2 s.
            String f = sp.getString("font", fonts);
            if (!fonts.equals(f)){
                fonts = f;
                //更新字体
                typeface = Typeface.createFromAsset(getAssets(), fonts);
            }
        }
        String SSID = "";
        String linkSpeed = "";
        private void getConnectionInfo(){
            // Any failure here, such as a missing permission or a null result, sets SSID to a
            // fixed notice and leaves linkSpeed at its previous value.
            try {
                WifiInfo connectionInfo = wifiManager.getConnectionInfo();
                SSID = connectionInfo.getSSID();
                linkSpeed = connectionInfo.getLinkSpeed() + " Mbps";
            } catch (Exception e) {
                SSID = "未获取到权限";
            }
        }

        @Override
        public void onSurfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            super.onSurfaceChanged(holder, format, width, height);
            this.width = width;
            this.height = height;

            // Worked example: 1080×2340 gives padding 43, rectHeight 21 (21.06) and paddingLine 23
            // (23.4).
            padding = (int) (width * 0.04f);
            rectHeight = (int) (height * 0.009f);
            paddingLine = (int) (height * 0.01f);
        }
        @Override
        public void onSurfaceCreated(SurfaceHolder holder) {
            super.onSurfaceCreated(holder);
            surfaceHolder = getSurfaceHolder();
            thread.start();

            //注册广播
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(Intent.ACTION_BATTERY_CHANGED);
            intentFilter.addAction(Intent.ACTION_BATTERY_LOW);
            intentFilter.addAction(Intent.ACTION_BATTERY_OKAY);
            // ACTION_BATTERY_CHANGED is a sticky broadcast, so onReceive gets the latest battery
            // state right after registering instead of waiting for the next change.
            getApplicationContext().registerReceiver(myBatteryReceiver,intentFilter);

        }
        @Override
        public void onSurfaceDestroyed(SurfaceHolder holder) {
            super.onSurfaceDestroyed(holder);
            // Only asks the loop to stop; this method does not wait for the thread to finish.
            thread.interrupt();
            try {
                if (myBatteryReceiver!=null){
                    // Exceptions from unregistering, for example when the receiver was never
                    // registered, are swallowed.
                    getApplicationContext().unregisterReceiver(myBatteryReceiver);
                }
            } catch (Exception e){

            }
            if (backgroundBitmap!=null) backgroundBitmap.recycle();
        }
        /**
         * cpuPercent is cpu0's current frequency divided by its maximum, a fraction from 0 to 1
         * for the bar, not a measure of load.
         */
        float cpuPercent = 0.0f;
        String cpuHardware = "Unknow";
        public String getCurCpuFreq() {
            String cpuFreq = readFile(
                    "/sys/devices/system/cpu/cpu0/cpufreq/scaling_cur_freq");
            // The sysfs files hold one number in kHz, and dividing by 1000 gives MHz, so 1804800
            // becomes 1804. A read failure returns "ERROR": the line then shows it in place of
            // the MHz figure and the bar keeps its last fraction.
            String result = cpuFreq;
            try {
                long current = Long.parseLong(cpuFreq);
                result = "" + (Long.parseLong(cpuFreq.trim())/1000);
                // If the max file reads as "ERROR", parsing throws NumberFormatException, and both
                // cpuPercent and the frequency text fall back as described above.
                long max = Long.parseLong(readFile("/sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_max_freq"));
                cpuPercent = current*1.0f /max;
            } catch (NumberFormatException e){

            }
            try {
                String info = readFile("/proc/cpuinfo");
                // readFile joins lines without separators, so "Hardware\t: XYZ9000Revision\t:
                // 0000" yields "XYZ9000". With no "Hardware" entry, [1] throws and cpuHardware
                // keeps its previous value; the file is read again on every frame.
                cpuHardware = info.split("Hardware")[1].split("Revision")[0].replace(":", "").trim();

            } catch (Exception e){

            }

            return result;
        }
        /**
         * 读取文件
         * @param path --文件地址
         * */
        private String readFile(String path){
            FileReader fr = null;
            BufferedReader br = null;
            String data = "";
            StringBuilder sb = new StringBuilder();
            try {
                fr = new FileReader(path);
                br = new BufferedReader(fr);
                while ((data=br.readLine()) != null){
                    sb.append(data);
                }
                br.close();
                data = sb.toString();
            } catch (FileNotFoundException e) {
                data="ERROR";
                e.printStackTrace();
            } catch (IOException e) {
                data="ERROR";
                e.printStackTrace();
            } finally {
                if (br!=null)
                    try {
                        br.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                if (fr!=null) {
                    try {
                        fr.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
            return data;
        }
        String batteryLevel = "Reading...";
        float diskPercent = 0;
        float batteryPercent = 0;
        float ramPercent = 0;
        int batteryVoltage;
        String ramTotalStr = "";
        String ramFreeStr = "";
        int batteryTemperature;
        long ramCached = 0;
        float ramCachedPercent = 0;
        String ramCachedStr = "";

        /**
         * Treats EXTRA_LEVEL as a value out of 100 without reading the scale. A missing level
         * gives -1, shown as "-1%" with a bar fraction of -0.01.
         */
        class MyBatteryReceiver extends BroadcastReceiver{

            @Override
            public void onReceive(Context context, Intent intent) {
                int batteryLevel = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
                // The local batteryLevel hides the outer String field, so InfoEngine.this is
                // needed to set the text.
                InfoEngine.this.batteryLevel = batteryLevel + "%";
                batteryPercent = batteryLevel/100.0f;
                batteryVoltage = intent.getIntExtra(BatteryManager.EXTRA_VOLTAGE, 0);  // unit: mV
                batteryTemperature = intent.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, 0); // 温度的单位是 0.1℃
            }
        }
        MyBatteryReceiver myBatteryReceiver = new MyBatteryReceiver();
        /**
         * Measures the primary external storage. diskPercent is available ÷ total, so the bar
         * shows the free share: 250,000 free of 1,000,000 blocks gives 0.25. size is a long, so
         * byte products above 2 GB do not overflow int. On failure the texts stay "N/A" and
         * diskPercent keeps its last value.
         */
        private String df(){
            String total = "N/A";
            String free = "N/A";
            try {
                StatFs statFs = new StatFs(Environment.getExternalStorageDirectory().getAbsolutePath());
                long size = statFs.getBlockSize();
                long total_s = statFs.getBlockCount();
                long free_s = statFs.getAvailableBlocks();
                total = Formatter.formatFileSize(getApplicationContext(), size* total_s);
                free = Formatter.formatFileSize(getApplicationContext(), size* free_s);
                diskPercent = (size*free_s*1.0f) / (size* total_s*1.0f);
            } catch (Exception e){
                e.printStackTrace();
            }
            return getString(R.string.free) + " " + free + " " + getString(R.string.total) + " " + total;
        }
        public void getMemoryInfo() {
            String path = "/proc/meminfo";
            long total = 0l;
            long free = 0l;
            FileReader fr = null;
            BufferedReader br = null;
            try {
                fr = new FileReader(path);
                br = new BufferedReader(fr, 8192);
                String line;
                // Parses "Name:   value kB" lines, matching names case-insensitively against three
                // exact keys, so "SwapCached" does not count as "Cached".
                while ((line = br.readLine()) != null) {
                    try {
                        String name = line.split(":")[0];
                        String value = line.split(":")[1];
                        switch (name.toLowerCase()){
                            case "memtotal":
                                // kB is multiplied by 1000: "3809120 kB" becomes 3,809,120,000
                                // bytes before formatting.
                                total = Long.parseLong(value.toUpperCase().replace("KB", "").trim()) * 1000L;
                                ramTotalStr = Formatter.formatFileSize(getApplicationContext(), total);
                                break;
                            case "memfree":
                                free = Long.parseLong(value.toUpperCase().replace("KB", "").trim()) * 1000L;
                                ramFreeStr = Formatter.formatFileSize(getApplicationContext(), free);
                                break;
                            case "cached":
                                ramCached = Long.parseLong(value.toUpperCase().replace("KB", "").trim()) * 1000L;
                                ramCachedStr = Formatter.formatFileSize(getApplicationContext(), ramCached);
                                break;
                        }
                        // Recomputed after every line. Float division by a still-zero total gives
                        // NaN or Infinity rather than an exception, and the values settle once
                        // MemTotal, MemFree and Cached have been read.
                        ramCachedPercent = ramCached * 1.0f / total;
                        ramPercent = 1.0f - (free*1.0f / total);
                    } catch (Exception e){
                        // A bad line only marks the strings ERROR; a later matching line
                        // overwrites them again.
                        ramTotalStr = "ERROR";
                        ramFreeStr = "ERROR";
                    }
                }
            } catch (IOException e) {
                ramTotalStr = "ERROR";
                ramFreeStr = "ERROR";
            } finally {
                if (br!=null)
                    try {
                        br.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
            }
        }

    }
}
