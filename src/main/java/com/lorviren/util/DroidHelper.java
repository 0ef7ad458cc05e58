/*
 * Static helpers that read device and environment facts for a caller holding a Context. They cover
 * identifiers, network state, last known location, operator code, locale, screen orientation and
 * size, density and CPU name. Most return a fixed fallback instead of throwing when the Context is
 * null or a system service or permission is missing. The Android id and the device id fall back to
 * random UUIDs stored through PreferencesHelper in one preferences file. Once saved, a generated
 * value stays the same across later calls.
 */
package com.lorviren.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

public class DroidHelper {

  public static final String TAG = DroidHelper.class.getSimpleName();

  public static final String PHONE_TYPE_CDMA = "CDMA";

  public static final String PHONE_TYPE_GSM = "GSM";

  public static final String PHONE_TYPE_NONE = "NONE";

  public static final String NETWORK_TYPE_UNKNOWN = "UNKNOWN";

  /**
   * Fallbacks used when no Context or WindowManager is available. The status bar height is a fixed
   * pixel count subtracted from screen sizes, not a value measured on the device.
   */
  public static final float DEFAULT_SCREEN_DENSITY = 1.5f;

  public static final int DEFAULT_SCREEN_WIDTH = 480;

  public static final int DEFAULT_SCREEN_HEIGHT = 800;

  public static final int DEFAULT_STATUSBAR_HEIGHT = 38;

  /**
   * Preferences file and keys under which the generated identifiers are persisted.
   */
  private static final String PREF_FILE_DROID = "LorviRen_Droid";

  private static final String KEY_ANDROID_ID = "generate_android_id";

  private static final String KEY_DEVICE_ID = "generate_device_id";

  /**
   * Returns a random version 4 UUID in its 36-character hyphenated text form.
   */
  private static String generateId() {

    LogHelper.d(TAG, "[generateId] ... start .");
    UUID id = UUID.randomUUID();
    String guid = id.toString();
    LogHelper.d(TAG, "[generateId] guid : " + guid);

    return guid;
  }

  /**
   * get the generated android id stored in shared preferences, generating
   * and saving a uuid if none is stored yet
   */
  private static String getGeneratedAndroidId(Context context) {

    String id = PreferencesHelper.getPreferences(context, PREF_FILE_DROID, KEY_ANDROID_ID);

    if (TextUtils.isEmpty(id)) {
      id = generateId();
      // Saving at once makes the next call read this id instead of generating another; the save
      // result is ignored.
      saveGeneratedAndroidId(context, id);
    }

    return id;
  }

  /**
   * save generated android id in shared preferences
   * 
   * @param context
   * @param id
   *          the generated android ID
   */
  private static boolean saveGeneratedAndroidId(Context context, String id) {

    return PreferencesHelper.savePreferences(context, PREF_FILE_DROID, KEY_ANDROID_ID, id);

  }

  /**
   * get the generated device id stored in shared preferences, generating
   * and saving a uuid if none is stored yet
   * 
   * @param context
   */
  private static String getGeneratedDeviceId(Context context) {

    String id = PreferencesHelper.getPreferences(context, PREF_FILE_DROID, KEY_DEVICE_ID);

    if (TextUtils.isEmpty(id)) {
      id = generateId();
      saveGeneratedDeviceId(context, id);
    }

    return id;
  }

  /**
   * save generated device id in shared preferences
   * 
   * @param context
   * @param id
   *          the generated device ID
   */
  private static boolean saveGeneratedDeviceId(Context context, String id) {

    return PreferencesHelper.savePreferences(context, PREF_FILE_DROID, KEY_DEVICE_ID, id);

  }

  /**
   * get android id.
   */
  public final static String getAndroidId(Context context) {

    String id = "";
    // A null Context gives an empty string.
    if (null != context) {

      id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
      // The system value can be missing, in which case the persisted generated id is used.
      if (TextUtils.isEmpty(id)) {
        id = getGeneratedAndroidId(context);
      }

    }
    return id;
  }

  /**
   * Get device id, the telephony manager must requires the
   * {@code android.permission.READ_PHONE_STATE}
   */
  public final static String getDeviceId(Context context) {

    String id = "";
    if (null != context) {

      PackageManager packageManager = context.getPackageManager();
      // The permission is checked first so that getDeviceId is called only with READ_PHONE_STATE
      // granted. Without it, id stays empty and the generated id is returned.
      int state = packageManager.checkPermission("android.permission.READ_PHONE_STATE",
          context.getPackageName());

      TelephonyManager telephoneManager = (TelephonyManager) context
          .getSystemService(Context.TELEPHONY_SERVICE);

      if (state == PackageManager.PERMISSION_GRANTED) {
        id = telephoneManager.getDeviceId();
      }

      if (TextUtils.isEmpty(id)) {
        id = getGeneratedDeviceId(context);
      }

    }

    return id;
  }

  /**
   * Get network type, the connectivity manager must requires
   * {link android.permission.ACCESS_NETWORK_STATE} permission
   */
  public final static int getNetworkType(Context context) {

    // TYPE_WIFI is returned for a null Context, a missing permission, no active network, a network
    // that is neither connected nor connecting, or any exception.
    int networkType = ConnectivityManager.TYPE_WIFI;
    if (null != context) {

      try {

        PackageManager pacMag = context.getPackageManager();
        int state = pacMag.checkPermission("android.permission.ACCESS_NETWORK_STATE",
            context.getPackageName());

        if (state == PackageManager.PERMISSION_GRANTED) {
          ConnectivityManager conn = (ConnectivityManager) context
              .getSystemService(Context.CONNECTIVITY_SERVICE);
          if (null != conn) {
            NetworkInfo networkInfo = conn.getActiveNetworkInfo();
            if (null != networkInfo) {
              // is network is connected
              if (networkInfo.isConnectedOrConnecting()) {
                networkType = networkInfo.getType();
              }
            }
          }
        }

      } catch (Exception e) {
        e.printStackTrace();
      }

    }

    return networkType;
  }

  /**
   * check is network availabel the connectivity manager must requires
   * {link android.permission.ACCESS_NETWORK_STATE} permission
   * 
   * @param context
   */
  public static boolean isNetworkAvailable(Context context) {

    if (context == null) {
      return false;
    }
    ConnectivityManager connectivity = (ConnectivityManager) context
        .getSystemService(Context.CONNECTIVITY_SERVICE);
    if (connectivity == null) {
      return false;
    } else {
      // Counts a network only when it is fully CONNECTED, which is stricter than getNetworkType,
      // since that method also accepts connecting networks.
      NetworkInfo[] info = connectivity.getAllNetworkInfo();
      if (info != null) {
        for (int i = 0; i < info.length; i++) {
          if (info[i].getState() == NetworkInfo.State.CONNECTED) {
            return true;
          }
        }
      }
    }
    return false;
  }

  /**
   * 获取地理位置信息 gps or Network(wifi,2G,3G) GPS: ACCESS_FINE_LOCATION
   * NETWORK: ACCESS_COARSE_LOCATION
   * 
   * @param context
   */
  public static Location getLocationInfo(Context context) {

    Location lastLocation = null;

    if (context == null) {

      return lastLocation;
    }

    PackageManager packageManager = context.getPackageManager();
    int corsePermissionCheck = packageManager.checkPermission("android.permission.ACCESS_COARSE_LOCATION",
        context.getPackageName());
    int finePermissionCheck = packageManager.checkPermission("android.permission.ACCESS_FINE_LOCATION",
        context.getPackageName());

    // Either location permission is enough to continue. Each provider below is then queried only
    // when the permission it needs is granted.
    if (corsePermissionCheck != PackageManager.PERMISSION_GRANTED
        && finePermissionCheck != PackageManager.PERMISSION_GRANTED) {
      LogHelper.w(TAG, "not granded location permission");
      return lastLocation;
    }

    LocationManager locationManager = (LocationManager) context
        .getSystemService(Context.LOCATION_SERVICE);

    if (locationManager == null) {

      return lastLocation;
    }

    List<String> providers = locationManager.getAllProviders();

    if (providers == null || providers.isEmpty()) {
      return lastLocation;
    }

    // GPS is tried first and needs the fine permission; whether that provider is enabled is not
    // checked.
    if (providers.contains(LocationManager.GPS_PROVIDER)
        && finePermissionCheck == PackageManager.PERMISSION_GRANTED) {

      lastLocation = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
    }

    // Falls back to the network provider, which must be enabled and needs the coarse permission,
    // so with only fine granted this branch is skipped. Both calls return cached fixes, so the
    // result can be null or old.
    if (lastLocation == null) {

      if (providers.contains(LocationManager.NETWORK_PROVIDER)
          && locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)
          && corsePermissionCheck == PackageManager.PERMISSION_GRANTED) {

        lastLocation = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
      }
    }

    return lastLocation;
  }

  /**
   * get MCC+MNC
   * 
   * @return MCC+MNC (mobile country code + mobile network code) if known
   */
  public final static String getNetworkOperator(Context pContext) {

    String rtn = null;

    if (pContext != null) {

      TelephonyManager tm = (TelephonyManager) pContext.getSystemService(Context.TELEPHONY_SERVICE);
      // Returns what TelephonyManager reports, a three-digit country code followed by the network
      // code, or null for a null Context.
      rtn = tm.getNetworkOperator();

    }

    return rtn;
  }

  /**
   * get country of the default locale
   */
  public final static String getCountry(Context pContext) {

    String rtn = null;

    if (pContext != null) {

      // The Context is only checked for null. The country comes from the JVM default locale, for
      // example US for en_US, and may be empty.
      Locale locale = Locale.getDefault();
      rtn = locale.getCountry();
    }

    return rtn;
  }

  /**
   * return the screen orientation. Will return either Configuration levels: <br/>
   * {@link Configuration#ORIENTATION_LANDSCAPE} or <br/>
   * {@link Configuration#ORIENTATION_PORTRAIT} <br/>
   * if could not get orientation return default:
   * {@link Configuration#ORIENTATION_PORTRAIT}
   * 
   * @param pContext
   */
  public final static int getScreenOrientation(Context pContext) {

    int orientation = Configuration.ORIENTATION_PORTRAIT;
    if (pContext != null) {

      Configuration cf = pContext.getResources().getConfiguration();
      // The configuration value is returned as is, so any orientation constant it holds passes
      // through unchanged.
      orientation = cf.orientation;

    }

    return orientation;
  }

  /**
   * get the screen width
   * 
   * @param pContext
   * @param isContainsStatuBar
   *          whether to calculate the status bar height
   */
  public final static int getScreenWidth(Context pContext, boolean isContainsStatuBar) {

    int dispWidth = DEFAULT_SCREEN_WIDTH;
    if (pContext != null) {

      WindowManager wm = (WindowManager) pContext.getSystemService(Context.WINDOW_SERVICE);

      if (wm != null) {

        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);

        // The metrics follow the current rotation, so in landscape the height is taken as the
        // width: landscape metrics of 800 by 480 yield 480.
        int orientation = getScreenOrientation(pContext);
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {

          dispWidth = dm.heightPixels;

        } else {

          dispWidth = dm.widthPixels;
        }
      }
    }

    if (!isContainsStatuBar) {

      // When the status bar is excluded, its height is subtracted from the width as well, so 480
      // becomes 442.
      dispWidth = dispWidth - DEFAULT_STATUSBAR_HEIGHT;
    }

    return dispWidth;
  }

  /**
   * get the screen height
   * 
   * @param pContext
   * @param isContainsStatuBar
   *          whether to calculate the status bar height
   */
  public final static int getScreenHeight(Context pContext, boolean isContainsStatuBar) {

    int dispHeight = DEFAULT_SCREEN_HEIGHT;
    if (pContext != null) {

      WindowManager wm = (WindowManager) pContext.getSystemService(Context.WINDOW_SERVICE);

      if (wm != null) {

        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);

        int orientation = getScreenOrientation(pContext);
        // Mirrors getScreenWidth: landscape metrics of 800 by 480 give a height of 800, and
        // excluding the status bar turns 800 into 762.
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {

          dispHeight = dm.widthPixels;

        } else {

          dispHeight = dm.heightPixels;
        }
      }
    }

    if (!isContainsStatuBar) {

      dispHeight = dispHeight - DEFAULT_STATUSBAR_HEIGHT;
    }

    return dispHeight;
  }

  /**
   * get the screen density
   * 
   * @param mContext
   */
  public final static float getScreenDensity(Context mContext) {

    float densityDpi = DEFAULT_SCREEN_DENSITY;
    if (mContext != null) {

      WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);

      if (wm != null) {

        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);

        // density is the scale factor relative to 160 dpi, for example 1.5 on a 240 dpi screen,
        // not the dpi value itself.
        densityDpi = dm.density;

      }
    }

    return densityDpi;
  }

  /**
   * get language
   * 
   * @param mContext
   */
  public final static String getLanguage(Context mContext) {

    String language = null;
    if (mContext != null) {

      try {

        Locale locale = Locale.getDefault();
        language = locale.getLanguage();

      } catch (Exception e) {

        e.printStackTrace();
      }
    }

    // A null Context or an empty language code becomes unknown; otherwise the result is a code
    // such as en.
    if (TextUtils.isEmpty(language)) {
      language = "unknown";
    }

    return language;
  }

  /**
   * get the screen resolution as "width*height"
   * 
   * @param mContext
   */
  public final static String getResolution(Context mContext, boolean isContainsStatuBar) {

    int dispHeight = DEFAULT_SCREEN_HEIGHT;
    int dispWidth = DEFAULT_SCREEN_WIDTH;

    if (mContext != null) {

      WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);

      if (wm != null) {

        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);

        int orientation = getScreenOrientation(mContext);
        // In landscape both sides are swapped, as in the single-side getters, and excluding the
        // status bar takes its height off both. Portrait metrics of 720 by 1280 give 720*1280, or
        // 682*1242 when excluded.
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {

          dispHeight = dm.widthPixels;
          dispWidth = dm.heightPixels;

        } else {

          dispHeight = dm.heightPixels;
          dispWidth = dm.widthPixels;
        }
      }
    }

    if (!isContainsStatuBar) {

      dispHeight = dispHeight - DEFAULT_STATUSBAR_HEIGHT;
      dispWidth = dispWidth - DEFAULT_STATUSBAR_HEIGHT;
    }

    return dispWidth + "*" + dispHeight;
  }

  /**
   * get the cpu name from the first line of /proc/cpuinfo
   */
  public final static String getCpuInfo() {

    String cpuInfoFile = "/proc/cpuinfo";
    String cpuName = "unknown";

    try {

      FileReader fr = new FileReader(cpuInfoFile);
      BufferedReader reader = new BufferedReader(fr, 1024);
      // Only the first line is read. For an empty file readLine returns null, which leaves the
      // name as unknown.
      String line = reader.readLine();
      reader.close();
      fr.close();
      LogHelper.d(TAG, "cpu info : " + line);

      if (!TextUtils.isEmpty(line)) {
        // value follows the first ':' (whole line if there is none)
        int index = line.indexOf(':') + 1;
        // For example, Processor : ARMv7 Processor rev 1 (v7l) becomes ARMv7 Processor rev 1
        // (v7l).
        cpuName = line.substring(index).trim();
      }

    } catch (IOException e) {
      // If the file cannot be opened or read, the name stays unknown.
      e.printStackTrace();
    }

    return cpuName;

  }

}
