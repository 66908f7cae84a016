/*
 * Downloads an APK over HTTP to external storage on its own thread, showing progress in a blocking
 * dialog and a custom notification, then starts the system installer. The constructor builds and
 * shows both progress views. run performs the copy and reports percent changes through
 * updateProgressBar, which hops to the UI thread. On success downloadCompleted records version
 * data, notifies the Unity side with no message and calls startInstallApk; on failure the Unity
 * side gets the exception text and the views switch to an error state. The notification and dialog
 * fields are shared between the download thread and these UI-thread callbacks.
 */
package com.melnovo.morning.lib.dowload;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;
import android.support.v4.content.FileProvider;
import android.widget.RemoteViews;

import com.melnovo.morning.MainGameActivity;
import com.melnovo.morning.lib.utils.GameLog;
import com.melnovo.morning.lib.utils.GameUtil;
import com.melnovo.morning.lib.utils.SharedPrefsUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class DownLoadThread extends Thread {
    /**
     * Id under which the download notification is posted and updated, so each update replaces the
     * same entry.
     */
    public static final int DownloadNotificationTag = 0;
    public static final int DownloadNotificationVeiwTag = 200;
     private String downLoadUrl = "";
     private String apkName = "";
     private Activity mainActivity = null;
     private ProgressDialog progressDialog;
     private NotificationManager notifyMgr;
     private Notification apkNotify;
     /**
      * Builds the notification with a custom layout whose icon, text and horizontal bar are later
      * addressed by resource name, and posts it at 0%. The dialog cannot be cancelled by the user,
      * so it stays up until updateProgressBar closes it.
      */
     public DownLoadThread(Activity activity, String url, String fileName)
     {
         mainActivity = activity;
         downLoadUrl = url;
         apkName = fileName;
         if (notifyMgr == null) {
             notifyMgr = (NotificationManager) mainActivity.getSystemService(Context.NOTIFICATION_SERVICE);
             apkNotify = new Notification(GameUtil.getResourcesId("drawable", "app_icon"), GameUtil.getText("sb_updating"), System.currentTimeMillis());
             apkNotify.contentView = new RemoteViews(mainActivity.getPackageName(),GameUtil.getResourcesId("layout", "sb_notification"));
             // During the download a tap on the notification reopens the activity with its current
             // intent; at 100% this is replaced by an installer intent.
             apkNotify.contentIntent = PendingIntent.getActivity(mainActivity, 0, mainActivity.getIntent(), 0);
         }
         if (progressDialog == null) {
             progressDialog = new ProgressDialog(mainActivity);
         }
         apkNotify.contentView.setImageViewResource(GameUtil.getResourcesId("id", "imageView"), GameUtil.getResourcesId("drawable", "app_icon"));
         apkNotify.contentView.setTextViewText(GameUtil.getResourcesId("id", "text"), GameUtil.getText("sb_updateto") + "0%");
         apkNotify.contentView.setProgressBar(GameUtil.getResourcesId("id", "progress_horizontal"), 100, 0, false);
         notifyMgr.notify(DownloadNotificationTag, apkNotify);
         progressDialog.setTitle(GameUtil.getText("sb_updateto"));
         progressDialog.setMessage(GameUtil.getText("sb_pleasewait"));
         progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
         progressDialog.setCancelable(false);
         progressDialog.show();
     }

    /**
     * Posts to the UI thread and stores a version code under datarecord_currentversion. The code
     * is the number before the first "|" of the saved version string (a saved "123|..." stores
     * 123), or the installed app version code when the saved string is empty. Failures here are
     * only logged; the install still starts.
     */
    void downloadCompleted() {
        mainActivity.runOnUiThread(new Runnable() {
            public void run() {
                try {
                    //保存更新的版本
                    String packageInfo = SharedPrefsUtil.getCurrectGameVersion(MainGameActivity.mainActivity);
                    if(packageInfo.equals("")){
                        SharedPrefsUtil.setInt(MainGameActivity.mainActivity,"datarecord_currentversion",MainGameActivity.mainActivity.getAppVersionCode());
                    }
                    else {
                        String[] verCodeStr = packageInfo.split("\\|");
                        SharedPrefsUtil.setInt(MainGameActivity.mainActivity,"datarecord_currentversion",Integer.valueOf(verCodeStr[0]));
                    }
                    SharedPrefsUtil.setString(MainGameActivity.mainActivity,"datarecord_updatetype","fullPackage");
                    // Success sends no bundle, whereas the failure path in run sends one carrying
                    // msg under the same handler name.
                    GameUtil.sendMessageToUnity3D("HandleSendRequestAfterDownload", null);
                    GameLog.logInfo("Step.3 整包更新 -- 下载成功");
                }
                catch(Exception ex){
                    GameLog.logWarning("整包下载完成，数据统计出现异常");
                    ex.printStackTrace();
                }
                startInstallApk();
            }
        });
    }

    @Override
    public void run()
     {
         // With no URL all work is skipped, so the dialog and notification shown by the
         // constructor stay as they are.
         if (downLoadUrl != "" && downLoadUrl != null)
         {
             HttpClient client = new DefaultHttpClient();
             HttpGet get = new HttpGet(downLoadUrl);
             FileOutputStream fileOutputStream = null;
             try {
                 HttpResponse responses = client.execute(get);
                 HttpEntity entity = responses.getEntity();
                 // -1 when the server sends no length: then no percent is shown until the end.
                 long length = entity.getContentLength();
                 InputStream is = entity.getContent();
                 if (is != null) {

                     // The name is resolved against the external storage root; startInstallApk and
                     // the completion intent rebuild the same path from apkName.
                     File file = new File(Environment.getExternalStorageDirectory(), apkName);
                     fileOutputStream = new FileOutputStream(file);
                     byte[] buf = new byte[1024];
                     int ch = -1;
                     int process = 0;
                     int lastPercent = 0;
                     int currentPercent = 0;
                     while ((ch = is.read(buf)) != -1) {
                         fileOutputStream.write(buf, 0, ch);
                         process += ch;
                         // Percent is bytes so far over Content-Length: 30,000 of 2,000,000 bytes
                         // gives 1.5, cast to 1. Without a length it stays 0.
                         currentPercent = length > 0 ? (int) ((float) process / length * 100.0F) : 0;
                         // Only a change of whole percent posts a UI update; since the count only
                         // grows, that is at most 100 posts instead of one per 1 KB read.
                         if (currentPercent != lastPercent) {
                             lastPercent = currentPercent;
                             updateProgressBar(currentPercent);
                         }
                     }
                     // With no known length the bar jumps straight to 100 here, which also
                     // triggers the completion state in updateProgressBar.
                     if (length <= 0) {
                         updateProgressBar(100);
                     }
                 }

                 fileOutputStream.flush();
                 if (fileOutputStream != null) {
                     fileOutputStream.close();
                 }
                 // Runs after the file is closed, so the installer gets the complete file.
                 downloadCompleted();

             } catch (Exception e) {
                 // A failure at any point, including the HTTP call itself, sends the error text to
                 // the Unity side, then -1 puts the views into the error state.
                 Bundle bundle = new Bundle();
                 bundle.putString("msg", e.toString());
                 GameUtil.sendMessageToUnity3D("HandleSendRequestAfterDownload", bundle);
                 e.printStackTrace();
                 updateProgressBar(-1);
             } finally {
                 // Closes the connection and the file whether or not the copy failed.
                 client.getConnectionManager().shutdown();
                 try {
                     if (fileOutputStream != null) {
                         fileOutputStream.close();
                     }
                 } catch (Exception e) {
                     e.printStackTrace();
                 }
             }
         }
     }

     /**
      * Chooses how to hand the APK to the installer by Android version. Before 7.0 it uses a plain
      * file Uri; from 7.0 it uses a content Uri from the FileProvider whose authority is the
      * package name plus ".fileProvider", with read permission granted. From 8.0 it first checks
      * that the app may install packages.
      */
     public void startInstallApk() {
         if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
             if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                 boolean isHaveInstallPermission = mainActivity.getPackageManager().canRequestPackageInstalls();
                 if (!isHaveInstallPermission) {
                     Uri packageUri = Uri.parse("package:"+mainActivity.getPackageName());
                     Intent permissionIntent = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES,packageUri);
                     GameLog.logInfo("Step.3 整包更新 -- 开始安装--安卓版本8.0以上，未获得未知来源应用安装的权限,请求权限");
                     // Without permission the user is sent to the unknown-sources setting for this
                     // package and no install starts in this call; the result comes back to the
                     // activity with request code 10001.
                     mainActivity.startActivityForResult(permissionIntent, 10001);
                 }
                 else {
                     Intent intent = new Intent(Intent.ACTION_VIEW);
                     intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                     intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                     Uri apkUri = FileProvider.getUriForFile(mainActivity, mainActivity.getPackageName() + ".fileProvider", new File(Environment.getExternalStorageDirectory(), apkName));
                     intent.setDataAndType(apkUri, "application/vnd.android.package-archive");
                     GameLog.logInfo("Step.3 整包更新 -- 开始安装--安卓版本8.0以上，已获得未知来源应用安装的权限");
                     mainActivity.startActivity(intent);
                     GameLog.logInfo("Step.3 整包更新 -- 安装成功");
                 }
             }
             else {
                 Intent intent = new Intent(Intent.ACTION_VIEW);
                 intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                 intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                 //把这个path改成provider中的authorities属性
                 Uri apkUri = FileProvider.getUriForFile(mainActivity, mainActivity.getPackageName() + ".fileProvider", new File(Environment.getExternalStorageDirectory(), apkName));
                 intent.setDataAndType(apkUri, "application/vnd.android.package-archive");
                 GameLog.logInfo("Step.3 整包更新 -- 开始安装--安卓版本7.0以上，8.0以下");
                 mainActivity.startActivity(intent);
                 GameLog.logInfo("Step.3 整包更新 -- 安装成功");
             }
         }
         else {
             Intent i = new Intent(Intent.ACTION_VIEW);
             i.setDataAndType(Uri.fromFile(new File(Environment.getExternalStorageDirectory(), apkName)), "application/vnd.android.package-archive");
             GameLog.logInfo("Step.3 整包更新 -- 开始安装--安卓版本7.0以下");
             mainActivity.startActivity(i);
             GameLog.logInfo("Step.3 整包更新 -- 安装成功");
         }
     }
     /**
      * Called from the download thread; the body runs on the UI thread because it touches the
      * dialog and notification. Values of -1 or less mean failure, 0 to 99 are progress, and 100
      * or more also marks completion.
      */
     void updateProgressBar(final int progress)
     {
         mainActivity.runOnUiThread(new Runnable() {
             public void run() {
                 // After an error the dialog field is null, so later calls only print and leave
                 // the notification alone.
                 if (progressDialog == null) {
                     System.out.println("progressDialog is null");
                 }
                 else {
                     if (progress <= -1) {
                         apkNotify.contentView.setTextViewText(GameUtil.getResourcesId("id", "text"), GameUtil.getText("sb_downloaderror"));
                         apkNotify.contentView.setProgressBar(GameUtil.getResourcesId("id", "progress_horizontal"), 100, -1, false);
                         notifyMgr.notify(DownloadNotificationTag, apkNotify);
                         progressDialog.setMessage(GameUtil.getText("sb_downloaderror") + "\n" + GameUtil.getText("sb_checknet"));
                         progressDialog.dismiss();
                         // Clearing the field makes the error state final for any later updates.
                         progressDialog = null;
                     } else {
                         progressDialog.setProgress(progress);
                         apkNotify.contentView.setTextViewText(GameUtil.getResourcesId("id", "text"), GameUtil.getText("sb_updating") + progress + "%");
                         apkNotify.contentView.setProgressBar(GameUtil.getResourcesId("id", "progress_horizontal"), 100, progress, false);
                         notifyMgr.notify(DownloadNotificationTag, apkNotify);
                         // At completion the notification's tap action becomes an install view of
                         // the downloaded file, and FLAG_AUTO_CANCEL removes the notification once
                         // tapped, so the user can reopen the installer from the shade.
                         if (progress >= 100) {
                             Intent intent = new Intent(Intent.ACTION_VIEW);
                             if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                 intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                 GameLog.logInfo("Step.2.5 整包更新 -- 路径"+mainActivity.getPackageName() + ".fileProvider");
                                 Uri apkUri = FileProvider.getUriForFile(mainActivity, mainActivity.getPackageName() + ".fileProvider", new File(Environment.getExternalStorageDirectory(), apkName));
                                 intent.setDataAndType(apkUri, "application/vnd.android.package-archive");
                             } else {
                                 intent.setDataAndType(Uri.fromFile(new File(Environment.getExternalStorageDirectory(), apkName)), "application/vnd.android.package-archive");
                             }
                             PendingIntent contentIntent = PendingIntent.getActivity(mainActivity, 0, intent, 0);
                             apkNotify.contentIntent = contentIntent;
                             apkNotify.contentView.setTextViewText(GameUtil.getResourcesId("id", "text"), GameUtil.getText("sb_updating") + progress + "%\n" + GameUtil.getText("sb_downloaddone"));
                             apkNotify.contentView.setProgressBar(GameUtil.getResourcesId("id", "progress_horizontal"), 100, progress, false);
                             apkNotify.flags |= Notification.FLAG_AUTO_CANCEL;
                             notifyMgr.notify(DownloadNotificationTag, apkNotify);
                             // The dialog is cancelled but the field stays set, so a later call
                             // would still update it.
                             progressDialog.cancel();
                         }
                     }
                 }
             }
         });
     }
}
