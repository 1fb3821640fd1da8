/*
 * Shows one sale outfit, the first in DressDataStore's sale list, and runs one action from its
 * single button. If the outfit is bought, the button reports success at once. If no user is signed
 * in, it asks the caller to log in. Otherwise it starts a payment through PaymentApp and reports
 * through SaleCallback once the payment succeeds.
 */
package com.belribex.prettygirls;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.widget.Toast;

import com.belribex.prettygirls.entity.SaleDressInfo;
import com.belribex.stub.PaymentApp;
import com.cameras.prettygirls.R;

/**
 * The sale outfit offer: buys it through the payment app, or wears it once bought.
 */
public class SaleDressDialog extends DialogFragment {
    /**
     * What the host is told: the outfit may be worn, a login is needed, or a payment went through.
     */
    public interface SaleCallback {
        void onSaleResult(boolean succeed);

        void onLoginRequired();

        void onPayCompleted();
    }

    /**
     * Set by the host before the button is tapped, because every branch of the click calls it.
     */
    public SaleCallback callback;
    public int displayMode;
    public boolean isShowing;

    public static SaleDressDialog newInstance() {
        return new SaleDressDialog();
    }

    public boolean isActive() {
        return isAdded();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Requires at least one sale outfit; an empty list throws here.
        final SaleDressInfo.DressEditInfo sale = DressDataStore.getSaleDresses().get(0);
        // The server marks an owned outfit with "1" in isBuy, and any other value shows the buy
        // button.
        final boolean bought = "1".equals(sale.getIsBuy());
        return new AlertDialog.Builder(getActivity())
                .setTitle(sale.getName())
                .setMessage(getString(R.string.sale_price, sale.getPrice(), sale.getOriginPrice()))
                .setPositiveButton(bought ? R.string.wear : R.string.buy, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Bought outfits skip login and payment entirely.
                        if (bought) {
                            callback.onSaleResult(true);
                        } else if ("".equals(UserPrefs.getToken(getActivity()))) {
                            callback.onLoginRequired();
                        } else {
                            pay(sale);
                        }
                    }
                })
                .create();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        isShowing = false;
    }

    private void pay(SaleDressInfo.DressEditInfo sale) {
        // Activity and callback are captured now because the payment answers later, possibly after
        // this fragment is detached.
        final SaleCallback saleCallback = callback;
        final android.app.Activity activity = getActivity();
        PaymentApp.pay(activity, sale.getPackageId(), sale.getPrice(), new PaymentApp.Callback() {
            @Override
            public void onPayResult(boolean paid) {
                // A failed or cancelled payment only shows a toast; the host is told nothing.
                if (!paid) {
                    Toast.makeText(activity, R.string.not_paid, Toast.LENGTH_SHORT).show();
                    return;
                }
                // The host hears the payment first, then gets the same success result as for an
                // outfit already bought.
                saleCallback.onPayCompleted();
                saleCallback.onSaleResult(true);
            }
        });
    }
}
