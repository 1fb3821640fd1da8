/*
 * Runs the dress-up editor screen. It combines a layered model image, category tabs that each open
 * an image or text-style panel, a sticker layer, a background image and an optional challenge
 * mode. onCreate calls initViews and then initData, which reads the intent extras and loads the
 * default face, bang and hair layers. The model's OnChangeListener then calls fetchDressupResult,
 * which builds the tabs and panels from the stored catalog, or requests the catalog again and
 * restores a saved or sale outfit through applySavedClothes. lastSaveBeans holds the layers that
 * are applied or about to be applied to the model, and most flows clear it, refill it and pass it
 * to loadDressupImages. Saving draws the background, model and stickers into one JPEG, and
 * challenge submission posts the model's layer list.
 */
package com.belribex.prettygirls.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cameras.prettygirls.R;
import com.umeng.socialize.UMShareAPI;
import com.umeng.analytics.MobclickAgent;
import com.belribex.prettygirls.ActivityHelper;
import com.belribex.prettygirls.ApiClient;
import com.belribex.prettygirls.AppConfig;
import com.belribex.prettygirls.base.BaseActivity;
import com.belribex.prettygirls.util.BitmapUtil;
import com.belribex.prettygirls.ChallengeApi;
import com.belribex.prettygirls.ChallengeDialog;
import com.belribex.prettygirls.ChallengeTipsFragment;
import com.belribex.prettygirls.util.EventTracker;
import com.belribex.prettygirls.CoinBalance;
import com.belribex.prettygirls.dialog.ConfirmDialog;
import com.belribex.prettygirls.CornerTransform;
import com.belribex.prettygirls.util.DensityUtil;
import com.belribex.prettygirls.DownloadManager;
import okhttp3.Request;
import com.belribex.prettygirls.DressDataStore;
import com.belribex.prettygirls.DressUpSettings;
import com.belribex.prettygirls.DressupFragment;
import com.belribex.prettygirls.DressupLoadTask;
import com.belribex.prettygirls.DressupTab;
import android.support.v4.app.FragmentManager;
import com.belribex.prettygirls.GalleryUtils;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.belribex.prettygirls.LoadingAnimator;
import com.belribex.prettygirls.OnTabSelectListener;
import com.belribex.prettygirls.PageFragment;
import com.belribex.prettygirls.PanelToggle;
import com.belribex.prettygirls.util.PrefsUtil;
import com.belribex.prettygirls.PrettyGirlsApplication;
import com.belribex.prettygirls.ResponseCallback;
import com.belribex.prettygirls.SaleDressDialog;
import com.belribex.prettygirls.SaveResultFragment;
import com.belribex.prettygirls.ShapeBuilder;
import com.belribex.prettygirls.SignUtils;
import com.belribex.prettygirls.StatRequest;
import com.belribex.prettygirls.StickerHost;
import com.xiaopo.flying.sticker.Sticker;
import com.belribex.commons.util.StorageUtil;
import com.belribex.prettygirls.TextEditDialog;
import com.xiaopo.flying.sticker.TextSticker;
import com.belribex.prettygirls.TextStyleFragment;
import com.belribex.prettygirls.TextStyleLoadTask;
import com.belribex.prettygirls.TimeUtils;
import com.bumptech.glide.load.Transformation;
import com.google.gson.reflect.TypeToken;
import com.belribex.prettygirls.UserPrefs;
import com.belribex.prettygirls.ViewCapture;
import com.belribex.prettygirls.dress.text.entity.StyleTextBean;
import com.belribex.prettygirls.dress.text.entity.TextListBean;
import com.belribex.prettygirls.entity.ChallengePostData;
import com.belribex.prettygirls.entity.ChallengeTipsResult;
import com.belribex.prettygirls.entity.ClothesDressupInfo;
import com.belribex.prettygirls.entity.DrawableBean;
import com.belribex.prettygirls.entity.DressSaveJsonBean;
import com.belribex.prettygirls.entity.DressUpInfo;
import com.belribex.prettygirls.entity.FishProResult;
import com.belribex.prettygirls.entity.PostTextBean;
import com.belribex.prettygirls.entity.SaleDressInfo;
import com.belribex.prettygirls.widget.BangRefreshTarget;
import com.belribex.prettygirls.widget.BangTarget;
import com.belribex.prettygirls.widget.FaceRefreshTarget;
import com.belribex.prettygirls.widget.FaceTarget;
import com.belribex.prettygirls.widget.HairTarget;
import com.belribex.prettygirls.widget.LDImageView;
import com.belribex.prettygirls.widget.RoundFrameLayout;
import com.belribex.prettygirls.widget.tablayout.MsgView;
import com.belribex.prettygirls.widget.tablayout.SlidingImgTabLayout;
import com.xiaopo.flying.sticker.StickerView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Serves as the StickerHost for its panels: getStickerView and playTipAnimation expose the shared
 * sticker layer and tip animation. It also handles clicks for every button registered in initData.
 */
public class MainActivity
        extends BaseActivity
        implements View.OnClickListener, StickerHost
{
   /************************common************************/

   public String entryFrom;
   /**
    * True while the play panel is shown through playbackController. Selecting any tab hides the
    * panel and resets this flag.
    */
   private boolean isPlaying = false;
   /**
    * Intent extra key for the entry source. The code compares it with "actionChallenge", "begin",
    * "navigation", CLOTHES_KEY and "sale_dialog", and it is set at runtime to "" or "intent_back".
    */
   public static String INTENT_FROM_KEY = "intentFrom";
   /**
    * Starts at -1 so the first tab selection always counts as a change and shows its panel.
    */
   private int currentTabIndex = -1;
   /**
    * Set in onCreate and cleared in onDestroy, so it is null before the screen is built and after
    * it is gone.
    */
   public static MainActivity instance = null;
   /**
    * Path of the most recent saved JPEG, built from the pictures directory and the current time in
    * milliseconds. It is reset to null at the start of each save.
    */
   private String savedImagePath;
   /**
    * Created with the no-argument Handler constructor, so it posts to the looper of the thread
    * that builds the activity. fetchDressupResult uses it for the delayed TabRestoreTask.
    */
   Handler mainHandler = new Handler();
   private SoundPool soundPool;
   private int soundId;
   /**
    * Background image fitted to the screen for category "4". Null means the default color is used,
    * and the save branch picks its snapshot inputs by this null check.
    */
   private BitmapDrawable backgroundDrawable;
   boolean isDestroyed = false;

   private ConfirmDialog confirmDialog;
   /**
    * Entry value for reopening a saved outfit. In that mode the DRESS_DATA_KEY extra carries a
    * JSON list of category and dress-up id pairs.
    */
   public static String CLOTHES_KEY = "clothes";
   public static String MATTER_CATEGORY_KEY = "MatterCategory";
   /**
    * True while a saved or sale outfit still waits to be applied. fetchDressupResult clears it
    * just before calling applySavedClothes, so the outfit is applied once.
    */
   boolean isFromSavedDress;

   /************************dressup************************/

   private ImageView backButton;
   /**
    * Tabs in display order. Image categories are added with type 0 and text categories with type
    * 1, and each tab's position is its index in dressUpDataList or textListBeans.
    */
   List<DressupTab> tabItems;
   List<DressUpInfo.DataBean> dressUpDataList;
   /**
    * Layers currently on the model, or queued for it. They are fed back to loadDressupImages after
    * each restore.
    */
   List<DrawableBean.LastSaveBean> lastSaveBeans;
   String currentCategoryId;
   SlidingImgTabLayout categoryTabLayout;
   private RoundFrameLayout roundContainer;
   private FrameLayout dressupContainer;
   private PanelToggle playbackController;
   /**
    * Holds the DRESS_DATA_KEY extra. In saved-outfit mode this is the JSON that onBeanLoaded
    * parses.
    */
   String dressDataJson;
   /**
    * Parsed saved entries, before checking that each one still exists in the catalog.
    */
   List<ClothesDressupInfo.ClothesDressupJsonDataInfo> savedClothesList;
   /**
    * Saved entries found in the catalog, plus fallback items. Each one carries a downloaded flag,
    * and loading starts only after every flag is true.
    */
   List<ClothesDressupInfo.ClothesDressupJsonDataInfo> pendingClothesList;
   List<TextListBean> textListBeans;
   /**
    * Image URLs already queued for download, so each URL is enqueued at most once, however many
    * pending entries share it.
    */
   ArrayList<String> requestedImageUrls;
   /**
    * Category id of the text panel shown last. The sticker callbacks use it to find the text panel
    * to update.
    */
   private String currentTextCategoryId;
   /**
    * Categories cleared when category "5" is chosen. applyChallengeTabs rebuilds this list on each
    * such choice.
    */
   List<String> extraCategoryIds;

   /************************challenge************************/

   private LinearLayout challengeBottomBar;
   private TextView tipText;
   /**
    * Challenge details read from the intent. startChallenge fills them in, and the store and tips
    * buttons use them.
    */
   String challengeTipImage, challengeCategoryId, challengePackageId;
   private String challengeName, challengeTitle,
           challengePackageCover, challengeSharePropsNum,
           challengePackageName, challengePackagePrice,
           challengeEntryFrom, challengeId;
   /**
    * Balance string from the latest fish-props response. It is passed to the tips panel through
    * setData or refreshProps.
    */
   String propsNum;
   ChallengeTipsFragment challengeTipsFragment;
   ImageView challengeTipsButton, matterShopButton;
   /**
    * List handed to the tips panel together with fishProBean and propsNum whenever the tips button
    * opens it.
    */
   List<ChallengeTipsResult.ChallengeTipsBean> challengeTips;
   private FrameLayout challengeTipsLayout;
   private Animation tipAnimation;
   private TextView challengeTitleText;
   private ImageView challengeSubmitButton;
   private FishProResult.FishProBean fishProBean;
   /**
    * Reported in a tracking event after a successful challenge, but only when it is not zero.
    */
   int challengeFishCost;
   /**
    * Parsed from the first product's props count. It stays 0 if there is no product or the text is
    * not a number.
    */
   int challengeFishCount = 0;
   private ChallengeApi challengeApi;
   /**
    * Also carries the challenge id when the screen is opened through startChallenge.
    */
   public static String DRESS_DATA_KEY = "dressData";

   /************************store************************/

   private ImageView storeButton;
   private ImageView saleBannerImage;
   private MsgView packageNewBadge;

   /************************preview************************/

   private Button shareButton;
   private FrameLayout noNetworkLayout;
   private FrameLayout loadingLayout;
   private ImageView loadingImage;
   /**
    * One RecycledViewPool shared by all image panels, so their item views can be reused across
    * categories.
    */
   private RecyclerView.RecycledViewPool sharedViewPool;
   private ImageView backgroundImageView;
   /**
    * Color used whenever backgroundDrawable is null, both on screen and in saved snapshots.
    */
   private int defaultBackgroundColor;
   LDImageView modelImageView;
   ImageView playButton;
   private ImageView clearButton;
   private ImageView toggleButton;
   StickerView stickerView;
   private SaveResultFragment saveResultFragment;

   public static void startWithCategory(Activity activity,
                                        String entryFrom,
                                        String dressData)
   {
      // Opens the editor with an entry source and a dress data string, which is the saved-outfit
      // JSON when the entry source is CLOTHES_KEY. The screen starts with the same flags and
      // transition animation as the other starters.
      Intent intent = new Intent(activity, MainActivity.class);
      intent.putExtra(
              INTENT_FROM_KEY,
              entryFrom);
      intent.putExtra(
              DRESS_DATA_KEY,
              dressData);
      intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
             .addFlags(
                     Intent.FLAG_ACTIVITY_CLEAR_TASK);
      activity.startActivity(intent);
      activity.overridePendingTransition(
              R.anim.ac,
              R.anim.ad);
   }

   public static void startChallenge(Activity activity,
                                     String entryFrom,
                                     String challengeId,
                                     String challengeName,
                                     String challengeTitle,
                                     String challengeTipImage,
                                     String challengeCategoryId,
                                     String challengePackageId,
                                     String challengePackageCover,
                                     String challengePackageName,
                                     String challengePackagePrice,
                                     String challengeSharePropsNum)
   {
      // Opens the editor in challenge mode. The challenge id goes under DRESS_DATA_KEY, and each
      // other challenge detail goes under its own key, which initData reads back.
      Intent intent = new Intent(activity, MainActivity.class);
      intent.putExtra(
              INTENT_FROM_KEY,
              entryFrom);
      intent.putExtra(
              DRESS_DATA_KEY,
              challengeId);
      intent.putExtra(
              "challengeName",
              challengeName);
      intent.putExtra(
              "challengeTitle",
              challengeTitle);
      intent.putExtra(
              "challengeTipImage",
              challengeTipImage);
      intent.putExtra(
              "challengeCategoryId",
              challengeCategoryId);
      intent.putExtra(
              "challengePackageId",
              challengePackageId);
      intent.putExtra(
              "challengePackageCover",
              challengePackageCover);
      intent.putExtra(
              "challengePackageName",
              challengePackageName);
      intent.putExtra(
              "challengePackagePrice",
              challengePackagePrice);
      intent.putExtra(
              "challengeSharePropsNum",
              challengeSharePropsNum);
      intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
             .addFlags(
                     Intent.FLAG_ACTIVITY_CLEAR_TASK);
      // Starts for a result with request code 136, so the calling activity can recognise this
      // return in its own onActivityResult.
      activity.startActivityForResult(
              intent,
              136);
      activity.overridePendingTransition(
              R.anim.ac,
              R.anim.ad);
   }

   public static void startFrom(Activity activity, String entryFrom)
   {
      // Opens the editor with only an entry source and no dress data.
      Intent intent = new Intent(activity, MainActivity.class);
      intent.putExtra(
              INTENT_FROM_KEY,
              entryFrom);
      intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
             .addFlags(
                     Intent.FLAG_ACTIVITY_CLEAR_TASK);
      activity.startActivity(intent);
      activity.overridePendingTransition(
              R.anim.ac,
              R.anim.ad);
   }

   @Override
   protected void onResume()
   {
      super.onResume();
      // Re-reads AppConfig.saleEnabled on every resume. Challenge mode skips this, so the banner
      // hidden in initData stays hidden.
      if (!"actionChallenge".equals(challengeEntryFrom))
      {
         saleBannerImage.setVisibility(
                 AppConfig.saleEnabled ?
                         View.VISIBLE :
                         View.GONE);
      }
   }

   @Override
   protected void onPause()
   {
      super.onPause();
   }

   // clear the "new" flags of all categories and their items and store them again
   @Override
   protected void onStop()
   {
      super.onStop();
      // Works on the list held by DressDataStore and writes it back, so the next catalog load
      // shows no new badges.
      List<DressUpInfo.DataBean> dressups = DressDataStore.getDressUpList();
      // Without a catalog (no network on the first run) there is nothing to clear.
      if (dressups == null)
      { return; }
      // Clears the flag on each category and on every item in it. Each category is expected to
      // have a non-null dress-up list.
      for (int i = 0; i < dressups.size(); i++)
      {
         dressups.get(i)
                 .setIsNew(
                         "0");
         for (int y = 0; y < dressups.get(i)
                 .getDressupList()
                 .size(); y++)
         {
            dressups.get(i)
                    .getDressupList()
                    .get(y)
                    .setIsNew(
                            "0");
         }
      }
      DressDataStore.saveDressUpList(dressups);
   }

   @Override
   protected void onDestroy()
   {
      super.onDestroy();
      // Marks the activity as gone for code that runs late, and drops the static reference so
      // nothing reaches this activity through instance after destruction. The share SDK's
      // resources are released last.
      isDestroyed = true;
      instance = null;
      UMShareAPI.get(this)
                .release();
   }

   @Override
   protected void onCreate(Bundle savedInstanceState)
   {
      super.onCreate(savedInstanceState);
      // initViews must run before initData, because initData attaches listeners to the views that
      // initViews finds. The play controller is built last because it needs the model, the
      // containers, the clear button and the sticker view.
      setContentView(
              R.layout.a4);
      instance = this;
      initViews();
      initData();
      // PanelToggle receives the play button, both containers, the model, the clear button, the
      // sticker view and a distance of 170 dp converted to pixels. Its state changes go to
      // PanelStateListener.
      playbackController = new PanelToggle(
              playButton,
              roundContainer,
              dressupContainer,
              modelImageView,
              clearButton,
              stickerView,
              DensityUtil.dp2px(
                      this,
                      170.0F));
      playbackController.listener = new PanelStateListener(this);
   }

   /**
    * finds views from layout xml document.
    */
   @Override
   protected final void initViews()
   {
      /* common */

      backgroundImageView = (ImageView) findViewById(
              R.id.f4);

      /* dressup */

      backButton = (ImageView) findViewById(R.id.f2);
      toggleButton = (ImageView) findViewById(R.id.fs);
      modelImageView =
              (LDImageView) findViewById(R.id.fh);
      challengeSubmitButton =
              (ImageView) findViewById(R.id.fo);

      // The model stays hidden until loadDressupImages makes it visible, so the default layers do
      // not appear half loaded.
      modelImageView.setVisibility(
              View.GONE);

      playButton = (ImageView) findViewById(R.id.ff);
      storeButton = (ImageView) findViewById(R.id.fm);
      categoryTabLayout =
              (SlidingImgTabLayout) findViewById(R.id.kr);

      roundContainer = (RoundFrameLayout) findViewById(R.id.i7);
      dressupContainer = (FrameLayout) findViewById(R.id.gb);

      clearButton = (ImageView) findViewById(R.id.fc);

      // Builds a state drawable for the play button, with one image for the pressed state and
      // another for the normal state.
      ShapeBuilder.StateBuilder playButtonBackgroundBuilder =
              ShapeBuilder.stateBuilder().pressed(
                      getResources().getDrawable(R.drawable.gc));
      playButtonBackgroundBuilder.normal =
              getResources().getDrawable(R.drawable.gd);
      playButton.setImageDrawable(playButtonBackgroundBuilder.build());
      defaultBackgroundColor = getResources().getColor(R.color.be);
      loadingLayout = (FrameLayout) findViewById(R.id.d6);
      loadingImage = (ImageView) findViewById(R.id.e7);
      noNetworkLayout = (FrameLayout) findViewById(R.id.hg);

      shareButton = (Button) findViewById(R.id.aw);

      // Gives the share button a solid fill with corners of 20 dp. The same button acts as the
      // retry action on the no-network layout, as onClick shows.
      ShapeBuilder shareButtonBackgroundBuilder = ShapeBuilder.builder().solid("#FFABCC");
      shareButtonBackgroundBuilder.radius =
              DensityUtil.dp2px(this, 20.0F);
      shareButtonBackgroundBuilder.applyTo(
              shareButton);
      packageNewBadge = (MsgView) findViewById(R.id.in);
      // The badge on the store button follows the "packageNewSwitch" preference. Clicking the
      // store button writes false to that preference.
      packageNewBadge.setVisibility(
              PrefsUtil.getBoolean(
                      this,
                      "packageNewSwitch") ?
                      View.VISIBLE :
                      View.GONE);
      saleBannerImage = (ImageView) findViewById(R.id.eg);
      saleBannerImage.setVisibility(
              AppConfig.saleEnabled ?
                      View.VISIBLE :
                      View.GONE);

      // Shows the icon of the first sale dress on the banner. getSaleDresses is expected to return
      // a list, which may be empty.
      List<SaleDressInfo.DressEditInfo> sales = DressDataStore.getSaleDresses();
      if (sales.size() != 0)
      {
         SaleDressInfo.DressEditInfo styleInfo = sales.get(
                 0);
         if (styleInfo != null)
         {
            Glide.with(this)
                       .load(styleInfo.getIcon())
                                              .into(saleBannerImage);
         }
      }
      challengeTipsLayout = (FrameLayout) findViewById(R.id.bc);
      challengeBottomBar = (LinearLayout) findViewById(R.id.ba);
      challengeTitleText = (TextView) findViewById(R.id.bb);
      tipText = (TextView) findViewById(R.id.n9);
      // Gives the tip text a dark, mostly opaque rounded background of 4 dp. tipAnimation is
      // played on it through playTipAnimation.
      ShapeBuilder.builder().solid(0xBF1C1A1F).radius(this, 4.0F).applyTo(tipText);
      tipAnimation = AnimationUtils.loadAnimation(
              this,
              R.anim.an);

      /* sticker */

      StickerView.OnStickerOperationListener stickerListener =
              new StickerView.OnStickerOperationListener()
              {
                 @Override
                 public void onStickerActiveChanged(
                         StickerView view,
                         Sticker stickerItem,
                         boolean isActive)
                 {
                    // Looks up the text panel of the last text category shown. It is null if no
                    // text tab has been opened yet.
                    TextStyleFragment fragment =
                            (TextStyleFragment) findFragment(
                                    textTag(currentTextCategoryId));

                    if (isActive)
                    {
                       view.setActive(true);
                       // Only text stickers sync with the style panel. sticker.data is expected to
                       // hold a StyleTextBean.
                       if (stickerItem instanceof TextSticker
                               &&
                               fragment != null)
                       {
                          String dressupId =
                                  ((StyleTextBean) stickerItem.data).getDressupId();
                          if (fragment.styleAdapter != null
                                  &&
                                  fragment.dressupList != null
                                  &&
                                  !fragment.dressupList.isEmpty())
                          {
                             // Finds the last list index whose dress-up id matches the sticker. If
                             // nothing matches, i stays -1 and that value is still passed to
                             // scrollTo.
                             int i = -1;
                             for (int y = 0; y < fragment.dressupList.size(); y++)
                             {
                                if (fragment.dressupList.get(
                                        y) != null
                                        &&
                                        fragment.dressupList.get(
                                                y)
                                                            .getDressupId()
                                                            .equals(
                                                                    dressupId))
                                { i = y; }
                             }
                             fragment.styleAdapter.scrollTo(
                                     i);
                          }
                          ((TextSticker) stickerItem).edited = true;
                       }
                       // While a sticker is active, switching to another sticker is blocked and
                       // its handles are drawn. The else branch reverses both steps and releases
                       // the panel's own active sticker.
                       stickerView.setCanChangeSticker(false);
                       stickerView.setStickerUiVisible(true, true);
                    } else
                       {
                       stickerView.setCanChangeSticker(true);
                       stickerView.setStickerUiVisible(false, false);
                       if (fragment != null)
                       {
                          if (fragment.activeSticker != null)
                          {
                             fragment.activeSticker.setActive(false);
                          }
                          fragment.clearSelection();
                       }
                       stickerView.setCurrentSticker(null);
                    }
                 }

                 @Override
                 public void onStickersCleared(StickerView view)
                 {
                    // After all stickers are cleared, this resets the text panel's selection,
                    // turns off the assistant lines, unlocks sticker switching, hides the sticker
                    // handles and drops the current sticker.
                    TextStyleFragment fragment =
                            (TextStyleFragment) findFragment(
                                    textTag(currentTextCategoryId));
                    if (fragment != null)
                    {
                       fragment.clearSelection();
                    }
                    view.setEnableAssistantLine(false);
                    stickerView.setCanChangeSticker(true);
                    stickerView.setStickerUiVisible(false, false);
                    stickerView.setCurrentSticker(null);
                 }

                 @Override
                 public void onStickerClicked(
                         Sticker stickerItem,
                         StickerView.StickerCallback callback,
                         boolean isLongClick)
                 {
                    // Forwards clicks to the callback the sticker view passes in, together with
                    // whether the click was long. Nothing happens without a callback.
                    if (callback != null)
                    {
                       callback.onSticker(stickerItem, isLongClick);
                    }
                 }

                 @Override
                 public void onDragFinished(StickerView view)
                 {
                    // Assistant lines are shown only while a drag or zoom is in progress. The four
                    // callbacks below switch them on at each start and off at each finish.
                    view.setEnableAssistantLine(false);
                 }

                 @Override
                 public void onDragStarted(StickerView view)
                 {
                    view.setEnableAssistantLine(true);
                 }

                 @Override
                 public void onZoomFinished(StickerView view)
                 {
                    view.setEnableAssistantLine(false);
                 }

                 @Override
                 public void onZoomStarted(StickerView view)
                 {
                    view.setEnableAssistantLine(true);
                 }

                 @Override
                 public void onStickerDoubleTapped(Sticker stickerItem)
                 {
                    // A double tap opens the text editor seeded with the sticker's text and color.
                    // TextConfirmListener receives the sticker so the edited text can be written
                    // back.
                    if (stickerItem instanceof TextSticker)
                    {
                       MainActivity activity = MainActivity.this;
                       TextSticker textSticker = (TextSticker) stickerItem;
                       TextEditDialog dialog = new TextEditDialog(activity);
                       dialog.text = textSticker.text;
                       dialog.textColor = textSticker.getStyleInfo().color;
                       dialog.sticker = textSticker;
                       dialog.onTextDoneListener = new TextConfirmListener(activity, textSticker);
                       dialog.show();
                    }
                 }

              };
      stickerView = (StickerView) findViewById(R.id.k3);
      // Turns the border on, sets up the default icons and then hides them, so borders are drawn
      // without icons. Each flag change is followed by postInvalidate to redraw.
      stickerView.showBorder = true;
      stickerView.postInvalidate();
      stickerView.configDefaultIcons();
      stickerView.showIcons = false;
      stickerView.postInvalidate();
      // Enables two-finger gestures and keeps stickers at least 10 dp from the edges.
      stickerView.setEnableTwoFinger(true);
      stickerView.onStickerOperationListener = stickerListener;
      stickerView.setMinPadding(
              DensityUtil.dp2px(this, 10.0F));
      matterShopButton = (ImageView) findViewById(R.id.e2);
      challengeTipsButton = (ImageView) findViewById(R.id.e3);
      // After the activity is recreated, the fragment manager may still hold the tips fragment
      // under its class-name tag.
      challengeTipsFragment = (ChallengeTipsFragment) getSupportFragmentManager().findFragmentByTag(
              ChallengeTipsFragment.class.getName());
      if (challengeTipsFragment != null)
      {
         // Passes false, as the tab listener does for every panel before it shows one, and then
         // drops the reference. The next tips click then looks the fragment up again and calls
         // setData on it.
         showFragment(
                 challengeTipsFragment,
                 0,
                 0,
                 false);
         challengeTipsFragment = null;
      }
   }

   /**
    * Initialize view data from intent and reload state.
    */
   @Override
   protected final void initData()
   {

      // These lists must exist before any callback runs, because the model listener and
      // fetchDressupResult add to them directly.
      requestedImageUrls = new ArrayList<>();
      lastSaveBeans = new ArrayList<>();
      tabItems = new ArrayList<>();
      sharedViewPool = new RecyclerView.RecycledViewPool();
      // A SoundPool with up to 10 streams on the music stream. It loads the single click sound
      // that playClickSound plays.
      soundPool = new SoundPool(
              10,
              AudioManager.STREAM_MUSIC,
              0);
      soundId = soundPool.load(
              this,
              R.raw.g,
              1);

      challengeApi = new ChallengeApi(this);

      /* add listener */

      backButton.setOnClickListener(this);
      toggleButton.setOnClickListener(this);
      playButton.setOnClickListener(this);
      clearButton.setOnClickListener(this);
      storeButton.setOnClickListener(this);
      challengeSubmitButton.setOnClickListener(
              this);
      shareButton.setOnClickListener(this);
      saleBannerImage.setOnClickListener(
              this);
      matterShopButton.setOnClickListener(this);
      challengeTipsButton.setOnClickListener(this);

      LoadingAnimator.setImage(
              loadingImage,
              R.drawable.aa);

      // Every tab tap plays the click sound, refreshes the tab and closes the play panel if it is
      // open. Only a change of tab swaps the panels.
      categoryTabLayout.setOnTabSelectListener(
              new OnTabSelectListener()
              {
                 @Override
                 public void onTabSelect(
                         int position,
                         DressupTab tabItem)
                 {
                    playClickSound();

                    categoryTabLayout.refreshTab(
                            position);

                    // reset play panel state
                    if (isPlaying)
                    {
                       playbackController.hide();
                       isPlaying = false;
                    }

                    // Tapping the tab that is already selected stops here, so its panel is not
                    // shown again.
                    if (currentTabIndex
                            != position)
                    {
                       // hide the panels of all tabs before showing the selected one
                       if (tabItems != null)
                       {
                          // Looks up each tab's panel by the tag of its type (type 0 for image,
                          // otherwise text). Tabs whose panel was never created are skipped.
                          for (DressupTab item : tabItems)
                          {
                             PageFragment fragment;
                             if (item.type == 0)
                             {
                                fragment = findFragment(
                                        dressupTag(
                                                item.categoryId));
                             } else
                                {
                                fragment = findFragment(
                                        textTag(
                                                item.categoryId));
                             }
                             if (fragment != null)
                             {
                                showFragment(
                                        fragment,
                                        0,
                                        0,
                                        false);
                             }
                          }
                       }

                       currentTabIndex = position;
                       // tabItem.position indexes textListBeans for text tabs and dressUpDataList
                       // for image tabs. Each panel is created on its first selection.
                       if (tabItem.type == 1)
                       { loadTextCategory(tabItem.position); } else
                          { showDressupTab(tabItem.position); }
                       // The tab's own category, an image or a text one.
                       currentCategoryId = tabItem.categoryId;
                    }
                 }
              });

      /* process arguments from intent */
      entryFrom = getIntent().getStringExtra(
              INTENT_FROM_KEY);
      // entryFrom and challengeEntryFrom start with the same extra. Later code overwrites
      // entryFrom (with "", "sale_dialog" or "intent_back"), while challengeEntryFrom keeps the
      // original mode for the onResume and store checks.
      challengeEntryFrom = getIntent().getStringExtra(
              INTENT_FROM_KEY);
      dressDataJson = getIntent().getStringExtra(
              DRESS_DATA_KEY);
      // Both fields read DRESS_DATA_KEY, because startChallenge stores the challenge id under that
      // key.
      challengeId = getIntent().getStringExtra(
              DRESS_DATA_KEY);
      challengeName = getIntent().getStringExtra(
              "challengeName");
      challengeTitle = getIntent().getStringExtra(
              "challengeTitle");
      challengeTipImage = getIntent().getStringExtra(
              "challengeTipImage");
      challengeCategoryId = getIntent().getStringExtra(
              "challengeCategoryId");
      challengePackageId = getIntent().getStringExtra(
              "challengePackageId");
      challengePackageCover = getIntent().getStringExtra(
              "challengePackageCover");
      challengeSharePropsNum = getIntent().getStringExtra(
              "challengeSharePropsNum");
      challengePackageName = getIntent().getStringExtra(
              "challengePackageName");
      challengePackagePrice = getIntent().getStringExtra(
              "challengePackagePrice");
      // In saved-outfit mode the loading layer stays up until loadDressupImages hides it.
      isFromSavedDress = CLOTHES_KEY.equals(
              entryFrom);

      if ("actionChallenge".equals(entryFrom))
      {
         // Challenge mode shows the submit button, the tips and the bottom bar with the challenge
         // title, and hides the toggle button and the sale banner. The else branch does the
         // reverse.
         challengeSubmitButton.setVisibility(
                 View.VISIBLE);
         toggleButton.setVisibility(View.INVISIBLE);
         challengeTipsLayout.setVisibility(
                 View.VISIBLE);
         challengeBottomBar.setVisibility(
                 View.VISIBLE);
         challengeTitleText.setText(challengeTitle);
         saleBannerImage.setVisibility(View.GONE);

         // request the challenge tips
         ChallengeApi api = challengeApi;
         // Requests the tips for this challenge. An Authorization header is added only when the
         // stored token is not empty.
         ChallengeTipsCallback callback = new ChallengeTipsCallback(this);
         String url = ApiClient.baseUrl +
                 "dressupgirl/mp/getChallengeTips.php";
         Map<String, String> headers = new HashMap<>();
         if (!"".equals(UserPrefs.getToken(api.context)))
            headers.put(
                    "Authorization",
                    "Bearer " + UserPrefs.getToken(api.context));
         Map<String, String> params = ChallengeApi.commonParams();
         params.put("challengeId", challengeId);
         ApiClient.post(
                 url,
                 headers,
                 params,
                 callback);

         // Fetches the fish props with update set to false, so the result is only stored and the
         // tips panel is not refreshed.
         fetchFishProps(false);
      } else
         {
         challengeSubmitButton.setVisibility(
                 View.INVISIBLE);

         toggleButton.setVisibility(View.VISIBLE);
         challengeTipsLayout.setVisibility(
                 View.INVISIBLE);
         challengeBottomBar.setVisibility(
                 View.INVISIBLE);

      }

      // reset view state from entry page
      if (isFromSavedDress)
      { showLoading(); } else
         {
         // Outside saved-outfit mode, the default face, bang and hair images from assets are
         // loaded into the model through their own targets.
         LDImageView view = modelImageView;
         Glide.with(view.context)
                    .load("file:///android_asset/normal_face.png")
                    .asBitmap()
                    .into(new FaceTarget(view));
         Glide.with(view.context)
                    .load("file:///android_asset/normal_bang.png")
                    .asBitmap()
                    .into(new BangTarget(view));
         Glide.with(view.context)
                    .load("file:///android_asset/normal_hair.png")
                    .asBitmap()
                    .into(new HairTarget(view));
      }

      // Each time the model reports a loaded bean, this branches on the entry source and then
      // calls fetchDressupResult. The tabs and panels are therefore built only after the model has
      // loaded.
      modelImageView.listener =
              new LDImageView.OnChangeListener()
              {
                 @Override
                 public void onBeanLoaded(
                         DrawableBean bean)
                 {
                    if (isFromSavedDress)
                    {
                       // Parses the saved JSON into category and dress-up id pairs and starts an
                       // empty pending list. applySavedClothes, reached through
                       // fetchDressupResult, fills that list.
                       savedClothesList = (List) new Gson()
                               .fromJson(
                                       dressDataJson,
                                       new TypeToken<List<ClothesDressupInfo.ClothesDressupJsonDataInfo>>()
                                       {
                                       }.getType());
                       pendingClothesList = new ArrayList<>();
                    } else if ("begin".equals(entryFrom)
                            ||
                            "navigation".equals(entryFrom)
                            ||
                            "actionChallenge".equals(entryFrom))
                    {
                       // For the begin, navigation and challenge entries, the loaded bean is
                       // recorded as a layer, marked selected in its category panel if that panel
                       // exists, and the whole layer list is reloaded into the model.
                       DrawableBean.LastSaveBean lastSaveBean =
                               new DrawableBean.LastSaveBean(
                                       bean.getType(),
                                       bean.getLayerIndex(),
                                       bean.getCategoryId(),
                                       bean.getImg(),
                                       bean.getDressupId());
                       lastSaveBeans.add(
                               lastSaveBean);
                       DressupFragment dressupFragment =
                               (DressupFragment) getSupportFragmentManager().findFragmentByTag(
                                       dressupTag(
                                               lastSaveBean.getCategoryId()));
                       if (dressupFragment
                               != null)
                       {
                          dressupFragment.selectDressup(
                                  lastSaveBean.getDressupId());
                       }
                       loadDressupImages(
                               lastSaveBeans);
                    }
                    fetchDressupResult();
                 }

                 @Override
                 public void onDefaultsLoaded()
                 {
                    // Replaces the layer list with the model's defaults and marks each default
                    // item as selected in its panel.
                    lastSaveBeans = modelImageView.getLastSaveBeanDefault();
                    selectDressups(lastSaveBeans);
                 }
              };
      // Restores the save-result panel after recreation. Unlike the tips panel, it keeps the
      // reference, so toggleSaveResultFragment works on it directly.
      saveResultFragment = (SaveResultFragment) getSupportFragmentManager().findFragmentByTag(
              SaveResultFragment.class.getName());
      if (saveResultFragment != null)
      {
         showFragment(
                 saveResultFragment,
                 0,
                 0,
                 false);
      }
   }

   /**
    * Shows the panel of the image category at the given index, creating it on first use.
    */
   private void showDressupTab(int index)
   {
      // index is a position in dressUpDataList, as stored in the tab. If the index is out of
      // range, get throws.
      DressUpInfo.DataBean dressUpBean =
              dressUpDataList.get(
                      index);
      String tag = dressupTag(
              dressUpBean.getCategoryId());
      DressupFragment fragment =
              (DressupFragment) findFragment(
                      tag);
      // On first use, the new panel is preselected with every layer in lastSaveBeans that has this
      // category. For example, two hair layers give two preselected ids.
      if (fragment == null)
      {
         ArrayList<String> selectedDressupIds = new ArrayList<>();
         if (lastSaveBeans != null)
         {
            for (DrawableBean.LastSaveBean bean : lastSaveBeans)
            {
               if (dressUpBean.getCategoryId()
                              .equals(
                                      bean.getCategoryId()))
               {
                  selectedDressupIds.add(
                          bean.getDressupId());
               }
            }
         }
         DressupFragment newFragment = DressupFragment.newInstance(
                 dressUpBean.getCategoryId(),
                 selectedDressupIds,
                 dressUpBean.getIsClear());
         // Adds the panel to the panel container under its category tag. addFragment runs the
         // transaction at once, so the pool, listener and list are set on a panel that is already
         // attached.
         addFragment(
                 newFragment,
                 R.id.gb,
                 0,
                 0,
                 tag,
                 true);
         newFragment.setRecycledViewPool(
                 sharedViewPool);
         newFragment.listener = new DressupSelectListener();
         newFragment.setDressupList(
                 dressUpBean.getDressupList());
      } else
         {
         showFragment(
                 fragment,
                 0,
                 0,
                 true);
      }
   }

   /**
    * Marks the saved dress-up item at the given index as done and applies all items once every one is done.
    */
   void markClothesDownloaded(int index)
   {
      // index points into pendingClothesList. While any entry is still not downloaded, the method
      // returns early. For example, with three pending entries, the first two calls return and
      // only the third goes on.
      pendingClothesList.get(index)
                        .setDownloaded(true);
      for (int j = 0; j < pendingClothesList.size(); j++)
      {
         if (!pendingClothesList.get(
                 j)
                                .isDownloaded())
         { return; }
      }

      // Once all entries are ready, this marks every category "2" layer as selected in the
      // category "2" panel and reloads all layers. Unlike onClothesDownloaded, it adds no new
      // layer here.
      for (int i = 0; i < lastSaveBeans.size(); i++)
         if ("2".equals(
                 lastSaveBeans.get(
                         i)
                              .getCategoryId()))
         {
            DressupFragment fragment =
                    (DressupFragment) getSupportFragmentManager().findFragmentByTag(
                            dressupTag("2"));
            if (fragment != null)
            {
               fragment.selectDressup(
                       lastSaveBeans.get(
                               i)
                                    .getDressupId());
            }
         }
      loadDressupImages(lastSaveBeans);
   }

   /**
    * Marks the given saved items as selected in their category panels.
    */
   void selectDressups(List<DrawableBean.LastSaveBean> beans)
   {
      // Selects each layer's dress-up id in the panel tagged with its category. Layers whose panel
      // has not been created are skipped.
      for (int i = 0; i < beans.size(); i++)
      {
         DressupFragment fragment =
                 (DressupFragment) getSupportFragmentManager().findFragmentByTag(
                         dressupTag(
                                 beans.get(
                                         i)
                                      .getCategoryId()));
         if (fragment != null)
         {
            fragment.selectDressup(
                    beans.get(
                            i)
                         .getDressupId());
         }
      }
   }

   /**
    * Builds the category tabs and panels from the stored dress-up data, or requests it again.
    */
   private void fetchDressupResult()
   {
      // Uses the stored catalog only when no pay refresh is pending and the catalog is not empty.
      // Otherwise it shows the no-network layout or fetches the catalog again.
      dressUpDataList = DressDataStore.getDressUpList();
      DressUpSettings.load(this);
      if (!DressUpSettings.isPendingPay()
              &&
              dressUpDataList != null
              &&
              dressUpDataList.size() > 0)
      {
         // After a completed sale payment, entryFrom is "sale_dialog", so the old tabs are cleared
         // before the same categories are added again.
         if ("sale_dialog".equals(entryFrom))
         {
            tabItems.clear();
         }
         for (int i = 0; i < dressUpDataList.size(); i++)
         {
            DressUpInfo.DataBean bean = dressUpDataList.get(i);
            // Category "1" gets no tab, but its panel is still reconnected below. Tab indexes can
            // therefore differ from catalog indexes, while each tab's position keeps the catalog
            // index.
            if (!"1".equals(bean.getCategoryId()))
            {
               DressupTab tabItem = new DressupTab(
                       "",
                       bean.getIconUnselected(),
                       bean.getIconSelected(),
                       bean.getCategoryId(),
                       0,
                       i);
               tabItems.add(tabItem);
            }
            String tag = dressupTag(bean.getCategoryId());
            DressupFragment fragment =
                    (DressupFragment) getSupportFragmentManager().findFragmentByTag(
                            tag);
            // A panel found by tag already exists, for example after recreation. It gets the
            // shared pool and a new listener, and its items are posted to its list 200 ms later.
            if (fragment != null)
            {
               fragment.setRecycledViewPool(sharedViewPool);
               fragment.listener = new DressupSelectListener();
               List<DressUpInfo.DataBean.DressupListBean> dressupList = bean.getDressupList();
               fragment.recycler.postDelayed(
                       new DressupLoadTask(fragment, dressupList),
                       200L);
            }
         }
         categoryTabLayout.setTabs(tabItems);
         // Starts at catalog index 1 and passes the catalog index i to showDot as the tab index.
         for (int i = 1; i < dressUpDataList.size(); i++)
         {
            if ("1".equals(dressUpDataList.get(i)
                                          .getIsNew()))
            {
               categoryTabLayout.showDot(i);
            }
         }
         // Runs TabRestoreTask 200 ms after the tabs are set.
         mainHandler.postDelayed(new TabRestoreTask(this), 200L);
         // The saved outfit is applied only after the catalog is known, because applySavedClothes
         // matches saved ids against it.
         if (isFromSavedDress)
         {
            isFromSavedDress = false;
            applySavedClothes();
         }
         // Text categories come from the store if it has any. Otherwise they are requested, and
         // StyleTextCallback receives the response.
         List<TextListBean> list = DressDataStore.getTextList();
         if (list != null && list.size() > 0)
         {
            textListBeans = list;
            loadTextList(textListBeans);
         } else
            {
            fetchStyleText();
         }
      } else if (!PrettyGirlsApplication.isNetworkConnected())
      {
         // The retry button on this layout is the view wired to shareButton. Its click hides the
         // layout and calls fetchDressup.
         noNetworkLayout.setVisibility(View.VISIBLE);
      } else
         {
         // Clears the pending-pay flag before fetching, so the next fetchDressupResult uses the
         // fresh catalog instead of refetching.
         DressUpSettings.load(this);
         DressUpSettings.setPendingPay(false);
         fetchDressup();
      }
   }

   private void loadDressupImages(List<DrawableBean.LastSaveBean> beans)
   {
      // With no layers to load, the model is shown, its defaults are added to lastSaveBeans and
      // the loading layer is hidden.
      if (beans == null
              ||
              beans.size() == 0)
      {
         modelImageView.setVisibility(View.VISIBLE);
         lastSaveBeans.addAll(
                 modelImageView.getLastSaveBeanDefault());
         hideLoading();

      } else
         {
         // Glide loads each layer asynchronously, so layers reach the model in the order their
         // loads finish, not in list order.
         for (int i = 0; i < beans.size(); i++)
         {
            modelImageView.setVisibility(
                    View.VISIBLE);
            // Captured as final so the Glide callbacks below can read the layer's image path and
            // dress-up id.
            final DrawableBean.LastSaveBean lastSaveBean = beans.get(
                    i);
            // Category "4" does not go into the model. Its image is fitted to the screen size,
            // becomes the background and is kept for saving.
            if ("4".equals(
                    lastSaveBean.getCategoryId()))
            {
               // category 4 is the background
               Glide.with(this)
                          .load(lastSaveBean.getImg())
                          .asBitmap()
                          .into(
                                  new SimpleTarget<Bitmap>()
                                  {

                                     @Override
                                     public void onResourceReady(
                                             Bitmap image,
                                             GlideAnimation<? super Bitmap> glideAnimation)
                                     {
                                        Bitmap fitted =
                                                BitmapUtil.fitToScreen(
                                                        screenWidth,
                                                        screenHeight,
                                                        image);
                                        BitmapDrawable drawable =
                                                new BitmapDrawable(
                                                        fitted);
                                        backgroundDrawable = drawable;
                                        backgroundImageView.setBackgroundDrawable(
                                                drawable);
                                     }
                                  });
            } else
               {
               // fills modelImageView's drawableBeans
               final String TYPE = lastSaveBean.getType();
               // The type, layer index and category are copied into final locals so each callback
               // builds its DrawableBean from this iteration's values.
               final String LAYER_INDEX = lastSaveBean.getLayerIndex();
               final String CATEGORY_ID = lastSaveBean.getCategoryId();
               // An empty image path means a default layer. Only four type and layer pairs get a
               // bundled asset, and any other pair with an empty path loads nothing.
               if ("".equals(
                       lastSaveBean.getImg()))
               {

                  /* set default while drawable is null*/

                  if ("2".equals(
                          lastSaveBean.getType())
                          &&
                          "1".equals(
                                  lastSaveBean.getLayerIndex()))
                  {
                     // Type "2" with layer "1" uses the default hair asset.
                     Glide.with(this)
                                .load(
                                        "file:///android_asset/normal_hair.png")
                                .asBitmap()
                                .into(
                                        new SimpleTarget<Bitmap>()
                                        {
                                           @Override
                                           public void onResourceReady(
                                                   Bitmap image,
                                                   GlideAnimation<? super Bitmap> glideAnimation)
                                           {
                                              modelImageView.setDrawableBean(
                                                      new DrawableBean(
                                                              TYPE,
                                                              LAYER_INDEX,
                                                              new BitmapDrawable(
                                                                      image),
                                                              CATEGORY_ID,
                                                              lastSaveBean.getImg(),
                                                              lastSaveBean.getDressupId()));
                                           }
                                        });
                  } else if ("5".equals(
                          lastSaveBean.getType())
                          &&
                          "3".equals(
                                  lastSaveBean.getLayerIndex()))
                  {
                     // Type "5" with layer "3" uses the default body asset.
                     Glide.with(this)
                                .load(
                                        "file:///android_asset/normal_body.png")
                                .asBitmap()
                                .into(
                                        new SimpleTarget<Bitmap>()
                                        {

                                           @Override
                                           public void onResourceReady(
                                                   Bitmap image,
                                                   GlideAnimation<? super Bitmap> glideAnimation)
                                           {
                                              modelImageView.setDrawableBean(
                                                      new DrawableBean(
                                                              TYPE,
                                                              LAYER_INDEX,
                                                              new BitmapDrawable(
                                                                      image),
                                                              CATEGORY_ID,
                                                              lastSaveBean.getImg(),
                                                              lastSaveBean.getDressupId()));
                                           }
                                        });
                  } else if ("6".equals(
                          lastSaveBean.getType())
                          &&
                          "13".equals(
                                  lastSaveBean.getLayerIndex()))
                  {
                     // Type "6" with layer "13" uses the default face asset.
                     Glide.with(this)
                                .load(
                                        "file:///android_asset/normal_face.png")
                                .asBitmap()
                                .into(
                                        new SimpleTarget<Bitmap>()
                                        {

                                           @Override
                                           public void onResourceReady(
                                                   Bitmap image,
                                                   GlideAnimation<? super Bitmap> glideAnimation)
                                           {
                                              modelImageView.setDrawableBean(
                                                      new DrawableBean(
                                                              TYPE,
                                                              LAYER_INDEX,
                                                              new BitmapDrawable(
                                                                      image),
                                                              CATEGORY_ID,
                                                              lastSaveBean.getImg(),
                                                              lastSaveBean.getDressupId()));
                                           }
                                        });
                  } else if ("7".equals(
                          lastSaveBean.getType())
                          &&
                          "15".equals(
                                  lastSaveBean.getLayerIndex()))
                  {
                     // Type "7" with layer "15" uses the default bang asset.
                     Glide.with(this)
                                .load(
                                        "file:///android_asset/normal_bang.png")
                                .asBitmap()
                                .into(
                                        new SimpleTarget<Bitmap>()
                                        {
                                           @Override
                                           public void onResourceReady(
                                                   Bitmap image,
                                                   GlideAnimation<? super Bitmap> glideAnimation)
                                           {
                                              modelImageView.setDrawableBean(
                                                      new DrawableBean(
                                                              TYPE,
                                                              LAYER_INDEX,
                                                              new BitmapDrawable(
                                                                      image),
                                                              CATEGORY_ID,
                                                              lastSaveBean.getImg(),
                                                              lastSaveBean.getDressupId()));
                                           }
                                        });
                  }
               } else
                  {

                  /* load uri */
                  Glide.with(this)
                             .load(
                                     lastSaveBean.getImg())
                             .asBitmap()
                             .into(
                                     new SimpleTarget<Bitmap>()
                                     {

                                        @Override
                                        public void onResourceReady(
                                                Bitmap image,
                                                GlideAnimation<? super Bitmap> glideAnimation)
                                        {
                                           // The stored path is loaded as given. It can be a
                                           // remote URL or a local cache path, as
                                           // onClothesDownloaded stores.
                                           modelImageView.setDrawableBean(
                                                   new DrawableBean(
                                                           TYPE,
                                                           LAYER_INDEX,
                                                           new BitmapDrawable(
                                                                   image),
                                                           CATEGORY_ID,
                                                           lastSaveBean.getImg(),
                                                           lastSaveBean.getDressupId()));
                                        }
                                     });
               }
            }
         }
         // Runs as soon as all loads are queued, before any image arrives. The tab bar then
         // scrolls to currentCategoryId, if that id is set.
         hideLoading();
         scrollToCategory(currentCategoryId);
      }
   }

   /**
    * Update dress up panel from saved data.
    */
   final void applySavedClothes()
   {
      // Needs both the parsed saved list and the catalog. pendingClothesList must also already
      // exist, as onBeanLoaded and the sale callback create it.
      if (savedClothesList == null
              ||
              dressUpDataList == null)
      { return; }
      // Records whether the saved outfit has a catalog item in each of categories "2", "3" and
      // "1". A missing one gets a fixed fallback item below.
      boolean hasSkin = false, hasHair = false, hasEyebrow = false;
      // A saved entry is kept only if its dress-up id exists in its own category. An entry that
      // appears several times in the saved list is kept once for each occurrence.
      for (int i = 0; i < savedClothesList.size(); i++)
      {
         for (int y = 0; y < dressUpDataList.size(); y++)
         {
            if (savedClothesList.get(i)
                                .getCategoryId()
                                .equals(
                                        dressUpDataList.get(y)
                                                       .getCategoryId()))
            {
               for (int z = 0; z < dressUpDataList.get(y)
                       .getDressupList()
                       .size(); z++)
               {
                  if (savedClothesList.get(i)
                                      .getDressupId()
                                      .equals(
                                              dressUpDataList.get(y)
                                                             .getDressupList()
                                                             .get(z)
                                                             .getDressupId()))
                  { pendingClothesList.add(savedClothesList.get(i)); }

                  // The three checks below repeat the id match for categories "2", "3" and "1" to
                  // set their flags.
                  if ("2".equals(
                          savedClothesList.get(i)
                                          .getCategoryId())
                          &&
                          savedClothesList.get(i)
                                          .getDressupId()
                                          .equals(
                                                  dressUpDataList.get(y)
                                                                 .getDressupList()
                                                                 .get(z)
                                                                 .getDressupId()))
                  { hasSkin = true; }

                  if ("3".equals(
                          savedClothesList.get(i)
                                          .getCategoryId())
                          &&
                          savedClothesList.get(i)
                                          .getDressupId()
                                          .equals(
                                                  dressUpDataList.get(y)
                                                                 .getDressupList()
                                                                 .get(z)
                                                                 .getDressupId()))
                  { hasHair = true; }

                  if ("1".equals(
                          savedClothesList.get(i)
                                          .getCategoryId())
                          &&
                          savedClothesList.get(i)
                                          .getDressupId()
                                          .equals(
                                                  dressUpDataList.get(y)
                                                                 .getDressupList()
                                                                 .get(z)
                                                                 .getDressupId()))
                  { hasEyebrow = true; }
               }
            }
         }
      }

      // fall back to default items for the required categories
      if (!hasSkin)
      {
         // Each missing required category gets a fixed fallback item. A fallback whose id is not
         // in the catalog never matches in the loading pass below.
         pendingClothesList.add(
                 new ClothesDressupInfo.ClothesDressupJsonDataInfo(
                         "2",
                         "1609"));
      }

      if (!hasHair)
      {
         pendingClothesList.add(
                 new ClothesDressupInfo.ClothesDressupJsonDataInfo(
                         "3",
                         "1913"));
      }

      if (!hasEyebrow)
      {
         pendingClothesList.add(
                 new ClothesDressupInfo.ClothesDressupJsonDataInfo(
                         "1",
                         "1915"));
      }

      // Second pass: for each pending entry, this finds its catalog item and either uses the
      // cached image file or downloads it.
      for (int i = 0; i < pendingClothesList.size(); i++)
      {
         for (int y = 0; y < dressUpDataList.size(); y++)
         {
            if (pendingClothesList.get(i)
                                  .getCategoryId()
                                  .equals(
                                          dressUpDataList.get(y)
                                                         .getCategoryId()))
            {
               for (int z = 0; z < dressUpDataList.get(
                       y)
                       .getDressupList()
                       .size(); z++)
               {
                  if (pendingClothesList.get(i)
                                        .getDressupId()
                                        .equals(
                                                dressUpDataList.get(y)
                                                               .getDressupList()
                                                               .get(z)
                                                               .getDressupId()))
                  {
                     // Final locals for the download callback: the category, the catalog item, the
                     // cache file and a temp file named from the image URL, and the path recorded
                     // as the layer image.
                     final String categoryId = dressUpDataList.get(
                             y)
                                                              .getCategoryId();
                     final DressUpInfo.DataBean.DressupListBean dressupListBean = dressUpDataList.get(
                             y)
                                                                                                 .getDressupList()
                                                                                                 .get(
                                                                                                         z);
                     final String savePath = DressDataStore.getCacheDir();
                     final String fileName = DressDataStore.getFileName(
                             dressupListBean.getImage());
                     final String tempName = DressDataStore.getTempFileName(
                             dressupListBean.getImage());
                     final File file = new File(
                             savePath,
                             fileName);
                     final File tempFile = new File(
                             savePath,
                             tempName);
                     final String imagePath = savePath + "/" + fileName;
                     // A cached file counts as ready at once. onClothesDownloaded records it with
                     // its local path, and the loading step starts when this is the last pending
                     // entry.
                     if (file.exists())
                     {
                        pendingClothesList.get(i)
                                          .setDownloaded(true);
                        onClothesDownloaded(
                                i,
                                categoryId,
                                imagePath,
                                dressupListBean);
                     } else
                        {
                        // Without a network, the entry keeps its downloaded flag false, and this
                        // pass only shows a toast.
                        if (!PrettyGirlsApplication.isNetworkConnected())
                        {
                           Toast.makeText(
                                   this,
                                   R.string.bw,
                                   Toast.LENGTH_SHORT)
                                .show();
                        } else
                           {
                           // A URL already in requestedImageUrls is not queued again, even for
                           // another pending entry.
                           if (!requestedImageUrls.contains(
                                   dressupListBean.getImage()))
                           {
                              requestedImageUrls.add(
                                      dressupListBean.getImage());
                              // DownloadCallback receives the pending index, the temp and final
                              // files, the category and the local path so the finished image can
                              // be recorded against this entry.
                              DownloadManager.getInstance()
                                             .download(
                                                     dressupListBean.getImage())
                                             .prepare()
                                             .enqueue(
                                                     new DownloadCallback(
                                                             this,
                                                             savePath,
                                                             tempName,
                                                             dressupListBean,
                                                             i,
                                                             tempFile,
                                                             file,
                                                             categoryId,
                                                             imagePath));
                           }
                        }
                     }
                  }
               }
            }
         }
      }

   }

   void onClothesDownloaded(
           int index,
           String categoryId,
           String imagePath,
           DressUpInfo.DataBean.DressupListBean dressupListBean)
   {
      // Marks the entry, then adds it to lastSaveBeans with the local image path, so
      // loadDressupImages reads it from disk.
      pendingClothesList.get(index)
                        .setDownloaded(true);
      final DrawableBean.LastSaveBean lastSaveBean =
              new DrawableBean.LastSaveBean(
                      dressupListBean.getType(),
                      dressupListBean.getLayerIndex(),
                      categoryId,
                      imagePath,
                      dressupListBean.getDressupId());
      lastSaveBeans.add(
              lastSaveBean);
      // wait until every saved item is available
      for (int j = 0; j < pendingClothesList.size(); j++)
      {
         if (!pendingClothesList.get(
                 j)
                                .isDownloaded())
         { return; }
      }

      // After the last entry arrives, selects each category "2" layer in its panel and loads every
      // collected layer into the model.
      for (int i = 0; i < lastSaveBeans.size(); i++)
         if ("2".equals(
                 lastSaveBeans.get(
                         i)
                              .getCategoryId()))
         {
            DressupFragment fragment =
                    (DressupFragment) getSupportFragmentManager().findFragmentByTag(
                            dressupTag("2"));
            if (fragment != null)
            {
               fragment.selectDressup(
                       lastSaveBeans.get(
                               i)
                                    .getDressupId());
            }
         }
      loadDressupImages(lastSaveBeans);
   }

   /**
    * Handles events when clicked widgets.
    *
    * @param view view that was clicked
    */
   @Override
   public void onClick(View view)
   {
      switch(view.getId())
      {
         // The retry action: with a network it hides the no-network layout and fetches the
         // catalog. Without one it only shows a toast.
         case R.id.aw:
            if (!PrettyGirlsApplication.isNetworkConnected())
            {
               Toast.makeText(
                       this,
                       getResources().getString(
                               R.string.br),
                       Toast.LENGTH_SHORT)
                    .show();
               break;
            }
            noNetworkLayout.setVisibility(
                    View.GONE);
            fetchDressup();
            break;
         // Opens the store filtered to the challenge's category and package. The tracking label is
         // passed as stored.
         case R.id.e2:
            EventTracker.track(
                    this,
                    "store_from",
                    "\u4ece\u6311\u6218\u7f16\u8f91-\u5173\u8054\u5165\u53e3");
            MatterShopActivity.startWithIds(
                    this,
                    "main",
                    challengeCategoryId,
                    challengePackageId);
            break;
         // On the first click, the tips panel is found by its class-name tag or created, added to
         // its container with an enter and exit animation, and given data and a coin listener.
         // Later clicks show it and refresh its data.
         case R.id.e3:
            EventTracker.track(
                    this,
                    "challenge_tips_click",
                    challengeName);
            if (challengeTipsFragment == null)
            {
               String className = ChallengeTipsFragment.class.getName();
               challengeTipsFragment =
                       (ChallengeTipsFragment) findFragment(
                               className);
               if (challengeTipsFragment
                       == null)
               {
                  challengeTipsFragment =
                          ChallengeTipsFragment.newInstance();
                  addFragment(
                          challengeTipsFragment,
                          R.id.gl,
                          R.anim.p,
                          R.anim.q,
                          className,
                          true);
               }
               // Only this first-click path sets coinListener. Later clicks reuse the listener
               // already set.
               challengeTipsFragment.setData(
                       fishProBean,
                       challengeId,
                       challengeTips,
                       propsNum);
               challengeTipsFragment.coinListener = new CoinChangeListener(this);
               break;
            }
            showFragment(
                    challengeTipsFragment,
                    R.anim.p,
                    R.anim.q,
                    true);
            challengeTipsFragment.setData(
                    fishProBean,
                    challengeId,
                    challengeTips,
                    propsNum);
            break;
         // Opens the sale dialog. Its callback can replace the whole outfit with the bought sale
         // outfit.
         case R.id.eg:
            {
               FragmentManager manager = getSupportFragmentManager();
               SaleDressDialog.SaleCallback callback =
                       new SaleDressDialog.SaleCallback()
                       {
                          @Override
                          public void onSaleResult(
                                  boolean succeed)
                          {
                             if (succeed)
                             {
                                // Reads the outfit of the first pending sale dress. The list must
                                // have at least one entry here.
                                List<SaleDressInfo.DressUpBean> dressUp =
                                        DressDataStore.getPendingSaleDresses()
                                                                                     .get(
                                                                                             0).getDressupJson();
                                // Resets every image panel, the model layers, the layer list and
                                // the background before the sale outfit is applied.
                                if (dressUpDataList
                                        != null)
                                {
                                   for (int i = 0; i < dressUpDataList.size(); i++)
                                   {
                                      String tag = dressupTag(
                                              dressUpDataList.get(
                                                      i)
                                                             .getCategoryId());
                                      DressupFragment fragment =
                                              (DressupFragment) findFragment(
                                                      tag);
                                      if (fragment != null)
                                      {
                                         fragment.reset();
                                      }
                                   }
                                }
                                // reset model
                                modelImageView.loadDefaultLayers();
                                lastSaveBeans.clear();
                                // reset background
                                backgroundDrawable = null;
                                backgroundImageView.setBackgroundColor(
                                        defaultBackgroundColor);
                                if (savedClothesList
                                        != null)
                                {
                                   savedClothesList.clear();
                                } else
                                   {
                                   savedClothesList = new ArrayList<>();
                                }
                                // Rebuilds the saved list from the sale outfit and empties the
                                // pending list. With isFromSavedDress set, the next
                                // fetchDressupResult runs applySavedClothes, the same path used
                                // for a reopened saved outfit.
                                isFromSavedDress = true;
                                for (int i = 0; i < dressUp.size(); i++)
                                {
                                   savedClothesList.add(
                                           new ClothesDressupInfo.ClothesDressupJsonDataInfo(
                                                   dressUp.get(
                                                           i)
                                                          .getCategoryId(),
                                                   dressUp.get(
                                                           i)
                                                          .getDressupId()));
                                }
                                if (pendingClothesList
                                        != null)
                                {
                                   pendingClothesList.clear();
                                } else
                                   {
                                   pendingClothesList = new ArrayList<>();
                                }
                                fetchDressupResult();
                             }
                          }

                          @Override
                          public void onLoginRequired()
                          {
                             // A login popup is shown. When it is done, the banner visibility and
                             // icon are refreshed from AppConfig and the stored sale dresses.
                             ActivityHelper.showPopup(
                                     MainActivity.this,
                                     new ActivityHelper.PopupCallback()
                                     {
                                        @Override
                                        public void onDone()
                                        {
                                           saleBannerImage.setVisibility(
                                                   AppConfig.saleEnabled ?
                                                           View.VISIBLE :
                                                           View.GONE);
                                           List<SaleDressInfo.DressEditInfo> sales = DressDataStore.getSaleDresses();
                                           if (sales.size()
                                                   != 0)
                                           {
                                              SaleDressInfo.DressEditInfo styleInfo = sales.get(
                                                      0);
                                              if (styleInfo != null)
                                              {
                                                 Glide.with(
                                                         MainActivity.this)
                                                            .load(
                                                                    styleInfo.getIcon())
                                                                                                                        .dontAnimate()
                                                            .into(
                                                                    saleBannerImage);
                                              }
                                           }
                                        }
                                     });
                          }

                          @Override
                          public void onPayCompleted()
                          {
                             // Reads the first stored sale dress, which must exist. Its copy
                             // differs only in the eighth constructor argument, which is set to
                             // "1".
                             SaleDressInfo.DressEditInfo saleDressBean =
                                     DressDataStore.getSaleDresses()
                                                                                 .get(
                                                                                         0);
                             List<SaleDressInfo.DressEditInfo> pendingSaleDresses = DressDataStore.getPendingSaleDresses();
                             if (saleDressBean
                                     != null)
                             {
                                SaleDressInfo.DressEditInfo newBean = new SaleDressInfo.DressEditInfo(
                                        saleDressBean.getPackageId(),
                                        saleDressBean.getIcon(),
                                        saleDressBean.getPreview(),
                                        saleDressBean.getName(),
                                        saleDressBean.getUnlockType(),
                                        saleDressBean.getPrice(),
                                        saleDressBean.getOriginPrice(),
                                        "1",
                                        saleDressBean.getName(),
                                        saleDressBean.getDressupJson());
                                // The pending list is emptied, given the copy and then stored as
                                // the sale dresses.
                                pendingSaleDresses.clear();
                                pendingSaleDresses.add(
                                        newBean);
                                DressDataStore.setSaleDresses(
                                        pendingSaleDresses);
                             }
                             ActivityHelper.showPopup(
                                     MainActivity.this,
                                     new ActivityHelper.PopupCallback()
                                     {
                                        @Override
                                        public void onDone()
                                        {
                                           saleBannerImage.setVisibility(
                                                   AppConfig.saleEnabled ?
                                                           View.VISIBLE :
                                                           View.GONE);
                                           List<SaleDressInfo.DressEditInfo> sales = DressDataStore.getSaleDresses();
                                           if (sales.size()
                                                   != 0)
                                           {
                                              SaleDressInfo.DressEditInfo styleInfo = sales.get(
                                                      0);
                                              if (styleInfo != null)
                                              {
                                                 Glide.with(
                                                         MainActivity.this)
                                                            .load(
                                                                    styleInfo.getIcon())
                                                                                                                        .dontAnimate()
                                                            .into(
                                                                    saleBannerImage);
                                              }
                                           }
                                        }
                                     });
                             // A later fetchDressupResult sees this value and clears the old tabs
                             // before rebuilding them.
                             entryFrom = "sale_dialog";

                             // Sets the "payStateNotify" preference and asks UserPrefs to refresh
                             // the user.
                             PrefsUtil
                                     .putBoolean(
                                             MainActivity.this,
                                             "payStateNotify",
                                             true);
                             UserPrefs.refreshUser(
                                     MainActivity.this);
                          }
                       };
               // Reuses a dialog already registered under its class-name tag. The callback is
               // reassigned on every click, so it always reports to this activity.
               String name = SaleDressDialog.class.getName();
               SaleDressDialog dialog = (SaleDressDialog) manager.findFragmentByTag(name);
               if (dialog == null)
               {
                  dialog = SaleDressDialog.newInstance();
               }
               dialog.callback = callback;
               // Shows the dialog only when it is not already active, then sets displayMode to 2
               // and marks it as showing.
               if (!dialog.isActive())
               {
                  dialog.show(manager, name);
                  dialog.displayMode = 2;
                  dialog.isShowing = true;
               }
               break;
            }
         case R.id.f2:
            onBackPressed();
            break;
         case R.id.fc:
            // The confirm dialog and its listener are built once and reused. Confirming clears
            // everything the outfit holds.
            if (confirmDialog == null)
            {
               confirmDialog = new ConfirmDialog(
                       this);
               confirmDialog.listener = new ConfirmDialog.Listener()
               {
                  @Override
                  public void onConfirm()
                  {
                     // reset dressup panels
                     if (dressUpDataList != null)
                     {
                        // Resets each image panel. Sticker clearing and text panel selection also
                        // run only when the catalog is loaded.
                        for (DressUpInfo.DataBean item : dressUpDataList)
                        {
                           String tag = dressupTag(item.getCategoryId());
                           DressupFragment fragment =
                                   (DressupFragment) findFragment(
                                           tag);
                           if (fragment != null)
                           {
                              fragment.reset();
                           }
                        }
                        if (stickerView != null)
                        {
                           StickerView view = stickerView;
                           // Empties the sticker list directly and releases the sticker being
                           // handled, then redraws.
                           view.stickers.clear();
                           if (view.handlingSticker != null)
                           {
                              view.handlingSticker.release();
                              view.handlingSticker = null;
                           }
                           view.invalidate();
                        }
                        if (textListBeans != null)
                        {
                           for (TextListBean bean : textListBeans)
                           {
                              TextStyleFragment fragment =
                                      (TextStyleFragment) findFragment(
                                              textTag(bean.getCategoryId()));
                              if (fragment != null)
                              {
                                 fragment.clearSelection();
                              }
                           }
                        }
                     }
                     // reset model
                     modelImageView.loadDefaultLayers();
                     // The old list object is emptied and then replaced by the model's clear list.
                     lastSaveBeans.clear();
                     lastSaveBeans = modelImageView.getClearBean();
                     // reset background
                     backgroundDrawable = null;
                     backgroundImageView.setBackgroundColor(
                             defaultBackgroundColor);
                  }
               };
            }
            confirmDialog.show();
            break;
         case R.id.ff:
            playClickSound();
            // When closed, the panel opens. start is called only while the toggle's running flag
            // is false, so later openings only set isPlaying. When open, the panel is hidden.
            if (!isPlaying)
            {
               PanelToggle toggle = playbackController;
               if (!toggle.running)
               {
                  toggle.start();
                  toggle.running = true;
               }
               isPlaying = true;
               break;
            }
            playbackController.hide();
            isPlaying = false;
            break;
         case R.id.fm:
            // Clearing entryFrom stops later onBeanLoaded calls from recording beans, because no
            // entry branch matches "". dressDataJson is cleared as well.
            entryFrom = "";
            dressDataJson = "";
            packageNewBadge.setVisibility(
                    View.GONE);
            PrefsUtil.putBoolean(
                    this,
                    "packageNewSwitch",
                    false);
            // Any exception from the analytics call is ignored, so the click goes on to the store.
            try
            {
               MobclickAgent.onEvent(
                       this,
                       "edit_store");
            } catch (Exception e)
               {
            }
            // Uses challengeEntryFrom, because entryFrom was cleared above.
            if ("actionChallenge".equals(
                    challengeEntryFrom))
            {
               EventTracker.track(
                       this,
                       "store_from",
                       "\u4ece\u6311\u6218\u7f16\u8f91-\u5546\u5e97\u5165\u53e3");
            } else
               {
               EventTracker.track(
                       this,
                       "store_from",
                       "\u4ece\u7f16\u8f91\u9875");
            }
            MatterShopActivity.start(
                    this,
                    "main");
            break;
         case R.id.fo:
            {
               // The button stays disabled and the loading layer stays up until
               // ChallengeSubmitCallback reports success or failure.
               challengeSubmitButton.setEnabled(
                       false);
               showLoading();
               // submit the current outfit for the challenge
               ChallengeApi api = challengeApi;
               ChallengeSubmitCallback callback = new ChallengeSubmitCallback();
               // Sends the model's layers, except category "1", as JSON category and dress-up id
               // pairs, along with the challenge id and a token header when a token is set.
               String dressupJson = new Gson().toJson(buildDressSaveList());
               String url = ApiClient.baseUrl +
                       "dressupgirl/mp/challenge.php";
               Map<String, String> headers = new HashMap<>();
               if (!"".equals(UserPrefs.getToken(api.context)))
                  headers.put(
                          "Authorization",
                          "Bearer " + UserPrefs.getToken(api.context));
               Map<String, String> params = ChallengeApi.commonParams();
               params.put("challengeId", challengeId);
               params.put("dressupJson", dressupJson);
               ApiClient.post(
                       url,
                       headers,
                       params,
                       callback);
               break;
            }
         case R.id.fs:
            {
               try
               {
                  MobclickAgent.onEvent(
                          this,
                          "edit_save");
               } catch (Exception e)
                  {
               }
               playClickSound();
               // Hides the sticker handles before capture so they do not appear in the saved
               // image.
               stickerView.setStickerUiVisible(false, false);
               savedImagePath = null;
               try
               {
                  // The file name is the current time in milliseconds plus ".jpg" inside the
                  // pictures directory. For example, a save at 1700000000000 writes
                  // 1700000000000.jpg.
                  savedImagePath = StorageUtil.getPictureDir(this)
                          +
                          "/" +
                          System.currentTimeMillis() +
                          ".jpg";
                  FileOutputStream fos = new FileOutputStream(
                          savedImagePath);
                  // With no background image, the snapshot uses only the default color. Otherwise
                  // the fitted background bitmap goes under the model and sticker captures.
                  if (backgroundDrawable == null)
                  {
                     Bitmap bitmapModel = BitmapUtil.composeSnapshot(
                             this,
                             null,
                             captureView(modelImageView),
                             captureView(stickerView),
                             defaultBackgroundColor);
                     Bitmap
                             watermark = BitmapFactory.decodeResource(
                             getResources(),
                             R.drawable.j2);
                     DressUpSettings.load(
                             this);
                     // A watermark from resources is combined with the snapshot using the stored
                     // watermark type, then written as JPEG at quality 100.
                     BitmapUtil.compose(
                             bitmapModel,
                             watermark,
                             DressUpSettings.getWatermarkType())
                                   .compress(
                                           Bitmap.CompressFormat.JPEG,
                                           100,
                                           fos);
                  } else
                     {
                     Bitmap bitmapModel = BitmapUtil.composeSnapshot(
                             this,
                             backgroundDrawable.getBitmap(),
                             captureView(modelImageView),
                             captureView(stickerView),
                             defaultBackgroundColor);
                     Bitmap
                             watermark = BitmapFactory.decodeResource(
                             getResources(),
                             R.drawable.j2);
                     DressUpSettings.load(
                             this);
                     BitmapUtil.compose(
                             bitmapModel,
                             watermark,
                             DressUpSettings.getWatermarkType())
                                   .compress(
                                           Bitmap.CompressFormat.JPEG,
                                           100,
                                           fos);
                  }
                  // Any exception while composing or writing is ignored. savedImagePath keeps the
                  // value assigned before the stream was opened.
                  fos.close();
               } catch (Exception e)
                  {
               }
               // notify scan
               GalleryUtils.notifyMediaScan(
                       this,
                       savedImagePath);
               // Each sticker becomes a "save" stat entry with its style id, so every sticker's
               // data must be a StyleTextBean.
               if (savedImagePath != null)
               {
                  // send stat request
                  List<Sticker> stickerItems = stickerView.getStickers();
                  List<PostTextBean> stickers = new ArrayList<>();
                  for (Sticker sticker : stickerItems)
                  {
                     stickers.add(
                             new PostTextBean(
                                     "save",
                                     "onlinestyletext",
                                     ((StyleTextBean) sticker.data).getDressupId()));
                  }
                  try
                  {
                     // The static pending list is reused: it is emptied or created, then filled
                     // with this save's entries. Any error while posting is ignored.
                     if (StatRequest.pendingStats != null)
                     {
                        StatRequest.pendingStats.clear();
                     } else
                        {
                        StatRequest.pendingStats = new ArrayList<>();
                     }
                     StatRequest.pendingStats.addAll(stickers);
                     ApiClient.post(
                             "https://stats.example/resAllStat.php",
                             StatRequest.buildParams(
                                     new Gson().toJson(StatRequest.pendingStats)),
                             null);
                  } catch (Exception e)
                     {
                  }
                  // toggleSaveResultFragment creates the result panel on the first save and
                  // otherwise flips its visibility.
                  toggleSaveResultFragment();
                  SaveResultFragment fragment = saveResultFragment;
                  String path = savedImagePath;
                  if (path != null)
                  {
                     // The preview loads the saved file at 182 by 280 dp, center-cropped with
                     // corners of 4.
                     fragment.imagePath = path;
                     Glide.with(fragment.hostActivity())
                                .load(path)
                                .override(
                                        DensityUtil.dp2px(fragment.hostContext(), 182.0F),
                                        DensityUtil.dp2px(fragment.hostContext(), 280.0F))
                                .centerCrop()
                                .bitmapTransform(new Transformation[]{new CornerTransform(fragment.hostActivity(), 4)})
                                .into(fragment.previewImage);
                  }
                  saveResultFragment.selectTab(
                          0);
               }
               break;
            }
         default:
            break;
      }
   }

   @Override
   public void onBackPressed()
   {
      // Back first closes the save-result panel, then dismisses the tips panel. Only when neither
      // is shown does it set the exit animation and leave.
      if (isFragmentShown(saveResultFragment))
      { toggleSaveResultFragment(); } else if (isFragmentShown(challengeTipsFragment))
      { challengeTipsFragment.dismissTips(); } else
         {
         setExitAnimation(
                 true,
                 2);
         super.onBackPressed();
      }
   }

   /**
    * Show loading and prevent all clicks.
    */
   private void showLoading()
   {
      // The loading layer is shown with its image animation. hideLoading stops the animation
      // before hiding it.
      loadingLayout.setVisibility(View.VISIBLE);
      LoadingAnimator.startAnimation(loadingImage);
   }

   public final void hideLoading()
   {
      LoadingAnimator.stopAnimation(loadingImage);
      loadingLayout.setVisibility(View.GONE);
   }

   private void playClickSound()
   {
      // Reloads the settings on each click so a change to the sound switch takes effect at once.
      // The sound plays at full volume, with no loop and at normal rate.
      DressUpSettings.load(this);
      if (DressUpSettings.isSoundOn())
         soundPool.play(soundId, 1.0F, 1.0F, 0, 0, 1.0F);
   }

   private static Bitmap captureView(View view)
   {
      // The capture size is limited by the platform's maximum drawing cache size for this view's
      // context.
      return ViewCapture.capture(
              view,
              ViewConfiguration.get(view.getContext())
                               .getScaledMaximumDrawingCacheSize());
   }

   /**
    * Show/hide saveResultFragment.
    */
   private void toggleSaveResultFragment()
   {
      // The first call finds the panel by tag or creates and adds it. Later calls hide a shown
      // panel or show a hidden one, each with its own animation pair.
      if (saveResultFragment == null)
      {
         String className = SaveResultFragment.class.getName();
         saveResultFragment =
                 (SaveResultFragment) findFragment(
                         className);
         if (saveResultFragment
                 == null)
         {
            saveResultFragment = SaveResultFragment.newInstance(
                    "");
            addFragment(
                    saveResultFragment,
                    R.id.di,
                    R.anim.z,
                    R.anim.a0,
                    className,
                    true);
         }
      } else
         {
         PageFragment fragment = saveResultFragment;
         FragmentManager fm = getSupportFragmentManager();
         // Only an active panel is toggled, and the transaction runs at once. An
         // IllegalStateException from executing pending transactions is ignored.
         if (fragment.isActive())
         {
            if (fragment.isShown)
            {
               fm.beginTransaction()
                 .setCustomAnimations(
                         R.anim.z,
                         R.anim.a0)
                 .hide(
                         fragment)
                 .commit();
            } else
               {
               fm.beginTransaction()
                 .setCustomAnimations(
                         R.anim.a1,
                         R.anim.a2)
                 .show(
                         fragment)
                 .commit();
            }
            try
            {
               fm.executePendingTransactions();
            } catch (IllegalStateException e)
               {}
         }
      }
   }

   /**
    * Shows the text style panel of the text category at the given index, creating it on first use.
    */
   private void loadTextCategory(int index)
   {
      // index points into textListBeans. The selected text category becomes currentTextCategoryId,
      // which the sticker callbacks use.
      List<StyleTextBean> dressupList = textListBeans.get(
              index)
                                                      .getDressupList();
      currentTextCategoryId = textListBeans.get(
              index)
                                           .getCategoryId();
      String tag = textTag(
              textListBeans.get(
                      index)
                           .getCategoryId());
      TextStyleFragment fragment =
              (TextStyleFragment) findFragment(
                      tag);
      // On first use, the text panel is added to the same container as the image panels and then
      // given its styles.
      if (fragment == null)
      {
         TextStyleFragment newFragment = TextStyleFragment.newInstance();
         addFragment(
                 newFragment,
                 R.id.gb,
                 0,
                 0,
                 tag,
                 true);
         newFragment.setDressupList(
                 dressupList);
      } else
         { showFragment(fragment, 0, 0, true); }
   }

   /**
    * Tags are the panel class name followed by the category id, so each category has one panel.
    * For example, "3" gives the DressupFragment class name followed by "3". Image and text tags
    * differ even for the same id.
    */
   static String dressupTag(String categoryId)
   {
      return DressupFragment.class.getName() +
              categoryId;
   }

   /**
    * Builds the text panel tag the same way, from TextStyleFragment's class name.
    */
   private static String textTag(String id)
   {
      return TextStyleFragment.class.getName() +
              id;
   }

   @Override
   public final void addFragment(
           PageFragment fragment,
           int containerId,
           int enter,
           int exit,
           String tag,
           boolean add)
   {
      try
      {
         FragmentManager fm = getSupportFragmentManager();
         // With add false, the fragment is added and explicitly shown. With add true, it is only
         // added.
         if (!add)
            fm.beginTransaction()
              .setCustomAnimations(
                      enter,
                      exit)
              .add(
                      containerId,
                      fragment,
                      tag)
              .show(
                      fragment)
              .commit();
         else
            fm.beginTransaction()
              .setCustomAnimations(
                      enter,
                      exit)
              .add(
                      containerId,
                      fragment,
                      tag)
              .commit();
         // Runs the transaction at once so callers can use the fragment right after this returns.
         // Any exception is ignored, leaving the fragment unattached.
         fm.executePendingTransactions();
      } catch (Exception ignored)
      {

      }
   }

   void loadTextList(List<TextListBean> list)
   {
      if (list != null)
      {
         // Set when a text category has sort index 0. The method then opens the text category at
         // list index 0.
         boolean isTabAdded = false;
         for (int i = 0; i < list.size(); i++)
         {
            TextListBean category = list.get(
                    i);
            String tag = textTag(category.getCategoryId());
            TextStyleFragment fragment =
                    (TextStyleFragment) getSupportFragmentManager().findFragmentByTag(
                            tag);
            // A text panel that already exists gets its styles posted to its list 200 ms later, as
            // image panels do.
            if (fragment != null)
            {
               List<StyleTextBean> styles = list.get(
                       i)
                                                .getDressupList();
               fragment.recycler.postDelayed(
                       new TextStyleLoadTask(fragment,
                               styles),
                       200L);
            }
            DressupTab tabItem = new DressupTab(
                    category.getName(),
                    category.getIconUnselected(),
                    category.getIconSelected(),
                    category.getCategoryId(),
                    1,
                    i);
            // sortIndex must parse as an integer and be between 0 and the current tab count, as
            // List.add(int, E) requires. For example, image tabs A, B, C plus a text tab with
            // sortIndex 1 give A, T, B, C.
            if (Integer.parseInt(
                    category.getSortIndex())
                    == 0)
            { isTabAdded = true; }
            tabItems.add(
                    Integer.parseInt(
                            category.getSortIndex()),
                    tabItem);
         }

         categoryTabLayout.setTabs(
                 tabItems);
         // Catalog categories flagged new get a dot on the tab with the same category id. Matching
         // by id works even after the text tabs shifted the positions.
         for (int i = 0; i < dressUpDataList.size(); i++)
         {
            DressUpInfo.DataBean item = dressUpDataList.get(
                    i);
            if (item != null
                    &&
                    "1".equals(
                            item.getIsNew()))
            {
               for (int y = 0; y < tabItems.size(); y++)
               {
                  DressupTab tabItem = tabItems.get(
                          y);
                  if (tabItem != null
                          &&
                          tabItem.categoryId.equals(
                                  item.getCategoryId()))
                  {
                     categoryTabLayout.showDot(
                             y);
                  }
               }
            }
         }
         // Does the same for text categories, starting from list index 1.
         for (int i = 1; i < list.size(); i++)
         {
            TextListBean item = list.get(
                    i);
            if (item != null
                    &&
                    "1".equals(
                            item.getIsNew()))
            {
               for (int y = 0; y < tabItems.size(); y++)
               {
                  DressupTab tabItem = tabItems.get(
                          y);
                  if (tabItem != null
                          &&
                          tabItem.categoryId.equals(
                                  item.getCategoryId()))
                  {
                     categoryTabLayout.showDot(
                             y);
                  }
               }
            }
         }
         if (isTabAdded)
         { loadTextCategory(0); }
      }
   }

   final void scrollToCategory(String categoryId)
   {
      // Does nothing for a null id or before the tab list exists. Otherwise it selects, scrolls to
      // and refreshes the first tab with that id.
      if (tabItems == null
              ||
              categoryId == null)
         return;
      for (int i = 0; i < tabItems.size(); i++)
      {
         if (categoryId.equals(
                 tabItems.get(
                         i).categoryId))
         {
            categoryTabLayout.selectTab(
                    i);
            categoryTabLayout.scrollTo(
                    i,
                    0.0F);
            categoryTabLayout.refreshTab(
                    i);
            return;
         }
      }
   }

   /**
    * Request api to get text category list.
    */
   final void fetchStyleText()
   {
      // Signs the request with the app id, a timestamp and the app secret, and sends the timestamp
      // and screen size. StyleTextCallback handles the result.
      String url = ApiClient.baseUrl +
              "dressupgirl/mp/getStyleText.php";
      String timestamp = TimeUtils.currentTimestamp();

      Map<String, String> params = new HashMap<>();
      params.put("appId", ApiClient.appId);
      params.put(
              "sign",
              SignUtils.sign(
                      ApiClient.appId +
                              timestamp +
                              ApiClient.appSecret));
      params.put("ts", timestamp);
      params.put(
              "screen-width",
              String.valueOf(screenWidth));
      params.put(
              "screen-height",
              String.valueOf(screenHeight));

      Map<String, String> headers = new HashMap<>();
      if (!"".equals(UserPrefs.getToken(this)))
         headers.put(
                 "Authorization",
                 "Bearer " + UserPrefs.getToken(this));

      ApiClient.addCommonParams(params);
      ApiClient.post(
              url,
              headers,
              params,
              new StyleTextCallback(this));
   }

   private void fetchDressup()
   {
      // Without a network only a toast is shown. Otherwise the loading layer comes up before the
      // signed request is sent.
      if (!PrettyGirlsApplication.isNetworkConnected())
         Toast.makeText(
                 this,
                 getResources().getString(
                         R.string.bq),
                 Toast.LENGTH_SHORT)
              .show();
      else
         {
         showLoading();
         String url = ApiClient.baseUrl +
                 "dressupgirl/mp/getDressup.php";
         String timestamp = TimeUtils.currentTimestamp();

         Map<String, String> params = new HashMap<>();
         params.put("appId", ApiClient.appId);
         params.put(
                 "sign",
                 SignUtils.sign(
                         ApiClient.appId +
                                 timestamp +
                                 ApiClient.appSecret));
         params.put("ts", timestamp);
         params.put(
                 "screen-width",
                 String.valueOf(screenWidth));
         params.put(
                 "screen-height",
                 String.valueOf(screenHeight));

         Map<String, String> headers = new HashMap<>();
         if (!"".equals(UserPrefs.getToken(this)))
            headers.put(
                    "Authorization",
                    "Bearer " + UserPrefs.getToken(this));

         DressUpSettings.load(
                 this);
         // Adds the stored package ids to the request, next to the same signing and screen
         // parameters that fetchStyleText sends.
         params.put(
                 "packageIds",
                 DressUpSettings.getPackageIds());
         ApiClient.addCommonParams(params);
         ApiClient.post(
                 url,
                 headers,
                 params,
                 new DressupCallback(this));
      }
   }

   private List<DressSaveJsonBean> buildDressSaveList()
   {
      final List<DrawableBean> drawableBeans = modelImageView.getListDrawableBean();
      final List<DressSaveJsonBean> saveBeans = new ArrayList<>();
      for (int i = 0; i < drawableBeans.size(); i++)
      {
         // Category "1" layers are left out of the list.
         if (!drawableBeans.get(
                 i)
                           .getCategoryId()
                           .equals(
                                   "1"))
         {
            saveBeans.add(
                    new DressSaveJsonBean(
                            drawableBeans.get(
                                    i)
                                         .getCategoryId(),
                            drawableBeans.get(
                                    i)
                                         .getDressupId()));
         }
      }
      return saveBeans;
   }

   @Override
   public final StickerView getStickerView()
   {
      return stickerView;
   }

   @Override
   public final void playTipAnimation()
   {
      tipText.startAnimation(
              tipAnimation);
   }

   @Override
   protected void onActivityResult(
           int requestCode,
           int resultCode,
           Intent data)
   {
      super.onActivityResult(
              requestCode,
              resultCode,
              data);
      // Results are passed to the share SDK first, so its flows complete whatever the request code
      // is.
      UMShareAPI.get(this)
                .onActivityResult(requestCode, resultCode, data);
      // Only request code 1001 with RESULT_OK is handled. The returned category id, or "" if there
      // is no intent, becomes currentCategoryId.
      if (requestCode == 1001 && resultCode == RESULT_OK)
      {
         entryFrom = "intent_back";
         currentCategoryId = data != null ?
                 data.getStringExtra(
                         "categoryId") :
                 "";

         if (PrettyGirlsApplication.isNetworkConnected())
         {
            DressUpSettings.load(
                    this);
            // With a network and a pending pay refresh, the catalog is refetched instead of
            // scrolling. Without a network, it scrolls to the category even if a refresh is
            // pending.
            if (DressUpSettings.isPendingPay())
            {
               DressUpSettings.load(
                       this);
               DressUpSettings.setPendingPay(
                       false);
               fetchDressup();
               return;
            }
         }

         scrollToCategory(currentCategoryId);
      }
   }

   @Override
   public boolean onKeyDown(int keyCode, KeyEvent event)
   {
      if (keyCode == KeyEvent.KEYCODE_BACK)
      {
         // When the tips view is expanded, back returns without calling onBackPressed. Every path
         // returns false.
         if (challengeTipsFragment != null)
         {
            ChallengeTipsFragment fragment = challengeTipsFragment;
            if (fragment.tipsView != null && fragment.tipsView.expanded)
            { return false; }
         }
         onBackPressed();
      }
      return false;
   }

   final void fetchFishProps(final boolean update)
   {
      challengeApi.getFishProps(
              new ResponseCallback()
              {
                 @Override
                 public void onSuccess(Object result)
                 {
                    // Uses only the first product, and its props count becomes challengeFishCount
                    // if it parses.
                    String resultString = (String) result;
                    FishProResult fishProResult = new Gson().fromJson(
                            resultString,
                            FishProResult.class);
                    if (fishProResult
                            != null
                            &&
                            fishProResult.getData()
                            != null)
                    {
                       List<FishProResult.FishProBean> fishProducts = fishProResult.getData()
                                                                                   .getProductList();
                       if (fishProducts
                               != null
                               &&
                               fishProducts.size()
                                       > 0)
                       {
                          fishProBean = fishProducts.get(
                                  0);
                          try
                          {
                             challengeFishCount = Integer.parseInt(
                                     fishProBean.getPropsNum());
                          } catch (Exception ignored)
                          {
                          }
                       }
                       // The account balance is stored in CoinBalance as an int and kept as a
                       // string in propsNum. This parse has no catch of its own.
                       CoinBalance.balance = Integer.parseInt(
                               fishProResult.getData()
                                            .getPropsDetail()
                                            .getPropsNum());
                       propsNum = fishProResult.getData()
                                               .getPropsDetail()
                                               .getPropsNum();
                       // Only update calls refresh the tips panel, and only while that panel is
                       // shown. A failure response leaves all fields unchanged.
                       if (update
                               &&
                               challengeTipsFragment !=
                                       null
                               &&
                               isFragmentShown(
                                       challengeTipsFragment))
                       {
                          challengeTipsFragment.refreshProps(
                                  propsNum);
                       }
                    }
                 }

                 @Override
                 public void onFailure(Exception e)
                 {

                 }
              });
   }

   /**
    * Clears the selection of the categories that conflict with the selected one.
    */
   static void applyChallengeTabs(
           MainActivity activity,
           String categoryId,
           String dressupType)
   {
      // Clears panels whose items conflict with the chosen category. For example, choosing in "5"
      // clears 9, 10, 11, 6 and 15, and choosing in "9" clears 5.
      switch(categoryId)
      {
         case "5":
            {
               activity.extraCategoryIds = new ArrayList<>();
               activity.extraCategoryIds.add(
                       "9");
               activity.extraCategoryIds.add(
                       "10");
               activity.extraCategoryIds.add(
                       "11");
               activity.extraCategoryIds.add(
                       "6");
               activity.extraCategoryIds.add(
                       "15");
               for (int i = 0; i < activity.extraCategoryIds.size(); i++)
               {
                  DressupFragment fragment =
                          (DressupFragment) activity.findFragment(
                                  dressupTag(
                                          activity.extraCategoryIds.get(
                                                  i)));
                  if (fragment != null)
                  { fragment.clearSelection(); }
               }
               break;
            }
         // Category "15" clears "5" only when the chosen item's type is "13".
         case "15":
            if ("13".equals(dressupType))
            {
               DressupFragment fragment =
                       (DressupFragment) activity.findFragment(
                               dressupTag(
                                       "5"));
               if (fragment != null)
               { fragment.clearSelection(); }
            }
            break;
         case "6":
         case "9":
         case "10":
         case "11":
            {
               // Categories "6" and "10" also clear each other. All four categories in this group
               // clear "5".
               if ("6".equals(categoryId))
               {
                  DressupFragment dressupFragment =
                          (DressupFragment) activity.findFragment(
                                  dressupTag(
                                          "10"));
                  if (dressupFragment
                          != null)
                  { dressupFragment.clearSelection(); }
               }
               if ("10".equals(categoryId))
               {
                  DressupFragment dressupFragment =
                          (DressupFragment) activity.findFragment(
                                  dressupTag(
                                          "6"));
                  if (dressupFragment != null)
                  { dressupFragment.clearSelection(); }
               }
               DressupFragment fragment =
                       (DressupFragment) activity.findFragment(
                               dressupTag(
                                       "5"));
               if (fragment != null)
               { fragment.clearSelection(); }
               break;
            }
         default:
            break;
      }
   }

   final class ChallengeSubmitCallback extends ResponseCallback
   {
      @Override
      public void onSuccess(Object result)
      {
         // Re-enables the button and hides the loading layer before parsing, so a bad response
         // still leaves the screen usable.
         String resultString = (String) result;
         challengeSubmitButton.setEnabled(true);
         hideLoading();
         if (resultString != null)
         {
            ChallengePostData challengePostData = new Gson().fromJson(
                    resultString,
                    ChallengePostData.class);
            // The response counts only with code "0" and data present. isSuccess "1" means the
            // challenge was passed, and any other value shows the failure dialog.
            if ("0".equals(
                    challengePostData.getCode())
                    &&
                    challengePostData.getData() != null)
            {
               if ("1".equals(
                       challengePostData.getData()
                                        .getIsSuccess()))
               {
                  if (challengeFishCost != 0)
                  {
                     EventTracker.track(
                             MainActivity.this,
                             "challenge_pass_fish_used",
                             "" + challengeFishCost);
                  }
                  // On a pass, a null callback is registered and pendingPay is set, so the next
                  // fetchDressupResult fetches a fresh catalog instead of using the stored one.
                  challengeApi.register(
                          (ChallengeApi.Callback) null);
                  DressUpSettings.load(
                          MainActivity.this);
                  DressUpSettings.setPendingPay(
                          true);

                  // challenge prize
                  List<ChallengePostData.ChallengePostListBean> prizeList = challengePostData.getData()
                                                                                             .getPrizeList();
                  // The prize list must be present. Its thumbnails go to the success dialog along
                  // with the share props count and the challenge id.
                  List<String> urls = new ArrayList<>();
                  for (ChallengePostData.ChallengePostListBean item : prizeList)
                  {
                     urls.add(
                             item.getThumb());
                  }
                  try
                  {
                     ChallengeDialog.newInstance(
                             challengeSharePropsNum,
                             challengeId)
                                    .setPrizes(
                                            urls)
                                    .show(
                                            getSupportFragmentManager(),
                                            ChallengeDialog.class.getName());
                  } catch (Exception e)
                     {
                  }
               } else
                  {
                  // The failure dialog offers the challenge's package. ChallengeFailedListener
                  // handles its action, and any exception while showing the dialog is ignored.
                  try
                  {
                     ChallengeDialog dialog = ChallengeDialog.newInstance(
                             challengeCategoryId,
                             challengePackageId,
                             challengePackageCover,
                             challengePackageName,
                             challengePackagePrice);
                     dialog.listener = new ChallengeFailedListener(MainActivity.this);
                     dialog.show(
                             getSupportFragmentManager(),
                             ChallengeDialog.class.getName());
                  } catch (Exception e)
                     {
                  }
               }
            }
         }
      }

      @Override
      public void onStart(
              Request task,
              int progress)
      {
      }

      @Override
      public void onCancel(int percentage)
      {
      }

      /**
       * On failure, the button is re-enabled and the loading layer hidden, with no message shown.
       */
      @Override
      public void onFailure(Exception e)
      {
         challengeSubmitButton.setEnabled(true);
         hideLoading();
      }
   }

   public final class DressupSelectListener implements DressupFragment.OnDressupSelectListener
   {

      /**
       * Receives a category choice from a panel.
       */
      @Override
      public void onSelectCategory(String categoryId)
      {
         // restore the default layer of the current category
         LDImageView view = modelImageView;
         // Works on currentCategoryId, the category of the last selected tab, not on the
         // categoryId argument. Category "1" and null are left alone.
         String currentId = currentCategoryId;
         if (currentId != null && !currentId.equals("1"))
         {
            // Category "2" reloads the default face and "3" the default bang through refresh
            // targets. Any other category has its layers removed from the model, and the model is
            // then redrawn.
            if (currentId.equals("2"))
            {
               Glide.with(view.context)
                          .load("file:///android_asset/normal_face.png")
                          .asBitmap()
                          .into(new FaceRefreshTarget(view));
            } else if (currentId.equals("3"))
            {
               Glide.with(view.context)
                          .load("file:///android_asset/normal_bang.png")
                          .asBitmap()
                          .into(new BangRefreshTarget(view));
            } else
               {
               for (int i = 0; i < view.drawableBeans.size(); i++)
               {
                  if (view.drawableBeans.get(i) != null
                          &&
                          currentId.equals(view.drawableBeans.get(i)
                                                             .getCategoryId()))
                  {
                     view.drawableBeans.remove(i);
                  }
               }
               view.updateLayers(view.drawableBeans);
            }
         }

         // Choosing category "4" drops the background image and returns to the default color.
         if ("4".equals(categoryId))
         {
            backgroundDrawable = null;
            backgroundImageView.setBackgroundColor(
                    defaultBackgroundColor);
         }
      }

      @Override
      public void onDressupSelected(
              final DressUpInfo.DataBean.DressupListBean dressupListBean,
              final String categoryId)
      {
         // Background items replace the background. Every other item first clears conflicting
         // panels, then loads into the model as a layer with its type, layer index and dress-up
         // id.
         if ("4".equals(categoryId))
         {
            Glide.with(MainActivity.this)
                       .load(
                               dressupListBean.getImage())
                       .asBitmap()
                       .into(
                               new SimpleTarget<Bitmap>()
                               {
                                  @Override
                                  public void onResourceReady(
                                          Bitmap image,
                                          GlideAnimation<? super Bitmap> glideAnimation)
                                  {
                                     Bitmap fitted =
                                             BitmapUtil.fitToScreen(
                                                     screenWidth,
                                                     screenHeight,
                                                     image);
                                     BitmapDrawable drawable =
                                             new BitmapDrawable(
                                                     fitted);
                                     backgroundDrawable = drawable;
                                     backgroundImageView.setBackgroundDrawable(
                                             drawable);
                                  }
                               });
         } else
            {
            applyChallengeTabs(
                    MainActivity.this,
                    categoryId,
                    dressupListBean.getType());
            Glide.with(MainActivity.this)
                       .load(
                               dressupListBean.getImage())
                       .asBitmap()
                       .into(
                               new SimpleTarget<Bitmap>()
                               {
                                  @Override
                                  public void onResourceReady(
                                          Bitmap image,
                                          GlideAnimation<? super Bitmap> glideAnimation)
                                  {
                                     modelImageView.setDrawableBean(
                                             new DrawableBean(
                                                     dressupListBean.getType(),
                                                     dressupListBean.getLayerIndex(),
                                                     new BitmapDrawable(
                                                             image),
                                                     categoryId,
                                                     dressupListBean.getImage(),
                                                     dressupListBean.getDressupId()));
                                  }
                               });
         }
      }
   }

}
