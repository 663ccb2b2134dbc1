/*
 * Drives WdSDKWrapper under Robolectric through a game's life: init with manifest meta-data,
 * onCreate and the permission answer, sign-in, the float window, the quit dialog and pay.
 * HMSAgent's static Game and Pay classes are set per test to choose the player and the billing
 * answer. Every agent answer is posted to the main looper, so each step is followed by idle()
 * before asserting. Pay outcomes are collected as "success:param" or "failed:param", and request
 * ids still awaiting an answer are read straight from the pay_request_ids preferences.
 */
package com.tendcloud.wd.huawei;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Looper;

import com.huawei.android.hms.agent.HMSAgent;
import com.huawei.android.hms.agent.pay.PaySignUtil;
import com.huawei.hms.support.api.entity.game.GameUserData;
import com.huawei.hms.support.api.entity.pay.PayReq;
import com.tendcloud.wd.base.WdWrapper;
import com.tendcloud.wd.listener.WPayListener;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Locale;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class WdSDKWrapperTest {
  /**
   * Same order as the answer array in start, so the middle entry is the one that
   * start(permissionResult) sets.
   */
  private static final String[] PERMISSIONS = {Manifest.permission.READ_PHONE_STATE,
      Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
  /**
   * Prefix of the WdSDK log line whose presence shows that the wrapper's SDK init ran. PAID and
   * FAILED are the toast texts after a pay.
   */
  private static final String INIT_LOG = "\u534e\u4e3aSDK\u521d\u59cb\u5316";
  private static final String PAID = "\u652f\u4ed8\u6210\u529f";
  private static final String FAILED = "\u652f\u4ed8\u5931\u8d25";

  /**
   * Appended in answer order, so the asserts check both the order of answers and that each pay is
   * answered exactly once.
   */
  private final List<String> results = new ArrayList<String>();
  private final WPayListener listener = new WPayListener() {
    @Override public void paySuccess(int param, String msg) {
      results.add("success:" + param);
    }

    @Override public void payFailed(int param, String msg) {
      results.add("failed:" + param);
    }
  };
  private Application app;
  private Bundle meta;
  private KeyPair gameKeys;
  private KeyPair payKeys;
  private WdSDKWrapper sdk;
  private Activity activity;

  /**
   * Fresh RSA pairs are made for each test: game keys for the login check, pay keys for billing
   * results, so putting one pair where the other belongs makes a check fail. The static HMSAgent
   * state is reset because it outlives each test.
   */
  @Before public void setUp() throws Exception {
    app = RuntimeEnvironment.getApplication();
    KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
    generator.initialize(2048);
    gameKeys = generator.generateKeyPair();
    payKeys = generator.generateKeyPair();
    meta = new Bundle();
    // The ids carry a name= prefix that the wrapper strips: "appid=10086" becomes applicationID
    // "10086" in the pay request.
    meta.putString("com.huawei.hms.client.appid", "appid=10086");
    meta.putString("com.huawei.hms.client.cpid", "cpid=8900");
    meta.putString("hw_game_priv_key", encode(gameKeys.getPrivate().getEncoded()));
    meta.putString("hw_game_public_key", encode(gameKeys.getPublic().getEncoded()));
    meta.putString("hw_pay_company", "Game Co");
    meta.putString("hw_pay_priv_key", encode(payKeys.getPrivate().getEncoded()));
    meta.putString("hw_pay_public_key", encode(payKeys.getPublic().getEncoded()));
    HMSAgent.Game.setPlayer(null);
    HMSAgent.Game.hideFloatWindow(null);
    HMSAgent.Pay.answer(HMSAgent.Pay.UNPAID);
  }

  /**
   * Base64 of a PKCS#8 or X.509 encoding, the form PaySignUtil decodes for its keys.
   */
  private static String encode(byte[] key) {
    return Base64.getEncoder().encodeToString(key);
  }

  private static GameUserData player(int isAuth) {
    GameUserData player = new GameUserData();
    player.setPlayerId("player-1");
    player.setIsAuth(isAuth);
    player.setPlayerLevel(3);
    return player;
  }

  private static void idle() {
    shadowOf(Looper.getMainLooper()).idle();
  }

  private void initSdk() {
    // Installs meta as the application's manifest meta-data before init, so the wrapper sees the
    // keys from setUp and any a test changed.
    shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
        .applicationInfo.metaData = meta;
    sdk = new WdSDKWrapper();
    sdk.init(app, true);
  }

  /** Runs a game's start: init, onCreate, the permission answer, initPay, then the answers. */
  private void start(int permissionResult) {
    initSdk();
    activity = Robolectric.buildActivity(Activity.class).setup().get();
    sdk.onCreate(activity);
    // Only the middle permission's answer varies. The wrapper starts its SDK on a grant or a
    // denial, so sign-in follows either way.
    sdk.onRequestPermissionsResult(1, PERMISSIONS,
        new int[]{PackageManager.PERMISSION_GRANTED, permissionResult,
            PackageManager.PERMISSION_GRANTED});
    // Comes before idle, so the sign-in answers and any cached-id queries it queued run in the one
    // idle below.
    sdk.initPay(listener);
    idle();
  }

  private void start() {
    start(PackageManager.PERMISSION_GRANTED);
  }

  private boolean signIn(GameUserData player) {
    // Hiding first keeps a true from an earlier step from leaking into the returned float-window
    // state.
    HMSAgent.Game.hideFloatWindow(null);
    HMSAgent.Game.setPlayer(player);
    start();
    return HMSAgent.Game.isFloatWindowShown();
  }

  private Map<String, ?> cachedRequestIds() {
    return app.getSharedPreferences("pay_request_ids", Context.MODE_PRIVATE).getAll();
  }

  private boolean initLogged() {
    for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("WdSDK")) {
      if (item.msg.startsWith(INIT_LOG)) {
        return true;
      }
    }
    return false;
  }

  @Test public void initStripsIdPrefixesAndSkipsHmsInitWithoutAppId() {
    start();
    sdk.pay(activity, "gem", "60 gems", 100, 1);
    PayReq req = HMSAgent.Pay.getLastRequest();
    assertEquals("10086", req.applicationID);
    assertEquals("8900", req.merchantId);
    assertTrue(initLogged());

    // Clears the log so only the second init's lines are checked; with an empty app id, that init
    // writes no init line.
    ShadowLog.clear();
    meta.putString("com.huawei.hms.client.appid", "");
    initSdk();
    assertFalse(initLogged());
  }

  @Test public void onCreateAsksMissingPermissionsAndTheAnswerStartsSignIn() {
    HMSAgent.Game.setPlayer(player(1));
    for (int answer : new int[]{PackageManager.PERMISSION_GRANTED,
        PackageManager.PERMISSION_DENIED}) {
      HMSAgent.Game.hideFloatWindow(null);
      start(answer);
      assertArrayEquals(PERMISSIONS,
          shadowOf(activity).getLastRequestedPermission().requestedPermissions);
      assertTrue(HMSAgent.Game.isFloatWindowShown());
    }

    // Granted permissions are not asked again; with none missing, sign-in starts at once.
    HMSAgent.Game.hideFloatWindow(null);
    // With all three granted, the activity is never asked, so getLastRequestedPermission stays
    // null and sign-in runs straight from onCreate.
    shadowOf(app).grantPermissions(PERMISSIONS);
    initSdk();
    activity = Robolectric.buildActivity(Activity.class).setup().get();
    sdk.onCreate(activity);
    idle();
    assertNull(shadowOf(activity).getLastRequestedPermission());
    assertTrue(HMSAgent.Game.isFloatWindowShown());
  }

  @Test public void signInShowsFloatWindowOnlyForAuthenticatedPlayerWithMatchingKey() {
    // isAuth 1 signs in. isAuth 0, no player (login answers -1), or a game public key that does
    // not match the game private key each leave the window hidden.
    assertTrue(signIn(player(1)));
    assertFalse(signIn(player(0)));
    assertFalse(signIn(null));
    meta.putString("hw_game_public_key", encode(payKeys.getPublic().getEncoded()));
    assertFalse(signIn(player(1)));
  }

  @Test public void accountChangeLogsInAgain() {
    assertFalse(signIn(player(0)));
    // The change of account makes the agent call onChange, and the wrapper logs in again with the
    // new, authenticated player.
    HMSAgent.Game.changePlayer(player(1));
    idle();
    assertTrue(HMSAgent.Game.isFloatWindowShown());
  }

  @Test public void floatWindowFollowsActivityOnlyWhileSignedIn() {
    assertTrue(signIn(player(1)));
    sdk.onPause(activity);
    assertFalse(HMSAgent.Game.isFloatWindowShown());
    sdk.onResume(activity);
    assertTrue(HMSAgent.Game.isFloatWindowShown());

    // After a sign-in of an unauthenticated player, onResume does not bring the window back.
    assertFalse(signIn(player(0)));
    sdk.onResume(activity);
    assertFalse(HMSAgent.Game.isFloatWindowShown());
  }

  @Test public void quitDialogFinishesOnlyOnPositiveButton() {
    start();
    sdk.onQuitGame(activity);
    AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
    // The negative button only dismisses the dialog; the positive one finishes the activity.
    dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
    idle();
    assertFalse(dialog.isShowing());
    assertFalse(activity.isFinishing());

    sdk.onQuitGame(activity);
    dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
    dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    idle();
    assertTrue(activity.isFinishing());
  }

  @Test public void paySignedWithBillingKeySucceedsAndClearsItsRequestId() {
    // A locale with a decimal comma checks that the amount ignores it: 199 cents must give "1.99",
    // not "1,99".
    Locale.setDefault(Locale.GERMANY);
    start();
    HMSAgent.Pay.payWith(meta.getString("hw_pay_priv_key"));
    sdk.pay(activity, "gem", "60 gems", 199, 7);
    PayReq req = HMSAgent.Pay.getLastRequest();
    assertEquals("1.99", req.amount);
    assertEquals(22, req.requestId.length());
    // The request's signature is checked against the pay public key over the same sign string it
    // was made from.
    assertTrue(PaySignUtil.rsaDoCheck(PaySignUtil.getStringForSign(req), req.sign,
        meta.getString("hw_pay_public_key")));
    // The id is cached before any answer, keyed by requestId with the pay's param as the value, so
    // a later initPay can still query it.
    assertTrue(cachedRequestIds().containsKey(req.requestId));

    // The signed result arrives only on idle; the wrapper verifies it, reports success, toasts and
    // drops the cached id.
    idle();
    assertEquals(List.of("success:7"), results);
    assertEquals(PAID, ShadowToast.getTextOfLatestToast());
    assertTrue(cachedRequestIds().isEmpty());
  }

  @Test public void unpaidOrWronglySignedPayFails() {
    start();
    // By default the agent answers unpaid with no result, so the pay fails and its id stays cached
    // with param 7.
    sdk.pay(activity, "gem", "60 gems", 199, 7);
    idle();
    assertEquals(List.of("failed:7"), results);
    assertEquals(FAILED, ShadowToast.getTextOfLatestToast());
    String unpaidId = HMSAgent.Pay.getLastRequest().requestId;
    assertEquals(7, cachedRequestIds().get(unpaidId));

    // Paid, but the result's signature is not the billing key's: the order query decides.
    HMSAgent.Pay.payWith(meta.getString("hw_game_priv_key"));
    // The result is signed with the game key and fails against the pay key. The order query,
    // signed the same way, also fails, so pay 8 reports failed and its id is removed.
    sdk.pay(activity, "gem", "60 gems", 199, 8);
    idle();
    assertEquals(List.of("failed:7", "failed:8"), results);
    assertFalse(cachedRequestIds().containsKey(HMSAgent.Pay.getLastRequest().requestId));
  }

  @Test public void initPayQueriesEveryCachedRequestId() throws Exception {
    SharedPreferences cache = app.getSharedPreferences("pay_request_ids", Context.MODE_PRIVATE);
    // Written before start, so the initPay inside start queries it; the paid, correctly signed
    // answer reports success with the cached param 5.
    cache.edit().putInt("paid-request", 5).commit();
    HMSAgent.Pay.payWith(meta.getString("hw_pay_priv_key"));
    start();
    assertEquals(List.of("success:5"), results);
    assertTrue(cachedRequestIds().isEmpty());

    cache.edit().putInt("pending-request", 6).commit();
    // Answer 30012 reports failed:6 but leaves the id cached; answer 40001 then reports failed:6
    // again and drops it.
    HMSAgent.Pay.answer(30012);
    sdk.initPay(listener);
    idle();
    assertEquals(List.of("success:5", "failed:6"), results);
    assertEquals(6, cachedRequestIds().get("pending-request"));

    HMSAgent.Pay.answer(40001);
    sdk.initPay(listener);
    idle();
    assertEquals(List.of("success:5", "failed:6", "failed:6"), results);
    assertTrue(cachedRequestIds().isEmpty());

    // The activity has been collected; the answer still clears the id.
    Field activityRef = WdWrapper.class.getDeclaredField("mActivity");
    // Clears the wrapper's weak activity reference by reflection, as if the activity were
    // collected.
    activityRef.setAccessible(true);
    ((WeakReference<?>) activityRef.get(sdk)).clear();
    cache.edit().putInt("late-request", 9).commit();
    HMSAgent.Pay.payWith(meta.getString("hw_pay_priv_key"));
    // Even with no activity, the paid answer reports success:9 and empties the cache.
    sdk.initPay(listener);
    idle();
    assertEquals(List.of("success:5", "failed:6", "failed:6", "success:9"), results);
    assertTrue(cachedRequestIds().isEmpty());
  }
}
