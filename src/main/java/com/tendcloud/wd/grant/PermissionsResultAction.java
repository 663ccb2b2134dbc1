package com.tendcloud.wd.grant;

/** The answer to a permission request made through {@link PermissionsManager}. */
public interface PermissionsResultAction {
  /**
   * PermissionsManager calls at most one of these per request.
   */
  void onGranted();

  void onDenied(String permission);
}
