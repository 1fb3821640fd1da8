/*
 * A RecyclerView adapter that shows one text line per player row: a waiting text, or a score or
 * MVP text with the number of catalogue items the player wore. setRanks supplies the catalogue
 * used for that count, and setRows replaces the rows. reset sorts the rows by score only when the
 * caller has set pendingRank, then redraws.
 */
package com.belribex.prettygirls.square.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belribex.prettygirls.model.RankData;
import com.belribex.prettygirls.square.entity.PlayerRow;
import com.cameras.prettygirls.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * The memory round's result grid: each player, whether they handed in, their score and MVP mark.
 * A ranking that came while the own result showed (pendingRank) is sorted in by reset().
 */
public class PlayerAdapter extends RecyclerView.Adapter<PlayerAdapter.Holder> {
    /**
     * Set by the caller and cleared by reset after it sorts.
     */
    public boolean pendingRank;
    private final Context context;
    private final List<PlayerRow> rows = new ArrayList<>();
    /**
     * Never null: setRanks replaces a null argument with an empty list.
     */
    private List<RankData.RankItem> ranks = new ArrayList<>();

    public PlayerAdapter(Context context) {
        this.context = context;
    }

    /** The dress-up catalogue, to count each outfit's items. */
    public void setRanks(List<RankData.RankItem> ranks) {
        // The list itself is kept, not a copy, so later changes the caller makes to it show at the
        // next bind.
        this.ranks = ranks == null ? new ArrayList<RankData.RankItem>() : ranks;
        notifyDataSetChanged();
    }

    public void setRows(List<PlayerRow> rows, boolean refresh) {
        this.rows.clear();
        // The rows are copied into the adapter's own list; a null argument makes addAll throw.
        this.rows.addAll(rows);
        if (refresh) {
            notifyDataSetChanged();
        }
    }

    public List<PlayerRow> getRows() {
        // This is the live list, so edits to it show only after the next notify.
        return rows;
    }

    /** Puts a pending ranking in score order. */
    public void reset() {
        if (pendingRank) {
            pendingRank = false;
            // Rows are sorted by score, highest first, and Collections.sort keeps equal scores in
            // their old order; for example, totals "12", "x", "30" become 30, 12, x.
            Collections.sort(rows, new Comparator<PlayerRow>() {
                @Override
                public int compare(PlayerRow a, PlayerRow b) {
                    return score(b) - score(a);
                }
            });
        }
        // The grid is redrawn even when no ranking was pending.
        notifyDataSetChanged();
    }

    private static int score(PlayerRow row) {
        try {
            return Integer.parseInt(row.getTotalScore());
        } catch (NumberFormatException e) {
            // A null or non-numeric total becomes -1, which sorts after every non-negative score.
            return -1;
        }
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(context).inflate(R.layout.room_player_item, parent, false));
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        PlayerRow row = rows.get(position);
        // Counts the catalogue entries whose id appears in the player's list, so ids outside the
        // catalogue are not counted; for example, a list of a, b, z against a catalogue of a, b, c
        // gives 2.
        int worn = 0;
        if (row.getDressupIdList() != null) {
            for (RankData.RankItem item : ranks) {
                worn += row.getDressupIdList().contains(item.dressupId) ? 1 : 0;
            }
        }
        // A complete row passes the name, total and worn count to the MVP text when isMvp is "1",
        // and to the score text otherwise; an incomplete row shows only the name in the waiting
        // text.
        holder.text.setText(row.isComplete()
                ? context.getString("1".equals(row.getIsMvp()) ? R.string.room_player_mvp : R.string.room_player_score,
                row.getUserName(), row.getTotalScore(), worn)
                : context.getString(R.string.room_player_waiting, row.getUserName()));
    }

    @Override
    public int getItemCount() {
        return rows.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        final TextView text;

        Holder(View view) {
            super(view);
            text = (TextView) view;
        }
    }
}
