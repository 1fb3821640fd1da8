/*
 * Lets the user type feedback and posts it, with device details, to the server. Tapping submit
 * checks the network, then rejects empty and whitespace-only text, disables the button and posts
 * signed parameters with the encoded text; the callback re-enables the button, shows the server's
 * message and closes the page when the reply code is "0". A static instance field points at the
 * live activity from onCreate until onDestroy.
 */
package com.belribex.prettygirls.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.cameras.prettygirls.R;
import com.belribex.prettygirls.ApiClient;
import com.belribex.prettygirls.ContentEncoder;
import com.belribex.prettygirls.PrettyGirlsApplication;
import com.belribex.prettygirls.ResponseCallback;
import com.belribex.prettygirls.ShapeBuilder;
import com.belribex.prettygirls.TimeUtils;
import com.belribex.prettygirls.UserPrefs;
import com.belribex.prettygirls.base.BaseActivity;
import com.belribex.commons.app.DeviceInfo;
import com.belribex.prettygirls.entity.ApiResponse;
import com.belribex.prettygirls.entity.FeedbackInfo;
import com.belribex.prettygirls.util.DensityUtil;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

/**
 * 建议反馈页面
 */
public class FeedbackActivity extends BaseActivity implements View.OnClickListener {

	private ImageView backButton;
	private TextView submitButton;
	private EditText contentEdit;

    /**
     * 存储当前Activity实例
     */
    public static FeedbackActivity instance = null;

    public static void start(Activity activity) {
		Intent i = new Intent(activity, FeedbackActivity.class);
        activity.startActivity(i);
        // Applies the page's enter and exit animations to this transition.
        activity.overridePendingTransition(R.anim.z, R.anim.a7);
	}

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a2);
        instance = this;
        initViews();
    }

	@Override
	protected final void initViews() {
		contentEdit = findViewById(R.id.cv);
        ShapeBuilder editBackground = ShapeBuilder.builder();
        // The corner radius comes from an integer resource read as dp and converted to pixels.
        editBackground.radius = DensityUtil.dp2px(this, getResources()
                .getInteger(R.integer.q));
        editBackground.solid(this, R.color.b7)
                .applyTo(contentEdit);

        submitButton = findViewById(R.id.c2);
		// Styles the submit button with a filled background, a 2dp border and 30dp corners.
		ShapeBuilder.builder().solid(getResources().getColor(R.color.b5))
                .stroke(this, 2.0F, getResources().getColor(R.color.b6))
                .radius(this, 30.0F).applyTo(submitButton);

        backButton = findViewById(R.id.ai);
        submitButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
	}

	@Override
	protected final void loadData() {

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ai:
			onBackPressed();
			break;
			case R.id.c2:
				if (!PrettyGirlsApplication.isNetworkConnected()) {
					Toast.makeText(this, getResources().getString(R.string.bw),
							Toast.LENGTH_SHORT).show();
					return;
				}
				// Appending an empty string turns the editable text into a plain String.
				String content = contentEdit.getText() + "";
				// Empty and whitespace-only input get different messages, e.g. "   " passes this
				// check and fails the next.
				if (content.length() == 0) {
					Toast.makeText(this, getResources().getString(R.string.b7),
							Toast.LENGTH_SHORT).show();
					return;
				}
				if (content.trim().length() == 0) {
					Toast.makeText(this, getResources().getString(R.string.b8),
							Toast.LENGTH_SHORT).show();
					return;
				}

				// 先将按钮禁用
				submitButton.setEnabled(false);

				// The button stays disabled until one of the callbacks re-enables it, which blocks
				// duplicate submissions.
				FeedbackInfo feedbackInfo = new FeedbackInfo();
				feedbackInfo.setContent(content);

				String submitUrl = ApiClient.baseUrl
						+ "cameraSeries/feedback.php";

				Map<String, String> headers = new HashMap<>();
				if (!"".equals(UserPrefs.getToken(this))) {
					headers.put("Authorization",
							"Bearer " + UserPrefs.getToken(this));
				}

				// The same timestamp goes into the parameters and into signParams, so both sides
				// of the signature agree.
				String ts = TimeUtils.currentTimestamp();
				// The raw text stays in feedbackInfo; only the encoded form is sent.
				String encContent = ContentEncoder.encode(feedbackInfo.getContent());

				Map<String, String> params = new HashMap<>();
				params.put("ts", ts);
				params.put("appId", ApiClient.appId);
				params.put("content", encContent);

				// 提交用户信息
				DeviceInfo deviceInfo = PrettyGirlsApplication.getDeviceInfo();
				// Device details travel as one JSON string parameter.
				String deviceJson = deviceInfo.toJson();

				params.put("deviceInfo", deviceJson);

				// Signing happens before addCommonParams adds its entries to the same map.
				ApiClient.signParams(params, ts);
                ApiClient.addCommonParams(params);
				ApiClient.post(submitUrl, headers, params, new ResponseCallback() {
					@Override
                    public void onSuccess(Object json) {
                        String data = (String) json;
                        // a refused send may be tried again
                        submitButton.setEnabled(true);
                        Gson jsonParser = new Gson();
                        ApiResponse<?> result =
                                jsonParser.fromJson(data, ApiResponse.class);
                        // A null reply or any code other than "0" leaves the page open with the
                        // button enabled and shows nothing.
                        if (result != null) {
                            if (result.getCode() != null
                                    && result.getCode().equals("0")) {
                                // A server message is shown only when present and non-empty; the
                                // page closes either way.
                                if (result.getMsg() != null
                                        && !result.getMsg().equals("")) {
                                    try {
                                        Toast.makeText(FeedbackActivity.this,
                                                result.getMsg(),
                                                Toast.LENGTH_SHORT).show();
                                    } catch (Exception ignored) {
                                        // failed to show tips
                                    }
                                }
                                onBackPressed();
                            }
                        }
					}

                    @Override
                    public void onFailure(Exception e) {
                        // Re-enabled so the user can try again, with a generic failure message.
                        submitButton.setEnabled(true);
                        Toast.makeText(FeedbackActivity.this,
                                getResources().getString(R.string.b_),
                                Toast.LENGTH_SHORT).show();
					}
                });
			break;
		}
	}

    /**
     * 销毁时清除静态实例引用
	 */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cleared so the static field does not keep a destroyed activity reachable.
        instance = null;
    }
}
