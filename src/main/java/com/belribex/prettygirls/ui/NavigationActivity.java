/*
 * Runs the navigation hub. Each child of the sections container is a clickable entry whose string
 * tag names the screen it opens, and the entry whose tag matches the intent's from extra is shown
 * selected. launch brings an existing hub forward through onNewIntent, which updates from and
 * marks the selection again, while the static instance points at the live hub. The challenge entry
 * first fetches the level list and lets the user pick a level from a dialog, then opens the editor
 * in challenge mode.
 */
package com.belribex.prettygirls.ui;

import android.app.Activity;
import android.content.Intent;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;
import android.view.ViewGroup;

import com.belribex.prettygirls.base.BaseActivity;
import com.belribex.prettygirls.ApiClient;
import com.belribex.prettygirls.ChallengeApi;
import com.belribex.prettygirls.ResponseCallback;
import com.belribex.prettygirls.UserPrefs;
import com.belribex.prettygirls.entity.ChallengeData;
import com.belribex.prettygirls.entity.ChallengeLevelResult;
import com.belribex.prettygirls.mail.MailActivity;
import com.belribex.prettygirls.room.EditRoomActivity;
import com.belribex.prettygirls.square.SquareActivity;
import com.cameras.prettygirls.R;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The hub the splash opens: one entry per section, each tagged with the "from" value that lands
 * on it.
 */
public class NavigationActivity extends BaseActivity {
    /**
     * The tab the clothes section opens on; a caller sets it before launch.
     */
    public static int tab = 0;
    /**
     * Set in onCreate and cleared in onDestroy only while it still points at this activity, so a
     * newer hub's reference survives an older hub being destroyed later.
     */
    public static NavigationActivity instance;

    /**
     * Container whose children are the entries; each child's tag is compared with section strings.
     */
    private ViewGroup sections;
    /**
     * The section named by the latest launching intent; null leaves every entry unselected.
     */
    private String from;

    /**
     * Launches with null type and value.
     */
    public static void launch(Activity activity, String from) {
        launch(activity, from, null, null);
    }

    /**
     * Brings the hub back to the front, on the section that from names; type and value tell
     * that section what to open.
     */
    public static void launch(Activity activity, String from, String type, String value) {
        // type and value travel along as extras, but this class itself reads only from.
        Intent intent = new Intent(activity, NavigationActivity.class);
        intent.putExtra("from", from);
        intent.putExtra("type", type);
        intent.putExtra("value", value);
        // CLEAR_TOP with SINGLE_TOP removes activities above an existing hub and delivers this
        // intent to its onNewIntent, rather than creating a second hub.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_navigation);
        instance = this;
        sections = (ViewGroup) findViewById(R.id.nav_sections);
        from = getIntent().getStringExtra("from");
        // Every child shares one dispatch: the clicked view's tag picks the target, so a new entry
        // only needs a tag that open knows.
        for (int i = 0; i < sections.getChildCount(); i++) {
            sections.getChildAt(i).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    open((String) view.getTag());
                }
            });
        }
        refreshTabs();
    }

    private void open(String section) {
        // Tags are matched exactly, and any unmatched tag, including a null one, ends in the final
        // branch that opens ChallengeActivity.
        if ("h5BackClothes".equals(section)) {
            MainActivity.startFrom(this, "begin");
        } else if ("userBackFindChallenge".equals(section)) {
            chooseChallenge();
        } else if ("settings".equals(section)) {
            SettingActivity.launch(this);
        } else if ("profile".equals(section)) {
            com.belribex.prettygirls.profile.ProfileActivity.start(this);
        } else if ("community".equals(section)) {
            com.belribex.prettygirls.community.CommunityMainActivity.start(this);
        } else if ("mail".equals(section)) {
            MailActivity.start(this);
        } else if ("roomCentre".equals(section)) {
            com.belribex.prettygirls.room.UserRoomCenterActivity.start(this);
        } else if ("diamondShop".equals(section)) {
            // Passes a fixed source label to the diamond shop.
            com.belribex.prettygirls.diamond.DiamondShopActivity.start(this, "从导航");
        } else if ("auction".equals(section)) {
            com.belribex.prettygirls.auction.AuctionActivity.start(this);
        } else if ("room".equals(section)) {
            EditRoomActivity.start(this);
        } else if ("square".equals(section)) {
            SquareActivity.start(this);
        } else {
            startActivity(new Intent(this, ChallengeActivity.class));
        }
    }

    /**
     * Lists the challenge levels the server offers; the chosen one opens the editor in challenge
     * mode for its result.
     */
    private void chooseChallenge() {
        // The bearer header is added only when the stored token isn't the empty string; otherwise
        // the request goes out without Authorization.
        Map<String, String> headers = new HashMap<>();
        if (!"".equals(UserPrefs.getToken(this))) {
            headers.put("Authorization", "Bearer " + UserPrefs.getToken(this));
        }
        ApiClient.post(ApiClient.baseUrl + "dressupgirl/mp/getChallengeList.php", headers, ChallengeApi.commonParams(),
                new ResponseCallback() {
                    @Override
                    public void onSuccess(Object response) {
                        // A null parse or missing data ends silently with no dialog, and malformed
                        // JSON throws from Gson here.
                        ChallengeLevelResult result = new Gson().fromJson((String) response, ChallengeLevelResult.class);
                        if (result == null || result.getData() == null) {
                            return;
                        }
                        final List<ChallengeData.ChallengeDataInfo> levels = result.getData();
                        // Names are copied in list order, so the dialog's which index maps
                        // straight back into levels.
                        String[] names = new String[levels.size()];
                        for (int i = 0; i < names.length; i++) {
                            names[i] = levels.get(i).getName();
                        }
                        new AlertDialog.Builder(NavigationActivity.this).setTitle(R.string.nav_challenges)
                                .setItems(names, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // levels is final so the listener reads the same list the
                                        // dialog was built from.
                                        ChallengeData.ChallengeDataInfo c = levels.get(which);
                                        // Each field of the chosen level is passed to the editor
                                        // along with the "actionChallenge" label.
                                        MainActivity.startChallenge(NavigationActivity.this, "actionChallenge",
                                                c.getChallengeId(), c.getName(), c.getTitle(), c.getTipImage(),
                                                c.getCategoryId(), c.getPackageId(), c.getPackageCover(),
                                                c.getPackageName(), c.getPackagePrice(), c.getSharePropsNum());
                                    }
                                }).show();
                    }

                    @Override
                    public void onFailure(Exception e) {
                        // Only a failed request shows a toast; an empty reply shows nothing.
                        Toast.makeText(NavigationActivity.this, R.string.bw, Toast.LENGTH_SHORT).show();
                    }
                });
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes getIntent return this newest intent instead of the one that created the
        // hub.
        setIntent(intent);
        from = intent.getStringExtra("from");
        refreshTabs();
    }

    /**
     * A sign-in or sign-out: the sections are laid out again.
     */
    public void updateLoginState(boolean loggedIn) {
        // The loggedIn value isn't read; the call only marks the selected entry again.
        refreshTabs();
    }

    /**
     * Marks the section that the last caller named as the selected one.
     */
    public void refreshTabs() {
        for (int i = 0; i < sections.getChildCount(); i++) {
            // Null-safe on from: for example, from "mail" selects only the child tagged "mail" and
            // deselects every other child.
            sections.getChildAt(i).setSelected(from != null && from.equals(sections.getChildAt(i).getTag()));
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (instance == this) {
            instance = null;
        }
    }
}
