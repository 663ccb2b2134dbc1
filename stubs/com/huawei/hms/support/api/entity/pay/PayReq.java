package com.huawei.hms.support.api.entity.pay;

/** Stand-in for the HMS SDK entity of the same name: a pay request, filled by the game. */
public class PayReq {
  public String productName;
  public String productDesc;
  public String applicationID;
  public String requestId;
  public String amount;
  public String merchantId;
  public String serviceCatalog;
  public String merchantName;
  public int sdkChannel;
  public String currency;
  public String country;
  public String urlVer;
  public String extReserved;
  public String sign;

  public String getRequestId() {
    return requestId;
  }
}
