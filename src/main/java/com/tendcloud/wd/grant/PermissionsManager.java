/*
 * Checks each requested permission against the activity, asks the system only for those not yet
 * granted, and holds the waiting action in one shared slot until notifyPermissionsChange passes on
 * the answer. With nothing missing, the action runs at once inside the request call.
 */
package com.tendcloud.wd.grant;

import android.app.Activity;
import android.content.pm.PackageManager;

import java.util.ArrayList;
import java.util.List;

/** Asks the activity for the permissions not yet granted and answers the waiting action once. */
public class PermissionsManager {
  private static final int REQUEST_CODE = 1;
  private static final PermissionsManager INSTANCE = new PermissionsManager();
  private PermissionsResultAction mPending;

  public static PermissionsManager getInstance() {
    return INSTANCE;
  }

  public void requestPermissionsIfNecessaryForResult(Activity activity,
      String[] permissions, PermissionsResultAction action) {
    List<String> missing = new ArrayList<String>();
    for (String permission : permissions) {
      if (activity.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
        missing.add(permission);
      }
    }
    if (missing.isEmpty()) {
      action.onGranted();
      return;
    }
    mPending = action;
    // The request code is fixed, and the answer is matched to its action by the pending slot
    // alone.
    activity.requestPermissions(missing.toArray(new String[0]), REQUEST_CODE);
  }

  public void notifyPermissionsChange(String[] permissions, int[] results) {
    PermissionsResultAction action = mPending;
    if (action == null) {
      return;
    }
    mPending = null;
    // Reports only the first denied permission. With a denial at index 1 of three, onDenied gets
    // that name and onGranted never runs.
    for (int i = 0; i < permissions.length && i < results.length; i++) {
      if (results[i] != PackageManager.PERMISSION_GRANTED) {
        action.onDenied(permissions[i]);
        return;
      }
    }
    action.onGranted();
  }
}
