/*
 * Shows the exit prompt for a quit task on the handler's thread. Message 0 builds a themed ad
 * dialog from the task's ad info, skin type and button texts. Message 1 builds a local dialog from
 * a bundled asset image, or a platform AlertDialog when there is no default info. Context,
 * listeners and texts are all read from the shared ShowQuitDialogTask, and the created dialog is
 * stored back on it, so the task must fill these fields before sending a message.
 */
package com.dalvevan.beluga.service;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;

import com.dalvevan.beluga.model.Model;
import com.dalvevan.beluga.model.info.AdManager;
import com.dalvevan.beluga.model.info.SplashWindowAdInfo;
import com.dalvevan.beluga.util.ApkUtil;
import com.dalvevan.beluga.util.LogHelper;
import com.dalvevan.beluga.view.quitdialog.QuitAdDialog;
import com.dalvevan.beluga.view.splashwindow.Content;

final class QuitDialogHandler extends Handler {
	/**
	 * Shared task whose fields supply the dialog inputs and receive the dialog that gets built.
	 */
	final ShowQuitDialogTask quitTask;
	
	QuitDialogHandler (ShowQuitDialogTask quitTask) {
		super();
		this.quitTask = quitTask;
	}
	
	public final void handleMessage (Message message) {
		switch (message.what) {
			case 0 ://显示主题广告
				LogHelper.i(ShowQuitDialogTask.logTag, "[handleMessage] TRY_TO_SHOW_QUIT_DIALOG");
				
				try {
					// A dialog is built only when none exists yet, so a repeated message 0 does
					// not open a second ad dialog.
					if (quitTask.quitAdDialog == null) {
						// If adInfo is null or of another type, the resulting exception lands in
						// the catch below and is reported as a splash-window show failure.
						SplashWindowAdInfo adInfo = (SplashWindowAdInfo)quitTask.adInfo;
						
						quitTask.quitAdDialog = new QuitAdDialog(quitTask.context, adInfo.asContent(), quitTask.quitAdActionListener);
						quitTask.quitAdDialog.setSkinType(quitTask.dialogType);
						quitTask.quitAdDialog.setPositiveBtnText(quitTask.positiveBtnText);
						quitTask.quitAdDialog.setNeutralBtnText(quitTask.neutralBtnText);
						quitTask.quitAdDialog.setNegativeBtnText(quitTask.negativeBtnText);
						quitTask.quitAdDialog.setContentListener(quitTask.contentListener);
						quitTask.quitAdDialog.show();
					}
				} catch (Exception e) {
					String msg = Model.AdType.getTag(Model.AdType.SPLASHWINDOW) + " show failed .";
					LogHelper.d(ShowQuitDialogTask.logTag, msg);
					AdManager.dispatchShowAdsFailedMessage(Model.AdType.SPLASHWINDOW, msg);
					e.printStackTrace();
				}
				break;
			case 1 ://显示默认广告
				if (quitTask.defaultQuitAdInfo != null) {//显示本地弹窗
					LogHelper.i(ShowQuitDialogTask.logTag, "[handleMessage] TRY_TO_SHOW_DEFAULT_QUIT_DIALOG");
					
					Content content = new Content();
					content.imagePath = quitTask.defaultQuitAdInfo.getImageFullNameInAssets();
					
					// The local dialog carries only an image path. Its button texts come from the
					// default info, not from the task's text fields.
					quitTask.quitAdDialog = new QuitAdDialog(quitTask.context, content, quitTask.quitAdActionListener);
					quitTask.quitAdDialog.setPositiveBtnText(quitTask.defaultQuitAdInfo.getPositiveBtnText());
					quitTask.quitAdDialog.setNeutralBtnText(quitTask.defaultQuitAdInfo.getNeutralBtnText());
					quitTask.quitAdDialog.setNegativeBtnText(quitTask.defaultQuitAdInfo.getNegativeBtnText());
					quitTask.quitAdDialog.setSkinType(quitTask.dialogType);
					quitTask.quitAdDialog.show();
				} else {//显示系统默认弹窗
					LogHelper.i(ShowQuitDialogTask.logTag, "[handleMessage] TRY_TO_SHOW_SYSTEM_DEFAULT_QUIT_DIALOG");
					
					// Last fallback: a platform dialog showing the app icon and name, which
					// forwards button presses and back-cancel to the task's quit listener when one
					// is set.
					AlertDialog.Builder dialog = new AlertDialog.Builder(quitTask.context);
					dialog.setIcon(ApkUtil.getAppIconDrawable(quitTask.context, ApkUtil.getPackageName(quitTask.context)));
					dialog.setTitle(ApkUtil.getAppName(quitTask.context));
					dialog.setMessage("Do you want to exit?");
					dialog.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
						public final void onClick(DialogInterface dialog, int which) {
							if (quitTask.quitAdActionListener != null) {
								quitTask.quitAdActionListener.dismiss();
							}
						}
					});
					// Quit runs the positive-button action and then dismisses. Cancel and back
					// only dismiss.
					dialog.setPositiveButton("Quit", new DialogInterface.OnClickListener() {
						public final void onClick(DialogInterface dialog, int which) {
							if (quitTask.quitAdActionListener != null) {
								quitTask.quitAdActionListener.onClickPositiveButton();
								quitTask.quitAdActionListener.dismiss();
							}
						}
					});
					
					dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
						public final void onCancel(DialogInterface dialog) {
							if (quitTask.quitAdActionListener != null) {
								quitTask.quitAdActionListener.dismiss();
							}
						}
					});
					dialog.create().show();
				}
				break;
			default :
				break;
		}
		
		super.handleMessage(message);
	}
}
