/*
 * Connects a game to the HMS agent for sign-in and paid items, using app and merchant ids and
 * signing keys read from manifest metadata. init reads and cleans the ids and starts the agent.
 * initSDK reads the game keys and starts an asynchronous chain: connect, then updateApp, then
 * login, each step launched from the previous step's callback. pay sends a signed request built by
 * createPayReq and stores its requestId in the "pay_request_ids" preferences file; the result is
 * confirmed by a signature check or by getOrderDetail, which removes the stored id once the
 * outcome is settled. initPay reads the pay keys and calls checkPay, which re-queries every id
 * still stored.
 */
package com.tendcloud.wd.huawei;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.widget.Toast;

import com.huawei.android.hms.agent.HMSAgent;
import com.huawei.android.hms.agent.common.handler.CheckUpdateHandler;
import com.huawei.android.hms.agent.common.handler.ConnectHandler;
import com.huawei.android.hms.agent.game.GameLoginSignUtil;
import com.huawei.android.hms.agent.game.handler.ICheckLoginSignHandler;
import com.huawei.android.hms.agent.game.handler.LoginHandler;
import com.huawei.android.hms.agent.pay.PaySignUtil;
import com.huawei.android.hms.agent.pay.handler.GetOrderHandler;
import com.huawei.android.hms.agent.pay.handler.PayHandler;
import com.huawei.hms.support.api.entity.game.GameUserData;
import com.huawei.hms.support.api.entity.pay.OrderRequest;
import com.huawei.hms.support.api.entity.pay.PayReq;
import com.huawei.hms.support.api.pay.OrderResult;
import com.huawei.hms.support.api.pay.PayResultInfo;
import com.tendcloud.wd.base.WdWrapper;
import com.tendcloud.wd.grant.PermissionsManager;
import com.tendcloud.wd.listener.WPayListener;
import com.tendcloud.wd.util.WdLog;
import com.tendcloud.wd.util.WdUtils;

import java.security.SecureRandom;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Formatter;
import java.util.Locale;
import java.util.Map;

/**
 * Configuration fields are filled at different stages and stay null until then: the ids in init,
 * the game keys in initSDK and the pay values in initPay, so pay needs all three to have run.
 */
public class WdSDKWrapper extends WdWrapper {
  private String hw_appId;
  private String hw_cpId;
  private String hw_game_priv_key;
  private String hw_game_public_key;
  private String hw_pay_company;
  private String hw_pay_private_key;
  private String hw_pay_public_key;
  /**
   * Reset to false at the start of each login attempt and set true only after the login signature
   * check reports code "0"; onResume and onPause show or hide the float window only while it is
   * true.
   */
  private boolean hasLogined;
  /**
   * Application context saved at the end of init; toasts and the requestId cache use it, so
   * payment callbacks don't depend on a live activity.
   */
  private Context mAppContext;

  public void init(Application application, boolean debug) {
    super.init(application, debug);
    // The value is trimmed before the checks below, so spaces around it in the manifest don't
    // break the prefix test.
    this.hw_appId = WdUtils.getMETA_Data(this.mContext.get(),
        "com.huawei.hms.client.appid").trim();
    this.hw_cpId = WdUtils.getMETA_Data(this.mContext.get(),
        "com.huawei.hms.client.cpid").trim();
    // The expected form is the prefix followed by the value, e.g. "appid=12345" becomes "12345". A
    // bare "appid=" fails the length test and is only logged, leaving the raw text in hw_appId.
    // replace removes every occurrence of the prefix, not just the leading one.
    if (!TextUtils.isEmpty(this.hw_appId)) {
      if (this.hw_appId.startsWith("appid=")
          && this.hw_appId.length() > "appid=".length()) {
        this.hw_appId = this.hw_appId.replace("appid=", "");
      } else {
        WdLog.loge(
            "AndroidManifest.xml\u6587\u4ef6\u4e2d\u7684com.huawei.hms.client.appid\u6807\u7b7e\u683c\u5f0f\u9519\u8bef:"
                + this.hw_appId);
      }
    } else {
      WdLog.loge(
          "AndroidManifest.xml\u6587\u4ef6\u4e2d\u7684com.huawei.hms.client.appid\u6807\u7b7e\u7684value\u4e3a\u7a7a");
    }

    // Same rules as the appid block, with the "cpid=" prefix, e.g. "cpid=678" becomes "678".
    if (!TextUtils.isEmpty(this.hw_cpId)) {
      if (this.hw_cpId.startsWith("cpid=")
          && this.hw_cpId.length() > "cpid=".length()) {
        this.hw_cpId = this.hw_cpId.replace("cpid=", "");
      } else {
        WdLog.loge(
            "AndroidManifest.xml\u6587\u4ef6\u4e2d\u7684com.huawei.hms.client.cpid\u6807\u7b7e\u683c\u5f0f\u9519\u8bef:"
                + this.hw_cpId);
      }
    } else {
      WdLog.loge(
          "AndroidManifest.xml\u6587\u4ef6\u4e2d\u7684com.huawei.hms.client.cpid\u6807\u7b7e\u7684value\u4e3a\u7a7a");
    }

    // The agent is initialised only when both ids are non-empty after cleaning. Otherwise nothing
    // is initialised and only the log lines above record why. The init result is logged but not
    // stored.
    if (!TextUtils.isEmpty(this.hw_appId) && !TextUtils.isEmpty(this.hw_cpId)) {
      boolean initResult = HMSAgent.init(application);
      WdLog.loge(
          "\u534e\u4e3aSDK\u521d\u59cb\u5316" + (initResult ? "\u6210\u529f" : "\u5931\u8d25"));
    }

    this.mAppContext = application;
  }


  /**
   * Requests the three permissions from getPermissionsArrays, using the request key mPermission.
   * Any exception is logged and swallowed, so a permission problem does not abort the caller.
   */
  protected void getPermissions(Activity mActivity) {
    try {
      WdLog.loge("WdSDKWrapper--getPermissions");
      PermissionsManager.getInstance()
          .requestPermissionsIfNecessaryForResult(mActivity,
              this.getPermissionsArrays(), this.mPermission);
    } catch (Exception e) {
      WdLog.loge("getPermissions", e);
    }
  }

  @Override
  public String[] getPermissionsArrays() {
    return new String[]{
        Manifest.permission.READ_PHONE_STATE,
        Manifest.permission.READ_EXTERNAL_STORAGE,
        Manifest.permission.WRITE_EXTERNAL_STORAGE
    };
  }

  /**
   * Passes the grant results to PermissionsManager so the request started in getPermissions can
   * finish.
   */
  @Override public void onRequestPermissionsResult(int requestCode,
      @NonNull String[] permissions, @NonNull int[] grantResults) {
    PermissionsManager.getInstance()
        .notifyPermissionsChange(permissions, grantResults);
  }

  /**
   * Uses the activity reference rather than the application context, so it must run after an
   * activity is set. The game keys read here are the ones login later passes to checkLoginSign.
   * Missing keys are only logged, and connect starts the connect → update → login chain anyway.
   */
  @Override public void initSDK() {
    this.hw_game_priv_key = WdUtils.getMETA_Data(this.mActivity.get(),
        "hw_game_priv_key");
    if (TextUtils.isEmpty(this.hw_game_priv_key)) {
      WdLog.loge(
          "AndroidManifest.xml\u6587\u4ef6\u4e2d\u7684hw_game_priv_key\u6807\u7b7e\u7684value\u4e3a\u7a7a");
    }

    this.hw_game_public_key = WdUtils.getMETA_Data(this.mActivity.get(),
        "hw_game_public_key");
    if (TextUtils.isEmpty(this.hw_game_public_key)) {
      WdLog.loge(
          "AndroidManifest.xml\u6587\u4ef6\u4e2d\u7684hw_game_public_key\u6807\u7b7e\u7684value\u4e3a\u7a7a");
    }

    this.connect();
  }

  /**
   * The base class stores the listener first. checkPay runs only when a listener exists, because
   * replayed order queries report their outcome through it.
   */
  public void initPay(WPayListener mWPayListener) {
    super.initPay(mWPayListener);
    this.hw_pay_company = WdUtils.getMETA_Data(this.mContext.get(),
        "hw_pay_company");
    if (TextUtils.isEmpty(this.hw_pay_company)) {
      WdLog.loge(
          "AndroidManifest.xml\u6587\u4ef6\u4e2d\u7684hw_pay_company\u6807\u7b7e\u7684value\u4e3a\u7a7a");
    }

    this.hw_pay_private_key = WdUtils.getMETA_Data(this.mContext.get(),
        "hw_pay_priv_key");
    if (TextUtils.isEmpty(this.hw_pay_private_key)) {
      WdLog.loge(
          "AndroidManifest.xml\u6587\u4ef6\u4e2d\u7684hw_pay_private_key\u6807\u7b7e\u7684value\u4e3a\u7a7a");
    }

    this.hw_pay_public_key = WdUtils.getMETA_Data(this.mContext.get(),
        "hw_pay_public_key");
    if (TextUtils.isEmpty(this.hw_pay_public_key)) {
      WdLog.loge(
          "AndroidManifest.xml\u6587\u4ef6\u4e2d\u7684hw_pay_public_key\u6807\u7b7e\u7684value\u4e3a\u7a7a");
    }

    if (this.mWPayListener != null) {
      this.checkPay();
    }
  }

  /**
   * The float window appears only after a signed-in login, so it is not shown while sign-in is
   * still pending or has failed.
   */
  @Override public void onResume(Activity mActivity) {
    if (this.hasLogined) {
      HMSAgent.Game.showFloatWindow(mActivity);
    }
  }

  @Override public void onPause(Activity mActivity) {
    if (this.hasLogined) {
      HMSAgent.Game.hideFloatWindow(mActivity);
    }
  }

  @Override public void onDestroy(Activity mActivity) {
  }

  /**
   * Confirm finishes the activity and cancel only dismisses the dialog. No other cleanup happens
   * here, since onDestroy is empty.
   */
  @Override public void onQuitGame(final Activity mActivity) {
    new AlertDialog.Builder(mActivity).setTitle("\u9000\u51fa")
        .setMessage("\u786e\u5b9a\u8981\u9000\u51fa\u6e38\u620f\u5417\uff1f")
        .setPositiveButton("\u786e\u5b9a",
            new DialogInterface.OnClickListener() {
              public void onClick(DialogInterface dialog, int which) {
                mActivity.finish();
              }
            }).setNegativeButton("\u53d6\u6d88", new DialogInterface
        .OnClickListener() {
      public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
      }
    }).create().show();
  }

  /**
   * The connect result rst is only logged. updateApp runs whatever its value, so a failed
   * connection does not stop the chain.
   */
  public void connect() {
    HMSAgent.connect(this.mActivity.get(), new ConnectHandler() {
      public void onConnect(int rst) {
        WdSDKWrapper.this.updateApp();
        WdLog.loge("connect()--HMS connect end:" + rst);
      }
    });
  }

  /**
   * Like connect, login runs whatever the update check returns.
   */
  public void updateApp() {
    HMSAgent.checkUpdate(this.mActivity.get(),
        new CheckUpdateHandler() {
          public void onResult(int rst) {
            WdSDKWrapper.this.login();
            WdLog.loge("updataApp()--check app update rst:" + rst);
          }
        });
  }

  /**
   * Only users whose getIsAuth is 1 go through the signature check that can set hasLogined. Others
   * stay signed out without a further log line. onChange starts login again, which first clears
   * hasLogined.
   */
  public void login() {
    this.hasLogined = false;
    HMSAgent.Game.login(new LoginHandler() {
      public void onResult(int retCode, GameUserData userData) {
        if (retCode == 0 && userData != null) {
          WdLog.loge(
              "login()--game login: onResult: retCode:" + retCode + "  user:"
                  + userData.getDisplayName() + "|" + userData.getPlayerId() + "|"
                  + userData.getIsAuth() + "|" + userData.getPlayerLevel());
          if (userData.getIsAuth().intValue() == 1) {
            GameLoginSignUtil.checkLoginSign(WdSDKWrapper.this.hw_appId,
                WdSDKWrapper.this.hw_cpId, WdSDKWrapper.this.hw_game_priv_key,
                WdSDKWrapper.this.hw_game_public_key, userData,
                new ICheckLoginSignHandler() {
                  public void onCheckResult(String retCode, String msg,
                      boolean isCheckSuccess) {
                    // Success is decided by the returned code string. isCheckSuccess is only
                    // logged.
                    if ("0".endsWith(retCode)) {
                      WdSDKWrapper.this.hasLogined = true;
                      HMSAgent.Game.showFloatWindow(
                          WdSDKWrapper.this.mActivity.get());
                    }

                    WdLog.loge("login()--game login check sign: onResult: retCode:"
                        + retCode + "  resultDesc:" + msg + "  isCheckSuccess:"
                        + isCheckSuccess);
                  }
                });
          }
        } else {
          WdLog.loge("login()--game login: onResult: retCode:" + retCode);
        }
      }

      public void onChange() {
        WdSDKWrapper.this.login();
      }
    }, 1);
  }

  /**
   * The amount arrives in cents and the callback has three outcomes: verified success, an unclear
   * result settled by getOrderDetail, or failure reported at once. param is passed unchanged to
   * every listener call so the caller can match the result to its item.
   */
  @Override
  public void pay(Activity activity, String productName, String desc,
      int cents, final int param) {
    WdLog.loge(
        "---pay---name:" + productName + ", desc:" + desc + ", amount:" + cents
            + ", param:" + param);
    // Converts cents to a currency amount, e.g. 250 cents gives 2.5f, which createPayReq formats
    // as "2.50".
    final PayReq payReq = createPayReq(productName, desc, cents / 100f);

    HMSAgent.Pay.pay(payReq, new PayHandler() {
          @Override public void onResult(int retCode, PayResultInfo info) {
            // A success code alone is not trusted. The response signature is checked against the
            // pay public key. If it passes, success is reported and the cached id is removed. If
            // it fails, no failure is reported here and getOrderDetail decides instead.
            if (retCode == 0 && info != null) {
              WdLog.loge(
                  "pay---if---\u68c0\u9a8c\u7b7e\u540d\u5f00\u59cb, param:" + param);
              // 支付成功后，验证支付结果签名
              if (PaySignUtil.checkSign(info, hw_pay_public_key)) {
                WdLog.loge(
                    "pay---\u68c0\u9a8c\u7b7e\u540d\u901a\u8fc7---\u652f\u4ed8\u6210\u529f, param:"
                        + param);
                mWPayListener.paySuccess(param,
                    "pay---\u68c0\u9a8c\u7b7e\u540d\u901a\u8fc7---\u652f\u4ed8\u6210\u529f");
                Toast.makeText(mAppContext, "\u652f\u4ed8\u6210\u529f",
                    Toast.LENGTH_SHORT).show();
                removeCacheRequestId(mAppContext, info.getRequestId());
              } else {
                WdLog.loge(
                    "pay---\u68c0\u9a8c\u7b7e\u540d\u5931\u8d25---\u67e5\u8be2\u8ba2\u5355\u72b6\u6001, param:"
                        + param);
                getOrderDetail(param, info.getRequestId());
              }
            } else if (retCode == -1005
                || retCode == 30002
                || retCode == 30005) {
              WdLog.loge(
                  "pay---else if---\u67e5\u8be2\u8ba2\u5355\u72b6\u6001, param:"
                      + param);
              getOrderDetail(param,
                  info != null ? info.getRequestId() : payReq.getRequestId());
            } else {
              WdLog.loge(
                  "pay---else---\u652f\u4ed8\u5931\u8d25, retCode:" + retCode
                      + ", param:" + param);
              mWPayListener.payFailed(param,
                  "pay---\u652f\u4ed8\u5931\u8d25, retCode:" + retCode);
              Toast.makeText(mAppContext, "\u652f\u4ed8\u5931\u8d25",
                  Toast.LENGTH_SHORT).show();
              if (info != null) {
                removeCacheRequestId(mAppContext, info.getRequestId());
              }
            }
          }
        }
    );

    // Maps requestId to param, so that if no final answer arrives, checkPay can query the order
    // later and report it with the right param. Both activity and mAppContext resolve to the
    // application context, so add and remove use the same file.
    addRequestIdToCache(activity, payReq.getRequestId(), param);
  }


  /**
   * 创建支付请求参数
   *
   * @param productName 商品名称
   * @param productDesc 商品描述信息
   * @param price       商品价格
   * @return PayReq
   */
  private PayReq createPayReq(String productName, String productDesc,
      float price) {
    // All fields are set before signing, because the signature covers the string built from the
    // filled request.
    PayReq payReq = new PayReq();

    // requestId由当前时间加5位随机数组成
    final DateFormat format = new SimpleDateFormat("yyyyMMddhhmmssSSS");
    // nextInt() % 100000 lies in -99999..99999, and the sign flip folds it into 0..99999. %05d
    // then pads it, e.g. 42 gives "00042". The 17-character timestamp plus 5 digits makes each
    // requestId 22 characters.
    int randomNum = new SecureRandom().nextInt() % 100000;
    if (randomNum < 0) {
      randomNum = -randomNum;
    }
    final String strDate = format.format(new Date());
    final String requestId = String.format("%s%05d", strDate, randomNum);

    StringBuilder sbAmount = new StringBuilder();
    Formatter formatter = new Formatter(sbAmount, Locale.US);
    // Price is rendered with two decimals and a dot in every locale, so 199 cents passed as 1.99f
    // becomes "1.99" and 100 cents becomes "1.00".
    formatter.format("%.2f", price);

    payReq.productName = productName;
    payReq.productDesc = productDesc;
    payReq.applicationID = hw_appId;
    payReq.requestId = requestId;
    payReq.amount = sbAmount.toString();
    payReq.merchantId = hw_cpId;
    payReq.serviceCatalog = "X6";
    // Reads the same metadata key that initPay stores in hw_pay_company, so both hold the same
    // value.
    payReq.merchantName = WdUtils.getMETA_Data(this.mContext.get(),
        "hw_pay_company");
    payReq.sdkChannel = 1;
    payReq.currency = "CNY";
    payReq.country = "CN";
    payReq.urlVer = "2";
    payReq.extReserved = "";

    // Signing must stay the last step: changing any field after this would make the signature no
    // longer match the request.
    String signContent = PaySignUtil.getStringForSign(payReq);
    payReq.sign = PaySignUtil.rsaSign(signContent, hw_pay_private_key);
    return payReq;
  }

  /**
   * 请求订单信息
   *
   * @param param     param
   * @param requestId requestId
   */
  private void getOrderDetail(final int param, final String requestId) {
    // Builds an order query signed with the pay private key, holding the requestId, the current
    // time in milliseconds, key type "1" and the merchant id. The callback reports exactly one
    // outcome through mWPayListener.
    WdLog.loge("getOrderDetail---param:" + param + ", requestId:" + requestId);
    final OrderRequest orderRequest = new OrderRequest();
    // requestId为单次支付请求的唯一标识
    orderRequest.setRequestId(requestId);
    orderRequest.setTime(String.valueOf(System.currentTimeMillis()));
    orderRequest.setKeyType("1");
    orderRequest.setMerchantId(hw_cpId);

    String signContent = PaySignUtil.getStringForSign(orderRequest);
    orderRequest.sign = PaySignUtil.rsaSign(signContent, hw_pay_private_key);

    HMSAgent.Pay.getOrderDetail(orderRequest, new GetOrderHandler() {
      @Override public void onResult(int retCode, OrderResult result) {
        WdLog.loge("getOrderDetail---onResult---param:" + param
            + ", requestId:" + requestId + "  retCode：" + retCode);

        // 仅当支付成功且验签通过时，才回调支付成功
        if (result != null
            && result.getReturnCode() == retCode) {// 结果中的返回码须与回调的一致
          WdLog.loge(
              "getOrderDetail---checkPayResult---if---\u68c0\u9a8c\u7b7e\u540d\u5f00\u59cb, param:"
                  + param);

          // Only code 0 with a valid signature counts as success. An invalid signature is a
          // failure. In both cases the id is removed using the requestId taken from the result.
          if (retCode == 0) {
            WdLog.loge(
                "getOrderDetail---if---\u68c0\u9a8c\u7b7e\u540d\u5f00\u59cb, param:"
                    + param);
            if (PaySignUtil.checkSign(result, hw_pay_public_key)) {
              WdLog.loge(
                  "getOrderDetail---\u68c0\u9a8c\u7b7e\u540d\u901a\u8fc7---\u652f\u4ed8\u6210\u529f, param:"
                      + param);
              mWPayListener.paySuccess(param,
                  "getOrderDetail---\u68c0\u9a8c\u7b7e\u540d\u901a\u8fc7---\u652f\u4ed8\u6210\u529f");
              Toast.makeText(mAppContext, "\u652f\u4ed8\u6210\u529f",
                  Toast.LENGTH_SHORT).show();
            } else {
              WdLog.loge(
                  "getOrderDetail---\u68c0\u9a8c\u7b7e\u540d\u5931\u8d25---\u652f\u4ed8\u5931\u8d25, param:"
                      + param);
              mWPayListener.payFailed(param,
                  "getOrderDetail---\u68c0\u9a8c\u7b7e\u540d\u5931\u8d25---\u652f\u4ed8\u5931\u8d25");
              Toast.makeText(mAppContext, "\u652f\u4ed8\u5931\u8d25",
                  Toast.LENGTH_SHORT).show();
            }
            removeCacheRequestId(mAppContext, result.getRequestId());
          } else if (retCode == 30012
              || retCode == 30013
              || retCode == 30002) {
            WdLog.loge(
                "getOrderDetail---else if 1---\u652f\u4ed8\u5931\u8d25, param:"
                    + param);
            mWPayListener.payFailed(param,
                "getOrderDetail---else---\u652f\u4ed8\u5931\u8d25");
            Toast.makeText(mAppContext, "\u652f\u4ed8\u5f02\u5e38",
                Toast.LENGTH_SHORT).show();
          } else if (retCode == 30005) {
            WdLog.loge(
                "getOrderDetail---else if 2---\u7f51\u7edc\u9519\u8bef---\u652f\u4ed8\u5931\u8d25, param:"
                    + param);
            mWPayListener.payFailed(param,
                "getOrderDetail---else if 2---\u7f51\u7edc\u9519\u8bef---\u652f\u4ed8\u5931\u8d25");
            Toast.makeText(mAppContext, "\u7f51\u7edc\u9519\u8bef",
                Toast.LENGTH_SHORT).show();
          } else {
            WdLog.loge("getOrderDetail---else---\u652f\u4ed8\u5931\u8d25, param:"
                + param + ", errorCode:" + retCode + ", errMsg:"
                + result.getReturnDesc());
            mWPayListener.payFailed(param,
                "getOrderDetail---else---\u652f\u4ed8\u5931\u8d25, errorCode:"
                    + retCode + ", errMsg:" + result.getReturnDesc());
            Toast.makeText(mAppContext, "\u652f\u4ed8\u5931\u8d25",
                Toast.LENGTH_SHORT).show();
            removeCacheRequestId(mAppContext, requestId);
          }
        } else {
          WdLog.loge(
              "getOrderDetail---checkPayResult---else---\u652f\u4ed8\u5931\u8d25, param:"
                  + param + ", errorCode:" + retCode);
          mWPayListener.payFailed(param,
              "getOrderDetail---checkPayResult---else---\u652f\u4ed8\u5931\u8d25, errorCode:"
                  + retCode);
          Toast.makeText(mAppContext, "\u652f\u4ed8\u5f02\u5e38",
              Toast.LENGTH_SHORT).show();
        }
      }
    });
  }

  /**
   * 缓存requestId到本地
   */
  private void addRequestIdToCache(Context appContext, String requestId,
      int itemId) {
    // commit writes synchronously. Saving the same requestId again replaces its stored param.
    WdLog.loge(
        "----addRequestIdToCache---requestId:" + requestId + ", param:" + itemId);
    appContext.getApplicationContext()
        .getSharedPreferences("pay_request_ids", Context.MODE_PRIVATE).edit()
        .putInt(requestId, itemId).commit();
  }

  /**
   * 删除缓存的requestId
   */
  private void removeCacheRequestId(Context appContext, String requestId) {
    // Removing an id that is not stored leaves the file unchanged.
    WdLog.loge("----removeCacheRequestId---requestId:" + requestId);
    appContext.getApplicationContext()
        .getSharedPreferences("pay_request_ids", Context.MODE_PRIVATE).edit()
        .remove(requestId).commit();
  }

  /**
   * 获取所有未删除的requestId
   */
  private Map<String, ?> getAllCacheRequestId(Context appContext) {
    // Returns every entry in "pay_request_ids", i.e. all payments not yet settled.
    WdLog.loge("----getAllCacheRequestId");
    SharedPreferences preferences = appContext.getApplicationContext()
        .getSharedPreferences("pay_request_ids", Context.MODE_PRIVATE);
    return preferences.getAll();
  }

  // 检查支付状态
  private Map<String, ?> allUnCheckedPays;

  /**
   * Starts one order query for each stored entry whose value is an Integer; other values are
   * skipped. With an empty cache it only logs. Each query then removes or keeps its id by the
   * rules in getOrderDetail.
   */
  private void checkPay() {
    WdLog.loge("----checkPay");
    allUnCheckedPays = getAllCacheRequestId(mAppContext);
    boolean hasToCheck = false;
    for (Map.Entry<String, ?> requestInfo : allUnCheckedPays.entrySet()) {
      if (requestInfo == null) {
        continue;
      }
      Object obj = requestInfo.getValue();
      if (obj != null && obj instanceof Integer) {
        int itemId = (Integer) obj;
        String requestId = requestInfo.getKey();
        WdLog.loge("----checkPay---requestId:" + requestId + ", param:" + itemId);
        getOrderDetail(itemId, requestId);
        hasToCheck = true;
      }
    }
    if (!hasToCheck) {
      WdLog.loge("checkPay: no pay to check");
    }
  }
}
