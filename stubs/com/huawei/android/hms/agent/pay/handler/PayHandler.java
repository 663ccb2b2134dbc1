package com.huawei.android.hms.agent.pay.handler;

import com.huawei.hms.support.api.pay.PayResultInfo;

/** Stand-in for the HMS Agent interface of the same name: the answer to HMSAgent.Pay.pay. */
public interface PayHandler {
  void onResult(int retCode, PayResultInfo info);
}
