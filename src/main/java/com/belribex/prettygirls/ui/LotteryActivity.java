/*
 * Runs a lottery screen with two purchase buttons. loadData fetches product and draw-count data
 * through LotteryRequest, parses the JSON with Gson, labels the buttons with the first two
 * products and shows one of two tip badges. A click either draws at once through LotteryFragment,
 * when lotteryNum covers the quantity (5 for the first button, 1 for the second), or opens
 * PayDialog. A pay result of 0 sets pendingBuy and reloads, and that reload opens the fragment and
 * draws buyQuantity. Back is ignored while the pay dialog is showing, and otherwise closes a shown
 * lottery fragment before leaving.
 */
package com.belribex.prettygirls.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cameras.prettygirls.R;
import com.belribex.binding.PayDialog;
import com.belribex.prettygirls.PrettyGirlsApplication;
import com.belribex.prettygirls.base.BaseActivity;
import com.belribex.prettygirls.util.EventTracker;
import com.belribex.prettygirls.util.EventLogger;
import com.google.gson.Gson;
import com.belribex.prettygirls.LotteryFragment;
import com.belribex.prettygirls.LotteryRequest;
import com.belribex.prettygirls.ResponseCallback;
import com.belribex.prettygirls.ShapeBuilder;
import com.belribex.prettygirls.entity.LotteryInfo;
import com.belribex.prettygirls.entity.LotteryResult;

import java.util.List;

public class LotteryActivity extends BaseActivity implements View.OnClickListener {
	private ImageView backButton;
	private Button firstButton;
	private Button secondButton;

	private TextView firstPriceText;
	private TextView secondPriceText;

	private LinearLayout tipLayout;
	private TextView tipText;

	private LinearLayout freeTipLayout;
	private TextView freeTipText;

	private LotteryInfo.ProductInfo firstProduct;
	private LotteryInfo.ProductInfo secondProduct;

	private PayDialog payDialog;

	private int lotteryNum;
	private LotteryInfo.LotteryDetail lotteryDetail;
	private List<LotteryInfo.ProductInfo> productList;

	private LotteryFragment lotteryFragment;

	/**
	 * Starts this screen from the caller and overrides the transition with the two given
	 * animations, so it only works from an Activity context.
	 */
	public static void launch(Activity activity) {
		activity.startActivity(new Intent(activity, LotteryActivity.class));
		activity.overridePendingTransition(
				R.anim.ac, R.anim.ad);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.a3);
		initViews();
		initListeners();
	}

	@Override
	protected final void initViews() {
		backButton = (ImageView) findViewById(R.id.f2);
		firstButton = (Button) findViewById(R.id.as);
		ShapeBuilder.builder().solid("#FFFFABCF").stroke(this, 2.0F, "#FFFFA3CB")
				.radius(this, 30.0F).applyTo(firstButton);
		secondButton = (Button) findViewById(R.id.ay);
		ShapeBuilder.builder().solid("#FFFFABCF").stroke(this, 2.0F, "#FFFFA3CB")
				.radius(this, 30.0F).applyTo(secondButton);

		firstPriceText = (TextView) findViewById(R.id.mh);
		secondPriceText = (TextView) findViewById(R.id.mi);

		tipLayout = (LinearLayout) findViewById(R.id.m7);
		tipText = (TextView) findViewById(R.id.m8);
		ShapeBuilder tipBuilder = ShapeBuilder.builder().solid("#FF6BA6").stroke(this, 1.0F, "#ffffff");
		tipBuilder.shape = GradientDrawable.OVAL;
		tipBuilder.applyTo(tipText);

		freeTipLayout = (LinearLayout) findViewById(R.id.ma);
		freeTipText = (TextView) findViewById(R.id.mb);
		ShapeBuilder.builder().solid("#FF6BA6").stroke(this, 1.0F, "#ffffff")
				.radius(this, 10.0F).applyTo(freeTipText);

		// After recreation the fragment manager may already hold the lottery fragment under its
		// class-name tag, so it is reused and passed false through showFragment instead of adding
		// a second instance.
		lotteryFragment = (LotteryFragment) getSupportFragmentManager().findFragmentByTag(
				LotteryFragment.class.getName());
		if (lotteryFragment != null) showLottery(false);
	}

	protected final void initListeners() {
		firstButton.setOnClickListener(this);
		secondButton.setOnClickListener(this);

		backButton.setOnClickListener(this);

		// Both buttons stay disabled until a loadData callback calls enableButtons, so a click
		// cannot act on the initial lotteryNum of 0 before any data has arrived.
		firstButton.setEnabled(false);
		secondButton.setEnabled(false);

		// If no lottery fragment exists yet, this adds one with visible set to false, which leaves
		// lotteryFragment non-null before onClick or the pendingBuy branch call draw on it.
		showLottery(false);

		loadData();

		// The pay dialog is looked up by tag first, so a recreated activity reattaches its
		// listener to the existing dialog.
		String tag = PayDialog.class.getName();
		payDialog = (PayDialog) getSupportFragmentManager().findFragmentByTag(tag);
		if (payDialog == null) {
			payDialog = new PayDialog();
			addFragment(payDialog, R.id.gd, 0, 0, tag, true);
		}
		payDialog.listener = new PayDialog.PayDialogListener() {
			@Override
			public void onDismiss() {}

			@Override
			public void onReload() {
				buyQuantity = 0;
			}

			@Override
			public void onPayResult(int result, String productId) {
				// Result 0 marks a pending buy and refetches, so the draw runs only after the
				// server reports the new counts; any other result drops the chosen quantity.
				switch (result) {
					case 0:
						pendingBuy = true;
						loadData();
						break;
					default:
						buyQuantity = 0;
						break;
				}
			}

			@Override
			public void onVisibilityChanged(boolean visible) {
				enableButtons();
			}
		};
	}

	/**
	 * Shared between the pay listener and the loadData callback: pendingBuy decides whether a
	 * completed load should draw, and buyQuantity is the number of draws requested by the last
	 * click.
	 */
	boolean pendingBuy;
	int buyQuantity;

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	protected final void loadData() {
		showLoading(true);
		new LotteryRequest(this).request(new ResponseCallback() {
			@Override
			public void onSuccess(final Object response) {
				String result = (String) response;
				hideLoading();
				// Buttons are re-enabled before parsing, so they come back even when the response
				// holds no usable data.
				enableButtons();
				LotteryResult lotteryResult = new Gson().fromJson(result, LotteryResult.class);
				// With no data, lotteryNum is reset to 0, so the next click goes to payment or a
				// reload instead of drawing.
				if (lotteryResult == null || lotteryResult.getData() == null) {
					lotteryNum = 0;
					tipLayout.setVisibility(View.GONE);
					freeTipLayout.setVisibility(View.GONE);
					return;
				}
				LotteryInfo info = lotteryResult.getData();

				productList = info.getProductList();
				// Each product is replaced only when present. For example, a one-item list leaves
				// secondProduct as it was, and if it is still null, the second button triggers
				// another load.
				if (productList != null
						&& productList.size() > 0
						&& productList.get(0) != null) {
					firstProduct = productList.get(0);
					firstButton.setText(firstProduct.getName());
					firstPriceText.setText("¥ " + firstProduct.getPrice());
				}
				if (productList != null
						&& productList.size() > 1
						&& productList.get(1) != null) {
					secondProduct = productList.get(1);
					secondButton.setText(secondProduct.getName());
					secondPriceText.setText("¥ " + secondProduct.getPrice());
				}

				lotteryDetail = info.getLotteryDetail();
				showTip(lotteryDetail);

				// Reached after a successful payment. It shows the fragment and draws the quantity
				// that was bought.
				if (pendingBuy) {
					showLottery(true);
					lotteryFragment.draw(buyQuantity);
				}

			}

			@Override
			public void onFailure(final Exception e) {
				hideLoading();
				enableButtons();

				// On failure, the draw count is zeroed and both badges are hidden, matching the
				// empty-data case.
				lotteryNum = 0;
				tipLayout.setVisibility(View.GONE);
				freeTipLayout.setVisibility(View.GONE);
			}
		});
	}

	public final void showTip(LotteryInfo.LotteryDetail lotteryDetail) {
		// Stores the available draw count, then shows at most one badge: none for an empty tip,
		// the rounded freeTip badge for the exact literal compared on the else-if, and the oval
		// tip badge for any other text.
		lotteryNum = lotteryDetail.getLotteryNum();
		if ("".equals(lotteryDetail.getTip())) {
			tipLayout.setVisibility(View.GONE);
			freeTipLayout.setVisibility(View.GONE);
		} else if ("免费".equals(lotteryDetail.getTip())) {
			tipLayout.setVisibility(View.GONE);
			freeTipLayout.setVisibility(View.VISIBLE);
			freeTipText.setText(lotteryDetail.getTip());
		} else {
			tipLayout.setVisibility(View.VISIBLE);
			freeTipLayout.setVisibility(View.GONE);
			tipText.setText(lotteryDetail.getTip());
		}
	}

	@Override
	public void onClick(final View view) {
		switch (view.getId()) {
			case R.id.as:
				// Both buy buttons refuse to act offline and leave the button enabled, since the
				// disable step comes after this check.
				if (!PrettyGirlsApplication.isNetworkConnected()) {
					Toast.makeText(this, R.string.bw, Toast.LENGTH_SHORT).show();
					return;
				}
				firstButton.setEnabled(false);
				// The first button needs five stored draws. For example, lotteryNum 3 with a
				// loaded firstProduct opens payment for that product instead of drawing.
				buyQuantity = 5;
				if (lotteryNum >= 5) {
					showLottery(true);
					lotteryFragment.draw(buyQuantity);
				} else if (firstProduct == null) {
					loadData();
				} else {
					EventTracker.track(this, "pro_info_buy", "从抽奖页面");
					EventLogger.log(this, "pro_info_buy", "从抽奖页面", firstProduct.getProductId());
					payDialog.pay(firstProduct.getName(), firstProduct.getProductId(), firstProduct.getPrice(),
							"从抽奖页面");
				}
				return;
			case R.id.ay:
				if (!PrettyGirlsApplication.isNetworkConnected()) {
					Toast.makeText(this, R.string.bw, Toast.LENGTH_SHORT).show();
					return;
				}
				secondButton.setEnabled(false);
				buyQuantity = 1;
				// The second button needs only one stored draw, so any positive lotteryNum draws
				// at once.
				if (lotteryNum > 0) {
					showLottery(true);
					lotteryFragment.draw(buyQuantity);
				} else if (secondProduct == null) {
					loadData();
				} else {
					EventTracker.track(this, "pro_info_buy", "从抽奖页面");
					EventLogger.log(this, "pro_info_buy", "从抽奖页面", secondProduct.getProductId());
					payDialog.pay(secondProduct.getName(), secondProduct.getProductId(), secondProduct.getPrice(),
							"从抽奖页面");
				}
				return;
			case R.id.f2:
				onBackPressed();
				break;
		}
	}

	public final void enableButtons() {
		firstButton.setEnabled(true);
		secondButton.setEnabled(true);
	}

	@Override
	public void onBackPressed() {
		// While the pay dialog is showing, back does nothing; otherwise it first closes a shown
		// lottery fragment and only leaves the screen with the exit animation when none is shown.
		if ((payDialog == null || !payDialog.showing))
		{
			if (isFragmentShown(lotteryFragment)) lotteryFragment.close(false);
			else {
				setExitAnimation(true, 2);
				super.onBackPressed();
			}
		}
	}

	/**
	 * With no reference yet, this finds the fragment by tag or creates and adds it into the
	 * container with the given visibility. An existing reference is only shown or hidden through
	 * showFragment.
	 */
	private void showLottery(boolean visible) {
		if (lotteryFragment == null) {
			String tag = LotteryFragment.class.getName();
			lotteryFragment = (LotteryFragment) findFragment(tag);
			if (lotteryFragment == null) {
				lotteryFragment = LotteryFragment.newInstance();
				addFragment(lotteryFragment, R.id.dh, 0, 0, tag, visible);
			}
		} else {
			showFragment(lotteryFragment, 0, 0, visible);
		}
	}
}
