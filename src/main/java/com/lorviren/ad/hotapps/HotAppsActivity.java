/*
 * Shows a list of hot apps ads, built in code as a title image above a ListView that
 * HotAppsAdapter fills from mAdInfos. onCreate selects the ads of TYPE from AdStore on a
 * background task and swaps in the new list on the main thread once it arrives. A tap goes through
 * linkToTarget, which either opens the target url at once or first dispatches a click event and
 * opens the resulting url only after tracking succeeds. getView also dispatches impressions, using
 * mTrackedPackages so that each promoted package is counted once for the life of the activity.
 */
package com.lorviren.ad.hotapps;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.lorviren.LorviRen;
import com.lorviren.ad.AdStore;
import com.lorviren.ad.TrackEvent;
import com.lorviren.ad.TrackThread;
import com.lorviren.ad.TrackerManager;
import com.lorviren.util.ApkUtil;
import com.lorviren.util.AsyncTaskExecutorHelper;
import com.lorviren.util.CacheFileHelper;
import com.lorviren.util.LogHelper;
import com.lorviren.util.ResourceUtil;

import java.util.ArrayList;
import java.util.HashSet;

/**
 * Lists the hot apps ads (icon, title, description); a tapped row tracks the click and opens the
 * ad's target.
 */
public class HotAppsActivity extends Activity {

	private static final String TAG = HotAppsActivity.class.getSimpleName();
	/**
	 * The ad type given both to AdStore when selecting ads and to every click and impression
	 * TrackEvent, so all of them refer to the same type.
	 */
	private static final int TYPE = 4;
	/**
	 * Used to shade odd rows while even rows stay white: position 1 and position 3 get this
	 * colour, and positions 0 and 2 are white.
	 */
	private static final int ODD_ROW_COLOR = Color.parseColor("#F3F3F3");

	// registers the hot apps type, which the ad store needs in a process where HotApps is not loaded
	static {
		new HotAppsSpec();
		new HotAppsAdInfo();
	}

	/**
	 * Starts empty, so the list shows no rows until the load finishes; onPostExecute replaces it
	 * with a new list rather than filling it, and both the adapter and the click listener read it.
	 */
	private ArrayList<HotAppsAdInfo> mAdInfos = new ArrayList<HotAppsAdInfo>();
	/**
	 * Packages that already had an impression sent; add returns false for a package already in the
	 * set, which suppresses repeats.
	 */
	private HashSet<String> mTrackedPackages = new HashSet<String>();
	private BaseAdapter mAdapter = new HotAppsAdapter();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		LinearLayout rootLayout = new LinearLayout(this);
		rootLayout.setBackgroundColor(Color.WHITE);
		rootLayout.setOrientation(LinearLayout.VERTICAL);

		ImageView titleImage = new ImageView(this);
		titleImage.setImageBitmap(ResourceUtil.readBitmapFromAsset(this, "hotapps_title.png"));
		rootLayout.addView(titleImage, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

		ListView listView = new ListView(this);
		// A transparent cache colour hint keeps the list's default hint colour from showing over
		// the white background while scrolling.
		listView.setCacheColorHint(Color.TRANSPARENT);
		listView.setDivider(ApkUtil.getDrawableFromAssets(this, "hotapps_divider.png"));
		listView.setAdapter(mAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The position indexes mAdInfos directly, which holds because no header views are
				// added to this ListView.
				linkToTarget(mAdInfos.get(position));
			}
		});
		rootLayout.addView(listView, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		setContentView(rootLayout);

		AsyncTaskExecutorHelper.execute(new AsyncTask<Void, Void, ArrayList<HotAppsAdInfo>>() {
			@Override
			protected ArrayList<HotAppsAdInfo> doInBackground(Void... params) {
				return new AdStore<HotAppsAdInfo>(HotAppsActivity.this, TYPE).selectAds();
			}

			@Override
			protected void onPostExecute(ArrayList<HotAppsAdInfo> adInfos) {
				LogHelper.d(TAG, "[onPostExecute] ads : " + adInfos);
				// A null result keeps the current list; otherwise the reassignment followed by
				// notifyDataSetChanged makes the adapter read the new list.
				if (adInfos != null) {
					mAdInfos = adInfos;
					mAdapter.notifyDataSetChanged();
				}
			}
		}, (Void[]) null);
	}

	private void linkToTarget(final HotAppsAdInfo adInfo) {
		// In test mode no click is tracked and the target url opens directly.
		if (LorviRen.isTestMode()) {
			open(adInfo.getTargetUrl());
		} else {
			TrackEvent event = new TrackEvent(adInfo.getPromotePackageName(), TYPE, TrackEvent.ACTION_CLICK, System.currentTimeMillis());
			// The url opens only in the success callback, so a failed track only logs and the tap
			// opens nothing.
			TrackerManager.dispatchClick(this, adInfo.getClickUrl(), event, new TrackThread.TrackStateListener() {
				@Override
				public void onTrackSuccessed(String url, String redirectUrl, TrackEvent event) {
					// A null or empty redirectUrl falls back to the ad's click url.
					open(TextUtils.isEmpty(redirectUrl) ? adInfo.getClickUrl() : redirectUrl);
				}

				@Override
				public void onTrackFailed(String url, TrackEvent event) {
					LogHelper.d(TAG, "[onTrackFailed] url : " + url);
				}
			});
		}
	}

	private void open(String url) {
		// Any exception while starting the view, for example when no app handles the url, is
		// printed, and the tap has no further effect.
		try {
			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	final class HotAppsAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mAdInfos.size();
		}

		@Override
		public Object getItem(int position) {
			return mAdInfos.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			HotAppsAdInfo adInfo = mAdInfos.get(position);
			// A new item view is built on every call and convertView is not reused, so each row
			// arrives without an icon and gets one from the load callback.
			final HotAppsItemView item = new HotAppsItemView(HotAppsActivity.this);
			item.setBackgroundColor(position % 2 == 1 ? ODD_ROW_COLOR : Color.WHITE);
			item.setTitle(adInfo.getTitle());
			item.setDescription(adInfo.getDescription());
			item.setIconUrl(adInfo.getIconUrl(), new CachedImageView.LoadImageListener() {
				@Override
				public void OnFinished(CachedImageView v) {
				}

				@Override
				public void onFinished2(String imageUrl) {
					// The loaded image is read back from the cache file for the url, which
					// CacheFileHelper names by the url's md5.
					item.setExistImage(BitmapFactory.decodeFile(CacheFileHelper.getCacheFileAbsolutePath(imageUrl)));
				}
			});
			// one impression per package
			if (mTrackedPackages.add(adInfo.getPromotePackageName())) {
				TrackEvent event = new TrackEvent(adInfo.getPromotePackageName(), TYPE, TrackEvent.ACTION_IMPRESSTION, System.currentTimeMillis());
				// A null listener means the result of the impression dispatch is not observed.
				TrackerManager.dispatchImpression(HotAppsActivity.this, adInfo.getImpresseionUrl(), event, null);
			}
			return item;
		}
	}
}
