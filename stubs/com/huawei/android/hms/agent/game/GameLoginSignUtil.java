package com.huawei.android.hms.agent.game;

import android.os.Handler;
import android.os.Looper;

import com.huawei.android.hms.agent.game.handler.ICheckLoginSignHandler;
import com.huawei.android.hms.agent.pay.PaySignUtil;
import com.huawei.hms.support.api.entity.game.GameUserData;

/**
 * Stand-in for the HMS Agent class of the same name, which has the game server check a player's
 * login signature. As that server would, it signs the app id, cp id, player id and level with the
 * game private key and verifies the signature with the game public key; the answer comes later on
 * the main thread: "0" and true when it verifies, else "-1" and false.
 */
public final class GameLoginSignUtil {
  private GameLoginSignUtil() {
  }

  public static void checkLoginSign(String appId, String cpId, String privateKey,
      String publicKey, GameUserData userData, final ICheckLoginSignHandler handler) {
    String content = "appId=" + appId + "&cpId=" + cpId + "&playerId=" + userData.getPlayerId()
        + "&playerLevel=" + userData.getPlayerLevel();
    String sign = PaySignUtil.rsaSign(content, privateKey);
    final boolean verified = PaySignUtil.rsaDoCheck(content, sign, publicKey);
    new Handler(Looper.getMainLooper()).post(new Runnable() {
      @Override public void run() {
        handler.onCheckResult(verified ? "0" : "-1",
            verified ? "login sign verified" : "login sign not verified", verified);
      }
    });
  }
}
