/*
 * Decides off the main thread whether an interstitial ad may be shown, then shows it in a dialog
 * on the UI thread. doInBackground needs a spec in the ad store and checks a per-period show cap
 * kept in shared preferences. If the cap allows it, the task selects an ad, makes sure its images
 * are cached (downloading them if needed), then posts show() to the Activity's UI thread. The
 * dialog's content listener raises the stored show count on each display and sends impression
 * tracking. A click sends click tracking before opening the target URL. Instance state is shared
 * across threads: mAdInfo is written in the background and read by UI callbacks, and splashWindow
 * stops a second dialog from opening.
 */
package com.lorviren.ad.interstitials;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.View;

import com.lorviren.LorviRen;
import com.lorviren.ad.AdInfo;
import com.lorviren.ad.AdStore;
import com.lorviren.ad.Model;
import com.lorviren.ad.Spec;
import com.lorviren.ad.TrackEvent;
import com.lorviren.ad.TrackThread;
import com.lorviren.ad.TrackerManager;
import com.lorviren.util.ApkUtil;
import com.lorviren.util.CacheFileHelper;
import com.lorviren.util.DownloadListener;
import com.lorviren.util.DownloadService;
import com.lorviren.util.DownloadTask;
import com.lorviren.util.LogHelper;
import com.lorviren.util.PreferencesHelper;

import java.io.File;

/**
 * Running it calls doInBackground on a worker thread; the display steps later hop to the UI thread
 * through runOnUiThread.
 */
public class ShowInterstitialsTask extends AsyncTask<Void, Void, Void>
{
private static final String TAG = ShowInterstitialsTask.class.getSimpleName();
	
	/**
	 * Used for preferences, downloads and tracking, and cast to Activity for UI work, so only an
	 * Activity context can show anything.
	 */
	private Context mContext = null;
	/**
	 * Set in doInBackground by selectAd and read later by the UI thread and by the click and show
	 * callbacks.
	 */
	private AdInfo mAdInfo;
	private AdStore<InterstitialsAdInfo> mAdStore;
	
	public ShowInterstitialsTask(Context context) 
	{
		mContext = context;
		
		// The store is keyed by TYPE, so spec and ads come from the interstitial entry.
		mAdStore = new AdStore<InterstitialsAdInfo>(mContext, TYPE);
	}

	/**
	 * Static, so the value is shared by every task instance and read through the getters below.
	 */
	static long impresstionTime;
	static long clickTime;
	/**
	 * Static guard that allows only one click-tracking request in flight across all instances;
	 * both track callbacks reset it.
	 */
	private static boolean isTrackingClick = false;
	public static long getImpresstionTime()
	{
		return impresstionTime;
	}
	
	public static long getClickTime()
	{
		return clickTime;
	}

	
	/**
	 * 
	 * private keys for saving preferences
	 * 
	 */
	private static final String PREF_FILE_SPLASH_WINDOW = "LorviRen_SplashWindow";
	
	// which period of the days , every period , the BeginTime preference will reset.
	private static final String PREFIX_KEY_PERIOD_BEGIN_TIME = "PeriodBeginTime";
	
	// times has been show ads 
	private static final String PREFIX_KEY_HAS_SHOW_TIMES = "ShowTimes";
	
	private static long getPeriodBeginTime(Context context)
	{
		// The caller treats -1 as meaning that no period has started yet.
		return PreferencesHelper.safeParseLong( PreferencesHelper.getPreferences(context, PREF_FILE_SPLASH_WINDOW, PREFIX_KEY_PERIOD_BEGIN_TIME));
	}
	
	private static boolean savePeriodBeginTime(Context context, long beginTime)
	{
		return PreferencesHelper.savePreferences(context, PREF_FILE_SPLASH_WINDOW, PREFIX_KEY_PERIOD_BEGIN_TIME, String.valueOf(beginTime));
	}
	
	private static int getShowTimes(Context context)
	{
		int times = PreferencesHelper.safeParseInt(PreferencesHelper.getPreferences(context, PREF_FILE_SPLASH_WINDOW, PREFIX_KEY_HAS_SHOW_TIMES));
		// A missing counter reads as -1 and is mapped to 0 shows.
		times = (times==-1)?0:times;
		return times;
	}
	
	private static boolean saveShowTimes(Context context, int times)
	{
		return PreferencesHelper.savePreferences(context, PREF_FILE_SPLASH_WINDOW, PREFIX_KEY_HAS_SHOW_TIMES, String.valueOf(times));
	}
	
	private static final int TYPE = 1;
	@Override
	protected Void doInBackground(Void... params) 
	{
		LogHelper.d(TAG, "[doInBackground]");
		
		// requestAds must have stored a spec before this task runs, or nothing happens.
		if( !mAdStore.isSpecExist())
		{
			String logStr = Model.AdType.getTag(TYPE) + " no ad spec , please call requestAds first .";
			LogHelper.d(TAG, logStr);
			return null;
		}
		
		
		InterstitialsSpec spec = (InterstitialsSpec)mAdStore.getSpec();

		boolean isNeedToShowAds = isNeedToShowSplashWindow(spec);
		LogHelper.d(TAG, "is need to show ads :"+isNeedToShowAds);
		if( isNeedToShowAds )
		{
			// selectAd may return null; displaySplashWindow logs that case and stops.
			mAdInfo = mAdStore.selectAd();
			
			displaySplashWindow();
		}
		
    	return null;
	}
	
	/**
	 * for example : 
	 * a spec contains params
	 * days: 4 ,times: 12 
	 * that means that in 4 days the splash window shows 12 times.
	 * so the first day shows 3 times(total is 3) , the second day shows 3 times(total is 6)
	 * the third 3 times(total is 9) and the forth 3 times(total is 12). 
	 * When times is not a multiple of days, the allowed total on a day is
	 * floor(passedDays * average + 1).
	 * Each period of the given days starts the count again.
	 */
	private boolean isNeedToShowSplashWindow(Spec spec)
	{
		LogHelper.d(TAG, "[isNeedToShowSplashWindow] ... start .");
		
		boolean isNeedToShow = true;
		Context context = mContext;		
		if( context==null)
		{
			LogHelper.e(TAG, "[isNeedToShowSplashWindow] context is null");
			isNeedToShow = false;
		}
		else if( spec == null )
		{
			LogHelper.e(TAG, "[isNeedToShowSplashWindow] spec is null");
			isNeedToShow = false;
		}
		else
		{
			int type = spec.getAdType();
			int days = spec.getDays();
			int times = spec.getTimes();
			
			LogHelper.d(TAG, "[isNeedToShowSplashWindow] spec : type " + type + " ,days "+days+", times "+times);
			
			// A non-positive days or times turns the cap off, and this also keeps the division
			// below from using zero days.
			if( days<=0 || times<=0 )
			{
				isNeedToShow = true;
			}
			else 
			{
				float average = (float)times / days;
				LogHelper.d(TAG, "[isNeedToShowSplashWindow] average : " + average);
				

				long currentTime = System.currentTimeMillis();
				long lastRecordTime = getPeriodBeginTime(context);
				// On the first run the period starts now, so passedDay works out to 0.
				if( lastRecordTime == -1 )
				{
					savePeriodBeginTime(context, currentTime);
					lastRecordTime = currentTime;
				}
				LogHelper.d(TAG, "[isNeedToShowSplashWindow] currentTime : " + currentTime);
				LogHelper.d(TAG, "[isNeedToShowSplashWindow] lastRecordTime : " + lastRecordTime);
				
				// Integer division truncates, so 2.5 elapsed days count as 2.
				int passedDay = (int)((currentTime - lastRecordTime)/DateUtils.DAY_IN_MILLIS);
				LogHelper.d(TAG, "[isNeedToShowSplashWindow] passedDay : " + passedDay);		
				
				int period;
				// The period has rolled over. With days 4 and passedDay 9, period is 2, the begin
				// time moves forward 8 days, passedDay becomes 1 and the count resets to 0.
				if( passedDay >= days )
				{
					period = passedDay / days;
					LogHelper.d(TAG, "[isNeedToShowSplashWindow] period : " + period);
					
					long updateLastRecordTime = lastRecordTime+period*days*DateUtils.DAY_IN_MILLIS;
					LogHelper.d(TAG, "[isNeedToShowSplashWindow] update last record time : " + updateLastRecordTime);
					
					savePeriodBeginTime(context, updateLastRecordTime);
					
					passedDay = passedDay%days;
					LogHelper.d(TAG, "[isNeedToShowSplashWindow] passedDay : " + passedDay);
					
					saveShowTimes(context, 0);
				}

				
				int limitShowTime;
				// With times 10 and days 4 the average is 2.5, so passedDay 0 allows floor(1)=1
				// show and passedDay 1 allows floor(3.5)=3 shows.
				if( times%days==0 )
				{
					limitShowTime = (int)((passedDay+1)*average);
				}
				else
				{
					limitShowTime = (int)(Math.floor(passedDay*average+1));
				}

				
				LogHelper.d(TAG, "[isNeedToShowSplashWindow] limitShowTime : " + limitShowTime);

				int hadShowTimes = getShowTimes(context);
				LogHelper.d(TAG, "[isNeedToShowSplashWindow] hadShowTimes : " + hadShowTimes);
				
				// The stored count runs for the whole period, so the check compares a running
				// total against the day's cumulative limit.
				isNeedToShow = ( hadShowTimes < limitShowTime );
				LogHelper.d(TAG, "[isNeedToShowSplashWindow] isNeedToShow : " + isNeedToShow);
				
			}
			
		}
		return isNeedToShow; 
	}

	
	
	/*****************************************************************************
	 * 
	 * show splash window
	 * 
	 *****************************************************************************/
	
	
	DownloadListener downloadListener = new DownloadListener(){
		@Override
		public void onDownloadStart(DownloadTask task) {}
		// Only the main image task carries this listener; a failed download ends the flow and no
		// ad is shown.
		@Override
		public void onDownloadComplete(DownloadTask task, boolean isOK) 
		{
			LogHelper.d(TAG, "download image complete ...");
			if( !isOK )
			{
				return;
			}
			showInterstitialsInUIThread();
		}
		
	};
	
	private void displaySplashWindow()
	{
		LogHelper.d(TAG, "[displaySplashWindow] ... ");

		if( mAdInfo == null )
		{
			LogHelper.d(TAG, "[displaySplashWindow] adinfo is null . ");
		}
		else
		{
			LogHelper.d(TAG, "[displaySplashWindow] adinfo instance : "+mAdInfo.getClass().getName());
			
			if( !(mAdInfo instanceof InterstitialsAdInfo) )
			{
				LogHelper.d(TAG, "[displaySplashWindow] adinfo instanceof error . ");
			}
			else
			{
				InterstitialsAdInfo splashWindowAdInfo = (InterstitialsAdInfo)mAdInfo;
				// If the promoted package is already installed, no ad is shown and the count is
				// left unchanged.
				if(ApkUtil.isInstalled(mContext, splashWindowAdInfo.getPromotePackageName()))
				{
					LogHelper.d(TAG, "the promote package is installed .");
				}
				else
				{
					DownloadService downloadService 
					= DownloadService.getInstance(LorviRen.getUserAgent());
	
					String skipImageUrl = splashWindowAdInfo.getSkipImageUrl();
					
					// The skip image downloads without a listener, so the show does not wait for
					// it.
					if( !TextUtils.isEmpty(skipImageUrl)  )
					{
					
						if( !CacheFileHelper.isCacheFileExist(skipImageUrl))
						{
							File skipImageFile = CacheFileHelper.getCacheFile(skipImageUrl);
							DownloadTask task = new DownloadTask( skipImageUrl );
							task.setFile(skipImageFile);
							downloadService.appendDownloadTask(task);
							downloadService.start();
						}
					}
	
					String imageUrl = splashWindowAdInfo.getImageUrl();
	
					// If the image is already cached the ad shows at once; otherwise the show
					// happens in downloadListener after the download finishes.
					if( !CacheFileHelper.isCacheFileExist(imageUrl))
					{
						File imageFile = CacheFileHelper.getCacheFile(imageUrl);
						DownloadTask task = new DownloadTask( imageUrl ,downloadListener);
						task.setFile(imageFile);
						downloadService.appendDownloadTask(task);
						downloadService.start();
					}
					else
					{
						showInterstitialsInUIThread();
					}
					
				}
				
				
				

			}

			
		}
		

	}
	
	private void showInterstitialsInUIThread()
	{
		LogHelper.d(TAG, "[showInterstitialsInUIThread] ... ");
		if( mContext == null )
		{
			LogHelper.d(TAG, "[showInterstitialsInUIThread] context is null .");
		}
		else
		{
			// If the context is not an Activity the cast throws ClassCastException, which is
			// caught here, so nothing is shown.
			try{
				((Activity)mContext).runOnUiThread(new Runnable() {					
					@Override
					public void run() {
						ShowInterstitialsTask.this.show();		
					}
				});
			}catch( Exception e )
			{
				e.printStackTrace();
			}
		
		}
		
	}
	
	/**
	 * Non-null while a dialog is open, which stops show() from creating another; onHideContent
	 * sets it back to null.
	 */
	InterstitialsDialog splashWindow = null;
	BaseView.ContentListener contentListener = new BaseView.ContentListener() {
		
		@Override
		public void onShowContent(View view, Content content) 
		{
			LogHelper.d(TAG, "onShowedContent path : " + content.imagePath);
			
			// The cap counter goes up only when the dialog reports that the content was shown, not
			// when an ad is selected.
			int showTimes = getShowTimes(mContext);
			saveShowTimes(mContext, ++showTimes);
			
			if( mAdInfo != null )
			{				
				// The impression is tracked only when an ad is selected, and the outcome is only
				// logged.
				TrackEvent trackEvent = new TrackEvent(mAdInfo.getPromotePackageName(), TYPE, TrackEvent.ACTION_IMPRESSTION, System.currentTimeMillis());
				TrackerManager.dispatchImpression(mContext, mAdInfo.getImpresseionUrl(), trackEvent, new TrackThread.TrackStateListener(){

					@Override
					public void onTrackSuccessed(String url,String targetUrl, TrackEvent trackEvent) {
						LogHelper.d(TAG, "onTrackSuccessed , url : " + url);
					}

					@Override
					public void onTrackFailed(String url, TrackEvent trackEvent) {
						LogHelper.d(TAG, "onTrackFailed , url : " + url);
					}
					
				});
				
				
			}
			
		}
		
		@Override
		public void onHideContent(View view, Content content) 
		{
			LogHelper.d(TAG, "onHidedContent path : " + content.imagePath);
			
			// Dismissing and clearing the field lets a later show() open a new dialog.
			if( splashWindow!=null )
			{
				splashWindow.dismiss();
				splashWindow = null;
			}
		}
		
		@Override
		public void OnContentReady(View view, Content content, boolean isReady) 
		{
			LogHelper.d(TAG, "contentReady path : " + content.imagePath);
			
		}
		
		// Tracking and opening the link run before the view hides, and the hide then fires
		// onHideContent, which dismisses the dialog.
		@Override
		public void OnClickContent(View view, Content content) 
		{
			LogHelper.w(TAG, "clickContent path : " + content.imagePath);
			
			//click content should hide the current view
			linkToTarget();
			((BaseView)view).hide();
		}
	};
	
	private void show()
	{
		LogHelper.d(TAG, "show splash window");
		if( ! (mContext instanceof Activity) )
		{
			String logStr = "show " + Model.AdType.getTag(TYPE) + " failed ,context is not an activity.";
			LogHelper.d(TAG, logStr);
		}
		else if( !(mAdInfo instanceof InterstitialsAdInfo))
		{
			String logStr = "show " + Model.AdType.getTag(TYPE) + " failed ,adinfo is not an SplashWindowAdInfo.";
			LogHelper.d(TAG, logStr);
		}
		else
		{
			
			InterstitialsAdInfo adInfo = (InterstitialsAdInfo)mAdInfo;
			String imageUrl = adInfo.getImageUrl();
			// The image is checked again because show() can run after the download path, and only
			// a cached file can be displayed.
			boolean isExist = CacheFileHelper.isCacheFileExist(imageUrl);
			if( !isExist )
			{
				//image no ready
				LogHelper.d(TAG, "ad image no ready .");
			}
			else
			{
				Content content = convertToContent(adInfo);
				
				if( content != null )
				{
					LogHelper.d(TAG, "content : " +content.toString());
				}
				
				// Content that is null or reports itself unavailable is logged and skipped.
				if( content==null || !content.available())
				{
					String logStr = Model.AdType.getTag(TYPE) + " is null .";
					LogHelper.d(TAG, logStr);							
				}
				else
				{
					try
					{
						
						if( splashWindow==null )
						{

							splashWindow = new InterstitialsDialog(mContext, content);
							splashWindow.setContentListener(contentListener);
							// A failure while building or showing the dialog is caught and logged,
							// and no show is counted because onShowContent never fires.
							splashWindow.show();	

						}		
						
					}catch( Exception e )
					{
						String debugStr = Model.AdType.getTag(TYPE) + " show failed .";
						LogHelper.d(TAG, debugStr);
						
						e.printStackTrace();
					}
				}
				
			}

		}
		
	}
	
	
	/**
	 * convert the interstitials ad info to content
	 */
	private static Content convertToContent(InterstitialsAdInfo adInfo)
	{
		Content content = new Content();
		content.id = adInfo.getId();
		content.imagePath = CacheFileHelper.getCacheFileAbsolutePath(adInfo.getImageUrl());
		content.contentType = adInfo.getImageType();
		// GIF content gets width and height from the cached file when two values come back;
		// otherwise the size fields keep their defaults.
		if( content.contentType == Model.MediaType.IMAGE_GIF )
		{
			int[] temp = CacheFileHelper.getGifFileWidthAndHeight(content.imagePath);
			if( temp!=null && temp.length==2 )
			{
				content.contentWidth = temp[0];
				content.contentHeight = temp[1];
			}
		}
		
		// The display time is given in seconds and turned into milliseconds.
		content.displayTime = adInfo.getDisplayTime() * 1000L;
		// Only values above 5 s and up to 15 s are kept: 12 gives 12000, while 5 or 20 gives the
		// fallback of 10000.
		content.displayTime = (content.displayTime> 5*1000 && content.displayTime<=15*1000)  ? content.displayTime : 10*1000;
		content.inAnimateId = -1;		
		content.outAnimateId = -1;
		
		content.isShowSkipBtn = adInfo.isCanSkip();
		content.isUseDefaultAnim = true;
		content.layoutType = Model.LayoutType.BOTTOM;
		content.skipImagePath = CacheFileHelper.getCacheFileAbsolutePath(adInfo.getSkipImageUrl());
		content.targetUrl = adInfo.getTargetUrl();
		content.clickUrl = adInfo.getClickUrl();
		content.impressionUrl = adInfo.getImpresseionUrl();
		return content;

	}	
	
	private void linkToTarget()
	{
		if( mAdInfo == null )
		{
			LogHelper.d(TAG, "ad info is null.");
			return;
		}
		
		// In test mode the target opens at once, with no click tracking and no use of
		// isTrackingClick.
		if( LorviRen.isTestMode() )
		{
			try{
				String targetUrl = mAdInfo.getTargetUrl();
				LogHelper.d(TAG, "[linkTarget] target url : " + targetUrl );
				
				Uri uri = Uri.parse(targetUrl);
				
				Intent intent = new Intent(Intent.ACTION_VIEW, uri );
					
				mContext.startActivity(intent);
			}catch( Exception e )
			{
				e.printStackTrace();
			}
			
		}
		else
		{
			// Further clicks are ignored while a click-tracking request is pending.
			if( isTrackingClick ) return;
			
			isTrackingClick = true;
			TrackEvent trackEvent = new TrackEvent(mAdInfo.getPromotePackageName(), TYPE,  TrackEvent.ACTION_CLICK, System.currentTimeMillis() );

			TrackerManager.dispatchClick(mContext, mAdInfo.getClickUrl(), trackEvent, new TrackThread.TrackStateListener() {

				@Override
				public void onTrackSuccessed(String url, String targetUrl, TrackEvent trackEvent) 
				{
					LogHelper.d(TAG, "onTrackSuccessed , url : " + url);
					try
					{					
						
						LogHelper.d(TAG, "target url :"+targetUrl);
						// The URL opened is the targetUrl passed to the tracking callback, not the
						// one read from mAdInfo.
						Uri uri = Uri.parse(targetUrl);
						
						Intent intent = new Intent(Intent.ACTION_VIEW, uri );
							
						mContext.startActivity(intent);
					}catch( Exception e )
					{
						e.printStackTrace();
					}
					
					// Reset after the open attempt, including when it throws, so later clicks are
					// tracked again.
					isTrackingClick = false;
				}

				@Override
				public void onTrackFailed(String url, TrackEvent trackEvent) {
						
					LogHelper.d(TAG, "onTrackFailed , url : " + url);
					// A failed click track opens nothing but still frees the guard for the next
					// click.
					isTrackingClick = false;
				}
			});
			
		}

	}

}
