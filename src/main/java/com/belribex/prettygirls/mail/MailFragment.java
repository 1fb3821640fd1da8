package com.belribex.prettygirls.mail;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.belribex.prettygirls.PageFragment;
import com.belribex.prettygirls.api.callback.ApiCallback;
import com.belribex.prettygirls.bean.ThumbInfo;
import com.belribex.prettygirls.entity.ApiResponse;
import com.belribex.prettygirls.mail.bean.MailDetailData;
import com.belribex.prettygirls.net.MailApi;
import com.bumptech.glide.Glide;
import com.cameras.prettygirls.R;

import okhttp3.Call;

/**
 * One mail opened over the mailbox: its text and rewards, with claim and delete. Opening a mail
 * makes it read, so the host (Listener) reloads its list.
 */
public class MailFragment extends PageFragment {
    public interface Listener {
        void onRefresh();

        /** The mail is gone (deleted elsewhere). */
        void onPageEmpty();
    }

    private String emailId;
    private TextView title;
    private TextView time;
    private TextView content;
    private LinearLayout rewards;
    private TextView claim;

    public static MailFragment newInstance() {
        return new MailFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.mail_detail, container, false);
        // Clickable so touches on empty parts of the page are consumed and do not reach the
        // mailbox beneath.
        root.setClickable(true);
        title = root.findViewById(R.id.mail_title);
        time = root.findViewById(R.id.mail_time);
        content = root.findViewById(R.id.mail_content);
        rewards = root.findViewById(R.id.mail_rewards);
        claim = root.findViewById(R.id.mail_claim);
        root.findViewById(R.id.mail_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                close();
            }
        });
        // The host must be a MailActivity; the claim is for the mail now shown.
        claim.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MailActivity) getActivity()).receiveMails(emailId);
            }
        });
        root.findViewById(R.id.mail_delete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MailActivity) getActivity()).deleteMails(emailId, "1");
                // Closes at once, without waiting for the delete's reply.
                close();
            }
        });
        return root;
    }

    /** Loads and shows the mail emailId. */
    public void showMail(String emailId) {
        this.emailId = emailId;
        // Cleared first so the last mail never shows while this one loads; claim stays hidden
        // until the detail says it can be claimed.
        title.setText("");
        content.setText("");
        rewards.removeAllViews();
        claim.setVisibility(View.GONE);
        refreshList();
    }

    /** Loads the open mail again (after a claim). */
    public void refreshList() {
        // Nothing to reload before showMail has set a mail.
        if (emailId == null) {
            return;
        }
        MailApi.fetchMailDetail(emailId, new ApiCallback<ApiResponse<MailDetailData>>() {
            @Override
            public void onSuccess(String raw, ApiResponse<MailDetailData> result) {
                // The reply may arrive after the fragment has left its activity, when its views
                // and host are no longer usable.
                if (!isAdded()) {
                    return;
                }
                MailDetailData mail = result.getData();
                // A code other than "0" or no data means the mail is gone: the host is told and
                // the page closes.
                if (!"0".equals(result.getCode()) || mail == null) {
                    if (getActivity() instanceof Listener) {
                        ((Listener) getActivity()).onPageEmpty();
                    }
                    close();
                    return;
                }
                title.setText(mail.getTitle());
                time.setText(mail.getSendTime());
                content.setText(mail.getContent());
                claim.setVisibility(mail.isReceivable() ? View.VISIBLE : View.GONE);
                // Cleared again here, since two loads in flight would otherwise both add their
                // reward cells.
                rewards.removeAllViews();
                if (mail.getThumbList() != null) {
                    for (ThumbInfo thumb : mail.getThumbList()) {
                        View cell = LayoutInflater.from(getContext()).inflate(R.layout.gift_cell, rewards, false);
                        Glide.with(MailFragment.this).load(thumb.getThumb()).into((ImageView) cell.findViewById(R.id.gift_thumb));
                        ((TextView) cell.findViewById(R.id.gift_name)).setText(thumb.getName());
                        ((TextView) cell.findViewById(R.id.gift_num)).setText("x" + thumb.getNum());
                        rewards.addView(cell);
                    }
                }
                // The host is told after every successful load, since opening a mail marks it
                // read.
                if (getActivity() instanceof Listener) {
                    ((Listener) getActivity()).onRefresh();
                }
            }

            @Override
            public void onError(Call call, Exception e, int id) {
                if (isAdded()) {
                    // On failure the page stays open with what it already shows.
                    Toast.makeText(getContext(), R.string.kb, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    private void close() {
        ((MailActivity) getActivity()).showFragment(this, R.anim.a5, R.anim.a8, false);
    }
}
