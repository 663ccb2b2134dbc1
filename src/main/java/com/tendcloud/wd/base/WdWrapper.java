package com.tendcloud.wd.base;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import com.tendcloud.wd.grant.PermissionsResultAction;
import com.tendcloud.wd.listener.WPayListener;
import com.tendcloud.wd.util.WdLog;

import java.lang.ref.WeakReference;

/**
 * Base of a channel's SDK wrapper: keeps the application, the game's activity and its pay
 * listener, and starts the channel's SDK once the permissions have been answered.
 */
public abstract class WdWrapper {
  /**
   * Weak, so the wrapper never keeps the application or activity alive; get() gives null once
   * either is collected, and every reader must allow for that.
   */
  protected WeakReference<Context> mContext;
  protected WeakReference<Activity> mActivity;
  protected WPayListener mWPayListener;

  // Login and pay still run when a permission is denied, only without it.
  protected PermissionsResultAction mPermission = new PermissionsResultAction() {
    @Override public void onGranted() {
      initSDK();
    }

    // PermissionsManager reports only the first denied permission, and initSDK still runs.
    @Override public void onDenied(String permission) {
      WdLog.loge("permission denied: " + permission);
      initSDK();
    }
  };

  /**
   * WdLog's flag is static, so the last init decides logging for the whole process.
   */
  public void init(Application application, boolean debug) {
    WdLog.setDebug(debug);
    this.mContext = new WeakReference<Context>(application);
  }

  /**
   * mActivity is set before asking, because with nothing missing initSDK runs inside
   * getPermissions, before onCreate returns.
   */
  public void onCreate(Activity activity) {
    this.mActivity = new WeakReference<Activity>(activity);
    getPermissions(activity);
  }

  /**
   * One listener at a time: a later call replaces the earlier one.
   */
  public void initPay(WPayListener mWPayListener) {
    this.mWPayListener = mWPayListener;
  }

  protected abstract void getPermissions(Activity mActivity);

  public abstract String[] getPermissionsArrays();

  public abstract void onRequestPermissionsResult(int requestCode, String[] permissions,
      int[] grantResults);

  public abstract void initSDK();

  public abstract void onResume(Activity mActivity);

  public abstract void onPause(Activity mActivity);

  public abstract void onDestroy(Activity mActivity);

  public abstract void onQuitGame(Activity mActivity);

  /**
   * cents is the price in hundredths, e.g. 199 for 1.99; param goes back unchanged to
   * WPayListener.
   */
  public abstract void pay(Activity activity, String productName, String desc, int cents,
      int param);
}
