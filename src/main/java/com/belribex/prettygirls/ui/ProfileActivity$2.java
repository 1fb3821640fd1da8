package com.belribex.prettygirls.ui;

import android.widget.Toast;

import com.umeng.socialize.UMShareAPI;
import com.belribex.binding.entity.TokenResult;
import com.belribex.prettygirls.ActivityHelper;
import com.belribex.prettygirls.CoinBalance;
import com.belribex.prettygirls.DressUpSettings;
import com.belribex.prettygirls.JsonParser;
import com.belribex.prettygirls.PrettyGirlsApplication;
import com.belribex.prettygirls.PreferenceHelper;
import com.belribex.prettygirls.ResponseCallback;
import com.belribex.prettygirls.SharePlatform;
import com.belribex.prettygirls.UserPrefs;

/**
 * Handles the bindAccount response. The nickname and avatar from the third-party login are kept
 * here and stored only if the server accepts the bind.
 */
final class ProfileActivity$2 extends ResponseCallback {

	final ProfileActivity activity;
	final String  nickname;
	final String  avatarUrl;

	ProfileActivity$2(ProfileActivity profileActivity, String s, String s1) {
		activity = profileActivity;
		nickname = s;
		avatarUrl = s1;
	}

	@Override
	public final void onSuccess(Object obj) {
		String s = (String) obj;
		// A response that arrives after the page is destroyed is dropped, so no views or settings
		// change.
		if (!activity.isDestroyed) {
			activity.hideLoading();
			TokenResult tokenresult = null;
			// Text that cannot be parsed leaves tokenresult null and is handled as a failed bind.
			try {
				tokenresult = (new JsonParser()).fromJson(s, TokenResult.class);
			} catch (Exception exception) {
			}
			// Success needs code 0 and a non-null token. Anything else logs the user out and
			// removes both QQ and WeChat authorization, so the next tap asks again.
			if (tokenresult == null || tokenresult.getCode() != 0 || tokenresult.getData() == null
					|| tokenresult.getData().getToken() == null) {
				// The server message is shown only when the body parsed.
				if (tokenresult != null) {
					Toast.makeText(activity, tokenresult.getMsg(), 0).show();
				}
				UserPrefs.setLoginState(activity, "");
				UMShareAPI.get(activity).deleteOauth(activity, SharePlatform.WEIXIN, null);
				UMShareAPI.get(activity).deleteOauth(activity, SharePlatform.QQ, null);
			} else {
				String s1 = tokenresult.getData().getToken();
				UserPrefs.setToken(activity, s1);
				// The token and login state must be written before refreshLoginState, which reads
				// the state to choose the layout.
				UserPrefs.setLoginState(activity, "true");
				UserPrefs.setNickname(PrettyGirlsApplication.context, nickname);
				UserPrefs.setAvatar(PrettyGirlsApplication.context, avatarUrl);
				UserPrefs.notifyLoggedIn(activity);
				PreferenceHelper.putBoolean(activity, "payStateNotify", true);
				CoinBalance.setVip(activity, true);
				ActivityHelper.showPopup(activity, new ProfileActivity$2$1(this));
				DressUpSettings.load(activity);
				DressUpSettings.setTipShown(true);
				DressUpSettings.load(activity);
				DressUpSettings.setGuideShown(true);
				activity.refreshLoginState();
			}
		}
	}

	@Override
	public final void onFailure(Exception exception) {
		activity.hideLoading();
		Toast.makeText(activity, exception.getMessage(), 0).show();
		UserPrefs.setLoginState(activity, "");
		UMShareAPI.get(activity).deleteOauth(activity, SharePlatform.WEIXIN, null);
		UMShareAPI.get(activity).deleteOauth(activity, SharePlatform.QQ, null);
	}
}
