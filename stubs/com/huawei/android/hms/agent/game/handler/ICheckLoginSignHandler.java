package com.huawei.android.hms.agent.game.handler;

/** Stand-in for the HMS Agent interface of the same name: the answer to GameLoginSignUtil.checkLoginSign. */
public interface ICheckLoginSignHandler {
  void onCheckResult(String retCode, String msg, boolean isCheckSuccess);
}
