/*
 * Shows the user's received gifts in a vertical list and the gift groups in a ViewPager of pages
 * holding up to 8 items, laid out in rows of at most 4. onCreate runs initViews, which builds
 * empty pages and attaches listeners, and then loadData, which sends three requests. The
 * accepted-gift response fills the list. The group response replaces gifts and calls initPages
 * again, which inflates one page per 8 items on a worker thread and then attaches the pager
 * adapter on the UI thread. Selecting a page calls updatePage to fill it. Tapping a received gift
 * opens or reuses a GiftPanel fragment, whose refresh callback reloads only the received list.
 */
package com.belribex.prettygirls.friend.gift;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Looper;
import android.support.constraint.ConstraintLayout;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.cameras.prettygirls.R;
import com.belribex.prettygirls.ShapeBuilder;
import com.belribex.prettygirls.base.BaseActivity;
import com.belribex.prettygirls.community.RankListActivity;
import com.belribex.prettygirls.friend.gift.adapter.GiftGridAdapter;
import com.belribex.prettygirls.friend.gift.adapter.GiftListAdapter;
import com.belribex.prettygirls.friend.gift.adapter.GiftPagerAdapter;
import com.belribex.prettygirls.friend.gift.model.GiftAcceptData;
import com.belribex.prettygirls.friend.gift.model.GiftGroupData;
import com.belribex.prettygirls.friend.gift.model.GiftItem;
import com.belribex.prettygirls.friend.gift.model.GiftSendInfo;
import com.belribex.prettygirls.friend.views.ViewPagerIndicator;
import com.belribex.prettygirls.entity.ApiResponse;
import com.belribex.prettygirls.api.callback.ApiCallback;
import com.belribex.prettygirls.api.service.GiftApi;
import com.belribex.prettygirls.util.DensityUtil;
import com.belribex.prettygirls.util.EventLogger;
import com.belribex.prettygirls.util.EventTracker;

import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.List;

public class MyGiftActivity extends BaseActivity implements GiftPanel.Callback {
    private RecyclerView  giftRecyclerView;
    private GiftListAdapter giftAdapter;
    private AppBarLayout appBarLayout;
    private CollapsingToolbarLayout collapsingToolbar;
    private ViewPagerIndicator pageIndicator;
    private ViewPager viewPager;
    private GiftPagerAdapter pagerAdapter;

    private List<View> pageViews;
    private int currentPage;
    /**
     * Starts empty and is swapped for the server's group list; updatePage slices it into pages of
     * 8 by index.
     */
    private List<GiftItem> gifts = new ArrayList<>();
    /**
     * Written on the worker thread in initPages and read by updatePage on the UI thread.
     */
    private int pageCount = 0;

    private ConstraintLayout rootLayout;
    /**
     * Kept after the first tap so later taps reuse the same panel instead of adding another.
     */
    private GiftPanel giftDetailFragment;

    private ImageView leftImage;
    private ImageView rightImage;
    private TextView titleView;

    protected void initViews() {
        viewPager = findViewById(R.id.acf);
        pageIndicator = findViewById(R.id.so);
        rootLayout = findViewById(R.id.ru);
        giftRecyclerView = findViewById(R.id.x9);

        float radius = 20;
        ShapeBuilder.builder()
                .cornerRadii(this, radius, radius, radius, radius, 0, 0, 0, 0)
                .solid(Color.WHITE)
                .applyTo(rootLayout);

        giftAdapter = new GiftListAdapter(this);
        giftRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        giftRecyclerView.setAdapter(giftAdapter);

        // Fixes the list height to the screen height minus 68dp rather than letting it wrap its
        // content.
        giftRecyclerView.getLayoutParams().height = screenHeight - DensityUtil.dp2px(this, 68);

        appBarLayout = findViewById(R.id.aw);
        collapsingToolbar = findViewById(R.id.dx);
        titleView = findViewById(R.id.a28);
        leftImage = findViewById(R.id.mw);
        rightImage = findViewById(R.id.om);

        // At this point gifts is still empty, so the pager is hidden, the app bar collapses and no
        // pages are built; the real pages come when the group response calls initPages again.
        initPages();

        initListeners();
    }

    public static void startForResult(Activity context) {
        Intent intent = new Intent(context, MyGiftActivity.class);
        // Request code 33; onBackPressed always sets RESULT_OK for this caller.
        context.startActivityForResult(intent, 33);
        context.overridePendingTransition(R.anim.aq, R.anim.ar);
    }

    /**
     * Page i shows items 8i up to 8(i+1), split into a row of 4 and a row of the rest. Example
     * with 11 gifts: page 0 takes items 0–7 as rows 0–3 and 4–7; page 1 takes items 8–10 as a
     * single row of 3.
     */
    private void updatePage(final int currentPage) {
        // A page equal to pageCount still passes this check.
        if (currentPage > pageCount) {
            return;
        }

        this.currentPage = currentPage;

        pageIndicator.setViewPager(viewPager, pageCount);

        if (gifts == null) {
            return;
        }

        View pageLayout = pageViews.get(currentPage);

        // Each selection builds a new layout manager and adapter for the page, so returning to a
        // page rebuilds its rows.
        RecyclerView recyclerView = pageLayout.findViewById(R.id.x9);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        GiftGridAdapter adapter = new GiftGridAdapter(this);
        recyclerView.setAdapter(adapter);

        List<List<GiftItem>> list = new ArrayList<>();

        // Shifting left by 3 multiplies by 8, so this tests whether the page end runs past the
        // list, meaning it is the last, partial page.
        if ((currentPage + 1) << 3 > gifts.size()) {
            // With 11 gifts, page 2 starts at 16, which is past 11, so nothing is shown.
            if (currentPage << 3 > gifts.size()) {
                return;
            }

            List<GiftItem> pageGifts = gifts.subList(currentPage << 3, gifts.size());

            if (pageGifts.size() > 4) {
                list.add(pageGifts.subList(0, 4));
                list.add(pageGifts.subList(4, pageGifts.size()));
            } else {
                list.add(pageGifts.subList(0, pageGifts.size()));
            }
        } else {
            // In this branch the slice always holds exactly 8 items, so it splits into two rows of
            // 4.
            List<GiftItem> pageGifts = gifts.subList(currentPage << 3, (currentPage + 1) << 3);

            if (pageGifts.size() > 4) {
                list.add(pageGifts.subList(0, 4));
                list.add(pageGifts.subList(4, pageGifts.size()));
            } else {
                list.add(pageGifts.subList(0, 4));
            }
        }

        adapter.setItems(list, true);
    }

    /**
     * Each call starts a fresh pageViews list, so calling again after new data replaces the old
     * pages rather than adding to them.
     */
    private void initPages() {
        pageViews = new ArrayList<>();

        final LayoutInflater inflater = getLayoutInflater();

        if (gifts == null) {
            return;
        }

        // Up to 4 gifts fit in one row, so the pager gets the shorter 154dp height; otherwise it
        // gets 257dp for two rows.
        if (gifts.size() <= 4) {
            viewPager.getLayoutParams().height = DensityUtil.dp2px(this, 154);
        } else {
            viewPager.getLayoutParams().height = DensityUtil.dp2px(this, 257);
        }

        // The indicator only appears when there are more than 8 gifts, which means more than one
        // page.
        pageIndicator.setVisibility(gifts.size() > 8 ? View.VISIBLE : View.GONE);
        if (gifts.size() <= 0) {
            viewPager.setVisibility(View.GONE);
            appBarLayout.setExpanded(false);
        } else {
            appBarLayout.setExpanded(true);
            viewPager.setVisibility(View.VISIBLE);
        }

        // Pages are inflated on a background thread, and the adapter is attached on the UI thread.
        // This thread then ends; its looper, prepared for the inflater, never loops.
        new Thread(new Runnable() {
            @Override public void run() {
                Looper.prepare();

                // Ceiling division by 8: 8 gifts give 1 page, 9 give 2, 0 give 0.
                if (gifts.size() % 8 == 0) {
                    pageCount = gifts.size() / 8;
                } else {
                    pageCount = gifts.size() / 8 + 1;
                }

                for (int i = 0; i < pageCount; i++) {
                    // Inflated without a parent; GiftPagerAdapter attaches them to the pager
                    // later.
                    pageViews.add(inflater.inflate(R.layout.e8, null));
                }

                runOnUiThread(new Runnable() {
                    @Override public void run() {
                        // The activity may have been destroyed while the worker thread was
                        // inflating, so views are not touched after that.
                        if (destroyed) {
                            return;
                        }

                        // With no gifts there are no pages, so the pager is left without an
                        // adapter.
                        if (pageViews == null || pageViews.size() == 0) {
                            return;
                        }

                        if (destroyed) {
                            return;
                        }

                        pagerAdapter = new GiftPagerAdapter(MyGiftActivity.this, pageViews);
                        viewPager.setAdapter(pagerAdapter);

                        // The visible page is filled directly here, not by waiting for a
                        // page-change event. currentPage keeps its value across reloads.
                        updatePage(currentPage);

                        if (pageViews.size() == 0) {
                            return;
                        }
                        viewPager.setCurrentItem(currentPage);
                    }
                });
            }
        }).start();
    }

    @Override
    public void onBackPressed() {
        setExitAnimation(true, 2);
        // Returned to the caller of startForResult whether the user leaves by the back key, the
        // close button or the system back action.
        setResult(Activity.RESULT_OK);
        super.onBackPressed();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key goes through the same path as the close button, so the result and exit
        // animation are set.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            onBackPressed();
        }
        return false;
    }

    protected void initListeners() {
        findViewById(R.id.bf).setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                onBackPressed();
            }
        });

        findViewById(R.id.bs).setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                // Opens the ranking screen, passing a source label as the second argument.
                RankListActivity.start(MyGiftActivity.this, "从我的礼物");
            }
        });

        appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                // An offset of 0 means the bar is fully expanded. 0xffffff has a zero alpha byte,
                // so the scrim is fully transparent there.
                if (verticalOffset == 0) {
                    collapsingToolbar.setContentScrimColor(0xffffff);
                } else {
                    // results are unused; the scrim is set at any non-zero offset
                    Math.abs(verticalOffset);
                    appBarLayout.getTotalScrollRange();
                    collapsingToolbar.setContentScrimResource(R.drawable.z2);
                }
            }
        });

        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override public void onPageSelected(int i) {
                // Swiping to a page fills that page's rows on selection.
                updatePage(i);
            }
        });

        // Taps on the received-gift list are handed to the activity's own onGiftClick.
        giftAdapter.clickListener = new GiftListAdapter.OnGiftClickListener() {
            @Override public void onGiftClick(GiftSendInfo gift) {
                MyGiftActivity.this.onGiftClick(gift);
            }
        };
    }

    private void showGiftPanel(GiftSendInfo gift) {
        String tag = GiftPanel.class.getName();

        // A fragment already attached under this tag is kept in the field, and no second one is
        // added.
        giftDetailFragment = (GiftPanel) findFragment(tag);

        if (giftDetailFragment != null) {
            return;
        }

        giftDetailFragment = GiftPanel.newInstance(2, gift.getSendUid(), gift.getAvatar());
        giftDetailFragment.setData(gift.getSendUid(), gift.getAvatar());
        addFragment(giftDetailFragment, R.id.e1, R.anim.m, R.anim.n, tag, true);
    }

    private void onGiftClick(GiftSendInfo gift) {

        // A gift without a sender uid cannot open the panel, and no tracking events are sent for
        // it.
        if (gift == null || TextUtils.isEmpty(gift.getSendUid())) {
            return;
        }

        // The first tap adds the panel; later taps give the existing panel the new sender's data
        // and show it again.
        if (giftDetailFragment == null) {
            showGiftPanel(gift);
        } else {
            giftDetailFragment.setData(gift.getSendUid(), gift.getAvatar());
            showFragment(giftDetailFragment, R.anim.m, R.anim.n, true);
        }

        // These events are sent after either path, so every valid tap is counted.
        EventTracker.track(this, "give_gift_show", "从我的礼物柜");
        EventTracker.track(this, "diamond_cost_show", "从送礼面板");
        EventLogger.log(this, "pro_expend_click", "从送礼面板", gift.getGiftId());

    }

    private void loadGiftAccepts() {
        GiftApi.getGiftAccepts(new ApiCallback<ApiResponse<GiftAcceptData>>() {
            @Override
            public void onSuccess(String raw, ApiResponse<GiftAcceptData> response) {
                super.onSuccess(raw, response);

                GiftAcceptData data = response.getData();

                // A destroyed activity, missing data or a null list leaves the current list items
                // as they are.
                if (destroyed || data == null || data.getGiftAcceptList() == null) {
                    return;
                }

                giftAdapter.setItems(data.getGiftAcceptList(), true);
            }

            @Override
            public void onError(okhttp3.Call call, Exception e, int id) {
                super.onError(call, e, id);
            }
        });
    }

    protected void loadData() {
        loadGiftAccepts();

        GiftApi.getGiftGroups(new ApiCallback<ApiResponse<GiftGroupData>>() {
            @Override
            public void onSuccess(String raw, ApiResponse<GiftGroupData> response) {
                super.onSuccess(raw, response);

                GiftGroupData data = response.getData();

                if (destroyed || data == null || data.getGiftGroupList() == null) {
                    return;
                }
                // Replacing gifts and rebuilding pages here is what fills the pager; the build in
                // initViews saw an empty list.
                gifts = data.getGiftGroupList();
                initPages();

                // The header title and its two side images are shown only when at least one group
                // exists; INVISIBLE keeps their space in the layout.
                if (gifts.size() > 0) {
                    titleView.setVisibility(View.VISIBLE);
                    leftImage.setVisibility(View.VISIBLE);
                    rightImage.setVisibility(View.VISIBLE);
                } else {
                    titleView.setVisibility(View.INVISIBLE);
                    leftImage.setVisibility(View.INVISIBLE);
                    rightImage.setVisibility(View.INVISIBLE);
                }

            }

            @Override
            public void onError(okhttp3.Call call, Exception e, int id) {
                super.onError(call, e, id);
            }
        });

        // A successful response to this request is ignored; only failures are reported, through a
        // toast.
        GiftApi.getGiftsWithCallback(new com.zhy.http.okhttp.callback.StringCallback() {
            @Override
            public void onError(okhttp3.Call call, Exception e, int id) {
                if (destroyed) {
                    return;
                }

                // A timeout gets its own message; any other failure gets the general one.
                if (e instanceof SocketTimeoutException) {
                    Toast.makeText(MyGiftActivity.this, getResources().getString(R.string.kc),
                                   Toast.LENGTH_SHORT).show();
                    return;
                }

                Toast.makeText(MyGiftActivity.this, getResources().getString(R.string.kb),
                               Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onResponse(String response, int id) {

            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.al);

        // Views and listeners must exist before loadData, because its callbacks write to the
        // adapter, pager and header views.
        initViews();

        loadData();
    }

    @Override
    public final void onGiftRefresh() {
        // Called back by GiftPanel; it reloads only the received-gift list, not the gift groups.
        loadGiftAccepts();
    }

    @Override
    public final void onGiftDismiss() {

    }
}
