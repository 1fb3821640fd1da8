/*
 * Fetches the payment channel switches and stores them. It posts the stored token and the common
 * parameters to the pay-config endpoint, parses the reply with Gson as PayConfig, writes the
 * Alipay, QQ Pay and WeChat Pay flags into UserPrefs, and only then calls the listener. The class
 * keeps no state of its own; UserPrefs holds the result.
 */
package com.belribex.prettygirls.net;

import android.content.Context;

import com.belribex.binding.entity.PayConfig;
import com.belribex.prettygirls.ApiClient;
import com.belribex.prettygirls.ChallengeApi;
import com.belribex.prettygirls.ResponseCallback;
import com.belribex.prettygirls.UserPrefs;
import com.google.gson.Gson;

/**
 * Asks the server again which payment channels are open and keeps its answer (UserPrefs).
 */
public final class PaymentSync {
    public interface SyncListener {
        void onSynced();
    }

    private PaymentSync() {
    }

    /** listener hears once the switches are stored; a failed request keeps the old ones, unheard. */
    public static void sync(final Context context, final SyncListener listener) {
        ApiClient.post(ApiClient.baseUrl + "cameraSeries/getPayConfig.php", UserPrefs.getToken(context),
                ChallengeApi.commonParams(), new ResponseCallback() {
                    @Override
                    public void onSuccess(Object response) {
                        // The callback's response is cast to String before parsing.
                        PayConfig config = new Gson().fromJson((String) response, PayConfig.class);
                        // A missing reply, data or switch block returns before any write, so none
                        // of the three flags is half-updated and the listener stays silent.
                        if (config == null || config.getData() == null || config.getData().getPaySwitch() == null) {
                            return;
                        }
                        PayConfig.PaySwitch paySwitch = config.getData().getPaySwitch();
                        // All three writes come before onSynced, so a listener reading UserPrefs
                        // sees the new values.
                        UserPrefs.setAlipayEnabled(context, paySwitch.isAlipay());
                        UserPrefs.setQqPayEnabled(context, paySwitch.isQqPay());
                        UserPrefs.setWechatPayEnabled(context, paySwitch.isWechatPay());
                        if (listener != null) {
                            listener.onSynced();
                        }
                    }

                    @Override
                    public void onFailure(Exception e) {
                    }
                });
    }
}
