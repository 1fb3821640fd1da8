/*
 * Lists tasks as rows built from SquareTask fields and reports a tapped claim to the listener.
 * setData rebuilds every row, so calling it again with updated tasks refreshes the taken and ready
 * states.
 */
package com.belribex.prettygirls.square.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belribex.prettygirls.square.bean.SquareTask;
import com.cameras.prettygirls.R;

import java.util.List;

/**
 * The square's task list: each task's progress, and a claim button on those whose reward is
 * ready (complete, or of reward type "1", and not yet taken).
 */
public class SquareDialog extends Dialog {
    public interface Listener {
        void onTaskSelected(String taskId);
    }

    public Listener listener;
    private final LinearLayout list;

    public SquareDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.square_dialog);
        list = (LinearLayout) findViewById(R.id.square_tasks);
        findViewById(R.id.square_tasks_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    public void setData(List<SquareTask> tasks) {
        // Rows are cleared first, so a null list leaves the dialog empty.
        list.removeAllViews();
        if (tasks == null) {
            return;
        }
        for (final SquareTask task : tasks) {
            // Null entries are skipped rather than drawn as blank rows.
            if (task == null) {
                continue;
            }
            View row = getLayoutInflater().inflate(R.layout.square_task_item, list, false);
            ((TextView) row.findViewById(R.id.square_task_title)).setText(getContext().getString(
                    R.string.square_task_progress, task.getTitle(), task.getCurrentNum(), task.getTotalNum()));
            Button claim = (Button) row.findViewById(R.id.square_task_claim);
            claim.setTag("task_" + task.getTaskId());
            boolean taken = "1".equals(task.getIsGet());
            // For example, currentNum "3" of totalNum "5" with rewardType "0" is not ready, "5" of
            // "5" is ready, rewardType "1" is ready at any progress, and isGet "1" is never ready.
            // Unparsable counts become 0, so 0 of 0 is ready.
            boolean ready = !taken && (parse(task.getCurrentNum()) >= parse(task.getTotalNum()) || "1".equals(task.getRewardType()));
            claim.setText(taken ? R.string.square_task_taken : R.string.square_task_claim);
            claim.setEnabled(ready);
            // A disabled button gets no clicks, so only ready tasks reach the listener; the dialog
            // stays open and shows the old state until setData runs again.
            claim.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onTaskSelected(task.getTaskId());
                    }
                }
            });
            list.addView(row);
        }
    }

    /**
     * Integer.parseInt also throws NumberFormatException for null, so null, empty, padded or
     * out-of-range text all read as 0.
     */
    private static int parse(String number) {
        try {
            return Integer.parseInt(number);
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
