package com.belribex.prettygirls.mail.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belribex.prettygirls.mail.bean.MailInfo;
import com.cameras.prettygirls.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The mailbox rows: title, date, an unread dot, and an action button (claim the rewards, or delete).
 * A tap on the row opens the mail; the button selects it for its action.
 */
public class MailAdapter extends RecyclerView.Adapter<MailAdapter.Holder> {
    public interface Listener {
        void onItemClick(String emailId);

        void onItemSelected(MailInfo mail);
    }

    private final Context context;
    public List<MailInfo> mails = new ArrayList<>();
    public Listener listener;

    public MailAdapter(Context context) {
        this.context = context;
    }

    /** Shows list; refresh rebinds every row, otherwise only the rows that changed. */
    public void setData(List<MailInfo> list, boolean refresh) {
        List<MailInfo> old = mails;
        // A copy, so later changes to the caller's list do not reach the rows before the next
        // setData.
        mails = new ArrayList<>(list);
        // Per-row notifies need old and new rows to line up by index; a size change or a forced
        // refresh rebinds all.
        if (refresh || old.size() != mails.size()) {
            notifyDataSetChanged();
            return;
        }
        for (int i = 0; i < mails.size(); i++) {
            if (!same(old.get(i), mails.get(i))) {
                notifyItemChanged(i);
            }
        }
    }

    private static boolean same(MailInfo a, MailInfo b) {
        // Rows match when id, read state and claimability agree; emailId must be non-null in the
        // old row.
        return a.getEmailId().equals(b.getEmailId()) && a.getIsRead() == b.getIsRead()
                && MailInfo.isReceivable(a) == MailInfo.isReceivable(b);
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(context).inflate(R.layout.mail_item, parent, false));
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        // Final so each click listener keeps the mail bound here, even if mails is replaced later.
        final MailInfo mail = mails.get(position);
        holder.title.setText(mail.getTitle());
        holder.time.setText(mail.getSendTime());
        // Any isRead other than 1 shows the dot; INVISIBLE keeps the row's layout unchanged.
        holder.unread.setVisibility(mail.getIsRead() == 1 ? View.INVISIBLE : View.VISIBLE);
        holder.action.setText(MailInfo.isReceivable(mail) ? R.string.iy : R.string.ix);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onItemClick(mail.getEmailId());
                }
            }
        });
        holder.action.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onItemSelected(mail);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return mails.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        final TextView title;
        final TextView time;
        final View unread;
        final TextView action;

        Holder(View view) {
            super(view);
            title = view.findViewById(R.id.mail_title);
            time = view.findViewById(R.id.mail_time);
            unread = view.findViewById(R.id.mail_unread);
            action = view.findViewById(R.id.mail_action);
        }
    }
}
