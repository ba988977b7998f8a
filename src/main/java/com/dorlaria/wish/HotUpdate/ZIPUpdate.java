/*
 * Downloads the game ZIP on a background thread, shows byte and percent progress on the launch
 * screen, then hands the file to LaunchActivity.unzip for the preload folder. Only the thread held
 * in downloadThread counts as current. StopDownLoad clears that field, and any running thread
 * notices at its next read-loop check, deletes its own temporary file and ends without showing an
 * error. StartZIPCheckVersion always clears the field before starting a new thread, so an older
 * download stops rather than racing the new one.
 */
package com.dorlaria.wish.HotUpdate;

import android.os.Bundle;
import android.os.Message;
import android.view.View;

import com.dorlaria.wish.DefConfig;
import com.dorlaria.wish.LaunchActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/*
 * 热更新：下载游戏ZIP并显示进度，完成后交给LaunchActivity解压
 */
public class ZIPUpdate {
    /**
     * Reset to false at each start and set to true only after a complete download, just before
     * unzipping.
     */
    public static boolean downOK = false;
    private static volatile Thread downloadThread;//正在下载的线程，停止时置空

    public static void StartZIPCheckVersion(final LaunchActivity activity) {
        StopDownLoad();
        downOK = false;
        downloadThread = new Thread() {
            @Override
            public void run() {
                download(activity, this);
            }
        };
        downloadThread.start();
    }

    //停止下载：线程发现自己被停止后删除临时文件并退出，不解压也不报错
    public static void StopDownLoad() {
        downloadThread = null;
    }

    private static void download(LaunchActivity activity, Thread self) {
        File dir = new File(DefConfig.preloadDownLoadZIPPath);
        dir.mkdirs();
        File file = new File(dir, self.getId() + "_" + DefConfig.H5DownLoadName);//每个线程一个文件，被停止的线程只删除自己的
        boolean complete = false;
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(DefConfig.H5DownLoadPath + DefConfig.H5DownLoadName).openConnection();
            // A non-200 answer takes the same path as a broken connection, so a missing ZIP shows
            // the network error dialog too.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + connection.getResponseCode());
            }
            // This is -1 when the server sends no length; showProgress then shows 0% throughout.
            long total = connection.getContentLengthLong();
            long done = 0;
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(file)) {
                byte[] buffer = new byte[8192];
                int count;
                // The stop check comes before each read, so a stopped download ends within one 8
                // KB chunk and writes nothing more.
                while (downloadThread == self && (count = in.read(buffer)) != -1) {
                    out.write(buffer, 0, count);
                    done += count;
                    showProgress(activity, done, total);
                }
            }
            // A thread stopped after its last read still counts as incomplete, so finally deletes
            // its file and it never unzips.
            complete = downloadThread == self;
        } catch (IOException e) {
            // Only the current thread reports, so a stopped download fails silently.
            if (downloadThread == self) {
                Message msg = new Message();
                Bundle data = new Bundle();
                data.putString("Err", "The network connection is broken. Please try again after recovery.");
                msg.setData(data);
                activity.HANDLER_error.sendMessage(msg);
            }
        } finally {
            if (connection != null) connection.disconnect();
            if (!complete) {
                file.delete();
            }
        }
        // The connection is already closed here, and unzipping runs on this download thread, not
        // the UI thread.
        if (complete) {
            downOK = true;
            DefConfig.USELocalResourcePlay = true;
            activity.unzip(file, DefConfig.preloadPath());
        }
    }

    private static void showProgress(final LaunchActivity activity, final long done, final long total) {
        // Long arithmetic keeps done*100 from overflowing for big files; for example 4096 of 8192
        // bytes gives 50.
        final int percent = total > 0 ? (int) (done * 100 / total) : 0;
        // Views may only be changed on the UI thread, so each update is posted there.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                activity.Bar_Percentage.setVisibility(View.VISIBLE);
                activity.Updatetext.setVisibility(View.VISIBLE);
                activity.Updatetext2.setVisibility(View.VISIBLE);
                activity.Bar_Percentage.setProgress(percent);
                activity.Updatetext.setText(DefConfig.getShowInfoType(done) + "/" + DefConfig.getShowInfoType(total));
                activity.Updatetext2.setText(percent + "%");
            }
        });
    }
}
