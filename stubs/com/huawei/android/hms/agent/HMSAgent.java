package com.huawei.android.hms.agent;

import android.app.Activity;
import android.app.Application;
import android.os.Handler;
import android.os.Looper;

import com.huawei.android.hms.agent.common.handler.CheckUpdateHandler;
import com.huawei.android.hms.agent.common.handler.ConnectHandler;
import com.huawei.android.hms.agent.game.handler.LoginHandler;
import com.huawei.android.hms.agent.pay.PaySignUtil;
import com.huawei.android.hms.agent.pay.handler.GetOrderHandler;
import com.huawei.android.hms.agent.pay.handler.PayHandler;
import com.huawei.hms.support.api.entity.game.GameUserData;
import com.huawei.hms.support.api.entity.pay.OrderRequest;
import com.huawei.hms.support.api.entity.pay.PayReq;
import com.huawei.hms.support.api.pay.OrderResult;
import com.huawei.hms.support.api.pay.PayResultInfo;

/**
 * Stand-in for HMS Core on the phone and its HMS Agent: init succeeds, connect and the update
 * check answer 0, Game is a sign-in stand-in and Pay a billing stand-in. Every answer comes later
 * on the main thread, never inside the call.
 */
public final class HMSAgent {
  private HMSAgent() {
  }

  static void post(Runnable answer) {
    new Handler(Looper.getMainLooper()).post(answer);
  }

  public static boolean init(Application application) {
    return true;
  }

  public static void connect(Activity activity, final ConnectHandler handler) {
    post(new Runnable() {
      @Override public void run() {
        handler.onConnect(0);
      }
    });
  }

  public static void checkUpdate(Activity activity, final CheckUpdateHandler handler) {
    post(new Runnable() {
      @Override public void run() {
        handler.onResult(0);
      }
    });
  }

  /**
   * Sign-in stand-in: login answers 0 with the player that a test's own call set, else -1 and no
   * player; the float window only keeps whether it shows.
   */
  public static final class Game {
    private static GameUserData sPlayer;
    private static LoginHandler sLoginHandler;
    private static boolean sFloatWindowShown;

    private Game() {
    }

    public static void setPlayer(GameUserData player) {
      sPlayer = player;
    }

    /** Signs another player in, as a change of account on the phone: onChange follows. */
    public static void changePlayer(GameUserData player) {
      sPlayer = player;
      final LoginHandler handler = sLoginHandler;
      if (handler != null) {
        post(new Runnable() {
          @Override public void run() {
            handler.onChange();
          }
        });
      }
    }

    public static void login(final LoginHandler handler, int forceLogin) {
      sLoginHandler = handler;
      final GameUserData player = sPlayer;
      post(new Runnable() {
        @Override public void run() {
          handler.onResult(player != null ? 0 : -1, player);
        }
      });
    }

    public static void showFloatWindow(Activity activity) {
      sFloatWindowShown = true;
    }

    public static void hideFloatWindow(Activity activity) {
      sFloatWindowShown = false;
    }

    public static boolean isFloatWindowShown() {
      return sFloatWindowShown;
    }
  }

  /**
   * Billing stand-in: answers unpaid (30000, no result) unless a test's own call set it to pay
   * with a billing private key or to answer another code.
   */
  public static final class Pay {
    public static final int UNPAID = 30000;
    private static String sBillingKey;
    private static int sCode = UNPAID;
    private static PayReq sLastRequest;

    private Pay() {
    }

    /** Pays every request from now on, signing the results with billingPrivateKey. */
    public static void payWith(String billingPrivateKey) {
      sBillingKey = billingPrivateKey;
      sCode = 0;
    }

    /** Answers code, with no payment, from now on. */
    public static void answer(int code) {
      sBillingKey = null;
      sCode = code;
    }

    public static PayReq getLastRequest() {
      return sLastRequest;
    }

    public static void pay(final PayReq req, final PayHandler handler) {
      sLastRequest = req;
      final String key = sBillingKey;
      final int code = sCode;
      post(new Runnable() {
        @Override public void run() {
          PayResultInfo info = null;
          if (key != null) {
            info = new PayResultInfo();
            info.setRequestId(req.getRequestId());
            info.setAmount(req.amount);
            info.setSign(PaySignUtil.rsaSign(PaySignUtil.getStringForSign(info), key));
          }
          handler.onResult(code, info);
        }
      });
    }

    public static void getOrderDetail(final OrderRequest req, final GetOrderHandler handler) {
      final String key = sBillingKey;
      final int code = sCode;
      post(new Runnable() {
        @Override public void run() {
          OrderResult result = new OrderResult();
          result.setRequestId(req.getRequestId());
          result.setReturnCode(code);
          result.setReturnDesc(code == 0 ? "paid" : "not paid");
          if (key != null) {
            result.setSign(PaySignUtil.rsaSign(PaySignUtil.getStringForSign(result), key));
          }
          handler.onResult(code, result);
        }
      });
    }
  }
}
