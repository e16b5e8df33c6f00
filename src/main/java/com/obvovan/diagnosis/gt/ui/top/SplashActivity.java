/*
 * Runs the start-up checks in order: memory card, storage permission, notification permission and
 * EULA acceptance. Only when all have passed does it wait two seconds and open either the top
 * screen or the PIN unlock screen. Each check that needs the user (permission prompt, notification
 * dialog, settings page, EULA screen) answers through onRequestPermissionsResult, onClick or
 * onActivityResult, which re-enter the flow. The preference "need.open.Notification.permission"
 * remembers that the user declined to enable notifications, so the dialog is not shown again.
 */
package com.obvovan.diagnosis.gt.ui.top;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;

import com.obvovan.diagnosis.gt.R;
import com.obvovan.diagnosis.gt.TheApp;
import com.obvovan.diagnosis.gt.dev.dbclient.DBConnectionUtil;
import com.obvovan.diagnosis.gt.dev.util.ConstantUtil;
import com.obvovan.diagnosis.gt.dev.util.FileUtil;
import com.obvovan.diagnosis.gt.dev.util.PermissionUtil;
import com.obvovan.diagnosis.gt.dev.util.PreferencesUtil;
import com.obvovan.diagnosis.gt.ui.base.BaseActivity;
import com.obvovan.diagnosis.gt.ui.dialog.DialogFactory;
import com.obvovan.diagnosis.gt.ui.notification.CustomFirebaseMessagingService;
import com.obvovan.diagnosis.gt.ui.top.info.PINUnlockActivity;
import com.support.brother.remoteui.ui.dialog.AlertDialogFragment;
import com.support.brother.remoteui.ui.dialog.ProgressDialogFragment;
import com.support.brother.sqlite.analysis.infomation.UserInfo;

import static com.support.brother.remoteui.annotations.Preconditions.checkNotNull;

public class SplashActivity extends BaseActivity implements AlertDialogFragment.OnClickListener {
	static final private String TAG = "" + SplashActivity.class.getSimpleName();

	// 外部ストレージ(SD)読み込み権限
	private static final int MY_PERMISSIONS_REQUEST=2001;

	/**
	 * The request codes 2001, 2002 and 2 need only be distinct, so the result callbacks can tell
	 * the answers apart.
	 */
	private static final int NOTIFICATION_PERMISSIONS_REQUEST = 2002;

	private static final int EULA_RQ_CODE = 2;

	private static final String TAG_NO_NOTIFICATION_PERMISSION_DIALOG = ".dialog.no.notification.permission";

	/**
	 * Written as the current user's locked state each time the splash runs, before the user is
	 * read.
	 */
	private static final String UNLOCK_STATE = "1";

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		startService(new Intent(this, CustomFirebaseMessagingService.class));

		// When the launcher starts this activity again over an existing task, it finishes at once
		// instead of repeating start-up.
		if (!isTaskRoot()) {
			final Intent intent = getIntent();
			final String intentAction = intent.getAction();
			if (intent.hasCategory(Intent.CATEGORY_LAUNCHER) && intentAction.equals(Intent.ACTION_MAIN)) {
				finish();
				return;
			}
		}

		setContentView(R.layout.activity_splash);

		final int checkResult = FileUtil.checkSdCard(this);
		// A result of 0 means no card; the only way on is the OK button, which finishes the
		// activity.
		if (checkResult == 0) {
			DialogFactory.createOkAlert(this, R.string.error_no_memory_card_found, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					finish();
				}
			});
		} else {

			// The storage permission comes first. If it is missing on M and later, the request's
			// answer in onRequestPermissionsResult continues to the notification check. Before M
			// the flow goes straight to startSplash without the notification check.
			if (!PermissionUtil.checkPermissionNoDialog(getBaseContext(), PermissionUtil.getStoragePermissions(), Build.VERSION_CODES.M)) {
				// 外部ストレージ(SD)読み込み権限
				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
					startSplash();
				} else {
					PermissionUtil.checkPermissionWithDialog(this,PermissionUtil.getStoragePermissions(), Build.VERSION_CODES.M, MY_PERMISSIONS_REQUEST);
				}
				return;
			}

			// If notifications are on, the remembered refusal is cleared and start-up continues.
			// If they are off and were never refused, the dialog is shown and its buttons arrive
			// in onClick. If they were refused before, start-up continues without asking.
			if (ConstantUtil.notificationPermissionIsOpened(getBaseContext())) {
				PreferencesUtil.saveContentBoolean(getBaseContext(), "need.open.Notification.permission", false);
				startSplash();
			} else if (!PreferencesUtil.getContentBoolean(getBaseContext(), "need.open.Notification.permission")) {
				DialogFactory.createNoNotificationPermissionDialog(getBaseContext()).show(getSupportFragmentManager(), TAG_NO_NOTIFICATION_PERMISSION_DIALOG);
			} else {
				startSplash();
			}
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		switch (requestCode) {
			// 外部ストレージ(SD)読み込み権限
			case MY_PERMISSIONS_REQUEST:

				// Only the first result is read; a denial finishes the activity.
				if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {

					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
						if (ConstantUtil.notificationPermissionIsOpened(getBaseContext())) {
							PreferencesUtil.saveContentBoolean(getBaseContext(), "need.open.Notification.permission", false);
							startSplash();
						} else if (!PreferencesUtil.getContentBoolean(getBaseContext(), "need.open.Notification.permission")) {
							DialogFactory.createNoNotificationPermissionDialog(getBaseContext()).show(getSupportFragmentManager(), TAG_NO_NOTIFICATION_PERMISSION_DIALOG);
						} else {
							startSplash();
						}
					} else {
						startSplash();
					}
				} else{
					finish();
					return;
				}

				break;
		}
	}

	private void startSplash() {
		// Without agreement it hands off to EulaActivity. onActivityResult calls back here once
		// agreement is stored, so the thread starts only after agreement.
		if (!isEulaAgreed()) {
			startActivityForResult(new Intent(this, EulaActivity.class), EULA_RQ_CODE);
			return;
		}
		// スプラッシュ画面の表示
		new Thread(new Runnable() {

			public void run() {

				// A background thread keeps the database calls and the two-second wait off the
				// main thread.
				checkNotNull(dbManager).userUpdateCurrentUserLockedState(UNLOCK_STATE);

				final UserInfo currentUser = checkNotNull(dbManager).userReadCurrentUserInfo();

				try {
					Thread.sleep(2000);

					// No user, or an empty user name, leads to the top screen; a stored user must
					// pass the PIN screen first. The interrupted branch takes the same route.
					if ((currentUser == null) || (currentUser.getUserName().equals(""))) {
						toTopActivity();
					} else {
						toGestureLockActivity();
					}

					finish();

				} catch (InterruptedException e) {
					e.printStackTrace();

					if ((currentUser == null) || (currentUser.getUserName().equals(""))) {
						toTopActivity();
					} else {
						toGestureLockActivity();
					}

					finish();
				}
			}
		}).start();
	}

	private void toGestureLockActivity() {
		final Intent mIntent = new Intent();
		mIntent.setClass(this, PINUnlockActivity.class);
		mIntent.putExtra("lockType", 1);

		// プッシュ通知対応
		if (getIntent().getStringExtra("from notification") != null) {
			final Intent notificationIntent = getIntent();
			mIntent.putExtra("from notification", "from notification");

			// タイトル、コンテント、リンクを渡す
			mIntent.putExtra("notification_title", notificationIntent.getStringExtra("notification_title"));
			mIntent.putExtra("notification_content", notificationIntent.getStringExtra("notification_content"));
			mIntent.putExtra("notification_link", notificationIntent.getStringExtra("notification_link"));
		}

		startActivity(mIntent);
	}

	private void toTopActivity() {
		final Intent mIntent2 = new Intent(this, TopActivity.class);
		// プッシュ通知対応
		if (getIntent().getStringExtra("from notification") != null) {
			final Intent notificationIntent = getIntent();
			mIntent2.putExtra("from notification", "from notification");

			// タイトル、コンテント、リンクを渡す
			mIntent2.putExtra("notification_title", notificationIntent.getStringExtra("notification_title"));
			mIntent2.putExtra("notification_content", notificationIntent.getStringExtra("notification_content"));
			mIntent2.putExtra("notification_link", notificationIntent.getStringExtra("notification_link"));
		}
		// Marks the top screen as opened from app start.
		mIntent2.putExtra("AppStart", true);
		startActivity(mIntent2);
	}

	private void toAppInfo() {
		final Intent mIntent = new Intent();
		mIntent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
		mIntent.setData(Uri.fromParts("package", getApplication().getPackageName(), null));// pkg:packageName
		// Returning from the settings page arrives in onActivityResult with this code.
		startActivityForResult(mIntent, NOTIFICATION_PERMISSIONS_REQUEST);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {

			case NOTIFICATION_PERMISSIONS_REQUEST:
				// Records whether notifications are still off after the settings visit; start-up
				// continues either way.
				if (ConstantUtil.notificationPermissionIsOpened(getBaseContext())) {
					PreferencesUtil.saveContentBoolean(getBaseContext(), "need.open.Notification.permission", false);
				} else {
					PreferencesUtil.saveContentBoolean(getBaseContext(), "need.open.Notification.permission", true);
				}
				startSplash();
				break;
			case EULA_RQ_CODE:
				// The EULA screen only finishes, so agreement is read back here; declining ends
				// start-up.
				if(!isEulaAgreed()){
					finish();
				}
				else{
					startSplash();
				}
			    break;
			default:
				break;
		}
	}

	private boolean isEulaAgreed(){
		try{
			// Any error while reading the flag counts as not agreed, which leads to the EULA
			// screen.
			return getApplicationContext().isEulaAgreed();
		}catch(Throwable e){
			TheApp.failThrowable(TAG, e);
			return false;
		}
	}

	@Override
	public void onClick(AlertDialogFragment alertDialogFragment, int which) {
		if (TAG_NO_NOTIFICATION_PERMISSION_DIALOG.equals(alertDialogFragment.getTag())) {
			if (which == DialogInterface.BUTTON_POSITIVE) {
				// Open setting
				toAppInfo();
			} else {
				// Declining to open settings is remembered, so later launches skip the dialog.
				PreferencesUtil.saveContentBoolean(getBaseContext(), "need.open.Notification.permission", true);
				startSplash();
			}
		}
	}

	@Override
	protected DBConnectionUtil createDBConnectionFunctionByTag(final String arg0) {
		return null;
	}

	@Override
	protected ProgressDialogFragment createProgressDialogByTag(final String arg0) {
		return null;
	}

}
