package com.belribex.binding;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.belribex.prettygirls.ApiClient;
import com.belribex.prettygirls.ChallengeApi;
import com.belribex.prettygirls.PageFragment;
import com.belribex.prettygirls.ResponseCallback;
import com.belribex.prettygirls.ShapeBuilder;
import com.belribex.prettygirls.UserPrefs;
import com.belribex.prettygirls.util.EventLogger;
import com.belribex.stub.PaymentApp;
import com.cameras.prettygirls.R;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.HashMap;
import java.util.Map;

/**
 * The pay panel a screen adds into its container: buys a product with diamonds or through a payment
 * app, one button for each app the server's pay switches turn on (UserPrefs, stored at the start).
 */
public class PayDialog extends PageFragment {
    /**
     * Whether the panel is up (between pay() and its close).
     */
    public boolean showing;
    /**
     * May stay null; every call to it checks for null first.
     */
    public PayDialogListener listener;

    private FrameLayout root;
    private TextView nameText, priceText;
    private Button diamondButton;
    /** The payment apps' buttons, in APPS' order. */
    private final Button[] appButtons = new Button[APPS.length];
    /** The payment apps (the pay switches' names) and their buttons' texts. */
    private static final String[] APPS = {UserPrefs.ALIPAY, UserPrefs.QQ_PAY, UserPrefs.WECHAT_PAY};
    private static final int[] APP_TEXTS = {R.string.pay_with_alipay, R.string.pay_with_qq, R.string.pay_with_wechat};
    private String name, productId, price, from;
    /**
     * True from a payment click until its request finishes or fails. While it is set, taps outside
     * the panel and the close button are ignored, and a second payment cannot start.
     */
    private boolean busy;

    /**
     * What the panel tells its screen. Override only what the screen needs.
     */
    public abstract static class PayDialogListener {
        /**
         * 0 when the payment app was paid and the server confirmed it, 1 when it was not paid.
         */
        public void onPayResult(int code, String productId) {
        }

        /**
         * Bought with diamonds: code is "0" (the result the screens test), diamonds the balance
         * left. A purchase is a purchase: unless the screen tells diamonds apart, it takes the
         * paid path.
         */
        public void onDiamondPayResult(String code, String diamonds) {
            onPayResult("0".equals(code) ? 0 : 1, diamonds);
        }

        /**
         * The panel came up (true) or was closed without a purchase (false).
         */
        public void onVisibilityChanged(boolean visible) {
        }

        public void onDismiss() {
        }

        /**
         * A request failed; the screen reloads its state from the server.
         */
        public void onReload() {
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        root = new FrameLayout(inflater.getContext());
        // Scrim over the screen below: alpha 0x99 is 153 of 255, about 60% black.
        root.setBackgroundColor(0x99000000);
        // Clickable so touches never reach the screen underneath. A tap on the scrim closes the
        // panel unless a payment is running.
        root.setClickable(true);
        // pay() may run before the view exists, so the new view starts in whatever state showing
        // records.
        root.setVisibility(showing ? View.VISIBLE : View.GONE);
        root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!busy) {
                    close();
                }
            }
        });
        LinearLayout panel = new LinearLayout(inflater.getContext());
        panel.setOrientation(LinearLayout.VERTICAL);
        panel.setGravity(Gravity.CENTER_HORIZONTAL);
        // The panel takes its own taps, so a tap inside it does not reach root's close listener.
        panel.setClickable(true);
        int pad = dp(16);
        panel.setPadding(pad, pad, pad, pad);
        ShapeBuilder.builder().solid(Color.WHITE).radius(inflater.getContext(), 12).applyTo(panel);
        nameText = new TextView(inflater.getContext());
        nameText.setTextSize(18);
        nameText.setTextColor(Color.BLACK);
        priceText = new TextView(inflater.getContext());
        priceText.setTextColor(0xFFFF6BA6);
        diamondButton = new Button(inflater.getContext());
        diamondButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                payWithDiamonds();
            }
        });
        for (int i = 0; i < APPS.length; i++) {
            // A final copy per button, so each click pays with its own app rather than the loop's
            // last value.
            final String app = APPS[i];
            appButtons[i] = new Button(inflater.getContext());
            appButtons[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    payWithMoney(app);
                }
            });
        }
        Button closeButton = new Button(inflater.getContext());
        closeButton.setText(R.string.pay_close);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!busy) {
                    close();
                }
            }
        });
        panel.addView(nameText);
        panel.addView(priceText);
        panel.addView(diamondButton);
        for (Button appButton : appButtons) {
            panel.addView(appButton);
        }
        panel.addView(closeButton);
        root.addView(panel, new FrameLayout.LayoutParams(dp(280), ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        // open() fills the panel only when root exists. A product chosen before the view was made
        // is filled here.
        if (productId != null) {
            fill();
        }
        return root;
    }

    /**
     * Opens the panel for one product: its name and price, and the two ways to pay.
     */
    public void pay(String name, String productId, String price, String from) {
        // moneyOnly outlives a showProduct() call, so it must be reset or the diamond button would
        // stay hidden.
        moneyOnly = false;
        open(name, productId, price, from);
    }

    private void open(String name, String productId, String price, String from) {
        this.name = name;
        this.productId = productId;
        this.price = price;
        this.from = from;
        // A fresh open clears busy, and fill() re-enables every button.
        busy = false;
        // Without a view only the fields are stored; onCreateView shows and fills them later.
        if (root != null) {
            fill();
            root.setVisibility(View.VISIBLE);
        }
        showing = true;
        if (listener != null) {
            listener.onVisibilityChanged(true);
        }
    }

    private void fill() {
        nameText.setText(name);
        priceText.setText(getString(R.string.pay_price, price));
        diamondButton.setText(getString(R.string.pay_with_diamonds, price));
        // Visibility and enabled state are reset on every fill, because the same views serve every
        // product.
        diamondButton.setVisibility(moneyOnly ? View.GONE : View.VISIBLE);
        diamondButton.setEnabled(true);
        for (int i = 0; i < APPS.length; i++) {
            appButtons[i].setText(getString(APP_TEXTS[i], price));
            // The pay switches are read on each fill, so a changed switch takes effect the next
            // time the panel opens.
            appButtons[i].setVisibility(UserPrefs.isPayEnabled(getActivity(), APPS[i]) ? View.VISIBLE : View.GONE);
            appButtons[i].setEnabled(true);
        }
    }

    private void close() {
        // The listener hears a close only when the panel was up, so a second close, or a close
        // after hide(), stays silent.
        boolean wasShowing = showing;
        hide();
        if (wasShowing && listener != null) {
            listener.onVisibilityChanged(false);
            listener.onDismiss();
        }
    }

    /**
     * Takes the panel down after a purchase: the screen hears of the purchase, not of a cancel.
     */
    private void hide() {
        if (root != null) {
            root.setVisibility(View.GONE);
        }
        showing = false;
        busy = false;
    }

    /**
     * Uses the buttons, so it needs the view created.
     */
    private void setBusy(boolean busy) {
        this.busy = busy;
        diamondButton.setEnabled(!busy);
        for (Button appButton : appButtons) {
            appButton.setEnabled(!busy);
        }
    }

    /** Pays through the payment app (a pay switch's name); the server confirms what it was paid. */
    private void payWithMoney(String app) {
        final Activity activity = getActivity();
        if (activity == null || busy) {
            return;
        }
        // Captured so the callbacks report the product paid for, even if another open changes
        // productId meanwhile.
        final String id = productId;
        setBusy(true);
        PaymentApp.pay(activity, app, id, price, new PaymentApp.Callback() {
            @Override
            public void onPayResult(boolean paid) {
                if (!paid) {
                    toast(activity.getString(R.string.pay_not_paid));
                    // Order: close() sends onVisibilityChanged(false) and onDismiss first, then
                    // onPayResult(1) follows.
                    close();
                    if (listener != null) {
                        listener.onPayResult(1, id);
                    }
                    return;
                }
                Map<String, String> params = ChallengeApi.commonParams();
                params.put("productId", id);
                // The app reported a payment; the server must confirm it before the screen hears
                // code 0.
                ApiClient.post(ApiClient.baseUrl + "dressupgirl/mp/confirmPay.php", authHeaders(), params,
                        new ResponseCallback() {
                            @Override
                            public void onSuccess(Object response) {
                                EventLogger.log(activity, "pro_pay_success", from, id);
                                // hide() rather than close(): the screen hears onPayResult(0) and
                                // onDismiss, but not onVisibilityChanged(false).
                                hide();
                                if (listener != null) {
                                    listener.onPayResult(0, id);
                                    listener.onDismiss();
                                }
                            }

                            @Override
                            public void onFailure(Exception e) {
                                failed();
                            }
                        });
            }
        });
    }

    private void payWithDiamonds() {
        final Activity activity = getActivity();
        if (activity == null || busy) {
            return;
        }
        final String id = productId;
        setBusy(true);
        Map<String, String> params = ChallengeApi.commonParams();
        params.put("productId", id);
        params.put("price", price);
        ApiClient.post(ApiClient.baseUrl + "dressupgirl/mp/payWithDiamond.php", authHeaders(), params,
                new ResponseCallback() {
                    @Override
                    public void onSuccess(Object response) {
                        // The reply is JSON text whose "code" is "0" on a purchase.
                        JsonObject reply = JsonParser.parseString((String) response).getAsJsonObject();
                        if (!"0".equals(string(reply, "code"))) {
                            // Refused (1003: not enough diamonds): nothing bought, the panel stays
                            // so the user can pay another way.
                            setBusy(false);
                            toast(string(reply, "msg"));
                            return;
                        }
                        JsonElement data = reply.get("data");
                        // null when the reply has no data object or no diamond value.
                        String diamonds = data != null && data.isJsonObject() ? string(data.getAsJsonObject(), "diamond") : null;
                        EventLogger.log(activity, "pro_expend_success", from, id);
                        // As in the money path, the screen hears of the purchase and not of a
                        // cancel.
                        hide();
                        if (listener != null) {
                            listener.onDiamondPayResult("0", diamonds);
                            listener.onDismiss();
                        }
                    }

                    @Override
                    public void onFailure(Exception e) {
                        failed();
                    }
                });
    }

    /**
     * A failed request closes the panel first, then asks the screen to reload its state from the
     * server.
     */
    private void failed() {
        if (getActivity() != null) {
            toast(getActivity().getString(R.string.pay_failed));
        }
        close();
        if (listener != null) {
            listener.onReload();
        }
    }

    private Map<String, String> authHeaders() {
        Map<String, String> headers = new HashMap<>();
        String token = UserPrefs.getToken(getActivity());
        // An empty token sends no Authorization header.
        if (!"".equals(token)) {
            headers.put("Authorization", "Bearer " + token);
        }
        return headers;
    }

    /**
     * A missing key or a JSON null gives null.
     */
    private static String string(JsonObject object, String key) {
        JsonElement value = object.get(key);
        return value == null || value.isJsonNull() ? null : value.getAsString();
    }

    private void toast(String text) {
        if (getActivity() != null) {
            Toast.makeText(getActivity(), text, Toast.LENGTH_SHORT).show();
        }
    }

    private int dp(float dp) {
        // Rounds to the nearest pixel: 16 dp at density 1.6 is 25.6, giving 26.
        return (int) (dp * getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * Spends diamonds on one product at once, without the panel: the game server takes price
     * diamonds (or refuses when they don't cover it, with its message shown) and the listener hears
     * onDiamondPayResult.
     */
    public void payWithDiamonds(String name, String productId, String diamonds, String from) {
        // Shows no panel, but setBusy needs the view created. price carries the diamond amount
        // sent to the server.
        this.name = name;
        this.productId = productId;
        this.price = diamonds;
        this.from = from;
        busy = false;
        payWithDiamonds();
    }

    /**
     * Set by pay() (false) and showProduct() (true); read by fill().
     */
    private boolean moneyOnly;

    /** Opens the panel for a product sold for money only (no diamond button), such as diamonds. */
    public void showProduct(String name, String productId, String price, String from) {
        moneyOnly = true;
        open(name, productId, price, from);
    }
}
