/*
 * Shows promoted apps in one of two modes, chosen by the integer "type" extra on the launching
 * intent. In web mode it loads a page in a WebView. In list mode it builds a list from the ad info
 * JSON passed in the "ha_adinfo" extra. The whole UI is built in code on a vertical LinearLayout
 * that becomes the content view at the end of onCreate, even on paths that have already called
 * finish(). In list mode the inner adapter binds each HotAppsAdInfo to an inflated row and sends
 * impression tracking for each package until a send succeeds. The click listener reports a click
 * outside test mode and opens the ad's URL with an ACTION_VIEW intent. Whether showing succeeded
 * or failed is reported through AdManager.
 */
package com.dalvevan.beluga.hotapps;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dalvevan.beluga.model.Model;
import com.dalvevan.beluga.model.info.AdManager;
import com.dalvevan.beluga.model.info.HotAppsAdInfo;
import com.dalvevan.beluga.tracker.Event;
import com.dalvevan.beluga.tracker.TrackThread;
import com.dalvevan.beluga.tracker.TrackerHelper;
import com.dalvevan.beluga.util.LogHelper;
import com.dalvevan.beluga.util.ResourceUtil;
import com.dalvevan.beluga.view.CachedImageView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

public class HotAppsActivity extends Activity {

    /**
     * TYPE_UNKNOWN is what onCreate reads when the intent carries no "type" extra, which sends it
     * into the failure branch.
     */
    public static final int TYPE_UNKNOWN = -1;
    public static final int TYPE_WEB = 1;
    public static final int TYPE_API = 2;


    public static final String KEY_TYPE = "type";
    private String url;

    private int type = TYPE_WEB;

    private WebView webView;
    private WebViewClient webViewClient;
    private WebChromeClient webChromeClient;

    private LinearLayout rootLayout;
    private LinearLayout.LayoutParams contentParams;

    private String adInfoJson;

    final static String logTag = HotAppsActivity.class.getSimpleName();

    /**
     * Holds HotAppsAdInfo items in a raw list shared by the adapter and the click listener. In
     * list mode onCreate replaces it with the result of getAvailableAdInfos.
     */
    ArrayList adInfos = new ArrayList<>();
    private ListView listView;
    private ImageView titleImage;


    /**
     * Used as a set of package names whose impression tracking reported success. Keys are added
     * only from the tracking callback.
     */
    private HashMap trackedPackages = new HashMap();

    public HotAppsActivity() {
        // Both clients hold this activity so they can drive its progress indicators. They are
        // created before onCreate but only call into the activity once the WebView starts loading.
        webViewClient = new HotAppsWebViewClient(this);
        webChromeClient = new HotAppsWebChromeClient(this);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // Window features must be requested before setContentView. These two enable the indicators
        // that HotAppsWebViewClient toggles on page start and finish.
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        requestWindowFeature(Window.FEATURE_PROGRESS);

        super.onCreate(savedInstanceState);

        type = getIntent().getIntExtra(KEY_TYPE, TYPE_UNKNOWN);
        adInfoJson = getIntent().getStringExtra("ha_adinfo");

        rootLayout = new LinearLayout(this);
        rootLayout.setBackgroundColor(Color.WHITE);
        rootLayout.setOrientation(LinearLayout.VERTICAL);

        contentParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);

        rootLayout.removeAllViews();

        LogHelper.d(logTag, "request type (0-url , 1-api) :" + type);

        switch (type) {
            case TYPE_WEB: {
                url = "www.google.com";
                if (TextUtils.isEmpty(url)) {
                    LogHelper.d(logTag, "url is empty , finish .");
                    finish();
                }
                webView = new WebView(this);
                // Links clicked inside the page do not load here, because HotAppsWebViewClient
                // hands every navigation to an external intent.
                webView.getSettings().setJavaScriptEnabled(true);
                webView.setWebViewClient(webViewClient);
                webView.setWebChromeClient(webChromeClient);
                rootLayout.addView(webView, contentParams);
                webView.loadUrl(url);

                LogHelper.d(logTag, "hot apps show ads successed .");
                // Success is reported right after loading starts, not after the page finishes.
                AdManager.dispatchShowAdsSuccessedMessage(Model.AdType.HOTAPPS, "hot apps show ads successed .");

                break;
            }
            case TYPE_API: {
                adInfos = AdManager.getAvailableAdInfos(Model.AdType.HOTAPPS, adInfoJson);
                // A null result finishes the activity, and break still reaches setContentView. A
                // non-null empty list continues: it shows an empty list and reports success.
                if (adInfos == null) {
                    finish();
                    break;
                }

                titleImage = new ImageView(this);
                try {
                    // If the asset cannot be opened, the exception is printed and the empty
                    // ImageView is still added above the list.
                    Bitmap bitmap = BitmapFactory.decodeStream(this.getAssets().open("hotapps_title.png"));
                    titleImage.setImageBitmap(bitmap);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                LinearLayout.LayoutParams imageParams = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
                rootLayout.addView(titleImage, imageParams);

                listView = new ListView(this);
                listView.setCacheColorHint(Color.TRANSPARENT);  //设置cache为透明防止闪烁
                listView.setBackgroundColor(Color.WHITE);
                try {
                    BitmapDrawable drawable = new BitmapDrawable(this.getAssets().open("hotapps_divider.png"));
                    listView.setDivider(drawable);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                listView.setAdapter(new HotAppsAdapter());
                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView parent, View view, int position, long id) {
                        // position <= size - 1 is the same test as position < size, so only
                        // positions that exist in the list are read.
                        if (adInfos != null && position <= adInfos.size() - 1) {
                            HotAppsAdInfo adInfo = (HotAppsAdInfo) adInfos.get(position);
                            if (adInfo != null) {
                                String targetUrl = adInfo.getTargetUrl();
                                //点击上报
                                if (!AdManager.isTestMode()) {
                                    boolean successed = TrackerHelper.addClickEvent(HotAppsActivity.this, adInfo.getPromotePackageName(), Model.AdType.HOTAPPS);
                                    LogHelper.d(logTag, "save click event adId: " + adInfo.getId() + " , packageName : " + adInfo.getPromotePackageName() + " , successed : " + successed);
                                    targetUrl = adInfo.getClickUrl();
                                    Event event = new Event(adInfo.getPromotePackageName(), Model.AdType.HOTAPPS);
                                    event.action = TrackerHelper.ACTION_CLICK;
                                    targetUrl = TrackerHelper.appendLocalParams(HotAppsActivity.this, targetUrl, event);
                                }

                                // If no activity can handle the intent, the exception is printed
                                // and the tap has no visible effect.
                                try {
                                    Uri uri = Uri.parse(targetUrl);
                                    Intent intent = new Intent(android.content.Intent.ACTION_VIEW, uri);
                                    startActivity(intent);

                                } catch (Exception e1) {
                                    e1.printStackTrace();
                                }
                            }
                        }
                    }
                });
                rootLayout.addView(listView, contentParams);


                LogHelper.d(logTag, "hot apps show ads successed .");
                AdManager.dispatchShowAdsSuccessedMessage(Model.AdType.HOTAPPS, "hot apps show ads successed .");
                break;
            }

            default: {
                LogHelper.d(logTag, "hot apps request type error .");
                AdManager.dispatchShowAdsFailedMessage(Model.AdType.HOTAPPS, "hot apps request type error .");
                finish();
                break;
            }
        }

        // Runs on every branch, including those that already called finish().
        setContentView(rootLayout);
    }


    final class HotAppsAdapter extends BaseAdapter {

        @Override
        public final int getCount() {
            return adInfos.size();
        }

        @Override
        public final Object getItem(int position) {
            return adInfos.get(position);
        }

        @Override
        public final long getItemId(int position) {
            // The item id is just the position, so ids change when the list contents change.
            return position;
        }

        @Override
        public final View getView(int position, View convertView, ViewGroup parent) {
            LogHelper.d(logTag, "position : " + position);
            LogHelper.d(logTag, "converView is null : " + (convertView == null));
            View view = convertView;
            try {
                // A recycled row is reused as is. A new one is inflated from a layout resolved by
                // name at runtime, and the row's views are resolved by name the same way below.
                if (view == null) {
                    view = LayoutInflater.from(HotAppsActivity.this).inflate(ResourceUtil.findLayoutIdByName(HotAppsActivity.this, "hotapps_item"), parent, false);
                }
                // Rows at odd positions (1, 3, 5, and so on) get a light grey background.
                if (position % 2 == 1) {
                    view.setBackgroundColor(Color.parseColor("#F3F3F3"));
                }
                //icon
                HotAppsAdInfo adInfo = (HotAppsAdInfo) adInfos.get(position);
                final CachedImageView iconImageView = (CachedImageView) view.findViewById(ResourceUtil.findViewIdByName(HotAppsActivity.this, "iv_icon"));
                final TextView titleTextView = (TextView) view.findViewById(ResourceUtil.findViewIdByName(HotAppsActivity.this, "tv_title"));
                final TextView descTextView = (TextView) view.findViewById(ResourceUtil.findViewIdByName(HotAppsActivity.this, "tv_des"));
                final ImageView arrowImageView = (ImageView) view.findViewById(ResourceUtil.findViewIdByName(HotAppsActivity.this, "iv_arrow"));

                LogHelper.d(logTag, "icon url : " + adInfo.getIconUrl());

                try {
                    // A loading placeholder from the assets is set before startLoadImage is called
                    // with the icon URL.
                    Bitmap bitmap = BitmapFactory.decodeStream(HotAppsActivity.this.getAssets().open("hotapps_loading.png"));
                    iconImageView.setImageBitmap(bitmap);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                iconImageView.startLoadImage(adInfo.getIconUrl());


                try {
                    Bitmap bitmap = BitmapFactory.decodeStream(HotAppsActivity.this.getAssets().open("hotapps_arrow.png"));
                    arrowImageView.setImageBitmap(bitmap);
                } catch (Exception e) {
                    e.printStackTrace();
                }


                titleTextView.setText(adInfo.getTitle());
                descTextView.setText(adInfo.getDescription());

                // impressions are remembered by package name once tracked
                if (!trackedPackages.containsKey(adInfo.getPromotePackageName())) {
                    // The package is added to trackedPackages only in onTrackSuccessed. So a row
                    // bound again before the callback arrives, or after a failed send, dispatches
                    // the impression again. For example, scrolling a row away and back before
                    // tracking completes sends two impressions.
                    TrackerHelper.dispatchEvent(HotAppsActivity.this
                            , adInfo.getImpresseionUrl()
                            , adInfo.getPromotePackageName()
                            , Model.AdType.HOTAPPS
                            , TrackerHelper.ACTION_IMPRESSTION
                            , new TrackThread.TrackStateListener() {

                                @Override
                                public void onTrackSuccessed(String trackUrl, String redirectUrl, Event event) {
                                    LogHelper.d(logTag, "track successed , url: " + trackUrl);
                                    // Key and value are the same package name, since only
                                    // containsKey is ever consulted.
                                    trackedPackages.put(event.packageName, event.packageName);
                                }

                                @Override
                                public void onTrackFailed(String trackUrl, Event event) {
                                    LogHelper.d(logTag, "track failed , url: " + trackUrl);
                                }
                            });
                    LogHelper.d(logTag, "dispatch impression event . url : " + adInfo.getImpresseionUrl() + " , packagename: " + adInfo.getPromotePackageName());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return view;
        }

    }
}
