/*
 * Shows the chooser's subjects as buttons, together with a refresh button and a think-time
 * countdown. Picking a subject dismisses the dialog, which stops the countdown, and then reports
 * the subject. Refresh only calls the listener, and the shown list stays until setSubjects runs
 * again.
 */
package com.belribex.prettygirls.square.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.CountDownTimer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belribex.prettygirls.square.model.SubjectItem;
import com.cameras.prettygirls.R;

import java.util.List;

/** The chooser's subjects: pick one, or ask for another batch while batches are left. */
public class SubjectDialog extends Dialog {
    public interface Listener {
        void onRefresh();

        void onSubjectSelected(SubjectItem subject);
    }

    public Listener listener;
    private final LinearLayout list;
    private final TextView timeText;
    private final Button refreshButton;
    /**
     * At most one countdown exists at a time, because both setThinkTime and dismiss cancel the one
     * held here.
     */
    private CountDownTimer timer;

    public SubjectDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.room_subject_dialog);
        // Not cancelable, so back or an outside tap cannot close it.
        setCancelable(false);
        list = (LinearLayout) findViewById(R.id.subject_list);
        timeText = (TextView) findViewById(R.id.subject_time);
        refreshButton = (Button) findViewById(R.id.subject_refresh);
        refreshButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onRefresh();
                }
            }
        });
    }

    /** changeNum: how many more batches may be asked for. */
    public void setSubjects(List<SubjectItem> subjects, int changeNum) {
        list.removeAllViews();
        // A changeNum of zero or less disables refresh; the label still shows the count.
        refreshButton.setEnabled(changeNum > 0);
        refreshButton.setText(getContext().getString(R.string.subject_refresh, changeNum));
        // A null list leaves no subject buttons, but the refresh state is still set.
        if (subjects == null) {
            return;
        }
        for (final SubjectItem subject : subjects) {
            Button button = (Button) LayoutInflater.from(getContext()).inflate(R.layout.room_wardrobe_item, list, false);
            button.setText(subject.getTitle());
            button.setTag("subject_" + subject.getTelepathyId());
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Dismissing first cancels the countdown, through the override below, before
                    // the listener runs.
                    dismiss();
                    if (listener != null) {
                        listener.onSubjectSelected(subject);
                    }
                }
            });
            list.addView(button);
        }
    }

    public void setThinkTime(long seconds) {
        if (timer != null) {
            timer.cancel();
        }
        // With seconds at 30, the timer runs for 30000 ms and ticks every 1000 ms; a tick with
        // 2500 ms left shows "2" because the division truncates.
        timer = new CountDownTimer(seconds * 1000, 1000) {
            @Override
            public void onTick(long left) {
                timeText.setText(String.valueOf(left / 1000));
            }

            @Override
            public void onFinish() {
                // onTick is not called at zero, so the end writes "0" itself.
                timeText.setText("0");
            }
        }.start();
    }

    @Override
    public void dismiss() {
        // Cancelling here stops ticks from writing to the view after the dialog closes, whether it
        // closed through a pick or from outside.
        if (timer != null) {
            timer.cancel();
        }
        super.dismiss();
    }
}
