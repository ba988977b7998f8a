/*
 * Holds the launcher's shared static settings and small helpers. LaunchActivity fills in the
 * package name, device ID, tag and H5 bundle data from the version check, and SendPoint later
 * reads those same fields to report an event. Every local bundle path derives from preloadPath().
 * The report runs on its own thread, so callers never wait on the network.
 */
package com.dorlaria.wish;

import android.content.Context;
import android.content.pm.PackageManager;
import android.util.Log;

import com.facebook.FacebookSdk;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.DecimalFormat;

public class DefConfig {
    public static String Devplatform = "Android";//平台
    public static String ErrMsg = "Android err";
    /**
     * Filled in by LaunchActivity.onCreate; until then it is empty. SendPoint sends it under the
     * "imei" key.
     */
    public static String ANDROID_ID = "";
    public static String BaseH5Version = "1.0.0";//H5版本
    /**
     * Replaced from the clipboard on every LaunchActivity resume, either with "0" or with the
     * isgoogle string resource.
     */
    public static String Tag = "1";
    public static final String demo = "0";
    public static final String release = "3";
    public static String H5DownLoadPath = "";
    public static String H5DownLoadName = "";
    /**
     * Copied from data.update in the version response; 1 starts a ZIP download, and any other
     * value plays local resources.
     */
    public static int Update = 0;
    public static String KFUrlPath = "";
    /**
     * Must stay above preloadDownLoadZIPPath. Static fields initialise in textual order, so that
     * final path is built once from this default value. Reassigning PGName later changes
     * preloadPath() but not preloadDownLoadZIPPath.
     */
    public static String PGName = "com.dorlaria.wish";//先于preloadDownLoadZIPPath赋值
    public static final String preloadDownLoadZIPPath = preloadPath() + "DownLoadZIP";//ZIP临时文件地址
    private static String TAG = "★★CONFIG★★";
    public static String NoApp = "This app is not installed!";

    /**
     * Set to true when the server reports that no update is needed.
     */
    public static Boolean USELocalResourcePlay = false;

    /**
     * Passed through getFileDirByUrl, this gives "http/egret/game/", the folder under
     * preloadPath() where GetLocalVersion looks for version.json.
     */
    public static final String LocalgameUrl = "http://egret/game/index.html";
    public static final String versionURL = "http://api.game.example/game/hall/checkVersion.php";
    public static final String ErrorURL = "http://api.game.example/game/hall/downloaderror.php";
    public static final String PointURL = "http://api.game.example/game/hall/buriedpoint.php";

    /*
     * 获取SD卡加载更新路径下的apk目录url
     */
    public static String preloadPath() {
        // Recomputed on every call, so it follows the current PGName; with the default name it
        // yields /sdcard/com.dorlaria.wish/publish/.
        return "/sdcard/" + PGName + "/publish/";
    }

    /*
     * 获得远程文件所在主机的目录
     */
    public static String getFileDirByUrl(String url) {
        String fileUrl = url.substring(0, url.lastIndexOf('/') + 1);
        fileUrl = fileUrl.replaceFirst("://", "/");
        // Replaces every remaining colon, such as the one before a port, not just the first.
        fileUrl = fileUrl.replace(":", "#0A");
        return fileUrl;
    }

    /**
     * 获取本地软件版本号
     */
    public static String getVersionName(Context ctx) {
        String versionName = "";
        PackageManager pm = ctx.getPackageManager();
        try {
            // On NameNotFoundException the trace is printed and the empty string is returned, so
            // callers send an empty version instead of failing.
            versionName = pm.getPackageInfo(ctx.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionName;
    }

    /*
     * 文件大小转换
     * */
    public static String getShowInfoType(long value) {
        // Negative sizes are shown as 0B.
        if (value < 0) value = 0;
        DecimalFormat df = new DecimalFormat(".00");
        float size = value;
        // Each bound is strict, so exactly 1024 bytes stays "1024B" and exactly 1 MiB shows as
        // "1024.00KB". 1536 bytes divides to 1.5 and prints as "1.50KB".
        if (size > 1024 * 1024 * 1024f) {
            return df.format(size / (1024 * 1024 * 1024f)) + "GB";
        } else if (size > 1024 * 1024f) {
            return df.format(size / (1024 * 1024f)) + "MB";
        } else if (size > 1024f) {
            return df.format(size / 1024f) + "KB";
        }
        // Below the KB threshold the raw long is printed with no decimals.
        return value + "B";
    }

    /**
     * 发送埋点信息
     */
    public static void SendPoint(int type) {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                HttpURLConnection connection = null;
                try {
                    // The JSON text goes into the query exactly as built here. type is written as
                    // a bare number, while the other values are quoted strings. The channel and
                    // app version are read through the FacebookSdk application context, and any
                    // exception there is caught below.
                    URL url = new URL(PointURL + "?req=" +
                            "{\"sid\":\"104\",\"channel\":" + "\"" + FacebookSdk.getApplicationContext().getString(R.string.channel) + "\"" + "," +
                            "\"version\":" + "\"" + DefConfig.getVersionName(FacebookSdk.getApplicationContext()) + "\"" + "," +
                            "\"h5_version\":" + "\"" + BaseH5Version + "\"" + "," +
                            "\"tag\":" + "\"" + Tag + "\"" + "," +
                            "\"imei\":" + "\"" + ANDROID_ID + "\"" + "," +
                            "\"mid\":" + "\"" + "" + "\"" + "," +
                            "\"type\":" + type + "}" + "&demo=" + demo + "&isb=99");
                    Log.d("★★★★★", "SendPoint: " + url);

                    connection = (HttpURLConnection) url.openConnection();
                    connection.setDoOutput(true);
                    connection.setRequestMethod("GET");
                    connection.setRequestProperty("Content-Type",
                            "application/x-www-form-urlencoded; charset=UTF-8");
                    // Opening the input stream is what sends the request; the body is never read,
                    // and the connection is closed in finally.
                    InputStream is = connection.getInputStream();
                    BufferedReader in = new BufferedReader(new InputStreamReader(is, "utf-8"));
                } catch (Exception e) {
                    // Any failure, including having no network, is only logged; the caller is
                    // never told.
                    Log.e("★★★★★", "SendError: " + e.toString());
                    e.printStackTrace();
                } finally {
                    if (connection != null) connection.disconnect();
                }
            }
        };
        // Starts a new thread per call, so SendPoint returns at once and can be called from the UI
        // thread.
        new Thread(runnable).start();
    }


}
