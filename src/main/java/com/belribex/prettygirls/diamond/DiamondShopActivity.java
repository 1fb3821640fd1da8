/*
 * Runs the diamond shop: it shows the diamond balance, a list of banners and products, and starts
 * purchases through a PayDialog fragment. onCreate builds the views, list, card and pay dialog
 * first, then initData reads the source tag, shows placeholder rows, loads ShopData from
 * DiamondApi and starts watching the balance in DiamondManager. A buy tap stores the product type
 * and diamond amounts in fields and sets AppState.pendingAction to 19; onPayResult later checks
 * that flag, reloads the shop and the balance and picks a toast from the stored fields. Other
 * banner taps go to handleBannerJump, which chooses a screen or action from the jump type code.
 * Visibility callbacks from ActivityHelper reload data when the screen comes back into view, and
 * onDestroy removes both registrations.
 */
package com.belribex.prettygirls.diamond;

import okhttp3.Call;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cameras.prettygirls.R;
import com.belribex.binding.PayDialog;
import com.belribex.commons.app.ActivityHelper;
import com.belribex.prettygirls.ShapeBuilder;
import com.belribex.prettygirls.PrettyGirlsApplication;
import com.belribex.prettygirls.auction.AuctionActivity;
import com.belribex.prettygirls.adapter.ProductAdapter;
import com.belribex.prettygirls.api.callback.ApiCallback;
import com.belribex.prettygirls.base.BaseActivity;
import com.belribex.prettygirls.dialog.WidgetDialog;
import com.belribex.prettygirls.entity.ApiResponse;
import com.belribex.prettygirls.model.BannerItem;
import com.belribex.prettygirls.model.CardInfo;
import com.belribex.prettygirls.model.ProductItem;
import com.belribex.prettygirls.model.ShopData;
import com.belribex.prettygirls.api.DiamondApi;
import com.belribex.prettygirls.util.AppState;
import com.belribex.prettygirls.util.DensityUtil;
import com.belribex.prettygirls.util.EventLogger;
import com.belribex.prettygirls.util.EventTracker;
import com.belribex.prettygirls.util.NumberFormatter;
import com.belribex.prettygirls.util.SpaceItemDecoration;
import com.belribex.prettygirls.room.ShopRoomActivity;
import com.belribex.prettygirls.ui.LotteryActivity;
import com.belribex.prettygirls.ui.MatterShopActivity;
import com.belribex.prettygirls.ui.NavigationActivity;
import com.belribex.prettygirls.ui.WebActivity;
import com.belribex.prettygirls.widget.CustomToast;

import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.List;

/**
 * Handles its own back button clicks and receives visibility status callbacks after registering
 * with ActivityHelper.
 */
public class DiamondShopActivity extends BaseActivity implements View.OnClickListener, ActivityHelper.Listener {

    private ImageView backButton;
    private LinearLayout container;
    private RecyclerView productList;
    private TextView diamondCountView;

    private ProductAdapter shopAdapter;
    private ShopData shopData;

    /**
     * actionFrom comes from the launch intent and labels tracking events and payments; the other
     * three are captured at each buy tap and read in onPayResult to build the success toast.
     */
    private String actionFrom, productType, diamondNum, cardDiamondNum;
    /**
     * Last visibility seen by onStatusChanged; it starts false, so the first appearance counts as
     * a change.
     */
    private boolean visible = false;
    private PayDialog payDialog;

    /**
     * Passes the caller's source tag as the "actionFrom" extra that initData reads.
     */
    public static void start(Activity activity, String actionFrom) {

        Intent intent = new Intent(activity, DiamondShopActivity.class);
        intent.putExtra("actionFrom", actionFrom);
        activity.startActivity(intent);
        activity.overridePendingTransition(R.anim.aq, R.anim.ar);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.diamond_shop);

        initViews();
        initData();
    }

    /**
     * 初始化 View
     */
    protected void initViews() {

        backButton = (ImageView) findViewById(R.id.j_);
        container = (LinearLayout) findViewById(R.id.s7);
        diamondCountView = (TextView) findViewById(R.id.a5b);

        // Gives the container a white background with corner radius 18 and a 2-unit pink border.
        ShapeBuilder.builder().solid(0xFFFFFFFF).radius(this, 18).stroke(this, 2, 0xFFFFABCC).applyTo(container);

        initRecyclerView();
        initPayDialog();
    }

    /**
     * 初始化 RecyclerView
     */
    private void initRecyclerView() {

        productList = (RecyclerView) findViewById(R.id.z1);
        shopAdapter = new ProductAdapter(this);
        shopAdapter.clickListener = new ProductAdapter.ProductClickListener() {
            @Override
            public final void onBannerClick(BannerItem item) {

                // A network check comes first, so offline taps only show a toast, even for a null
                // item.
                if (!PrettyGirlsApplication.isNetworkConnected()) {
                    showToast(getResources().getString(R.string.kh));
                    return;
                }

                if (item == null) {
                    return;
                }
                // Jump type "10" buys the banner's product the same way a product tap does; a
                // disabled button ("1") ignores the tap with no feedback.
                if ("10".equals(item.getJumpType())) {
                    if ("1".equals(item.getButtonDisable())) {
                        return;
                    }
                    // Marks a purchase as started here; onPayResult acts only while the flag still
                    // holds 19.
                    AppState.pendingAction = 19;
                    productType = item.getProductType();
                    diamondNum = item.getDiamondNum();
                    cardDiamondNum = item.getCardDiamondNum();
                    EventTracker.track(DiamondShopActivity.this, "diamond_store_buy", actionFrom);
                    EventLogger.log(DiamondShopActivity.this, "pro_info_buy", actionFrom, item.getProductId(), "钻石商店充值");
                    payDialog.showProduct(item.getProductName(), item.getProductId(), item.getProductPrice(), actionFrom);
                } else {
                    // Any other jump type, including null, is passed on as it is to
                    // handleBannerJump.
                    handleBannerJump(item.getJumpType(), item.getJumpContent(), item.getBannerId(), item.getProductId(), item.getProductName(), item.getProductPrice(), item.getDiamondNum());
                }
            }

            @Override
            public final void onProductClick(ProductItem item) {

                if (!PrettyGirlsApplication.isNetworkConnected()) {
                    showToast(getResources().getString(R.string.kh));
                    return;
                }

                if (item == null) {
                    return;
                }
                // Same rules as the banner purchase path: a disabled button is ignored, otherwise
                // the fields and flag are set and the pay dialog opens.
                if ("1".equals(item.getButtonDisable())) {
                    return;
                }
                AppState.pendingAction = 19;
                productType = item.getProductType();
                diamondNum = item.getDiamondNum();
                cardDiamondNum = item.getCardDiamondNum();
                EventTracker.track(DiamondShopActivity.this, "diamond_store_buy", actionFrom);
                EventLogger.log(DiamondShopActivity.this, "pro_info_buy", actionFrom, item.getProductId(), "钻石商店充值");
                payDialog.showProduct(item.getProductName(), item.getProductId(), item.getProductPrice(), actionFrom);
            }
        };

        LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        productList.setLayoutManager(layoutManager);
        // Only one spacing argument is non-zero: 60 dp turned into pixels for the screen density.
        int edgeTop = DensityUtil.dp2px(this, 60);
        productList.addItemDecoration(new SpaceItemDecoration(0, 0, 0, 0, 0, edgeTop, 0, 0));
        productList.setAdapter(shopAdapter);
    }

    /**
     * 按 banner 的跳转类型跳转
     */
    private void handleBannerJump(String jumpType, String jumpValue, String bannerId, String productId, String productName, String productPrice, String diamonds) {

        // A null type returns at once; the switch needs this guard because switching on a null
        // String throws NullPointerException. Unlisted codes fall to default and do nothing.
        if (jumpType == null) {
            return;
        }

        switch (jumpType) {
            // 不做处理
            case "0":
                break;
            case "1":
                EventTracker.track(this, "store_from", "从动态弹窗");
                MatterShopActivity.startWithIds(this, "navigation", jumpValue, "");
                break;
            case "2":
                // Codes "2" and "12" open the same "h5BackClothes" destination and differ only in
                // the static tab value set just before.
                NavigationActivity.tab = 0;
                NavigationActivity.launch(this, "h5BackClothes");
                break;
            case "3":
                NavigationActivity.launch(this, "userBackFindChallenge");
                break;
            case "4":
                EventTracker.track(this, "lucky_card_from", "从动态弹窗");
                LotteryActivity.launch(DiamondShopActivity.this);
                break;
            // 应用内网页打开
            case "5":
                WebActivity.open(this, jumpValue);
                break;
            // 系统浏览器打开
            case "6":
                // Code "6" hands jumpValue as a URI to any app that handles ACTION_VIEW.
                Uri uri = Uri.parse(jumpValue);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
                break;
            case "7":
                NavigationActivity.launch(this, "h5BackHot");
                break;
            case "11":
                EventTracker.track(this, "furniture_store_from", "从动态弹窗");
                ShopRoomActivity.start(this, "", jumpValue, "");
                break;
            case "12":
                NavigationActivity.tab = 1;
                NavigationActivity.launch(this, "h5BackClothes");
                break;
            case "13":
                EventTracker.track(this, "lucky_box_from", "从动态弹窗");
                LotteryActivity.launch(DiamondShopActivity.this);
                break;
            case "14":
                NavigationActivity.launch(this, "userBackFindChallenge", "2", jumpValue);
                break;
            case "15":
                // Code "15" shows a WidgetDialog whose callbacks do nothing here.
                WidgetDialog dialog = WidgetDialog.create();
                dialog.listener = new WidgetDialog.WidgetDialogListener() {
                    @Override
                    public final void onCardSelected(CardInfo.CardItem item) {
                    }

                    @Override
                    public final void onConfirm() {
                    }
                };
                dialog.show(getSupportFragmentManager(), WidgetDialog.class.getName());
                break;
            case "16":
                AuctionActivity.start(this);
                break;
            // 不做处理
            case "17":
                break;
            // 用钻石购买
            case "18":
                // Code "18" pays with diamonds, using the banner's product name, id and diamond
                // amount.
                payDialog.payWithDiamonds(productName, productId, diamonds, "从钻石商店banner");
                break;
            default:
                break;
        }
    }

    /**
     * 初始化数据
     */
    protected void initData() {

        actionFrom = getIntent().getStringExtra("actionFrom");

        // Registers for onStatusChanged callbacks; onDestroy unregisters.
        ActivityHelper.register(this);

        backButton.setOnClickListener(this);

        // Placeholder rows fill the list before the request returns; a non-null response replaces
        // them, while a failed or empty response leaves them in place.
        showPlaceholder();
        loadShopData();
        // The balance listener is added here and removed in onDestroy, which keeps the listener
        // calls paired.
        registerDiamondListener();
    }

    @Override
    public void onDestroy() {

        super.onDestroy();
        ActivityHelper.unregister(this);

        unregisterDiamondListener();
    }

    /**
     * 显示空数据
     */
    private void showPlaceholder() {

        // The banner loop runs once (i = 0 only), so the placeholder holds 1 null banner and 4
        // null products. The "show" tracking events are sent here, once for each placeholder
        // display.
        ShopData shopData = new ShopData();
        List<BannerItem> bannerList = new ArrayList<>();
        for (int i = 0; i <= 0; i++) {
            bannerList.add(null);
        }

        List<ProductItem> productList = new ArrayList<>();
        for (int i = 0; i < 4; i++) {
            productList.add(null);
        }

        shopData.setBannerList(bannerList);
        shopData.setProductList(productList);
        EventTracker.track(DiamondShopActivity.this, "diamond_store_show", actionFrom);
        EventLogger.log(this, "pro_info_show", actionFrom, "", "钻石商店充值");
        shopAdapter.setData(shopData);
    }

    /**
     * 加载钻石商店数据
     */
    private void loadShopData() {

        // Offline, no request is made and the placeholder stays; onStatusChanged retries while
        // shopData is still null.
        if (!PrettyGirlsApplication.isNetworkConnected()) {
            showToast(getResources().getString(R.string.kh));
            return;
        }

        showLoading(true);

        DiamondApi.getShopData(new ApiCallback<ApiResponse<ShopData>>() {
            @Override
            public final void onSuccess(String raw, ApiResponse<ShopData> response) {

                super.onSuccess(raw, response);

                // A response that comes after the activity is destroyed is dropped before any view
                // work.
                if (destroyed) {
                    return;
                }
                hideLoading();
                // showShopData ignores null data, so a success with no payload keeps what is on
                // screen.
                showShopData(response.getData());
            }

            @Override
            public final void onError(Call call, Exception e, int id) {

                super.onError(call, e, id);
                hideLoading();
                // A socket timeout gets its own toast; every other exception gets the generic one.
                if(e instanceof SocketTimeoutException){
                    showToast(getResources().getString(R.string.kc));
                }else{
                    showToast(getResources().getString(R.string.kb));
                }
            }

            // onFinish hides the loader and shows the generic error toast whenever the callback
            // class calls it.
            @Override
            public final void onFinish() {

                super.onFinish();
                hideLoading();
                showToast(getResources().getString(R.string.kb));
            }
        });
    }

    /**
     * 显示钻石商店数据
     */
    private void showShopData(ShopData shopData) {

        // Keeping shopData null on a null payload makes the next appearance in onStatusChanged
        // load again.
        if (shopData == null) {
            return;
        }

        // Keeping the data marks the shop as loaded, so later appearances only refresh the
        // balance.
        this.shopData = shopData;
        if (shopAdapter != null) {
            shopAdapter.setData(shopData);
        }
    }

    /**
     * 注册钻石变化监听器
     */
    private void registerDiamondListener() {

        // Adds the listener first, shows the cached balance at once, then asks for a refresh so a
        // newer value arrives through onDiamondChanged.
        DiamondManager.getInstance().addListener(diamondListener);
        diamondCountView.setText(NumberFormatter.format(DiamondManager.getInstance().getDiamonds()));
        DiamondManager.getInstance().refresh();
    }

    /**
     * 取消注册钻石变化监听器
     */
    private void unregisterDiamondListener() {

        DiamondManager.getInstance().removeListener(diamondListener);
    }

    @Override
    public void onClick(View v) {

        int id = v.getId();
        if (id == R.id.j_) {
            onBackPressed();
        }
    }

    @Override
    public void onBackPressed() {

        // While the pay dialog is showing, back is ignored and the screen stays open.
        if (payDialog != null && payDialog.showing) {
            return;
        }
        setExitAnimation(true, 2);
        super.onBackPressed();
    }

    /**
     * 钻石变化监听器
     */
    private DiamondManager.DiamondListener diamondListener = new DiamondManager.DiamondListener() {
        @Override
        public final void onDiamondChanged() {

            diamondCountView.setText(NumberFormatter.format(DiamondManager.getInstance().getDiamonds()));
        }
    };

    /**
     * 初始化支付 Fragment
     */
    private void initPayDialog() {

        String fragmentName = PayDialog.class.getName();
        FragmentManager fragmentManager = getSupportFragmentManager();
        // Looks up the dialog by its class-name tag so a recreated activity reuses the existing
        // fragment.
        payDialog = (PayDialog) fragmentManager.findFragmentByTag(fragmentName);
        // The dialog may already exist after the activity is recreated; the listener below is set
        // on it either way, so a purchase finished after recreation is still acknowledged.
        if (payDialog == null) {
            payDialog = new PayDialog();
            // Added with no animations into the R.id.tj container, with the visible flag set.
            addFragment(payDialog, R.id.tj, 0, 0, fragmentName, true);
        }
        payDialog.listener = new PayDialog.PayDialogListener() {
                @Override
                public final void onDiamondPayResult(String code, String diamonds) {

                }

                @Override
                public final void onPayResult(int code, String productId) {

                    // Only a successful result started from this screen counts, since both click
                    // paths set pendingAction to 19 before paying. Resetting it to 999 stops a second
                    // result from running this block again.
                    if (code == 0 && AppState.pendingAction == 19) {
                        AppState.pendingAction = 999;
                        loadShopData();
                        DiamondManager.getInstance().refresh();
                        // With no stored product type the shop and balance still reload, but no
                        // toast is shown.
                        if (TextUtils.isEmpty(productType)) {
                            return;
                        }
                        // Type "2" formats its message with both diamondNum and cardDiamondNum;
                        // types "1" and "3" use a message with diamondNum only; any other type
                        // shows nothing.
                        switch (productType) {
                            case "1":
                            case "3":
                            case "2":
                                if ("2".equals(productType)) {
                                    CustomToast.show(DiamondShopActivity.this, String.format(getResources().getString(R.string.ed), diamondNum, cardDiamondNum));
                                } else {
                                    CustomToast.show(DiamondShopActivity.this, String.format(getResources().getString(R.string.ee), diamondNum));
                                }
                                break;
                        }
                    }
                }

                @Override
                public final void onDismiss() {

                }

                @Override
                public final void onVisibilityChanged(boolean visible) {

                }

                @Override
                public final void onReload() {

                    // The reload toast is skipped once the activity is destroyed.
                    if (destroyed) {
                        return;
                    }
                    showToast(getResources().getString(R.string.ef));
                }
            };
    }

    /**
     * 页面重新可见时刷新数据
     */
    @Override
    public final void onStatusChanged(boolean appeared, boolean visible) {

        // Counts as a change only from not-visible to visible. For example, with this.visible
        // false, a call with appeared true sets it true, loads the shop if shopData is null and
        // refreshes the balance; a later call with both flags false sets it back to false, so the
        // next appearance refreshes again.
        if (!this.visible && (appeared || visible)) {
            this.visible = true;
            if (shopData == null) {
                loadShopData();
            }
            DiamondManager.getInstance().refresh();
        }
        if (this.visible && !appeared && !visible) {
            this.visible = false;
        }
    }

    /**
     * Left empty; this screen does nothing on this update callback.
     */
    @Override
    public final void onUpdate() {

    }
}
