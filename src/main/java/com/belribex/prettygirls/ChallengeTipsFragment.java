/*
 * Builds a panel in code that lists a challenge's tips under the fish balance: a tap on an open
 * tip shows its text in an overlay, and a tap on a locked one spends fish through the server to
 * open it. setData stores the challenge, the fish product and the tips, and showTips rebuilds the
 * rows from them. Because the views exist only after onCreateView, showTips returns early until
 * then, and onCreateView calls it once more. The balance lives in the static CoinBalance.balance,
 * which unlock lowers after a successful reply. coinListener hears of each opened tip and each
 * confirmed purchase, and buyFish goes through PaymentApp before it tells the server.
 */
package com.belribex.prettygirls;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.belribex.prettygirls.base.BaseActivity;
import com.belribex.prettygirls.entity.ApiResponse;
import com.belribex.prettygirls.entity.ChallengeTipsResult;
import com.belribex.prettygirls.entity.FishProResult;
import com.belribex.prettygirls.util.DensityUtil;
import com.belribex.stub.PaymentApp;
import com.cameras.prettygirls.R;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The tips of a challenge: an open tip shows its text, a locked one is opened with fish props.
 */
public class ChallengeTipsFragment extends PageFragment {
    /**
     * Implemented by whoever holds the panel and set through the public coinListener field. Both
     * calls can arrive while the panel is detached, because unlock and buyFish make them without
     * checking isAdded.
     */
    public interface OnCoinChangedListener {
        /**
         * The tip at index was opened for cost fish.
         */
        void onCoinsAdded(int index, int cost);

        /**
         * Fish were bought; the balance is to be read again.
         */
        void onCoinsReset();
    }

    /**
     * The full text of one tip over the list; a tap closes it.
     */
    public static final class TipsView extends TextView {
        /**
         * Within this class it is only written: expand sets it true and a tap on the overlay sets
         * it false, so it tracks whether the overlay is visible.
         */
        public boolean expanded;

        /**
         * Package-private, so only code in this package creates one; onCreateView makes the single
         * instance used here.
         */
        TipsView(android.content.Context context) {
            super(context);
        }
    }

    /**
     * Read at each callback, so it can be set at any time; while it is null nobody is told.
     */
    public OnCoinChangedListener coinListener;
    /**
     * Added last to the root FrameLayout, so it draws above the list. It is null until
     * onCreateView runs.
     */
    public TipsView tipsView;
    /**
     * Null until onCreateView runs, which is why setCoinText checks it.
     */
    private TextView coinText;
    /**
     * showTips treats null here as the sign that the views are not built yet.
     */
    private LinearLayout list;
    private String challengeId;
    /**
     * When this is null the buy button is hidden, so buyFish, which reads it, can't be reached
     * from the button.
     */
    private FishProResult.FishProBean fish;
    private android.widget.Button buyButton;
    /**
     * Starts empty and setData turns a null list into an empty one, so it is never null. unlock
     * replaces an entry in place with the server's copy.
     */
    private List<ChallengeTipsResult.ChallengeTipsBean> tips = new ArrayList<>();

    public static ChallengeTipsFragment newInstance() {
        return new ChallengeTipsFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The whole tree is built in code: a root FrameLayout holds a vertical column (balance
        // text, buy button, scrolling tip list) and the tip overlay on top of it.
        FrameLayout root = new FrameLayout(getContext());
        root.setBackgroundColor(Color.parseColor("#F2FFFFFF"));
        // A clickable root consumes taps on empty parts of the panel, so they don't reach views
        // beneath the fragment.
        root.setClickable(true);
        LinearLayout column = new LinearLayout(getContext());
        column.setOrientation(LinearLayout.VERTICAL);
        coinText = new TextView(getContext());
        // Starts from the shared balance; a later setData with a non-null propsNum overwrites it
        // with the server's string.
        coinText.setText(String.valueOf(CoinBalance.balance));
        column.addView(coinText);
        buyButton = new android.widget.Button(getContext());
        buyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                buyFish();
            }
        });
        column.addView(buyButton);
        ScrollView scroll = new ScrollView(getContext());
        list = new LinearLayout(getContext());
        list.setOrientation(LinearLayout.VERTICAL);
        scroll.addView(list);
        column.addView(scroll);
        root.addView(column);
        tipsView = new TipsView(getContext());
        tipsView.setBackgroundColor(Color.WHITE);
        tipsView.setVisibility(View.GONE);
        tipsView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the flag together with the visibility keeps the two in step.
                tipsView.expanded = false;
                tipsView.setVisibility(View.GONE);
            }
        });
        root.addView(tipsView);
        // setData may have run before the views existed, when showTips returned early; this call
        // draws the rows from the stored data.
        showTips();
        return root;
    }

    public void setData(FishProResult.FishProBean fish, String challengeId,
                        List<ChallengeTipsResult.ChallengeTipsBean> tips, String propsNum) {
        this.challengeId = challengeId;
        this.fish = fish;
        // Storing an empty list instead of null lets showTips loop without a null check.
        this.tips = tips != null ? tips : new ArrayList<ChallengeTipsResult.ChallengeTipsBean>();
        // A null propsNum leaves the displayed balance as it was.
        refreshProps(propsNum);
        // Before onCreateView this draws nothing, and the stored data waits for onCreateView's own
        // call.
        showTips();
    }

    public void refreshProps(String propsNum) {
        if (propsNum != null) {
            setCoinText(propsNum);
        }
    }

    public void setCoinText(String text) {
        // Ignored until the view is built, because coinText is still null then.
        if (coinText != null) {
            coinText.setText(text);
        }
    }

    /**
     * Closes the panel.
     */
    public void dismissTips() {
        ((BaseActivity) getActivity()).showFragment(this, R.anim.p, R.anim.q, false);
    }

    private void showTips() {
        if (list == null) {
            return;
        }
        // Without a fish product there is nothing to sell, so the button is hidden.
        buyButton.setVisibility(fish == null ? View.GONE : View.VISIBLE);
        if (fish != null) {
            buyButton.setText(getString(R.string.buy_fish, fish.getPropsNum(), fish.getPrice()));
        }
        // The rows are rebuilt from scratch each time, so a tip replaced by unlock is redrawn in
        // its new state.
        list.removeAllViews();
        for (int i = 0; i < tips.size(); i++) {
            // The index and tip are copied into finals so that each row's listener keeps its own.
            // For example, the third row (i = 2) reads "3" and passes index 2 to unlock.
            final int index = i;
            final ChallengeTipsResult.ChallengeTipsBean tip = tips.get(i);
            TextView row = new TextView(getContext());
            int padding = DensityUtil.dp2px(getContext(), 12);
            row.setPadding(padding, padding, padding, padding);
            // Only the string "1" means open. Any other value, null included, shows the locked
            // text with the tip's price.
            row.setText("1".equals(tip.getIsUnlock()) ? getString(R.string.tip_open, index + 1)
                    : getString(R.string.tip_locked, index + 1, tip.getPrice()));
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The flag is read at tap time from the same bean the row was built from.
                    if ("1".equals(tip.getIsUnlock())) {
                        expand(tip);
                    } else {
                        unlock(index, tip);
                    }
                }
            });
            list.addView(row);
        }
    }

    private void expand(ChallengeTipsResult.ChallengeTipsBean tip) {
        // The text fills the overlay above the list, and a tap on the overlay hides it again.
        tipsView.setText(tip.getContent());
        tipsView.expanded = true;
        tipsView.setVisibility(View.VISIBLE);
    }

    /**
     * Spends the tip's price in fish on the server; the reply carries the tip's text.
     */
    private void unlock(final int index, final ChallengeTipsResult.ChallengeTipsBean tip) {
        // The price is parsed before the request and reused after it. A tip priced "30" against a
        // balance of 20 stops here with the toast, and nothing is sent.
        final int price = Integer.parseInt(tip.getPrice());
        if (CoinBalance.balance < price) {
            Toast.makeText(getContext(), R.string.not_enough_fish, Toast.LENGTH_SHORT).show();
            return;
        }
        Map<String, String> headers = new HashMap<>();
        // The request carries the signed-in user's token as a Bearer header, next to
        // ChallengeApi's common parameters plus the challenge and tip ids.
        headers.put("Authorization", "Bearer " + UserPrefs.getToken(getContext()));
        Map<String, String> params = ChallengeApi.commonParams();
        params.put("challengeId", challengeId);
        params.put("tipsId", tip.getTipsId());
        ApiClient.post(ApiClient.baseUrl + "dressupgirl/mp/unlockChallengeTips.php", headers, params,
                new ResponseCallback() {
                    @Override
                    public void onSuccess(Object response) {
                        // The TypeToken keeps the generic type, so Gson fills an ApiResponse that
                        // wraps a single tip bean.
                        ApiResponse<ChallengeTipsResult.ChallengeTipsBean> result = new Gson().fromJson((String) response,
                                new com.google.gson.reflect.TypeToken<ApiResponse<ChallengeTipsResult.ChallengeTipsBean>>() {
                                }.getType());
                        // Only code "0" with data counts as success. Anything else shows the
                        // not-enough-fish toast and changes nothing.
                        if (result == null || !"0".equals(result.getCode()) || result.getData() == null) {
                            if (isAdded()) {
                                Toast.makeText(getContext(), R.string.not_enough_fish, Toast.LENGTH_SHORT).show();
                            }
                            return;
                        }
                        // The local balance is lowered by the price parsed earlier, not by a
                        // figure from the reply; for example, 50 - 30 leaves 20.
                        CoinBalance.balance -= price;
                        // The reply's bean takes the locked one's place, so the next showTips
                        // draws that row from the reply's state.
                        tips.set(index, result.getData());
                        if (coinListener != null) {
                            // The listener is told before the isAdded check, so it hears of the
                            // spend even when the panel is gone.
                            coinListener.onCoinsAdded(index, price);
                        }
                        // The user has left the tips: the fish are counted, and nothing is shown.
                        if (!isAdded()) {
                            return;
                        }
                        setCoinText(String.valueOf(CoinBalance.balance));
                        showTips();
                        // Runs after the rows are redrawn, so the overlay opens on top of the
                        // updated list.
                        expand(result.getData());
                    }

                    @Override
                    public void onFailure(Exception e) {
                        // Fragment.getContext() is null once the fragment is detached, so the
                        // toast only appears while it is attached.
                        if (isAdded()) {
                            Toast.makeText(getContext(), R.string.bw, Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }

    /**
     * Buys the fish product through the payment app; only a paid purchase reaches the server.
     */
    private void buyFish() {
        // The product id is captured before the asynchronous payment, so the confirmation sends
        // the same id that was paid for.
        final String productId = fish.getProductId();
        PaymentApp.pay(getActivity(), productId, fish.getPrice(), new PaymentApp.Callback() {
            @Override
            public void onPayResult(boolean paid) {
                // When payment fails, only the toast is shown and no server call is made.
                if (!paid) {
                    Toast.makeText(getContext(), R.string.not_paid, Toast.LENGTH_SHORT).show();
                    return;
                }
                Map<String, String> headers = new HashMap<>();
                headers.put("Authorization", "Bearer " + UserPrefs.getToken(getContext()));
                Map<String, String> params = ChallengeApi.commonParams();
                // The server is told which product was paid for; the response body is not read.
                params.put("productId", productId);
                ApiClient.post(ApiClient.baseUrl + "dressupgirl/mp/confirmPay.php", headers, params,
                        new ResponseCallback() {
                            @Override
                            public void onSuccess(Object response) {
                                // The balance is not changed here; the listener is asked to read
                                // it again.
                                if (coinListener != null) {
                                    coinListener.onCoinsReset();
                                }
                            }

                            @Override
                            public void onFailure(Exception e) {
                                // A failed confirmation only shows a toast while the panel is
                                // attached, and the listener is not told.
                                if (isAdded()) {
                                    Toast.makeText(getContext(), R.string.bw, Toast.LENGTH_SHORT).show();
                                }
                            }
                        });
            }
        });
    }
}
