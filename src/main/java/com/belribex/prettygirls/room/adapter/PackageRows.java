/*
 * Static helpers shared by the shop's lists. row builds an empty row whose children sit at fixed
 * indexes: 0 the picture, 1 the name and 2 the action button. bind fills those children by index,
 * so the two methods must keep the same order. usable decides which action a row offers.
 * unlockShared reports a share to the server and calls its done callback afterwards, whether or
 * not the unlock was granted.
 */
package com.belribex.prettygirls.room.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belribex.prettygirls.api.RoomApi;
import com.belribex.prettygirls.entity.ApiResponse;
import com.belribex.prettygirls.room.bean.RoomPackageItem;
import com.belribex.prettygirls.room.loader.RoomDataLoader;
import com.bumptech.glide.Glide;
import com.cameras.prettygirls.R;
import com.google.gson.Gson;
import com.zhy.http.okhttp.callback.StringCallback;

import okhttp3.Call;

/**
 * What the shop's two lists share: a package's row (picture, name, action button), whether it is
 * usable, and the unlock a successful share asks of the server.
 */
final class PackageRows {
    /**
     * Holds only static helpers and cannot be instantiated.
     */
    private PackageRows() {
    }

    /** Free, or unlocked (shared or bought) as the server says. */
    static boolean usable(RoomPackageItem item) {
        // Either field equal to the string "1" makes the item usable; because equals is called on
        // the literal, a null field simply compares false.
        return "1".equals(item.getUnlockType()) || "1".equals(item.getIsUnlock());
    }

    /**
     * vertical stacks picture, name and button; horizontal lets the name fill the remaining width
     * through its weight of 1.
     */
    static LinearLayout row(Context context, boolean vertical) {
        // Sizes are converted from dp by the screen density; at density 2.0, for example, the
        // picture is 144 by 144 px and the padding is 12 px.
        float density = context.getResources().getDisplayMetrics().density;
        LinearLayout row = new LinearLayout(context);
        row.setOrientation(vertical ? LinearLayout.VERTICAL : LinearLayout.HORIZONTAL);
        row.setGravity(Gravity.CENTER);
        int pad = (int) (6 * density);
        row.setPadding(pad, pad, pad, pad);
        ImageView thumb = new ImageView(context);
        thumb.setScaleType(ImageView.ScaleType.FIT_CENTER);
        row.addView(thumb, new LinearLayout.LayoutParams((int) (72 * density), (int) (72 * density)));
        TextView name = new TextView(context);
        name.setTextColor(Color.DKGRAY);
        name.setGravity(Gravity.CENTER);
        row.addView(name, vertical ? new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT) : new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        Button action = new Button(context);
        action.setTextSize(12);
        row.addView(action);
        return row;
    }

    /** Fills a row: picture, name, and the action its state offers (use, share to unlock, price). */
    static void bind(Context context, LinearLayout row, RoomPackageItem item, boolean selected) {
        // The row is tagged with the package id after a "pkg:" prefix; package 12, for example,
        // gives the tag pkg:12.
        row.setTag("pkg:" + item.getPackageId());
        row.setBackgroundColor(selected ? 0xFFFFE0EE : Color.TRANSPARENT);
        ImageView thumb = (ImageView) row.getChildAt(0);
        String picture = item.getThumb();
        // When the package has no thumbnail, the first dressup item's thumbnail is used; the null
        // and empty checks keep get(0) from failing.
        if (TextUtils.isEmpty(picture) && item.getDressupJson() != null && !item.getDressupJson().isEmpty()
                && item.getDressupJson().get(0) != null) {
            picture = item.getDressupJson().get(0).getThumb();
        }
        if (!TextUtils.isEmpty(picture)) {
            Glide.with(context).load(picture).into(thumb);
        }
        ((TextView) row.getChildAt(1)).setText(item.getName());
        Button action = (Button) row.getChildAt(2);
        // The label follows the same order as the click handler in RoomSceneAdapter. A usable
        // package comes first, then unlock type "2" for share, and otherwise the diamond price
        // formatted into the string resource.
        if (usable(item)) {
            action.setText(R.string.room_shop_use);
        } else if ("2".equals(item.getUnlockType())) {
            action.setText(R.string.room_item_share);
        } else {
            action.setText(context.getString(R.string.room_item_price, item.getDiamondPrice()));
        }
    }

    /** Tells the server a share-locked package was shared; on its yes the package is marked usable. */
    static void unlockShared(Context context, final RoomPackageItem item, final Runnable done) {
        // An item that is already usable or not share-locked needs no request; done still runs, so
        // callers refresh either way.
        if (usable(item) || !"2".equals(item.getUnlockType())) {
            done.run();
            return;
        }
        // The request is asynchronous, so done runs from its callback after unlock has returned.
        new RoomDataLoader(context).unlock(item.getPackageId(), new StringCallback() {
            @Override
            public void onResponse(String response, int id) {
                // A reply that cannot be parsed leaves reply null and is treated like a refusal.
                ApiResponse<?> reply = null;
                try {
                    reply = new Gson().fromJson(response, ApiResponse.class);
                } catch (RuntimeException ignored) {
                }
                // Only code "0" marks the package unlocked locally, which changes what usable
                // returns and so the button shown on the next bind.
                if (reply != null && "0".equals(reply.getCode())) {
                    item.setIsUnlock("1");
                }
                done.run();
            }

            @Override
            public void onError(Call call, Exception e, int id) {
                // A network error leaves the item locked, but done is still called.
                done.run();
            }
        });
    }
}
