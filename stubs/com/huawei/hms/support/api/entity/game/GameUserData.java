package com.huawei.hms.support.api.entity.game;

/** Stand-in for the HMS SDK entity of the same name: the player that a sign-in gives. */
public class GameUserData {
  private String displayName;
  private String playerId;
  private Integer isAuth;
  private Integer playerLevel;

  public String getDisplayName() {
    return displayName;
  }

  public String getPlayerId() {
    return playerId;
  }

  public void setPlayerId(String playerId) {
    this.playerId = playerId;
  }

  public Integer getIsAuth() {
    return isAuth;
  }

  public void setIsAuth(Integer isAuth) {
    this.isAuth = isAuth;
  }

  public Integer getPlayerLevel() {
    return playerLevel;
  }

  public void setPlayerLevel(Integer playerLevel) {
    this.playerLevel = playerLevel;
  }
}
