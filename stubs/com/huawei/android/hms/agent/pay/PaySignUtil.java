package com.huawei.android.hms.agent.pay;

import com.huawei.hms.support.api.entity.pay.OrderRequest;
import com.huawei.hms.support.api.entity.pay.PayReq;
import com.huawei.hms.support.api.pay.OrderResult;
import com.huawei.hms.support.api.pay.PayResultInfo;

import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;
import java.util.Base64;
import java.util.Map;
import java.util.TreeMap;

/**
 * Replacement for the HMS Agent class of the same name, doing the real work with java.security:
 * the sign string of a request or result is its non-empty fields but sign as key=value, sorted by
 * key and joined by '&'; signatures are Base64 SHA256withRSA, with a Base64 PKCS#8 private key and
 * a Base64 X.509 public key. A bad or empty key gives no signature or false, never a throw.
 */
public final class PaySignUtil {
  private static final String ALGORITHM = "SHA256withRSA";

  private PaySignUtil() {
  }

  public static String getStringForSign(PayReq req) {
    Map<String, Object> fields = new TreeMap<String, Object>();
    fields.put("productName", req.productName);
    fields.put("productDesc", req.productDesc);
    fields.put("applicationID", req.applicationID);
    fields.put("requestId", req.requestId);
    fields.put("amount", req.amount);
    fields.put("merchantId", req.merchantId);
    fields.put("serviceCatalog", req.serviceCatalog);
    fields.put("merchantName", req.merchantName);
    fields.put("sdkChannel", req.sdkChannel);
    fields.put("currency", req.currency);
    fields.put("country", req.country);
    fields.put("urlVer", req.urlVer);
    fields.put("extReserved", req.extReserved);
    return join(fields);
  }

  public static String getStringForSign(OrderRequest req) {
    Map<String, Object> fields = new TreeMap<String, Object>();
    fields.put("requestId", req.getRequestId());
    fields.put("time", req.getTime());
    fields.put("keyType", req.getKeyType());
    fields.put("merchantId", req.getMerchantId());
    return join(fields);
  }

  public static String getStringForSign(PayResultInfo info) {
    Map<String, Object> fields = new TreeMap<String, Object>();
    fields.put("requestId", info.getRequestId());
    fields.put("amount", info.getAmount());
    return join(fields);
  }

  public static String getStringForSign(OrderResult result) {
    Map<String, Object> fields = new TreeMap<String, Object>();
    fields.put("returnCode", result.getReturnCode());
    fields.put("returnDesc", result.getReturnDesc());
    fields.put("requestId", result.getRequestId());
    return join(fields);
  }

  private static String join(Map<String, Object> sortedFields) {
    StringBuilder sb = new StringBuilder();
    for (Map.Entry<String, Object> field : sortedFields.entrySet()) {
      String value = field.getValue() == null ? "" : String.valueOf(field.getValue());
      if (!value.isEmpty()) {
        sb.append(sb.length() == 0 ? "" : "&").append(field.getKey()).append('=').append(value);
      }
    }
    return sb.toString();
  }

  /** The Base64 signature of content, or null when the key is empty or not a PKCS#8 RSA key. */
  public static String rsaSign(String content, String privateKey) {
    try {
      Signature signature = Signature.getInstance(ALGORITHM);
      signature.initSign(KeyFactory.getInstance("RSA")
          .generatePrivate(new PKCS8EncodedKeySpec(Base64.getDecoder().decode(privateKey))));
      signature.update(content.getBytes(StandardCharsets.UTF_8));
      return Base64.getEncoder().encodeToString(signature.sign());
    } catch (Exception e) {
      return null;
    }
  }

  /** Whether sign is a signature of content by the private half of publicKey. */
  public static boolean rsaDoCheck(String content, String sign, String publicKey) {
    try {
      Signature signature = Signature.getInstance(ALGORITHM);
      signature.initVerify(KeyFactory.getInstance("RSA")
          .generatePublic(new X509EncodedKeySpec(Base64.getDecoder().decode(publicKey))));
      signature.update(content.getBytes(StandardCharsets.UTF_8));
      return signature.verify(Base64.getDecoder().decode(sign));
    } catch (Exception e) {
      return false;
    }
  }

  public static boolean checkSign(PayResultInfo info, String publicKey) {
    return rsaDoCheck(getStringForSign(info), info.getSign(), publicKey);
  }

  public static boolean checkSign(OrderResult result, String publicKey) {
    return rsaDoCheck(getStringForSign(result), result.getSign(), publicKey);
  }
}
