package com.belribex.prettygirls;

/**
 * The user's balance of "fish" props, as the server last reported it.
 */
public final class CoinBalance {
    /**
     * Zero until the first successful refresh. A failed request or an unreadable count leaves it
     * as it was.
     */
    public static int balance;

    private CoinBalance() {
    }

    /**
     * Whether the user holds any props; the material shop shows its dress-up entry badge then.
     */
    public static boolean isEnabled(android.content.Context context) {
        // Reads only the cached balance, so it reflects the last successful refresh, not the
        // server's current count.
        return balance > 0;
    }

    /**
     * Asks the server for the balance again; withUser also refreshes the user's owned packages
     * (after a login or a purchase).
     */
    public static void refresh(final android.content.Context context, boolean withUser) {
        if (withUser) {
            UserPrefs.refreshUser(context);
        }
        new ChallengeApi(context).getFishProps(new ResponseCallback() {
            @Override
            public void onSuccess(Object response) {
                com.belribex.prettygirls.entity.FishProResult result = new com.google.gson.Gson().fromJson(
                        (String) response, com.belribex.prettygirls.entity.FishProResult.class);
                try {
                    balance = Integer.parseInt(result.getData().getPropsDetail().getPropsNum());
                } catch (RuntimeException ignored) {
                    // no or malformed balance: keep the last one
                }
            }

            // A failed request leaves balance unchanged.
            @Override
            public void onFailure(Exception e) {
            }
        });
    }
}
