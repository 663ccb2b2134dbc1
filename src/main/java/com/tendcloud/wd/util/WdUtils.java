/*
 * Reads one entry of the application's manifest meta-data as text, turning a non-string value into
 * its string form.
 */
package com.tendcloud.wd.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

public final class WdUtils {
  private WdUtils() {
  }

  /** The application's meta-data value for key as text, or "" when it is absent. */
  public static String getMETA_Data(Context context, String key) {
    try {
      ApplicationInfo info = context.getPackageManager()
          .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
      Object value = info.metaData == null ? null : info.metaData.get(key);
      // An int meta value 5 comes back as "5".
      return value == null ? "" : String.valueOf(value);
    } catch (PackageManager.NameNotFoundException e) {
      WdLog.loge("getMETA_Data", e);
      return "";
    }
  }
}
