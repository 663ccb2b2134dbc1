package com.huawei.hms.support.api.pay;

/** Stand-in for the HMS SDK entity of the same name: the billing side's answer to an order query. */
public class OrderResult {
  private int returnCode;
  private String returnDesc;
  private String requestId;
  private String sign;

  public int getReturnCode() {
    return returnCode;
  }

  public void setReturnCode(int returnCode) {
    this.returnCode = returnCode;
  }

  public String getReturnDesc() {
    return returnDesc;
  }

  public void setReturnDesc(String returnDesc) {
    this.returnDesc = returnDesc;
  }

  public String getRequestId() {
    return requestId;
  }

  public void setRequestId(String requestId) {
    this.requestId = requestId;
  }

  public String getSign() {
    return sign;
  }

  public void setSign(String sign) {
    this.sign = sign;
  }
}
