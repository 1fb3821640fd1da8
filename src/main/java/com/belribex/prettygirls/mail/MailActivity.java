/*
 * Shows the signed-in user's mail list and lets the user open a mail, claim its attachments and
 * delete read mail. onCreate inflates the layout and calls initViews. initViews wires the list and
 * buttons, loads the list from MailApi, and registers a local broadcast receiver that can push a
 * fresh list at any time. Both paths set the same four status flags, which gate the bottom buttons
 * and the result returned on back. Each receive or delete request reloads the list on success, and
 * refreshes the detail fragment if it is showing.
 */
package com.belribex.prettygirls.mail;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cameras.prettygirls.R;
import com.belribex.prettygirls.ShapeBuilder;
import com.belribex.prettygirls.PrettyGirlsApplication;
import com.belribex.prettygirls.base.BaseActivity;
import com.belribex.prettygirls.dialog.DialogUtil;
import com.belribex.prettygirls.dialog.ExitDialog;
import com.belribex.prettygirls.entity.ApiResponse;
import com.belribex.prettygirls.bean.ThumbInfo;
import com.belribex.prettygirls.net.MailApi;
import com.belribex.prettygirls.api.callback.ApiCallback;
import com.belribex.prettygirls.mail.adapter.MailAdapter;
import com.belribex.prettygirls.mail.bean.MailDetailData;
import com.belribex.prettygirls.mail.bean.MailInfo;
import com.belribex.prettygirls.mail.bean.MailListData;
import com.belribex.prettygirls.util.NumberUtils;
import com.belribex.prettygirls.service.MailReceiver;
import com.belribex.prettygirls.widget.ConfirmDialog;

import com.umeng.analytics.MobclickAgent;

import okhttp3.Call;

import java.net.SocketTimeoutException;
import java.util.List;

/**
 * 用户邮件
 */
public class MailActivity extends BaseActivity implements View.OnClickListener, MailFragment.Listener {

    /**
     * The adapter's mails list is the current on-screen data; onError and receiveSelected both
     * read it.
     */
    private RecyclerView recyclerView;
    private MailAdapter mailAdapter;
    private ConstraintLayout bottomLayout;
    private TextView deleteReadText;
    private TextView quickReceiveText;
    private TextView refreshText, loadMoreText;
    private TextView emptyText;
    private ExitDialog actionDialog;
    private LinearLayout loadingLayout;

    /**
     * These four flags are rebuilt from each loaded list, or copied from each broadcast, and are
     * only as current as the last of those.
     */
    private boolean hasRead = false; //已读信件
    /**
     * When true, quick receive sends a request; when false it shows a notice dialog instead.
     */
    private boolean canReceive = false; //可领取
    /**
     * Returned to the caller as the "isShow" result extra in onBackPressed.
     */
    private boolean hasUnread = false; //未读信件
    /**
     * When true, delete-read asks for confirmation; when false it shows a notice dialog instead.
     */
    private boolean canDeleteRead = false; //可删除已读信件

    /**
     * Set by a long selection in the adapter and read later by the confirm callback of action
     * dialog type "1".
     */
    private MailInfo selectedEmail;
    private MailFragment mailFragment;
    /**
     * Server-side cap on list size, parsed with NumberUtils.toInt; a value of 0 or less never
     * shows the "view more" text.
     */
    private int maxCount;
    MailReceiver mailReceiver;


    /**
     * Opens the mail screen with request code 250, so the caller's onActivityResult gets the
     * hasUnread flag set in onBackPressed.
     */
    public static void start(Activity activity) {
        Intent intent = new Intent(activity, MailActivity.class);
        activity.startActivityForResult(intent, 250);
        activity.overridePendingTransition(R.anim.aq, R.anim.ar);
    }

    /**
     * The adapter and listeners must exist before loadMailList runs, because its callback writes
     * into mailAdapter.
     */
    protected void initViews() {
        recyclerView = findViewById(R.id.x9);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        mailAdapter = new MailAdapter(this);
        recyclerView.setAdapter(mailAdapter);

        ImageView backIcon = findViewById(R.id.bf);
        deleteReadText = findViewById(R.id.a8h);
        quickReceiveText = findViewById(R.id.a8i);
        loadMoreText = findViewById(R.id.a5z);
        emptyText = findViewById(R.id.a5s);
        refreshText = findViewById(R.id.a8r);
        loadingLayout = (LinearLayout) findViewById(R.id.te);
        loadingLayout.setVisibility(View.GONE);
        bottomLayout = findViewById(R.id.ra);

        //delete Read
        ShapeBuilder.builder().solid(Color.WHITE)
                .stroke(this, 2, 0xffffd6e6)
                .radius(this, 22)
                .applyTo(deleteReadText);
        //refresh
        ShapeBuilder.builder().solid(Color.WHITE)
                .stroke(this, 2, 0xffffd6e6)
                .radius(this, 22)
                .applyTo(refreshText);
        //quick Receive
        ShapeBuilder.builder().solid(0xffffabcf)
                .radius(this, 22)
                .applyTo(quickReceiveText);


        backIcon.setOnClickListener(this);
        setAdapterListener();

        loadMailList();

        //注册Receiver
        IntentFilter intentFilter = new IntentFilter("mail_action");
        intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
        mailReceiver = new MailReceiver();
        LocalBroadcastManager.getInstance(this).registerReceiver(mailReceiver, intentFilter);
        // Pushed lists arrive with their flags already worked out, so this path copies them
        // instead of rescanning the mails as loadMailList does.
        mailReceiver.listener = (mailListData, hasRead, canReceive, hasUnread, canDeleteRead) -> {

            // A broadcast can still arrive after the views are gone, so the update stops here once
            // the activity is destroyed.
            if (destroyed) {
                return;
            }

            loadingLayout.setVisibility(View.GONE);

            this.hasRead = hasRead;
            this.canReceive = canReceive;
            this.hasUnread = hasUnread;
            this.canDeleteRead = canDeleteRead;

            maxCount = NumberUtils.toInt(mailListData.getMax());

            bottomLayout.setVisibility(mailListData.getUserEmailList().size() > 0 ? View.VISIBLE : View.GONE);
            // Example: max "20" and 20 mails shows the text; 19 mails, or max "0", hides it.
            loadMoreText.setVisibility(mailListData.getUserEmailList().size() >= maxCount && maxCount > 0 ? View.VISIBLE : View.GONE);
            // Passes true to setData only when the mail count differs from what the adapter holds;
            // with an equal count it passes false.
            if(mailListData.getUserEmailList().size()!=mailAdapter.mails.size()){
                mailAdapter.setData(mailListData.getUserEmailList(),true);
            }else{
                mailAdapter.setData(mailListData.getUserEmailList(),false);
            }

            emptyText.setVisibility(mailListData.getUserEmailList().size() > 0 ? View.GONE : View.VISIBLE);
        };

    }

    /**
     * Fetches the whole list again, so it is the refresh step after every receive, delete, refresh
     * click and fragment refresh.
     */
    public void loadMailList() {

        MailApi.fetchMailList(new ApiCallback<ApiResponse<MailListData>>() {

            @Override
            public void onSuccess(String raw, ApiResponse<MailListData> response) {
                super.onSuccess(raw, response);

                MailListData data = response.getData();
                // A missing list body shows the empty text and leaves the flags, adapter and
                // buttons as they were.
                if (data == null || data.getUserEmailList() == null) {
                    emptyText.setVisibility(View.VISIBLE);
                    return;
                }

                if (destroyed) {
                    return;
                }

                loadingLayout.setVisibility(View.GONE);

                // The flags are reset before the scan so that values from the previous list cannot
                // carry over.
                hasRead = false;
                canReceive = false;
                hasUnread = false;
                canDeleteRead = false;
                // Example: one read, non-receivable mail plus one unread, receivable mail gives
                // hasRead, hasUnread, canDeleteRead and canReceive all true.
                for (MailInfo mail : data.getUserEmailList()) {
                    if (mail.getIsRead() == 1) {
                        hasRead = true; //已读
                    } else {
                        hasUnread = true; //未读
                    }
                    // Only read mail with nothing left to claim counts as deletable, so a read
                    // mail that still has attachments keeps canDeleteRead false.
                    if (!MailInfo.isReceivable(mail) && mail.getIsRead() == 1) {
                        canDeleteRead = true; //可删除已读
                    }
                    // Once one receivable mail sets canReceive, the check is skipped for the rest
                    // of the loop.
                    if (!canReceive) {
                        canReceive = MailInfo.isReceivable(mail); //可领取
                    }
                }

                bottomLayout.setVisibility(data.getUserEmailList().size() > 0 ? View.VISIBLE : View.GONE);
                //判断是否显示“查看更多”
                maxCount = NumberUtils.toInt(data.getMax());
                loadMoreText.setVisibility(data.getUserEmailList().size() >= maxCount && maxCount > 0 ? View.VISIBLE : View.GONE);

                // A server fetch always passes true, unlike the broadcast path, which compares
                // counts first.
                mailAdapter.setData(data.getUserEmailList(),true);

                emptyText.setVisibility(data.getUserEmailList().size() > 0 ? View.GONE : View.VISIBLE);
            }

            @Override
            public void onError(Call call, Exception e, int id) {
                super.onError(call, e, id);
                if (destroyed) {
                    return;
                }
                // The loading layout is shown on failure only when nothing is listed yet; with
                // mails already on screen it stays hidden.
                loadingLayout.setVisibility(mailAdapter.mails.size() > 0 ? View.GONE : View.VISIBLE);

                // A timeout gets its own message; every other exception shares one general error
                // string.
                if (e instanceof SocketTimeoutException) {
                    Toast.makeText(MailActivity.this, MailActivity.this.getResources().getString(R.string.kc), Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(MailActivity.this, MailActivity.this.getResources().getString(R.string.kb), Toast.LENGTH_SHORT).show();
                }
            }
        });

    }

    /**
     * The back icon is wired in initViews; this wires the three bottom buttons and the adapter's
     * row callbacks.
     */
    private void setAdapterListener() {
        deleteReadText.setOnClickListener(this);
        quickReceiveText.setOnClickListener(this);
        refreshText.setOnClickListener(this);
        mailAdapter.listener = new MailAdapter.Listener() {
            @Override
            public void onItemClick(String emailId) {
                loadMailDetail(emailId);
            }

            @Override
            public void onItemSelected(MailInfo emailInfo) {
                if (emailInfo == null) {
                    return;
                }
                selectedEmail = emailInfo;
                showActionDialog("1");
            }
        };
    }

    /**
     * Type "1" acts on selectedEmail: claim it if it is receivable, otherwise delete it. Type "2"
     * deletes all read mail. Any other type leaves the content empty.
     */
    private void showActionDialog(final String type) {
        String content = "";
        String confirmText = getString(R.string.ix);
        switch (type) {
            case "1":
                if (selectedEmail == null) {
                    return;
                }
                if (MailInfo.isReceivable(selectedEmail)) {
                    content = getString(R.string.j_);
                } else {
                    content = getString(R.string.iz);
                }
                // The confirm label follows the same receivable test as the content, so a
                // receivable mail gets the receive label.
                confirmText = MailInfo.isReceivable(selectedEmail) ? getString(R.string.iy) : getString(R.string.ix);
                break;
            case "2":
                content = getString(R.string.iu);
                break;
        }
        actionDialog = new ExitDialog(MailActivity.this, content, getResources().getString(R.string.iw),
                confirmText, false);
        // Confirm does not dismiss the dialog here; any dismissal on confirm is left to
        // ExitDialog.
        actionDialog.listener = new ExitDialog.Listener() {
            @Override
            public void onCancel() {
                actionDialog.dismiss();
            }

            @Override
            public void onConfirm() {
                // isReceivable is checked again at confirm time, so the request sent follows
                // selectedEmail as it is when the user confirms.
                switch (type) {
                    case "1":
                        if (selectedEmail != null) {
                            if (MailInfo.isReceivable(selectedEmail)) {
                                receiveMails(selectedEmail.getEmailId());
                            } else {
                                deleteMails(selectedEmail.getEmailId(), "1");
                            }
                        }
                        break;
                    case "2":
                        deleteAllRead();
                        break;
                }
            }
        };
        actionDialog.show();
        // The text is set again after show, with the same values passed to the constructor.
        actionDialog.updateText(content, getResources().getString(R.string.iw), confirmText);
    }

    /**
     * Lists the items granted by a successful claim, using the shared ConfirmDialog with style 0.
     */
    public void showConfirmDialog(List<ThumbInfo> thumbInfoList) {
        ConfirmDialog confirmDialog = ConfirmDialog.getInstance()
                .setData(thumbInfoList);
        confirmDialog.title = "确认";
        confirmDialog.style = 0;
        confirmDialog.show(getSupportFragmentManager(), ConfirmDialog.class.getName());
    }


    /**
     * Every back path goes through here, so the result intent always carries the latest hasUnread
     * value under "isShow".
     */
    @Override
    public void onBackPressed() {
        setExitAnimation(true, 2);

        Intent intent = new Intent();
        intent.putExtra("isShow", hasUnread);
        setResult(Activity.RESULT_OK, intent);
        super.onBackPressed();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is routed into onBackPressed so the result extra is set.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            onBackPressed();
        }
        return false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ah);
        initViews();
    }

    /**
     * Unregistering and clearing the listener stops later "mail_action" broadcasts from reaching
     * this activity.
     */
    @Override
    public void onDestroy() {
        if (mailReceiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(mailReceiver);
            mailReceiver.listener = null;
        }
        super.onDestroy();
    }

    /**
     * The fragment is looked up by its class-name tag first, so an instance already added is
     * reused instead of added twice.
     */
    private void showMailFragment() {
        String tag = MailFragment.class.getName();
        mailFragment = (MailFragment) findFragment(tag);
        if (mailFragment == null) {
            mailFragment = MailFragment.newInstance();
            addFragment(mailFragment, R.id.e1, R.anim.a5, R.anim.a8, tag, true);
        }
    }

    /**
     * Detail opening is blocked while offline; in that case the fragment is neither shown nor
     * created.
     */
    private void loadMailDetail(String emailId) {
        if (!PrettyGirlsApplication.instance.isNetworkConnected()) {
            Toast.makeText(MailActivity.this, getResources().getString(R.string.kh), Toast.LENGTH_LONG).show();
            return;
        }
        // After either branch mailFragment is set, so showMail below can be called on it.
        if (mailFragment == null) {
            showMailFragment();
        } else {
            showFragment(mailFragment, R.anim.a5, R.anim.a8, true);
        }
        mailFragment.showMail(emailId);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bf:
                onBackPressed();
                break;
            case R.id.a8h:
                // Analytics failures are swallowed so that they cannot block the button action.
                try {
                    MobclickAgent.onEvent(this, "mail_delete_read"); //邮件-点击删除已读
                } catch (Exception ignored) {}
                if (canDeleteRead) {
                    showActionDialog("2");
                } else {
                    DialogUtil.show(this, 4, getString(R.string.j3));
                }
                break;
            case R.id.a8i:
                try {
                    MobclickAgent.onEvent(this, "mail_quick_receive"); //邮件-点击快捷领取
                } catch (Exception ignored) {}
                // Quick receive claims every receivable mail in the list at once, not just a
                // single selection.
                if (canReceive) {
                    receiveSelected();
                } else {
                    DialogUtil.show(this, 4, getString(R.string.j4));
                    return;
                }
                break;
            case R.id.a8r:
                loadMailList();
                break;
        }
    }

    /**
     * Builds a comma-separated id string from all receivable mails that have ids, then drops the
     * trailing comma.
     */
    private void receiveSelected() {
        List<MailInfo> selectedList = mailAdapter.mails;
        if (selectedList != null) {
            StringBuilder emailIds = new StringBuilder();
            for (MailInfo mailInfo : selectedList) {
                if (MailInfo.isReceivable(mailInfo) && !TextUtils.isEmpty(mailInfo.getEmailId())) {
                    emailIds.append(mailInfo.getEmailId()).append(",");
                }
            }
            String ids = emailIds.toString();
            // Example: ids "a" and "b" build "a,b," and are sent as "a,b"; if no mail qualifies
            // the empty string is passed through unchanged.
            receiveMails(ids.length() - 1 > 0 ? ids.substring(0, ids.length() - 1) : ids);
        }
    }

    /**
     * 删除全部已读
     */
    private void deleteAllRead() {
        deleteMails("", "2");
    }

    /**
     * emailIds may be one id or a comma-joined list from receiveSelected. An empty string sends no
     * request.
     */
    public void receiveMails(String emailIds) {
        showLoading(true);
        if (!TextUtils.isEmpty(emailIds)) {
            MailApi.receiveMail(emailIds, new ApiCallback<ApiResponse<MailDetailData>>() {
                @Override
                public void onSuccess(String raw, ApiResponse<MailDetailData> response) {
                    super.onSuccess(raw, response);
                    if (destroyed) {
                        return;
                    }
                    hideLoading();
                    MailDetailData mailDetailData = response.getData();
                    // A code other than "0" means the server refused: its message is shown as a
                    // toast and the list is not reloaded.
                    if (!"0".equals(response.getCode())) {
                        Toast.makeText(MailActivity.this, response.getMsg(), Toast.LENGTH_LONG).show();
                        return;
                    }

                    // The list is reloaded before the reward dialog, so the flags and rows reflect
                    // the claimed mail.
                    loadMailList();
                    if (mailFragment != null && isFragmentShown(mailFragment)) {
                        mailFragment.refreshList();
                    }

                    // The confirm dialog opens only when the response includes a thumb list.
                    if (mailDetailData != null && mailDetailData.getThumbList() != null) {
                        showConfirmDialog(mailDetailData.getThumbList());
                    }
                }

                @Override
                public void onError(Call call, Exception e, int id) {
                    super.onError(call, e, id);
                    if (destroyed) {
                        return;
                    }
                    hideLoading();

                    if (e instanceof SocketTimeoutException) {
                        Toast.makeText(MailActivity.this, MailActivity.this.getResources().getString(R.string.kc), Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(MailActivity.this, MailActivity.this.getResources().getString(R.string.kb), Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }
    }

    /**
     * type "1" deletes the given single id, as used from action dialog type "1"; type "2" is sent
     * with an empty id by deleteAllRead.
     */
    public void deleteMails(String emailIds, String type) {
        showLoading(true);
        MailApi.deleteMail(emailIds, type, new ApiCallback<ApiResponse>() {
            @Override
            public void onSuccess(String raw, ApiResponse response) {
                super.onSuccess(raw, response);

                if (destroyed) {
                    return;
                }

                hideLoading();
                // Server errors here go to a dialog rather than the toast used by receiveMails.
                if (!"0".equals(response.getCode())) {
                    DialogUtil.show(MailActivity.this, 4, response.getMsg());
                    return;
                }

                try {
                    // The "mail_delete_read_success" event is sent for every successful delete,
                    // including single-mail deletes of type "1".
                    MobclickAgent.onEvent(MailActivity.this, "mail_delete_read_success"); //邮件-删除已读成功
                } catch (Exception ignored) {}

                loadMailList();
                // The detail fragment, if shown, is refreshed as well so that it drops the deleted
                // mail.
                if (mailFragment != null && isFragmentShown(mailFragment)) {
                    mailFragment.refreshList();
                }
            }

            @Override
            public void onError(Call call, Exception e, int id) {
                super.onError(call, e, id);
                if (destroyed) {
                    return;
                }
                hideLoading();

                if (e instanceof SocketTimeoutException) {
                    Toast.makeText(MailActivity.this, MailActivity.this.getResources().getString(R.string.kc), Toast.LENGTH_SHORT).show();

                } else {
                    Toast.makeText(MailActivity.this, MailActivity.this.getResources().getString(R.string.kb), Toast.LENGTH_SHORT).show();

                }
            }
        });
    }

    @Override
    public void onRefresh() {
        loadMailList();
    }

    @Override
    public void onPageEmpty() {

    }
}
