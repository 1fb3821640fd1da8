/*
 * Shows the memory round's subject title and the outfit's score with its detail, plus a close
 * button that calls the listener. showResult stores both values and draws them. The result is
 * kept, so it is drawn when the view is made even if it arrived earlier.
 */
package com.belribex.prettygirls.square.gameroom;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belribex.prettygirls.PageFragment;
import com.belribex.prettygirls.square.entity.DressupScore;
import com.belribex.prettygirls.square.entity.SubjectInfo2;
import com.cameras.prettygirls.R;

/** The memory round's own result: the subject and the score the server gave the outfit. */
public class ResultFragment extends PageFragment {
    public interface Listener {
        void onClose();
    }

    public Listener listener;
    private TextView titleText;
    private TextView scoreText;
    private SubjectInfo2 subject;
    /**
     * Nothing is drawn while this is null, even if a subject was given.
     */
    private DressupScore score;

    public static ResultFragment newInstance() {
        return new ResultFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.room_result_fragment, container, false);
        titleText = (TextView) view.findViewById(R.id.room_result_title);
        scoreText = (TextView) view.findViewById(R.id.room_result_score);
        view.findViewById(R.id.room_result_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onClose();
                }
            }
        });
        // Draws a result that came before the view existed.
        show();
        return view;
    }

    public void showResult(SubjectInfo2 subject, DressupScore score) {
        this.subject = subject;
        this.score = score;
        show();
    }

    private void show() {
        // Waits for both the view and a score; a missing subject only leaves the title empty.
        if (scoreText == null || score == null) {
            return;
        }
        titleText.setText(subject == null || subject.getTitle() == null ? "" : subject.getTitle());
        // A missing total shows as "0" and a missing detail as an empty string, filled into the
        // room_score format.
        scoreText.setText(getString(R.string.room_score, score.getTotalScore() == null ? "0" : score.getTotalScore(),
                score.getScoreDetail() == null ? "" : score.getScoreDetail()));
    }
}
