/*
 * Lets the user bind a QQ or WeChat account from a dialog shown over a bare activity. The user
 * picks a platform in the dialog, the UMeng share SDK fetches that platform's profile, and a
 * signed request is posted to the bind endpoint. If the reply has code 0 and a token, the token,
 * login state, nickname and avatar are stored, the activity closes, and coin and dress-up
 * refreshes start. Otherwise login state is cleared and both platform authorizations are dropped.
 * The static instance field is set in onCreate and cleared in onDestroy, and some callbacks check
 * it so they skip work once the activity is gone.
 */
package com.belribex.binding;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;
import android.widget.Toast;

import com.cameras.prettygirls.R;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.belribex.binding.model.BindResponse;
import com.belribex.prettygirls.ActivityHelper;
import com.belribex.prettygirls.ApiClient;
import com.belribex.prettygirls.base.BaseActivity;
import com.belribex.prettygirls.BindingDialog;
import com.belribex.prettygirls.CoinBalance;
import com.belribex.prettygirls.DressUpSettings;
import com.belribex.prettygirls.PrettyGirlsApplication;
import com.belribex.prettygirls.ResponseCallback;
import com.belribex.prettygirls.SignUtils;
import com.belribex.prettygirls.TimeUtils;
import com.belribex.prettygirls.UserPrefs;
import com.belribex.prettygirls.util.AppState;
import com.belribex.prettygirls.util.PrefsUtil;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

public class BindingActivity extends BaseActivity {

	/**
	 * Carries the binding mode: startBindingForResult passes 1, startBinding passes 2, and
	 * initDialog falls back to 1 when the extra is absent. authListener acts only on modes 1, 2
	 * and 4.
	 */
	public static String EXTRA_TYPE = "type";
	public static int REQUEST_CODE = 2;

	public static String BINDING_SUC_ACTION = "bindingSuc";
	public static String LOGIN_SUC_ACTION = "loginSuc";

	private Intent intent;
	private int type;

	/**
	 * Non-null only between onCreate and onDestroy; callbacks use it to tell whether this activity
	 * is still alive.
	 */
	public static BindingActivity instance = null;

	public static void startBindingForResult(Activity activity) {
		Intent intent = new Intent(activity, BindingActivity.class);
		intent.putExtra(EXTRA_TYPE, 1);
		activity.startActivityForResult(intent, REQUEST_CODE);
	}

	public static void startBinding(Activity activity) {
		Intent intent = new Intent(activity, BindingActivity.class);
		intent.putExtra(EXTRA_TYPE, 2);
		activity.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		instance = this;
		setStatusBar(false, 0);
		initDialog();
	}

	@Override
	public void onBackPressed() {
		// RESULT_OK is set on every back press, including cancel, so a caller using REQUEST_CODE
		// gets OK whether or not binding succeeded. The bindingShown flag is also reset here,
		// before the activity finishes.
		setResult(RESULT_OK);
		AppState.bindingShown = false;
		super.onBackPressed();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		instance = null;
		// Releases the SDK's hold on this activity once it is destroyed.
		UMShareAPI.get(this).release();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// UMeng must save its own state with the activity's, or a pending authorization is lost if
		// the activity is recreated.
		UMShareAPI.get(this).onSaveInstanceState(outState);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Forwarding the result to the SDK is what makes authListener fire after the QQ or WeChat
		// app returns.
		UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected final void dismissProgress() {
		setStatusBar(false, 0);
	}

	@Override
	protected final void initDialog() {
		this.intent = getIntent();
		// The mode is read here, and authListener's switch later uses it.
		this.type = this.intent.getIntExtra(EXTRA_TYPE, 1);
		BindingDialog dialog = new BindingDialog(this, this.type);
		dialog.show();
		// Any dismissal of the dialog finishes the activity, so the dialog and activity close
		// together.
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public final void onDismiss(DialogInterface dialog) {
				BindingActivity.this.finish();
			}
		});
		dialog.listener = new BindingDialog.DialogListener() {
			@Override
			public final void onCancel() {
				if (BindingActivity.instance != null) {
					onBackPressed();
				}
			}

			@Override
			public final void onSelect(int platform) {
				// Loading stays visible until authListener reports complete, error or cancel. Each
				// of these paths calls hideLoading, directly or through the server callback.
				BindingActivity.this.showLoading(true);
				switch (platform) {
					case 1:
						UMShareAPI.get(BindingActivity.this).getPlatformInfo(BindingActivity.this, SHARE_MEDIA.QQ, authListener);
						break;
					case 2:
						UMShareAPI.get(BindingActivity.this).getPlatformInfo(BindingActivity.this, SHARE_MEDIA.WEIXIN, authListener);
						break;
				}
			}
		};
	}

	private UMAuthListener authListener = new UMAuthListener() {
		@Override
		public final void onStart(SHARE_MEDIA platform) {
		}

		@Override
		public final void onComplete(SHARE_MEDIA platform, int action, Map<String, String> data) {
			// Platform id sent to the server: 3 for WeChat, 2 for QQ
			String pid = "";
			if (platform.equals(SHARE_MEDIA.WEIXIN)) {
				pid = "3";
			} else if (platform.equals(SHARE_MEDIA.QQ)) {
				pid = "2";
			}
			switch (BindingActivity.this.type) {
				case 1:
				case 2:
				case 4:
					String uid = data.get("uid");
					String name = data.get("name");
					String iconUrl = data.get("iconurl");
					String ts = TimeUtils.currentTimestamp();
					String appId = getResources().getString(R.string.a_);
					Map params = new HashMap();
					params.put("appId", appId);
					// The signature covers appId, ts and a second string resource joined in that
					// order. The same ts value must therefore go into both the signature and the
					// ts parameter.
					params.put("sign", SignUtils.sign(appId + ts + getResources().getString(R.string.ab)));
					params.put("ts", ts);
					params.put("appversion", PrettyGirlsApplication.getVersionName());
					params.put("osid", "2");
					params.put("pid", pid);
					params.put("puid", uid);
					params.put("device", PrettyGirlsApplication.getDeviceInfo().userDeviceId);
					// The stored user token, if any, goes with the request, and the server's reply
					// may replace it.
					ApiClient.post("https://api.camera.example/cameraSeries/bindAccount.php", UserPrefs.getToken(BindingActivity.this), params, new ResponseCallback() {
						@Override
						public final void onSuccess(Object data) {
							String reply = (String) data;
							// A reply that arrives after onDestroy is ignored entirely, including
							// the loading state.
							if (BindingActivity.instance != null) {
								BindingActivity.this.hideLoading();
								BindResponse result = null;
								// Malformed JSON leaves result null, which takes the failure path
								// below without a toast.
								try {
									result = new Gson().fromJson(reply, BindResponse.class);
								} catch (Exception e) {
								}
								// Success needs every part of the chain: a parsed body, code 0, a
								// data object and a non-null token. Missing any one of them counts
								// as failure.
								if (result == null || result.getCode() != 0 || result.getData() == null || result.getData().getToken() == null) {
									if (result != null) {
										Toast.makeText(BindingActivity.this, result.getMsg(), Toast.LENGTH_SHORT).show();
									}
									UserPrefs.setLoginState(BindingActivity.this, "");
									UMShareAPI.get(BindingActivity.this).deleteOauth(BindingActivity.this, SHARE_MEDIA.WEIXIN, null);
									UMShareAPI.get(BindingActivity.this).deleteOauth(BindingActivity.this, SHARE_MEDIA.QQ, null);
									return;
								}
								String token = result.getData().getToken();
								UserPrefs.setToken(BindingActivity.this, token);
								UserPrefs.setLoginState(BindingActivity.this, "true");
								UserPrefs.setNickname(PrettyGirlsApplication.instance, name);
								UserPrefs.setAvatar(PrettyGirlsApplication.instance, iconUrl);
								// Sets RESULT_OK and finishes before the login-change notification
								// and refreshes go out.
								onBackPressed();
								UserPrefs.notifyLoginChanged(BindingActivity.this);
								PrefsUtil.putBoolean(BindingActivity.this, "payStateNotify", true);
								CoinBalance.refresh(BindingActivity.this, true);
								ActivityHelper.showPopup(BindingActivity.this, new ActivityHelper.PopupCallback() {
									@Override
									public final void onDone() {
									}
								});
								// Loads the dress-up settings and sets the refresh flag, then
								// loads them again and sets the reload flag.
								DressUpSettings.load(BindingActivity.this);
								DressUpSettings.setNeedsRefresh(true);
								DressUpSettings.load(BindingActivity.this);
								DressUpSettings.setNeedsReload(true);
							}
						}

						@Override
						public final void onFailure(Exception e) {
							BindingActivity.this.hideLoading();
							Toast.makeText(BindingActivity.this, e.getMessage(), Toast.LENGTH_SHORT).show();
							UserPrefs.setLoginState(BindingActivity.this, "");
							UMShareAPI.get(BindingActivity.this).deleteOauth(BindingActivity.this, SHARE_MEDIA.WEIXIN, null);
							UMShareAPI.get(BindingActivity.this).deleteOauth(BindingActivity.this, SHARE_MEDIA.QQ, null);
						}
					});
					return;
				default:
					return;
			}
		}

		@Override
		public final void onError(SHARE_MEDIA platform, int action, Throwable t) {
			// An SDK error drops both authorizations but leaves the stored login state untouched.
			UMShareAPI.get(BindingActivity.this).deleteOauth(BindingActivity.this, SHARE_MEDIA.WEIXIN, null);
			UMShareAPI.get(BindingActivity.this).deleteOauth(BindingActivity.this, SHARE_MEDIA.QQ, null);
			BindingActivity.this.hideLoading();
		}

		@Override
		public final void onCancel(SHARE_MEDIA platform, int action) {
			// A user cancel only hides loading. Stored login state and authorizations stay as they
			// were.
			BindingActivity.this.hideLoading();
		}
	};
}
