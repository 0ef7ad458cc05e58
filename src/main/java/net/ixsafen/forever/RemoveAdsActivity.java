/*
 * Runs a dialog-only flow that trades coins for turning ads off. On creation, if ads are still
 * enabled it posts message 0 to its handler, which shows the spend dialog when the stored coin
 * count is at least 20 and the get-more-coins dialog otherwise. If ads are already off, it
 * finishes at once. Every button and every cancel finishes the activity, so it lasts only as long
 * as its dialog.
 */
package net.ixsafen.forever;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.king.of.sex.utils.SharedPreferencesUtils;
import com.tapjoy.TapjoyConnect;

public class RemoveAdsActivity extends Activity {
	/**
	 * The handler is created with the activity on the main thread, so the dialogs are built there.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				// The threshold matches the 20 coins that Spend deducts, so Spend is offered only
				// when the stored balance covers it.
				if (SharedPreferencesUtils.getCoinsCount(RemoveAdsActivity.this) >= 20) {
					showTapJoyDialog();
				} else {
					showRemoveAdsDialog();
				}
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		boolean isEnableAds = SharedPreferencesUtils
				.isEnableAds(RemoveAdsActivity.this);
		if (isEnableAds) {
			// Showing the dialog through the handler puts it after onCreate has returned.
			mHandler.sendEmptyMessage(0);
		} else {
			finish();
		}
	}

	private void showTapJoyDialog() {
		// The buttons are Cancel (finish), Spend (turn ads off, deduct 20 coins, finish) and Get
		// More (show offers, finish).
		new AlertDialog.Builder(RemoveAdsActivity.this)
				.setTitle("Remove Ads")
				.setMessage(
						"Would you like to spend 20 coins removing ads or get more FREE coins right now?")
				.setPositiveButton("Cancel",
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								finish();
							}
						})
				.setNeutralButton("Spend",
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								//将广告开关设置为false
								SharedPreferencesUtils.setIsEnableAds(RemoveAdsActivity.this, false);
								// Ads are turned off only in stored preferences, so the toast asks
								// for a restart before the change takes effect.
								Toast.makeText(
										RemoveAdsActivity.this,
										"You have removed ads successfully. Please restart the Application!",
										Toast.LENGTH_LONG).show();
								// 扣除金币
								SharedPreferencesUtils.addCoinsCount(
										RemoveAdsActivity.this,
										-20);
								finish();
							}
						})
				.setNegativeButton("Get More",
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// The offer wall is shown first, and then this activity finishes.
								showOffers();
								finish();
							}
						}).setOnCancelListener(new DialogInterface.OnCancelListener() {

					@Override
					public void onCancel(DialogInterface dialog) {
						finish();
					}
				}).show();

	}

	private void showRemoveAdsDialog() {
		new AlertDialog.Builder(RemoveAdsActivity.this)
				.setTitle("Get More Coins")
				.setMessage(
						String.format("20 coins will remove ads. Currently, your coins are not enough. Would you like to get more FREE coins?"))
				.setPositiveButton("Cancel",
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								finish();
							}
						})
				.setNegativeButton("Yes",
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								showOffers();
								
								// Accepting lowers the stored dialog show count by one and sets
								// the stored show date to -1 before opening the offers.
								int dlg_count = SharedPreferencesUtils.getDlgShowCount(RemoveAdsActivity.this);
								SharedPreferencesUtils.setDlgShowCount(RemoveAdsActivity.this, dlg_count - 1);
								SharedPreferencesUtils.setDlgShowDate(RemoveAdsActivity.this, -1);
								finish();
							}
						}).setOnCancelListener(new DialogInterface.OnCancelListener() {

					@Override
					public void onCancel(DialogInterface dialog) {
						finish();
					}
				}).show();
	}
	
	/**
	 * Calls showOffers on the TapjoyConnect singleton instance.
	 */
	private void showOffers(){
		TapjoyConnect.getTapjoyConnectInstance().showOffers();
	}
}
