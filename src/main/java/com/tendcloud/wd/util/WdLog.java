package com.tendcloud.wd.util;

import android.util.Log;

/** Error log of the SDK under one tag, written only while init's debug flag is on. */
public final class WdLog {
  private static final String TAG = "WdSDK";
  /**
   * Off until setDebug runs, so nothing is logged before init.
   */
  private static boolean sDebug;

  private WdLog() {
  }

  public static void setDebug(boolean debug) {
    sDebug = debug;
  }

  public static void loge(String msg) {
    if (sDebug) {
      Log.e(TAG, msg);
    }
  }

  public static void loge(String msg, Throwable tr) {
    if (sDebug) {
      Log.e(TAG, msg, tr);
    }
  }
}
