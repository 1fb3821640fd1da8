/*
 * Side panel of the room editor. It loads a catalog of furniture (RoomDress) and characters
 * (SceneItem) from RoomApi.fetchDressups and lists them as tagged rows. The host activity, when it
 * implements RoomView, receives every canvas change: placing, removing and selecting items,
 * sharing and paying. Requests that need the catalog before it has loaded are stored in the
 * pending fields, and the first successful reply replays them through applyPending. The selected
 * set holds both furniture ids and scene ids and drives the row highlights on each render. The
 * skipRefresh flag allows only one catalog request at a time, except where applyThemeDresses
 * clears it.
 */
package com.belribex.prettygirls.room;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.belribex.prettygirls.PageFragment;
import com.belribex.prettygirls.api.RoomApi;
import com.belribex.prettygirls.api.callback.ApiCallback;
import com.belribex.prettygirls.entity.ApiResponse;
import com.belribex.prettygirls.room.bean.RoomPackageItem;
import com.belribex.prettygirls.room.entity.RoomDress;
import com.belribex.prettygirls.room.entity.StickerData;
import com.belribex.prettygirls.room.model.CanvasData;
import com.belribex.prettygirls.room.model.SceneItem;
import com.bumptech.glide.Glide;
import com.cameras.prettygirls.R;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import okhttp3.Call;

/**
 * The room editor's side panel: the furniture and characters the server offers, usable or locked. A tap
 * places a usable one, shares or pays for a locked one; the panel also turns saved layouts and shop
 * choices into items on the editor's canvas.
 */
public class RoomPresenter extends PageFragment {
    /** A layout handed over before the catalog arrived; applied when it does. */
    public List<StickerData> pendingDressList;
    /** True while a catalog request runs; a refresh asked for meanwhile is skipped. */
    public boolean skipRefresh;

    /**
     * The current catalog's furniture, replaced as a whole on each successful reply. All lookups,
     * usability checks and rows come from this list.
     */
    private final List<RoomDress> dressups = new ArrayList<>();
    /**
     * The current catalog's characters, replaced on each reply in the same way as dressups.
     */
    private final List<SceneItem> scenes = new ArrayList<>();
    /**
     * A single set for furniture and scene ids, so an id shared by both kinds would highlight both
     * rows.
     */
    private final Set<String> selected = new HashSet<>();
    /**
     * Set on the first successful reply and never cleared. Before that, layout and canvas requests
     * are stored as pending.
     */
    private boolean loaded;
    /**
     * The replace flag that goes with pendingDressList and is applied with it.
     */
    private boolean pendingReplace;
    /**
     * Shop choices waiting for a fresh catalog. pendingThemeNotify records whether to select the
     * first placed item.
     */
    private List<RoomPackageItem.DressupItem> pendingTheme;
    private boolean pendingThemeNotify;
    /**
     * An empty-room request waiting for the catalog.
     */
    private boolean pendingCanvas;
    /**
     * The layouts placed since the last replace or empty room, in order. matches compares against
     * it, and applyDresses uses its size as the starting index for added layouts.
     */
    private List<StickerData> applied;
    /**
     * The room whose catalog is requested. It keeps the last non-empty value from a caller or from
     * the server.
     */
    private String sceneId;
    private LinearLayout list;
    private ScrollView scroll;
    /**
     * Small red dot over the shop button, toggled by showPackageNew and hidePackageNew.
     */
    private View newBadge;

    public static RoomPresenter newInstance() {
        return new RoomPresenter();
    }

    /** The catalog reply: the room it is for, its furniture, its characters. */
    public static class Catalog {
        /**
         * Filled by the API callback's parsing. Any list may be missing, in which case it is
         * treated as empty.
         */
        String sceneId;
        List<RoomDress> dressupList;
        List<SceneItem> sceneList;
    }

    /**
     * Returns null when the activity is gone or does not implement RoomView, so every canvas call
     * checks the result first.
     */
    private RoomView view() {
        Activity activity = getActivity();
        return activity instanceof RoomView ? (RoomView) activity : null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        float density = getResources().getDisplayMetrics().density;
        LinearLayout root = new LinearLayout(inflater.getContext());
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(0xCCFFFFFF);
        FrameLayout shop = new FrameLayout(inflater.getContext());
        Button shopButton = new Button(inflater.getContext());
        shopButton.setText(R.string.room_panel_shop);
        shopButton.setTag("roomShop");
        shopButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getActivity() != null) {
                    // Opens the shop for a result with the fixed source "edit".
                    ShopRoomActivity.startForResult(getActivity(), "edit");
                }
            }
        });
        shop.addView(shopButton);
        newBadge = new View(inflater.getContext());
        newBadge.setBackgroundColor(Color.RED);
        newBadge.setVisibility(View.GONE);
        // An 8 dp square pinned to the top-right corner of the shop button.
        shop.addView(newBadge, new FrameLayout.LayoutParams((int) (8 * density), (int) (8 * density), Gravity.END | Gravity.TOP));
        root.addView(shop);
        Button full = new Button(inflater.getContext());
        full.setText(R.string.room_panel_full);
        full.setTag("roomFull");
        full.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (view() != null) {
                    view().saveFullScreen();
                }
            }
        });
        root.addView(full);
        scroll = new ScrollView(inflater.getContext());
        list = new LinearLayout(inflater.getContext());
        list.setOrientation(LinearLayout.VERTICAL);
        scroll.addView(list);
        // Weight 1 with a height of 0 gives the item list all the space left under the two
        // buttons.
        root.addView(scroll, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        return root;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // A view recreated after the catalog has loaded is redrawn from memory, with no new
        // request.
        if (loaded) {
            render();
        } else {
            // The first view creation loads the catalog for the stored sceneId, which may still be
            // null.
            refreshScene(sceneId, "", false);
        }
    }

    /** Reloads the catalog (for room sceneId when given); dressId, when given, is selected afterwards. */
    public void refreshScene(String sceneId, final String dressId, boolean notify) {
        // An empty sceneId keeps the previous room, so callers can refresh without knowing it.
        if (!TextUtils.isEmpty(sceneId)) {
            this.sceneId = sceneId;
        }
        // While a request is running, a second call only updates sceneId and returns. Its dressId
        // is not remembered, but pending layouts are still applied when the running request
        // returns.
        if (skipRefresh) {
            return;
        }
        // The flag is set before the request is sent and cleared on success, on error and on
        // finish.
        skipRefresh = true;
        RoomApi.fetchDressups(this.sceneId, new ApiCallback<ApiResponse<Catalog>>() {
            @Override
            public void onSuccess(String raw, ApiResponse<Catalog> reply) {
                skipRefresh = false;
                // A reply that arrives after the fragment was removed, or that has no data,
                // changes nothing. A null reply object is not checked here.
                if (!isAdded() || reply.getData() == null) {
                    return;
                }
                Catalog catalog = reply.getData();
                dressups.clear();
                if (catalog.dressupList != null) dressups.addAll(catalog.dressupList);
                scenes.clear();
                if (catalog.sceneList != null) scenes.addAll(catalog.sceneList);
                loaded = true;
                // The server's sceneId wins over the requested one when it is present, and the
                // host hears the final value.
                if (!TextUtils.isEmpty(catalog.sceneId)) {
                    RoomPresenter.this.sceneId = catalog.sceneId;
                }
                if (view() != null) {
                    view().setSceneId(RoomPresenter.this.sceneId);
                }
                // Rows are drawn first, then pending work is placed, and only then is dressId
                // selected, so the selection scrolls to a row that already exists.
                render();
                applyPending();
                if (!TextUtils.isEmpty(dressId)) {
                    selectDressup(dressId);
                }
            }

            @Override
            public void onError(Call call, Exception e, int id) {
                skipRefresh = false;
            }

            @Override
            public void onFinish() {
                skipRefresh = false;
            }
        });
    }

    /**
     * Replays in a fixed order: empty room, then saved layout, then shop choices. For example, a
     * pending replace layout clears what applyCanvas just placed, while shop choices are added on
     * top of it.
     */
    private void applyPending() {
        if (pendingCanvas) {
            // Each pending field is cleared before it is applied, so it runs once even though the
            // apply methods can themselves store pending work.
            pendingCanvas = false;
            applyCanvas(null);
        }
        if (pendingDressList != null) {
            List<StickerData> layout = pendingDressList;
            pendingDressList = null;
            applyDresses(layout, pendingReplace);
        }
        if (pendingTheme != null) {
            List<RoomPackageItem.DressupItem> theme = pendingTheme;
            pendingTheme = null;
            placeTheme(theme, pendingThemeNotify);
        }
    }

    /** Puts a saved layout on the canvas; replace clears the canvas first, otherwise it is added on top. */
    public void applyDresses(List<StickerData> layout, boolean replace) {
        if (layout == null) {
            return;
        }
        // Before the first load, only the last layout given is kept; an earlier pending layout is
        // overwritten.
        if (!loaded) {
            pendingDressList = layout;
            pendingReplace = replace;
            refreshScene(null, "", false);
            return;
        }
        if (replace) {
            clearCanvas();
            applied = new ArrayList<>();
        } else if (applied == null) {
            applied = new ArrayList<>();
        }
        // The new layout's entries go at canvas indices base plus their own position. For example,
        // adding three items after two applied ones places them at indices 2, 3 and 4.
        int base = applied.size();
        // The layout is recorded as applied even when there is no view and nothing is drawn, so
        // matches may then report a canvas that was never shown.
        applied.addAll(layout);
        RoomView view = view();
        if (view == null) {
            return;
        }
        for (int i = 0; i < layout.size(); i++) {
            StickerData placement = layout.get(i);
            // Entries without an id are skipped but still take up their index, because i keeps
            // counting.
            if (placement == null || placement.getId() == null) {
                continue;
            }
            // Type 2 marks a character. Every other type is looked up as furniture.
            if (placement.getType() == 2) {
                SceneItem scene = findScene(placement.getId());
                if (scene != null) {
                    // Placement changes a copy, so the catalog's item keeps its own position and
                    // size for later uses.
                    SceneItem copy = new SceneItem(scene);
                    copy.setxAxis(placement.getxAxis());
                    copy.setyAxis(placement.getyAxis());
                    copy.setRatio(placement.getRatio());
                    copy.setLayerIndex(placement.getLayerIndex());
                    copy.flip = placement.isFlip();
                    view.addSceneAt(copy, base + i, false);
                }
            } else {
                RoomDress dressup = findDressup(placement.getId());
                // Furniture that is still locked in the current catalog is left out of a saved
                // layout. Characters have no such check.
                if (dressup != null && usable(dressup)) {
                    RoomDress copy = new RoomDress(dressup);
                    // Only sticker type 3 takes the saved position and ratio. Other types keep the
                    // catalog's position and take only the saved layer and flip.
                    if (dressup.getStickerType() == 3) {
                        copy.setxAxis(placement.getxAxis());
                        copy.setyAxis(placement.getyAxis());
                        copy.setRatio(placement.getRatio());
                    }
                    copy.setLayerIndex(placement.getLayerIndex());
                    copy.flip = placement.isFlip();
                    view.addDressupAt(copy, base + i, false);
                }
            }
        }
    }

    /** Adds the shop's choice to the canvas from a fresh catalog (so a purchase just made counts). */
    public void applyThemeDresses(List<RoomPackageItem.DressupItem> theme, boolean notify) {
        if (theme == null) {
            return;
        }
        // The choice always waits for a new catalog. Clearing skipRefresh forces a request even
        // while another one is running, so a purchase made in the shop shows up as usable.
        pendingTheme = theme;
        pendingThemeNotify = notify;
        skipRefresh = false;
        refreshScene(null, "", false);
    }

    private void placeTheme(List<RoomPackageItem.DressupItem> theme, boolean notify) {
        RoomView view = view();
        if (view == null) {
            return;
        }
        // The first placed item is remembered, so that with notify it can be selected and scrolled
        // to once placement is done.
        String first = null;
        for (RoomPackageItem.DressupItem item : theme) {
            RoomDress dressup = item == null ? null : findDressup(item.getDressupId());
            // Locked or unknown ids are skipped without any message.
            if (dressup != null && usable(dressup)) {
                view.addDressup(new RoomDress(dressup), false, false);
                if (first == null) first = dressup.getDressupId();
            }
        }
        if (notify && first != null) {
            selectDressup(first);
        }
    }

    /** An empty room: the first usable wall and floor of the catalog. */
    public void applyCanvas(CanvasData canvas) {
        // The request is remembered as a flag, and the canvas is built when the catalog arrives.
        if (!loaded) {
            pendingCanvas = true;
            refreshScene(null, "", false);
            return;
        }
        // The empty room replaces the canvas and resets the applied layout, so matches is true
        // only for an empty list.
        clearCanvas();
        applied = new ArrayList<>();
        RoomView view = view();
        boolean wall = false, floor = false;
        for (RoomDress dressup : dressups) {
            if (view == null || !usable(dressup)) continue;
            // Takes the first usable type 1 and the first usable type 2 in catalog order. For
            // example, with usable types 2, 1, 1 in that order, the first two are placed and the
            // third is skipped.
            if (dressup.getStickerType() == 1 && !wall || dressup.getStickerType() == 2 && !floor) {
                wall |= dressup.getStickerType() == 1;
                floor |= dressup.getStickerType() == 2;
                view.addDressup(new RoomDress(dressup), false, false);
            }
        }
    }

    /** Takes every catalog item off the canvas and forgets the applied layout. */
    public void clearDressList() {
        // pendingCanvas is left as it is, so an empty-room request made before the first load
        // still runs.
        clearCanvas();
        applied = null;
        pendingDressList = null;
        pendingTheme = null;
    }

    private void clearCanvas() {
        RoomView view = view();
        if (view == null) {
            return;
        }
        // Copies are passed, so the host cannot change the catalog lists through them. Removal is
        // by catalog item, not by the applied layout.
        if (!dressups.isEmpty()) view.removeDressups(new ArrayList<>(dressups));
        if (!scenes.isEmpty()) view.removeScenes(new ArrayList<>(scenes));
    }

    public void clearSelection() {
        selected.clear();
        render();
    }

    /** Whether the canvas shows exactly the layout last applied (same items in the same order). */
    public boolean matches(List<StickerData> current) {
        // A null applied layout counts as empty.
        List<StickerData> base = applied == null ? new ArrayList<StickerData>() : applied;
        if (current == null) {
            return base.isEmpty();
        }
        if (current.size() != base.size()) {
            return false;
        }
        for (int i = 0; i < current.size(); i++) {
            // Compares only ids and types position by position; moved, resized or flipped items
            // still count as matching.
            if (!TextUtils.equals(current.get(i).getId(), base.get(i).getId())
                    || current.get(i).getType() != base.get(i).getType()) {
                return false;
            }
        }
        return true;
    }

    public void selectDressup(String dressupId) {
        if (TextUtils.isEmpty(dressupId)) {
            return;
        }
        selected.add(dressupId);
        render();
        // Relies on the "dress:" tag that render gives each furniture row, so scene ids are never
        // scrolled to.
        View row = list == null ? null : list.findViewWithTag("dress:" + dressupId);
        if (row != null) {
            // The row's top inside the list is its scroll offset, because the list is the scroll
            // view's only child.
            scroll.smoothScrollTo(0, row.getTop());
        }
    }

    public void onDressupSelected(String dressupId) {
        selected.add(dressupId);
        render();
    }

    public void onDressupDeselected(String dressupId) {
        selected.remove(dressupId);
        render();
    }

    public void onSceneSelected(String sceneId) {
        selected.add(sceneId);
        render();
    }

    public void onSceneDeselected(String sceneId) {
        selected.remove(sceneId);
        render();
    }

    public void onDownloadStart(String dressupId) {
        // Dims the row while its item downloads. The row is found by tag, so a render during the
        // download brings it back at full opacity.
        View row = list == null ? null : list.findViewWithTag("dress:" + dressupId);
        if (row != null) row.setAlpha(0.4f);
    }

    public void onDownloadEnd(String dressupId) {
        View row = list == null ? null : list.findViewWithTag("dress:" + dressupId);
        if (row != null) row.setAlpha(1f);
    }

    public void showPackageNew() {
        if (newBadge != null) newBadge.setVisibility(View.VISIBLE);
    }

    public void hidePackageNew() {
        if (newBadge != null) newBadge.setVisibility(View.GONE);
    }

    public void showHelp() {
        if (view() != null) {
            view().showTutorial();
        }
    }

    /**
     * Linear search that returns the first match. A null id matches nothing.
     */
    private RoomDress findDressup(String id) {
        for (RoomDress dressup : dressups) {
            if (dressup.getDressupId() != null && dressup.getDressupId().equals(id)) return dressup;
        }
        return null;
    }

    private SceneItem findScene(String id) {
        for (SceneItem scene : scenes) {
            if (scene.getSceneId() != null && scene.getSceneId().equals(id)) return scene;
        }
        return null;
    }

    /** Free, or unlocked (shared or bought) as the server says. */
    private static boolean usable(RoomDress dressup) {
        // Unlock type "1" or unlock flag "1" makes an item usable. Any other combination counts as
        // locked.
        return "1".equals(dressup.getUnlockType()) || "1".equals(dressup.getIsUnlock());
    }

    /** A tap on a row: place a usable item; share or pay for a locked one. */
    private void onItemClick(Object item) {
        RoomView view = view();
        if (view == null) {
            return;
        }
        if (item instanceof SceneItem) {
            // Characters are placed on every tap, with no lock check.
            view.addScene(new SceneItem((SceneItem) item), true, true);
            return;
        }
        RoomDress dressup = (RoomDress) item;
        if (usable(dressup)) {
            view.addDressup(new RoomDress(dressup), true, true);
        } else if ("2".equals(dressup.getUnlockType())) {
            view.showShareUnlock(dressup.getDressupId());
        } else {
            view.payForDressup(dressup.getProductName(), dressup.getProductId(), dressup.getProductPrice(),
                    "\u4ece\u623f\u95f4\u7f16\u8f91");
        }
    }

    private void render() {
        if (list == null || getContext() == null) {
            return;
        }
        // Rebuilds every row, so highlights and labels always follow the current selected set and
        // catalog.
        list.removeAllViews();
        // Characters are listed before furniture and show their name as the label.
        for (SceneItem scene : scenes) {
            list.addView(row(scene, "scene:" + scene.getSceneId(), scene.getPreview(), scene.getName(),
                    selected.contains(scene.getSceneId())));
        }
        for (RoomDress dressup : dressups) {
            // Usable furniture has no label, share-locked furniture shows the share text, and the
            // rest show their price.
            String label = usable(dressup) ? ""
                    : "2".equals(dressup.getUnlockType()) ? getString(R.string.room_item_share)
                    : getString(R.string.room_item_price, dressup.getProductPrice());
            list.addView(row(dressup, "dress:" + dressup.getDressupId(), dressup.getThumb(), label,
                    selected.contains(dressup.getDressupId())));
        }
    }

    /**
     * Builds one row: a 64 dp thumbnail with the label at the bottom center, a pink background
     * when selected, and a tap that goes to onItemClick with the item itself.
     */
    private View row(final Object item, String tag, String thumb, String label, boolean isSelected) {
        float density = getResources().getDisplayMetrics().density;
        FrameLayout row = new FrameLayout(getContext());
        row.setTag(tag);
        row.setBackgroundColor(isSelected ? 0xFFFFB0CF : Color.TRANSPARENT);
        int pad = (int) (4 * density);
        row.setPadding(pad, pad, pad, pad);
        ImageView image = new ImageView(getContext());
        image.setScaleType(ImageView.ScaleType.FIT_CENTER);
        row.addView(image, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) (64 * density)));
        if (!TextUtils.isEmpty(thumb)) {
            Glide.with(this).load(thumb).into(image);
        }
        TextView text = new TextView(getContext());
        text.setText(label);
        text.setTextSize(11);
        text.setTextColor(0xFFFF6BA6);
        row.addView(text, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
        row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onItemClick(item);
            }
        });
        return row;
    }
}
