/*
 * Checks a server reply for a newer app build, asks the user to confirm, downloads the APK through
 * the system DownloadManager and opens the package installer once the file is complete and signed
 * like the installed app. ddiUpdate parses the reply and stores newVersion, updateApp shows the
 * dialog, downloadApp enqueues the request and keeps downloadId, and br turns the completion
 * broadcast into queryDownloadStatus and installApp. The constructor registers br at once, and
 * newVersion must be set before any method that builds the file name runs.
 */
package com.evdatra.cassiopeia.util;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.widget.Toast;

import com.evdatra.cassiopeia.R;
import com.evdatra.cassiopeia.fragment.AlertDialogFragment;
import com.evdatra.cassiopeia.model.Version;
import com.evdatra.cassiopeia.task.BaseTask;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;

import org.json.JSONObject;

public class UpdateUtil {
	Context mContext;
	FragmentManager fragmentManager;
	public static final String APP_STORAGE_DIR = Environment.DIRECTORY_DOWNLOADS;
	Version newVersion;
	/**
	 * Stays null until the user confirms a download; release, br and removeDownload all take a
	 * non-null value to mean a download exists.
	 */
	DownloadManager downloadManager;
	/**
	 * Holds the id returned by enqueue; removeDownload sets it to -1 so the same download is not
	 * removed twice.
	 */
	long downloadId;
	
	IntentFilter intentFilter;
	 
	/**
	 * Registers br on the given context for download-completion and connectivity broadcasts, so
	 * each instance must later get release called on it.
	 */
	public UpdateUtil(Context context,FragmentManager fManager){
		mContext = context;
		fragmentManager = fManager;
		intentFilter = new IntentFilter(
				DownloadManager.ACTION_DOWNLOAD_COMPLETE);
		intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		intentFilter.addAction(Intent.ACTION_PACKAGE_REPLACED);    //安装广播
		context.registerReceiver(br, intentFilter);
		
	}
	
	/**
	 * Called when the screen that made this helper is destroyed. The receiver stays while a
	 * started download still has to be installed.
	 */
	public void release() {
		if (downloadManager == null)
			mContext.unregisterReceiver(br);
	}

	/**
	 * Completion broadcasts are not filtered by id here; queryDownloadStatus looks up only
	 * downloadId. When the network is lost, the pending download is removed instead of left
	 * waiting.
	 */
	BroadcastReceiver br = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (mContext == null) {
				return;
			}
			if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
				// 网络状态改变的监听
				if (!isNetworkAvailable()) {
					Toast.makeText(mContext, "网络不可用", Toast.LENGTH_LONG).show();
					removeDownload();
				}
			} else if (DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(action)) {
				if (downloadManager != null) {
					queryDownloadStatus();
				}
			}
		}

	};
	/**
	 * The two guards make this do nothing before a download is enqueued and, after one removal,
	 * until a new enqueue.
	 */
	private void removeDownload() {
		if (downloadId != -1) {
			if (downloadManager != null) {
				downloadManager.remove(downloadId);
				downloadId = -1;
			}
		}
	}
	
	// 检查并安装
		private void queryDownloadStatus() {
			// Reads the status row of this helper's download. Paused, pending and running states
			// only log, success starts the install, and failure shows a toast and removes the
			// download.
			DownloadManager.Query query = new DownloadManager.Query();
			query.setFilterById(downloadId);
			Cursor c = downloadManager.query(query);
			// If the row is gone, for example after removeDownload, nothing happens and the cursor
			// is still closed.
			if (c.moveToFirst()) {
				int status = c.getInt(c.getColumnIndex(DownloadManager.COLUMN_STATUS));
				switch (status) {
				case DownloadManager.STATUS_PAUSED:
					Log.v("down", "STATUS_PAUSED");
				case DownloadManager.STATUS_PENDING:
					Log.v("down", "STATUS_PENDING");
				case DownloadManager.STATUS_RUNNING:
					Log.v("down", "STATUS_RUNNING");
					break;
				case DownloadManager.STATUS_SUCCESSFUL:
					Log.v("down", "下载完成，开始安装");
					installApp();
					break;
				case DownloadManager.STATUS_FAILED:
					Log.v("down", "STATUS_FAILED");
					Toast.makeText(mContext, "下载失败", Toast.LENGTH_LONG).show();
					removeDownload();
					break;
				}
			}
			c.close();
		}
		
		public void installApp() {
			try {
				String apkPath = getNewAppFilePath();
				if (!isSignedAsThisApp(apkPath)) {
					Toast.makeText(mContext, "下载失败", Toast.LENGTH_LONG).show();
					removeDownload();
					return;
				}
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setDataAndType(Uri.parse("file://" + apkPath), "application/vnd.android.package-archive");
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				mContext.startActivity(intent);
			} catch (Exception e) {
				e.printStackTrace();
			}
		
		}

		/**
		 * Requires the archive's package name to equal this app's and its signature set to equal
		 * the installed one, compared as sets so order does not matter. An unreadable archive,
		 * missing signatures or any exception yields false.
		 */
		private boolean isSignedAsThisApp(String apkPath) {
			try {
				PackageManager pm = mContext.getPackageManager();
				PackageInfo archiveInfo = pm.getPackageArchiveInfo(apkPath,
						PackageManager.GET_SIGNATURES);
				if (archiveInfo == null
						|| !mContext.getPackageName().equals(archiveInfo.packageName)) {
					return false;
				}
				PackageInfo installedInfo = pm.getPackageInfo(
						mContext.getPackageName(), PackageManager.GET_SIGNATURES);
				if (archiveInfo.signatures == null || archiveInfo.signatures.length == 0
						|| installedInfo.signatures == null) {
					return false;
				}
				return new HashSet<Signature>(Arrays.asList(archiveInfo.signatures))
						.equals(new HashSet<Signature>(Arrays.asList(installedInfo.signatures)));
			} catch (Exception e) {
				e.printStackTrace();
				return false;
			}
		}
		/**
		 * Acts only on a non-blank reply with status 200 and a version object. A sequence of 12
		 * against an AppUtil version code of 11 opens the dialog, while 11 or less does nothing.
		 * isCache and backparams are ignored.
		 */
		public BaseTask.DisplayDataInterface ddiUpdate = new BaseTask.DisplayDataInterface() {

			@Override
			public void displayData(String json, boolean isCache,
					String backparams) throws Exception {
				if (!TextUtility.isEmpty(json)) {
					JSONObject data = new JSONObject(json);
					int status = data.optInt("status");
					if (status == 200) {
						JSONObject versionJson = data.optJSONObject("version");
						if (versionJson != null) {
							newVersion = Version.getInstanceFromJSON(versionJson
									.toString());
							if (newVersion.getVersionSequ() > AppUtil
									.getVersionCode(mContext)) {
								updateApp();
							}
						}
					}
				}

			}
		};
		private void updateApp() {
			AlertDialogFragment adf = AlertDialogFragment.newInstance(
					"程序更新提示", "程序有新版本:" + newVersion.getVersionName()
							+ "，确认更新？", "确认", "取消");
			// Only the confirm button starts the download; cancel just dismisses the dialog.
			adf.positiveClick = new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					downloadApp();
				}
			};
			adf.show(fragmentManager, "程序更新");
		}
		
		/**
		 * 判断网络是否可用
		 */
		private boolean isNetworkAvailable() {
			ConnectivityManager connManager = (ConnectivityManager) mContext
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo networkInfo = connManager.getActiveNetworkInfo();
			if (networkInfo != null) {

				return connManager.getActiveNetworkInfo().isAvailable();
			} else {
				return false;
			}
		}
		
		/**
		 * Deletes any file already at the target path, so the file installApp later checks is the
		 * new download and not one left from an earlier attempt.
		 */
		private void removeOldAppPackage() {
			File oldApp = new File(getNewAppFilePath());
			if (oldApp.exists()) {
				oldApp.delete();
			}
		}

		/**
		 * Must match the directory and name given to setDestinationInExternalPublicDir, or
		 * installApp checks a different file. Sequence 12 gives <external
		 * storage>/Download/Cassiopeia_android12.apk.
		 */
		public String getNewAppFilePath() {
			return Environment.getExternalStorageDirectory() + File.separator
					+ APP_STORAGE_DIR + File.separator + getAppName();
		}

		/**
		 * Setting downloadManager here also keeps br registered through release. The file goes to
		 * the public Downloads directory under getAppName, over Wi-Fi or mobile data. An exception
		 * while building or enqueuing shows a toast and leaves downloadId unchanged.
		 */
		private void downloadApp() {
			//删除旧版本
			removeOldAppPackage();
			downloadManager = (DownloadManager) mContext
					.getSystemService(Context.DOWNLOAD_SERVICE);
			try {
				DownloadManager.Request request = new DownloadManager.Request(Uri.parse(newVersion
						.getDownloadURL()));
				request.setDestinationInExternalPublicDir(APP_STORAGE_DIR,
						getAppName());
				request.setTitle(mContext.getResources().getString(
						R.string.app_name));
				request.setDescription(mContext.getResources().getString(
						R.string.update_online));
				request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI
						| DownloadManager.Request.NETWORK_MOBILE);
				request.setShowRunningNotification(true);
				request.setVisibleInDownloadsUi(true);
				request.setMimeType("application/cn.trinea.download.file");
				downloadId = downloadManager.enqueue(request);
				
			} catch (Exception e) {
				Toast.makeText(mContext, "下载失败", Toast.LENGTH_LONG).show();
			}
		}

		/**
		 * Reads newVersion, so calling it before ddiUpdate has stored a version throws
		 * NullPointerException.
		 */
		private String getAppName() {
			return "Cassiopeia_android" + newVersion.getVersionSequ()
					+ ".apk";
		}
}
