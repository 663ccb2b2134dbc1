package com.huawei.android.hms.agent.common.handler;

/** Stand-in for the HMS Agent interface of the same name: the answer to HMSAgent.connect. */
public interface ConnectHandler {
  void onConnect(int rst);
}
