/*
 * Process-wide singleton holding the diamond count last read from the server, starting at 0.
 * refresh() posts the stored token and common params to getDiamond.php. On a reply with code "0"
 * and non-null data, it parses the "diamond" entry; only if that number differs from the held
 * count does it store it and notify each registered listener. Listeners are kept in insertion
 * order without duplicates. Failures and rejected replies leave the count unchanged.
 */
package com.belribex.prettygirls.diamond;

import com.belribex.prettygirls.ApiClient;
import com.belribex.prettygirls.ChallengeApi;
import com.belribex.prettygirls.PrettyGirlsApplication;
import com.belribex.prettygirls.ResponseCallback;
import com.belribex.prettygirls.UserPrefs;
import com.belribex.prettygirls.entity.ApiResponse;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The user's diamond balance as the game server last reported it; listeners hear each change.
 */
public final class DiamondManager {
    public interface DiamondListener {
        void onDiamondChanged();
    }

    private static final DiamondManager INSTANCE = new DiamondManager();
    private final List<DiamondListener> listeners = new ArrayList<>();
    private int diamonds;

    private DiamondManager() {
    }

    public static DiamondManager getInstance() {
        return INSTANCE;
    }

    public int getDiamonds() {
        return diamonds;
    }

    public void addListener(DiamondListener listener) {
        // A listener that is already present is not added again, so it hears each change exactly
        // once.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(DiamondListener listener) {
        listeners.remove(listener);
    }

    /** Asks the server for the signed-in user's balance; a changed one is told to the listeners. */
    public void refresh() {
        String token = UserPrefs.getToken(PrettyGirlsApplication.instance);
        // With an empty token no request is sent and the count stays as it was.
        if ("".equals(token)) {
            return;
        }
        Map<String, String> params = ChallengeApi.commonParams();
        ApiClient.post(ApiClient.baseUrl + "dressupgirl/mp/getDiamond.php", token, params, new ResponseCallback() {
            @Override
            public void onSuccess(Object response) {
                ApiResponse<Map<String, String>> reply = new Gson().fromJson((String) response,
                        new TypeToken<ApiResponse<Map<String, String>>>() {
                        }.getType());
                // A null reply, any code other than "0", or missing data ends the callback without
                // touching the count or the listeners.
                if (reply == null || !"0".equals(reply.getCode()) || reply.getData() == null) {
                    return;
                }
                // The entry must be a decimal integer string, e.g. "120" becomes 120.
                int balance = Integer.parseInt(reply.getData().get("diamond"));
                // An unchanged balance, e.g. 120 reported again, fires no callbacks.
                if (balance != diamonds) {
                    diamonds = balance;
                    // Iterating over a copy lets a listener remove itself inside onDiamondChanged
                    // without disturbing the loop.
                    for (DiamondListener listener : new ArrayList<>(listeners)) {
                        listener.onDiamondChanged();
                    }
                }
            }

            @Override
            public void onFailure(Exception e) {
            }
        });
    }
}
