package com.huawei.hms.support.api.pay;

/** Stand-in for the HMS SDK entity of the same name: a paid request, signed by the billing side. */
public class PayResultInfo {
  private String requestId;
  private String amount;
  private String sign;

  public String getRequestId() {
    return requestId;
  }

  public void setRequestId(String requestId) {
    this.requestId = requestId;
  }

  public String getAmount() {
    return amount;
  }

  public void setAmount(String amount) {
    this.amount = amount;
  }

  public String getSign() {
    return sign;
  }

  public void setSign(String sign) {
    this.sign = sign;
  }
}
