package com.tendcloud.wd.listener;

/** The game's listener for the outcome of a pay; param is the one given to pay. */
public interface WPayListener {
  /**
   * param comes back as given to pay, so answers can be matched to pays.
   */
  void paySuccess(int param, String msg);

  void payFailed(int param, String msg);
}
