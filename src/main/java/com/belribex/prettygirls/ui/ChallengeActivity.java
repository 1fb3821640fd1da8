/*
 * Shows a challenge's name, description, preview image and horizontal prize list fetched from the
 * server, and from the start button opens MainActivity for that challenge. onCreate lays out the
 * views and calls loadData, which makes sure the user is logged in before posting the request;
 * ChallengeInfoCallback parses the JSON with Gson and fills the views. The start button stays
 * disabled until a response with data arrives, so challengeId is set before the button can be
 * clicked.
 */
package com.belribex.prettygirls.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.cameras.prettygirls.R;
import com.belribex.prettygirls.ApiClient;
import com.belribex.prettygirls.base.BaseActivity;
import com.belribex.prettygirls.ChallengeApi;
import com.belribex.prettygirls.PrizeAdapter;
import com.belribex.prettygirls.ResponseCallback;
import com.belribex.prettygirls.ShapeBuilder;
import com.belribex.prettygirls.UserPrefs;
import com.belribex.prettygirls.entity.ChallengeData;
import com.belribex.prettygirls.util.DensityUtil;
import com.bumptech.glide.Glide;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Request;

/**
 * 挑战赛
 */
@Deprecated
public class ChallengeActivity extends BaseActivity implements
		View.OnClickListener{

	private ConstraintLayout rootLayout;
	private TextView titleText, descText;
	private Button startButton;

	private ImageView backButton;
	private ImageView previewImage;

	private RecyclerView prizeList;
    private PrizeAdapter prizeAdapter;

	private String challengeId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a1);
        initViews();
        loadData();
    }

    @Override
    protected final void initViews() {
		rootLayout = findViewById(R.id.il);
		// Gives the root a filled background with a 6dp border and 30dp corners, converted to
		// pixels for this screen.
		ShapeBuilder shapeBuilder = ShapeBuilder.builder().solid("#FFFFFFFF")
				.stroke(DensityUtil.dp2px(this, 6.0F), "#FFFFC2DA");
		shapeBuilder.radius = DensityUtil.dp2px(this, 30.0F);
		shapeBuilder.applyTo(rootLayout);

		titleText = findViewById(R.id.bb);
		descText = findViewById(R.id.b_);
		startButton = findViewById(R.id.aq);
		backButton = findViewById(R.id.ai);
		previewImage = findViewById(R.id.aj);

		prizeList = findViewById(R.id.ig);
		LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
		linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
		prizeList.setLayoutManager(linearLayoutManager);

		prizeAdapter = new PrizeAdapter(this);
		prizeList.setAdapter(prizeAdapter);

		// Kept disabled until the challenge data arrives so the button never sends a null
		// challengeId.
		startButton.setEnabled(false);

        startButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
    }

    @Override
    protected final void loadData() {
		final ChallengeApi challengeApi = new ChallengeApi(this);
		UserPrefs.ensureLogin(this, new UserPrefs.UserListener() {
			@Override
			public void onSuccess() {
				challengeApi.callback = new ChallengeInfoCallback();
				String url = ApiClient.baseUrl + "dressupgirl/mp/getChallengeInfo.php";
				Map<String, String> headers = new HashMap<>();
				// The Authorization header is sent only when a non-empty token is stored.
				if (!"".equals(UserPrefs.getToken(challengeApi.context))) {
					headers.put("Authorization",
							"Bearer " + UserPrefs.getToken(challengeApi.context));
				}
				ApiClient.post(url, headers, ChallengeApi.commonParams(), challengeApi.callback);
			}

			@Override
			public void onFailure() {

			}
		});
    }

    final class ChallengeInfoCallback extends ResponseCallback {

		@Override
		public void onSuccess(Object json) {
			// A null body changes nothing and leaves the start button disabled.
			String data = (String) json;
			if (data != null) {
				Gson jsonParser = new Gson();
				ChallengeData challengeData = jsonParser.fromJson(data, ChallengeData.class);
				// A reply without a data block leaves the views as laid out and the button
				// disabled.
				if (challengeData != null && challengeData.getData() != null) {
					startButton.setEnabled(true);
					ChallengeData.ChallengeDataInfo challengeDataInfo = challengeData.getData();
					titleText.setText(challengeDataInfo.getName());
					descText.setText(challengeDataInfo.getDesc());
					// Stored for the start button, which passes it to MainActivity.
					challengeId = challengeDataInfo.getChallengeId();
					Glide.with(ChallengeActivity.this).load(challengeDataInfo.getPreview())
							.centerCrop().into(previewImage);
					prizeAdapter.setData(challengeDataInfo.getPrizeList(), true);
				}
			}
		}

		/**
		 * Start, cancel and failure need no action; the page simply stays without data and the
		 * button disabled.
		 */
		@Override
		public void onStart(Request request, int id) {

		}

		@Override
		public void onCancel(int id) {

		}

		@Override
		public void onFailure(Exception e) {

		}
	}

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.ai:
            onBackPressed();
            break;
		case R.id.aq:
			// Opens MainActivity in its challenge mode with the id filled in by the callback.
			MainActivity.startWithCategory(this, "actionChallenge", challengeId);
			break;
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed(); // 按下退出按键
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }
}
