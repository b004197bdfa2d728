/*
 * Runs each download on its own thread: onStartCommand counts it in running, download posts a
 * progress notification and streams the file into Config.APP_DIR under the URL's last path
 * segment, and ended lowers the count when the thread finishes. Both changes to the count happen
 * under the service's lock, so parallel downloads can share it, and stopSelf runs when it reaches
 * 0. Each notification goes through notify, which uses the channel-aware builder on API 26 and
 * later. A start without a url stops the service only if no download is running.
 */
package com.selnono.yisheng.services;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.widget.RemoteViews;

import com.selnono.yisheng.Config;
import com.selnono.yisheng.LogUtil;
import com.selnono.yisheng.R;
import com.selnono.yisheng.net.AppJsonCmdTransfer;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads the file at extra "url" into the app's folder, showing its progress in notification
 * "id". The service stops itself once every started download has ended.
 */
public class NotificationDownloadService extends Service {
	private static final String CHANNEL = "download";
	NotificationManager manager;
	int running = 0;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		// Notification channels exist from API 26 on, and the channel has to exist before notify
		// builds with CHANNEL.
		if (Build.VERSION.SDK_INT >= 26) {
			manager.createNotificationChannel(new NotificationChannel(CHANNEL, "下载", NotificationManager.IMPORTANCE_LOW));
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Each accepted start raises running before its thread can call ended(), so the count does
		// not drop below 0.
		if (intent != null && intent.getStringExtra("url") != null) {
			synchronized (this) {
				running++;
			}
			// Without an id extra the value 100 is used, so two such downloads share one
			// notification and overwrite each other's progress.
			download(intent.getIntExtra("id", 100), AppJsonCmdTransfer.host(intent.getStringExtra("url")));
		} else if (running == 0) {
			stopSelf();
		}
		// START_NOT_STICKY: if the process is killed, the service is not restarted and unfinished
		// downloads are not resumed.
		return START_NOT_STICKY;
	}

	void download(final int id, final String url) {
		// The file name is the text after the last slash; for .../files/app.apk it is app.apk.
		final String name = url.substring(url.lastIndexOf('/') + 1);
		final RemoteViews views = new RemoteViews(getPackageName(), R.layout.notification_progress_layout);
		views.setTextViewText(R.id.title, "正在下载 " + name);
		// With max 100 and indeterminate false, the bar shows 0 to 100 percent.
		views.setProgressBar(R.id.progressBar, 100, 0, false);
		notify(id, views, true);
		new Thread() {
			public void run() {
				boolean ok = false;
				HttpURLConnection conn = null;
				InputStream is = null;
				FileOutputStream fos = null;
				try {
					File dir = new File(Config.APP_DIR);
					// The mkdirs result is ignored; if the folder cannot be made, the
					// FileOutputStream below throws and the download is reported as failed.
					dir.mkdirs();
					conn = (HttpURLConnection) new URL(url).openConnection();
					conn.setConnectTimeout(15000);
					conn.setReadTimeout(15000);
					// getContentLength returns -1 when the server sends no length, and then
					// percent stays 0 for the whole download.
					long total = conn.getContentLength();
					is = conn.getInputStream();
					fos = new FileOutputStream(new File(dir, name));
					byte[] buf = new byte[8192];
					long done = 0;
					int shown = 0, n;
					// The loop runs until read returns -1 at the end of the stream.
					while ((n = is.read(buf)) > 0) {
						fos.write(buf, 0, n);
						done += n;
						// 进度每变动5%刷新一次通知
						int percent = total > 0 ? (int) (done * 100 / total) : 0;
						// Example: with total 1,000,000 and done 53,000, percent is
						// 53,000*100/1,000,000 = 5, which reaches shown 0 + 5, so the bar updates
						// and shown becomes 5; the next update waits for 10.
						if (percent >= shown + 5) {
							shown = percent;
							views.setProgressBar(R.id.progressBar, 100, percent, false);
							// The Thread subclass inherits notify methods from Object, which hide
							// the service's notify, so the call has to name the outer instance.
							NotificationDownloadService.this.notify(id, views, true);
						}
					}
					// The streams are closed here so that a failing close counts as a failed
					// download; the finally block closes them again quietly.
					fos.close();
					is.close();
					// ok is set only after the whole body is written and both streams are closed.
					ok = true;
				} catch (Exception e) {
					// Any caught failure, such as a bad URL, a timeout or a write error, ends up
					// here and leaves ok false.
					LogUtil.e("download", "failed " + url);
				} finally {
					closeQuietly(fos);
					closeQuietly(is);
					if (conn != null) {
						conn.disconnect();
					}
				}
				// This runs after the finally block for both success and caught failure, so the
				// notification ends on a done or failed text.
				views.setTextViewText(R.id.title, ok ? "下载完成 " + name : "下载失败 " + name);
				views.setProgressBar(R.id.progressBar, 100, ok ? 100 : 0, false);
				// ongoing false makes the final notification dismissable, and auto-cancel removes
				// it on tap.
				NotificationDownloadService.this.notify(id, views, false);
				// Must stay last: it may stop the service, and it runs once per thread to match
				// the increment in onStartCommand.
				ended();
			}
		}.start();
	}

	private static void closeQuietly(Closeable c) {
		if (c != null) {
			try {
				c.close();
			} catch (Exception ignored) {
			}
		}
	}

	/**
	 * Synchronized on the service, the same lock that guards the increment in onStartCommand.
	 */
	synchronized void ended() {
		running--;
		if (running == 0) {
			stopSelf();
		}
	}

	@SuppressWarnings("deprecation")
	void notify(int id, RemoteViews views, boolean ongoing) {
		// Before API 26 the builder without a channel is used; that constructor is deprecated,
		// hence the suppression.
		Notification.Builder builder = Build.VERSION.SDK_INT >= 26 ? new Notification.Builder(this, CHANNEL) : new Notification.Builder(this);
		builder.setSmallIcon(R.drawable.notify_small).setContent(views).setOngoing(ongoing).setAutoCancel(!ongoing);
		// Posting again with the same id replaces the earlier notification instead of adding a new
		// one.
		manager.notify(id, builder.build());
	}
}
