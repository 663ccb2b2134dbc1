package com.huawei.android.hms.agent.pay.handler;

import com.huawei.hms.support.api.pay.OrderResult;

/**
 * Stand-in for the HMS Agent interface of the same name: the answer to
 * HMSAgent.Pay.getOrderDetail.
 */
public interface GetOrderHandler {
  void onResult(int retCode, OrderResult result);
}
