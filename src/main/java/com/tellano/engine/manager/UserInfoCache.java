/*
 * Declares the stored per-user state a manager keeps: login credentials and token, the tourist
 * account's id and token, profile fields, a login counter and several one-off flags. Each value
 * has a getter and a matching save method.
 */
package com.tellano.engine.manager;

public interface UserInfoCache extends Manager {
	public Boolean getMark();

	public void saveMark(Boolean mark);

	public int getLoginFrequency();

	/**
	 * Takes no value, so the stored login count is decided by the implementation.
	 */
	public void saveLoginFrequency();

	public String getLastTimeLogin();

	public void saveLastTimeLogin(String loginKey);

	public String getUsertype();

	public void saveUsertype(String usertype);

	public Boolean getIsSuportGoogle();

	public void saveIsSuportGoogle(Boolean isSupportGoogle);

	public String getDisplayName();

	public String getPassword();

	public void savePassword(String password);

	public String getUserId();

	public String getLoginToken();

	/**
	 * Saves the user id, display name and login token together in one call.
	 */
	public void saveLoginInfo(String userId, String displayName,
			String loginToken);

	public String getUsername();

	public void saveUsername(String username);

	public String getEmail();

	public void saveEmail(String email);

	public Boolean getClickNoneLogin();

	public void saveClickNoneLogin(Boolean clickNoneLogin);

	public Boolean getClickGetGift();

	public void saveClickGetGift(Boolean getGift);

	public String getLastStage();

	public void saveLastStage(String laststage);

	public String getTouristUserId();
	
	public String getTouristLoginToken();

	public void saveTouristUpgade(String tuserId, String tLoginToken);
}
