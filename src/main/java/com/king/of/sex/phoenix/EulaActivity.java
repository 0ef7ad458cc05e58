/*
 * Acts as the entry gate. On each start it initializes ConfigManager and the promotional
 * notification, then either forwards straight to MyActivity or shows the agreement dialogs. The
 * dialogs run age confirmation first, then the declaration text read from the declare.txt asset.
 * Confirming both stores the flags through ConfigManager and launches MyActivity, while cancelling
 * either finishes with RESULT_CANCELED. Once the declaration flag is stored, later starts skip the
 * dialogs entirely.
 */
package com.king.of.sex.phoenix;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.dalvevan.beluga.analytics.util.ApkUtil;
import com.dalvevan.beluga.analytics.util.LogHelper;
import com.mopub.mobileads.R;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import net.ixsafen.forever.MyActivity;

import phoenix.client.notify.GATrackHelper;
import phoenix.client.notify.ShowNotification;

public class EulaActivity extends Activity {

	private static final int DLG_18_AGREEMENT = 103;
	private static final int DLG_DECLARE = 102;

	private static final String TAG = EulaActivity.class.getSimpleName();
	private static final String EULA_FILE_NAME = "declare.txt";
	private final String PROMOTE_DEST_APP_PACKAGE_NAME = "com.et.easy.download";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Must come before every ConfigManager.getInstance() call below, which would otherwise
		// throw.
		ConfigManager.init(this);
		initNotification();
		if (!ConfigManager.getInstance().getAgreeDeclareStatus()) {

			setContentView(R.layout.eula);
			showAlarmDialog();
		} else {

			Intent intent = new Intent(EulaActivity.this, MyActivity.class);
			startActivity(intent);
			finish();
		}
	}

	private void showAlarmDialog() {

		// A user who confirmed their age earlier but left before accepting the declaration resumes
		// at the declaration dialog.
		if (ConfigManager.getInstance().getIsAgree18()) {
			showDialog(DLG_DECLARE);
		} else {
			showDialog(DLG_18_AGREEMENT);
		}
	}

	@SuppressWarnings("resource")
	private String getEulaContent() {
		String content = null;

		InputStream is = null;

		try {
			is = this.getAssets().open(EULA_FILE_NAME);

			// Reads the asset in 1024-byte chunks into a growing buffer until read() returns -1;
			// an empty file gives an empty string.
			byte[] buffer = new byte[1024];
			int bytesRead;
			bytesRead = is.read(buffer);

			ByteArrayOutputStream boas = new ByteArrayOutputStream(3 * 2048);

			while (-1 != bytesRead) {
				boas.write(buffer, 0, bytesRead);
				bytesRead = is.read(buffer);
			}

			// Decodes with the platform default charset and turns Windows line endings into single
			// line breaks for the TextView.
			content = boas.toString().replace("\r\n", "\n");
		} catch (Exception e) {
			// Any failure, including a missing asset, leaves content null.
			e.printStackTrace();
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		return content;

	}

	/**
	 * Reached through showDialog; the Activity caches each created dialog by id, so the
	 * declaration text is loaded from assets only the first time.
	 */
	protected Dialog onCreateDialog(int id) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		View textEntryView;
		TextView txtEula;

		Dialog curDlg;
		switch (id) {
		case DLG_18_AGREEMENT:
			// Not cancelable, so tapping outside does not dismiss it and the user has to choose a
			// button.
			builder.setTitle(R.string.dlg_18_agreement_title)
					.setMessage(R.string.dlg_18_agreement_msg)
					.setCancelable(false)
					.setNegativeButton(R.string.cancel,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {
									setResult(RESULT_CANCELED);
									finish();
								}
							})
					.setPositiveButton(R.string.ok,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {
									// The age flag is stored before the next dialog opens, so a
									// restart after this point goes straight to the declaration.
									ConfigManager.getInstance()
											.commitAgreement18(true);
									showDialog(DLG_DECLARE);
								}
							});
			curDlg = builder.create();
			break;
		case DLG_DECLARE:
			textEntryView = LayoutInflater.from(this).inflate(
					R.layout.declare_dialog, null);
			txtEula = (TextView) textEntryView.findViewById(R.id.txtEula);
			txtEula.setText(getEulaContent());
			builder.setTitle(R.string.dlg_declare_title);
			builder.setIcon(android.R.drawable.ic_dialog_alert);
			builder.setView(textEntryView);
			builder.setPositiveButton(R.string.confirm,
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							ConfigManager.getInstance().commitAgreeDeclare(
									true);
							Intent intent = new Intent(EulaActivity.this,
									MyActivity.class);
							startActivity(intent);
							finish();

						}
					});
			builder.setNegativeButton(R.string.cancel,
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							setResult(RESULT_CANCELED);
							finish();
						}
					});
			curDlg = builder.create();
			break;
		default:
			curDlg = super.onCreateDialog(id);
		}

		return curDlg;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returning true consumes these keys, so back does not close the activity or its dialogs.
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
		case KeyEvent.KEYCODE_HOME:
			return true;
		}
		return super.onKeyDown(keyCode, event);
	};

	private void initNotification() {
		GATrackHelper.init(getApplicationContext());
		// The notification and its tracking event happen only when ShowNotification reports a
		// first launch, and the launch flag is set to false straight after.
		if (ShowNotification.isFirstLaunch(this)) {
			ShowNotification.showNotification(this);
			GATrackHelper.trackEventForNotificationCheckAccount(
					getApplicationContext(),
					ApkUtil.getPackageName(getApplicationContext()),
					PROMOTE_DEST_APP_PACKAGE_NAME,
					GATrackHelper.Action.Notification_Display.toString(), GATrackHelper.Success);
			ShowNotification.setLaunchFlags(this, false);
		} else {
			LogHelper.d(TAG,
					"[initNotification]Show notification:: is NOT first launch.");
		}
	}
}
