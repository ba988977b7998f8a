/*
 * Runs the launch screen that decides whether the HTML5 game bundle must be downloaded before the
 * game opens. On the first resume, after a 500 ms delay, it checks storage permission. Run() then
 * starts a 6-second timeout and fetches version JSON on a worker thread. The reply returns to the
 * main thread through a Handler and either hands off to ZIPUpdate or calls joinGame(), which opens
 * WebViewActivity and finishes this activity. Timeouts, lost network, bad JSON and unzip failures
 * all post to HANDLER_error, which reports the error and shows a dialog whose Confirm retries
 * Run().
 */
package com.dorlaria.wish;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.provider.Settings;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.firebase.iid.FirebaseInstanceId;
import com.livechatinc.inappchat.ChatWindowConfiguration;
import com.livechatinc.inappchat.ChatWindowView;
import com.dorlaria.wish.HotUpdate.ZIPUpdate;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.json.JSONException;
import org.json.JSONObject;

public class LaunchActivity extends Activity {
    /**
     * Installed app version, set in Run() before the worker thread reads it in GetServerVersion.
     */
    private static String localapkversion = "";
    /**
     * True between onResume and onPause.
     */
    public static boolean isForeground;
    /**
     * Only the first entry is checked before requesting, but both are requested together.
     */
    private static String[] permissions = {
    Manifest.permission.WRITE_EXTERNAL_STORAGE,
    Manifest.permission.READ_EXTERNAL_STORAGE};
    /**
     * Time of the last back press, compared in exit().
     */
    private long mExitTime = 0;
    private boolean mStarted = false;//版本检测已启动，再次恢复时不重复

    /**
     * Created on the main thread along with the activity, so posted runnables run on the UI
     * thread.
     */
    Handler handler  = new Handler();

    @Override
    protected void onPause() {
        super.onPause();
        isForeground = false;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning false after exit() keeps the default back handling from closing the activity
        // on the first press.
        if (keyCode == KeyEvent.KEYCODE_BACK ) {
            exit();
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void exit() {
        // Two back presses within 1500 ms exit. A slower second press shows the toast again and
        // restarts the window.
        if ((System.currentTimeMillis() - mExitTime) > 1500) {
            Toast.makeText(this.getApplicationContext(), "Click again to exit game", Toast.LENGTH_SHORT).show();
            mExitTime = System.currentTimeMillis();
        } else {
            finish();
            // finish() alone would leave the process alive; System.exit ends it at once.
            System.exit(0);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The clipboard tag is refreshed on every resume, but because of mStarted the version
        // check below runs only once per activity instance.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                //根据剪贴板内容设置Tag
                DefConfig.Tag = GetCopyInfo();
                if (mStarted) return;
                mStarted = true;

                // 6.0以上的申请权限问题
                // 验证是否允许权限
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    // Checks only write storage. Before API 23 permissions are granted at install,
                    // so Run() starts directly.
                    int i = checkSelfPermission(permissions[0]);
                    if (i != PackageManager.PERMISSION_GRANTED) {
                        // 如果没有授予该权限，就去提示用户请求
                        requestPermissions(permissions, 1);
                    } else {
                        Run();
                    }
                }else {
                    Run();
                }

            }
        }, 500);
        isForeground = true;
    }


    public TextView Updatetext;//检测更新大小
    public TextView Updatetext2;//检测更新大小
    public ProgressBar Bar_Percentage;//更新进度条

    @SuppressLint("HardwareIds")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        App.APP_STATUS = 1;
        setContentView(R.layout.activity_launch);

        //9.0问题
        closeAndroidPDialog();

        Bar_Percentage = findViewById(R.id.Bar_Percentage);
        Bar_Percentage.setVisibility(View.INVISIBLE);
        Bar_Percentage.setProgress(0);
        Updatetext = findViewById(R.id.update);
        Updatetext2 = findViewById(R.id.update2);
        Updatetext.setVisibility(View.INVISIBLE);
        Updatetext2.setVisibility(View.INVISIBLE);

        Button helpButton = findViewById(R.id.button5);
        Button clearCacheButton = findViewById(R.id.button4);
        helpButton.setOnClickListener(onClickHelp);
        clearCacheButton.setOnClickListener(onClickClearCache);

        //获取包名(PG:packagename)
        DefConfig.PGName = getString(R.string.PackgeName);

        //获取android设备ID(AndroidId)
        DefConfig.ANDROID_ID = Settings.System.getString(getContentResolver(), Settings.Secure.ANDROID_ID);

        //隐藏底部虚拟按键栏
        hideBottomNav();

        FirebaseInstanceId.getInstance().getInstanceId();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // An empty builder has no checks enabled, so this replaces any existing VM policy with
            // one that detects nothing.
            StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
            StrictMode.setVmPolicy(builder.build());
        }

    }

    private String TAG = "★★★★★";

    //剪贴板内容以不小于10000的数字开头时返回"0"，否则返回isgoogle
    private String GetCopyInfo() {
        String Copy = "";
        try {
            ClipboardManager cm = (ClipboardManager) this.getSystemService(CLIPBOARD_SERVICE);
            //  获取粘贴信息
            ClipData copyCB = cm.getPrimaryClip();
            // Throws when the clipboard is empty or holds no text, and the catch turns that into
            // the isgoogle value.
            String copy = copyCB.getItemAt(0).getText().toString();
            String[] str = copy.split("\\=>");
            // Only the text before the first "=>" is parsed. "12345=>abc" gives 12345 and so "0";
            // "500=>abc" gives the isgoogle string; "abc" fails parsing and also falls back to
            // isgoogle.
            int Rand = Integer.parseInt(str[0]);
            Copy = Rand >= 10000 ? "0" : getString(R.string.isgoogle);
        } catch (Exception e) {
            Copy = getString(R.string.isgoogle);
        }
        return Copy;
    }

    private ChatWindowView fullScreenChatWindow;

    //LiveChat
    public void startFullScreenChat() {
        //群组id:       group_id
        ChatWindowConfiguration configuration = new ChatWindowConfiguration("YOUR_LIVECHAT_LICENCE_ID", "group_id", "Visitor name", "visitor@email.com", null);
        // The chat window is created and initialised once per activity and reused on later help
        // taps.
        if (fullScreenChatWindow == null) {
            fullScreenChatWindow = ChatWindowView.createAndAttachChatWindowInstance(this);
            fullScreenChatWindow.setUpWindow(configuration);
            fullScreenChatWindow.initialize();
        }
        fullScreenChatWindow.showChatWindow();
    }

    //帮助和客服
    private View.OnClickListener onClickHelp = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            startFullScreenChat();
        }
    };

    //清楚缓存
    private View.OnClickListener onClickClearCache = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            ShowClearCache("Confirm to Clear Cache");
        }
    };

    //清除弹窗
    private void ShowClearCache(String Tips) {
        // No dialog is built once the activity is finishing.
        if (LaunchActivity.this.isFinishing()) {
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(LaunchActivity.this);
        builder.setTitle("Tips");
        builder.setMessage(Tips);
        builder.setPositiveButton("Confirm", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                //停止下载并清除缓存
                ZIPUpdate.StopDownLoad();
                clearCache();
            }
        });
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
            }
        });
        // The dialog can only be closed through its buttons.
        builder.setCancelable(false).create();
        builder.show();
    }

    //清除缓存
    public void clearCache() {
        // Deletes the whole preload folder, including the unpacked game and its version.json, so
        // the next request sends an empty h5version.
        String cachePath = DefConfig.preloadPath();
        File cacheDir = new File(cachePath);
        if (cacheDir.exists()) {
            deleteAllFilesOfDir(cacheDir);
        }
        // Run() is called even when there was nothing to delete, which restarts the version check
        // and the timer.
        Run();
    }

    //隐藏底部虚拟按键栏
    public void hideBottomNav() {
        View decorView = this.getWindow().getDecorView();
        // Clears all flags before applying the immersive set.
        decorView.setSystemUiVisibility(0);
        int uiOptions = View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
        decorView.setSystemUiVisibility(uiOptions);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 1: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Run();
                } else {
                    // 没有获取到权限
                    ShowTips("Cannot proceed without obtaining relevant permissions, please restart application authorization.", false);
                }
                return;
            }
        }
    }

    private void closeAndroidPDialog() {
        // Runs only above API 27. Each reflective step has its own try, so a failure in the first
        // does not skip the second, and any failure is only printed.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.O_MR1) {
            try {
                Class aClass = Class.forName("android.content.pm.PackageParser$Package");
                Constructor declaredConstructor = aClass.getDeclaredConstructor(String.class);
                declaredConstructor.setAccessible(true);
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                Class cls = Class.forName("android.app.ActivityThread");
                Method declaredMethod = cls.getDeclaredMethod("currentActivityThread");
                declaredMethod.setAccessible(true);
                Object activityThread = declaredMethod.invoke(null);
                Field mHiddenApiWarningShown = cls.getDeclaredField("mHiddenApiWarningShown");
                mHiddenApiWarningShown.setAccessible(true);
                // Marks the hidden-API warning as already shown on the current ActivityThread.
                mHiddenApiWarningShown.setBoolean(activityThread, true);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    //拿到服务端版本的回调
    private Handler HANDLER_ServerJson_Launch = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            String serverVersion = msg.getData().getString("value");
            Log.d(TAG, "开发：服务器版本数据:" + serverVersion);
            GetServerVersionInfo(serverVersion);
        }
    };

    //判断服务器是否需要更新
    private void GetServerVersionInfo(String json) {
        //打断倒计时
        mZIPCountDownTimer.cancel();

        // The timer was cancelled first so a late timeout cannot raise a connection error after
        // this reply. The JSON must have a data object with version, appresUrl, zipname and
        // update, or the catch runs.
        try {
            JSONObject jsonObj = new JSONObject(json);
            // Fields are written in order, so if a later key is missing, the earlier ones keep
            // their new values.
            DefConfig.BaseH5Version = jsonObj.getJSONObject("data").getString("version");
            DefConfig.H5DownLoadPath = jsonObj.getJSONObject("data").getString("appresUrl");
            DefConfig.H5DownLoadName = jsonObj.getJSONObject("data").getString("zipname");
            DefConfig.Update = jsonObj.getJSONObject("data").getInt("update");
            // Only exactly 1 starts the download; 0 or any other number opens the game from local
            // files.
            if (DefConfig.Update == 1) {
                ZIPUpdate.StartZIPCheckVersion(LaunchActivity.this);
            } else {
                //不需要更新，直接进入游戏
                DefConfig.USELocalResourcePlay = true;
                joinGame();
            }
        } catch (JSONException e) {
            e.printStackTrace();
            // Calling onFinish directly posts the same error as a timeout, and its dialog lets the
            // user retry.
            mZIPCountDownTimer.onFinish();//数据无效，按连接失败提示
        }
    }


    public void Run() {
        //启动倒计时
        mZIPCountDownTimer.start();
        //检测网络是否可用,检测前是否联网，如果是检测过程中断开，提示重新运行
        if (!isNetworkConnected(getBaseContext())) {
            // With no network, the timer is stopped and the error is posted at once instead of
            // waiting for the timeout.
            mZIPCountDownTimer.cancel();
            ZIPUpdate.StopDownLoad();
            Message msga = new Message();
            Bundle data = new Bundle();
            data.putString("Err", "The network connection is broken. Please try again after recovery.");
            msga.setData(data);
            HANDLER_error.sendMessage(msga);
            return;
        }
        localapkversion = DefConfig.getVersionName(this);
        Runnable runnableServerVersion = new Runnable() {
            @Override
            public void run() {
                Message msg = new Message();
                Bundle data = new Bundle();
                try {
                    // GetServerVersion does blocking network I/O, which is why it runs on this
                    // worker thread.
                    data.putString("value", GetServerVersion());
                } catch (Exception e) {
                    return;//倒计时结束后提示，由弹窗的Confirm重试
                }
                msg.setData(data);
                // The handler carries the reply to the main thread.
                HANDLER_ServerJson_Launch.sendMessage(msg);
            }
        };
        new Thread(runnableServerVersion).start();
    }

    private static String GetLocalVersionInfo(String json) {
        // GetLocalVersion returns the literal "" when the file cannot be read, and this test
        // catches that. Any other text that is not JSON with a version key also yields "".
        if (json == "")
            return "";
        try {
            return new JSONObject(json).getString("version");
        } catch (JSONException e) {
            return "";
        }
    }


    public static String GetLocalVersion() {
        //读取内置文件版本号
        String versionFilePath = DefConfig.preloadPath() + "http/egret/game/version.json";
        File jsonFile = new File(versionFilePath);
        try (Reader reader = new InputStreamReader(new FileInputStream(jsonFile), "utf-8")) {
            int ch = 0;
            StringBuffer sb = new StringBuffer();
            // Reads one char at a time until end of stream; a missing or unreadable file returns
            // "" from the catch.
            while ((ch = reader.read()) != -1) {
                sb.append((char) ch);
            }
            return sb.toString();
        } catch (IOException e) {
            return "";
        }
    }


    //获取服务得版本号
    public String GetServerVersion() throws Exception {
        HttpURLConnection connection = null;
        try {
            // Reports the release, the installed app version and the local bundle version; an
            // empty h5version means no bundle is on disk yet.
            URL url = new URL(DefConfig.versionURL + "?req=" +
                    "{\"sid\":\"104\",\"release\":\"" + DefConfig.release + "\",\"version\":\""
                    + localapkversion +
                    "\",\"h5version\":\"" + GetLocalVersionInfo(GetLocalVersion()) + "\"}" +
                    "&demo=" + DefConfig.demo);
            connection = (HttpURLConnection) url.openConnection();

            connection.setDoOutput(true);
            connection.setRequestMethod("GET");
            connection.setRequestProperty("Content-Type",
                    "application/x-www-form-urlencoded; charset=UTF-8");
            // Any connection or HTTP failure throws out of this method, and the finally block
            // still disconnects.
            InputStream is = connection.getInputStream();
            BufferedReader in = new BufferedReader(new InputStreamReader(is, "utf-8"));

            StringBuilder sbResult = new StringBuilder();
            String strRead = "";
            while ((strRead = in.readLine()) != null) {
                // Each line is rejoined with "\n", so the result ends with a newline, which
                // JSONObject parsing ignores.
                sbResult.append(strRead + "\n");
            }
            return sbResult.toString();
        } finally {
            if (connection != null) connection.disconnect();
        }
    }


    public static void SendError(String error) throws Exception {
        // Prefixes the device ID and keeps the text in the shared DefConfig.ErrMsg, which the
        // request below reads.
        DefConfig.ErrMsg = DefConfig.ANDROID_ID + ":" + error;
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                HttpURLConnection connection = null;
                try {
                    // The message is placed inside the JSON exactly as given. The request runs on
                    // a new thread, so the calling handler returns at once.
                    URL url = new URL(DefConfig.ErrorURL + "?req=" +
                            "{\"sid\":\"104\",\"channel\":" + "\"" + "1002" + "\"" + "," + "\"content\":\""
                            + DefConfig.ErrMsg + "\"}" + "&demo=" + DefConfig.demo);
                    Log.d("★★★★★", "SendError: " + url);
                    connection = (HttpURLConnection) url.openConnection();
                    connection.setDoOutput(true);
                    connection.setRequestMethod("GET");
                    connection.setRequestProperty("Content-Type",
                            "application/x-www-form-urlencoded; charset=UTF-8");
                    InputStream is = connection.getInputStream();
                    BufferedReader in = new BufferedReader(new InputStreamReader(is, "utf-8"));
                } catch (Exception e) {
                    // Failures are only logged.
                    Log.e("★★★★★", "SendError: " + e.toString());
                    e.printStackTrace();
                } finally {
                    if (connection != null) connection.disconnect();
                }
            }
        };
        new Thread(runnable).start();
    }


    public void joinGame() {
        //删除临时目录
        File deletePreloadDownLoadZIPPathFile = new File(DefConfig.preloadDownLoadZIPPath);
        if (deletePreloadDownLoadZIPPathFile.exists()) {
            deleteAllFilesOfDir(deletePreloadDownLoadZIPPathFile);
        }

        Intent intent = new Intent(LaunchActivity.this, WebViewActivity.class);
        // WebViewActivity receives the bundle root through the "preloadPath" extra.
        intent.putExtra("preloadPath", DefConfig.preloadPath());
        startActivity(intent);
        // Disables the transition animation; finishing keeps back navigation from returning here.
        overridePendingTransition(0, 0);
        LaunchActivity.this.finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    //提示弹窗
    private void ShowTips(String Tips, boolean IsRun) {
        if (LaunchActivity.this.isFinishing()) {
            return;
        }
        // Any download in progress is stopped before the dialog appears.
        ZIPUpdate.StopDownLoad();
        AlertDialog.Builder builder = new AlertDialog.Builder(LaunchActivity.this);
        builder.setTitle("Network error");
        builder.setMessage(Tips);
        builder.setPositiveButton("Confirm", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                // With IsRun true, Confirm retries the whole check; Cancel always closes the
                // activity.
                if (IsRun) {
                    Run();
                } else {
                    LaunchActivity.this.finish();
                }

            }
        });
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                LaunchActivity.this.finish();
            }
        });
        builder.setCancelable(false).create();
        builder.show();
    }

    /**
     * 递归清除文件夹下所有文件
     */
    public static void deleteAllFilesOfDir(File path) {
        if (path == null) return;
        if (!path.exists()) return;
        if (path.isFile()) {
            // A file gets up to 10 more delete attempts, each preceded by System.gc().
            boolean result = path.delete();
            int tryCount = 0;
            while (!result && tryCount++ < 10) {
                System.gc(); // 回收资源
                result = path.delete();
            }
        }
        // For a file, listFiles returns null, so recursion only walks directories. Children are
        // removed first so the directory is empty when it is deleted below.
        File[] files = path.listFiles();
        if (files != null) {
            for (int i = 0; i < files.length; i++) {
                deleteAllFilesOfDir(files[i]);
            }
        }
        // For a file that was already removed above, this call just returns false.
        path.delete();
    }

    private static boolean isInsideDir(File file, String dirPath) throws IOException {
        // Canonical paths resolve ".." and symbolic links, so an entry like "../x" under
        // /sdcard/p/publish/ becomes /sdcard/p/x and fails the prefix test.
        String base = new File(dirPath).getCanonicalPath();
        String target = file.getCanonicalPath();
        if (target.equals(base)) {
            return true;
        }
        // When dirPath has no trailing separator, the canonical base is compared as a plain
        // prefix.
        if (!dirPath.isEmpty() && !dirPath.endsWith("/") && !dirPath.endsWith(File.separator)) {
            return target.startsWith(base);
        }
        // Otherwise a separator is appended to the canonical base, which has none. So
        // /sdcard/p/publish matches /sdcard/p/publish/a but not /sdcard/p/publishx.
        return target.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
    }

    /* 解压zip文件到指定目录
     */
    public void unzip(File f, String Unzippath) {
        try (FileInputStream fis = new FileInputStream(f.getAbsolutePath());
             ZipInputStream zin = new ZipInputStream(new BufferedInputStream(fis))) {
            ZipEntry entry;
            while ((entry = zin.getNextEntry()) != null) {
                FileOutputStream fout;
                byte data[] = new byte[4096];
                int count;

                // The entry name is appended directly, so Unzippath must end with a separator.
                String filename = Unzippath + entry.getName();
                File fo = new File(filename);
                // An entry that would land outside Unzippath aborts the whole extraction through
                // the catch below.
                if (!isInsideDir(fo, Unzippath)) {
                    throw new IOException("Zip entry outside target dir: " + entry.getName());
                }
                // Names ending in a slash are directory entries and only create folders.
                if (entry.getName().endsWith("/")) {
                    fo.mkdirs();
                } else {
                    File parentDir = new File(fo.getParent());
                    if (!parentDir.exists()) {
                        parentDir.mkdirs();
                    }
                    fout = new FileOutputStream(fo);
                    try (BufferedOutputStream dest = new BufferedOutputStream(fout, data.length)) {
                        // write the current file to disk output stream
                        while ((count = zin.read(data, 0, data.length)) != -1) {
                            dest.write(data, 0, count);
                        }
                        dest.flush();
                    }
                }
            }
        } catch (Exception e) {
            // Any failure clears ZIPUpdate.downOK, keeps the ZIP file and shows the network error
            // dialog with a retry.
            ZIPUpdate.downOK = false;
            Message msg = new Message();
            Bundle data = new Bundle();
            data.putString("Err", "The network connection is broken. Please try again after recovery.");
            msg.setData(data);
            HANDLER_error.sendMessage(msg);
            return;
        }
        // The ZIP is deleted only after every entry has been written.
        f.delete();
        // Moves to the UI thread to start the next activity; the event is reported with type 2.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                //发送日志
                DefConfig.SendPoint(2);
                joinGame();
            }
        });
    }

    //错误提示的回调
    public Handler HANDLER_error = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Every error is reported to the server before the retry dialog opens.
            String recdata = msg.getData().getString("Err");//获取值
            try {
                SendError(recdata);
            } catch (Exception ignored) {

            }
            // Always offers a retry, because IsRun is true.
            ShowTips(recdata, true);
        }
    };

    //判断是否联网
    public boolean isNetworkConnected(Context context) {
        // A null context or no active network returns false.
        if (context != null) {
            ConnectivityManager mConnectivityManager = (ConnectivityManager) context.getSystemService(CONNECTIVITY_SERVICE);
            NetworkInfo mNetworkInfo = mConnectivityManager.getActiveNetworkInfo();
            if (mNetworkInfo != null) {
                return mNetworkInfo.isAvailable();
            }
        }
        return false;
    }

    //设置一个倒计时
    private CountDownTimer mZIPCountDownTimer = new CountDownTimer(6000, 1000) {

        @Override
        public void onTick(long millisUntilFinished) {
        }

        @Override
        public void onFinish() {
            Message msg = new Message();
            Bundle data = new Bundle();
            data.putString("Err", "Connection fail. Please check your network connection.");
            msg.setData(data);
            HANDLER_error.sendMessage(msg);
        }
    };
}
