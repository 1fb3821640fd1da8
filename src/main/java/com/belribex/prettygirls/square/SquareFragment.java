package com.belribex.prettygirls.square;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belribex.prettygirls.PageFragment;
import com.belribex.prettygirls.connection.ConnectionManager;
import com.cameras.prettygirls.R;

/**
 * The game panel of the square: the chosen game (tab 1 telepathy, 2 memory) and its match
 * button, which asks the server for a room; the room opens when the server names one.
 */
public class SquareFragment extends PageFragment implements View.OnClickListener {
    /**
     * 2 is memory; any other value shows telepathy and matches for it.
     */
    private int tab = 1;
    /**
     * Set by a match tap. Cleared by setTab, reloadSquare, link loss, back or close.
     */
    private boolean matching;
    /** Whether the panel was matching when the server last named a room (reloadSquare). */
    boolean matched;
    private TextView titleText;
    private TextView statusText;
    private TextView matchButton;

    public static SquareFragment newInstance() {
        return new SquareFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.square_fragment, container, false);
        titleText = (TextView) view.findViewById(R.id.square_title);
        statusText = (TextView) view.findViewById(R.id.square_status);
        matchButton = (TextView) view.findViewById(R.id.square_match);
        matchButton.setOnClickListener(this);
        view.findViewById(R.id.square_close).setOnClickListener(this);
        showTab();
        // Runs after showTab, so the host may call setTab with the views already made.
        if (getActivity() instanceof SquareHost) {
            ((SquareHost) getActivity()).onSquareReady();
        }
        return view;
    }

    /** Chooses the game; may come before the view exists, which then shows it when made. */
    public void setTab(int tab) {
        this.tab = tab;
        // Switching games drops a match under way on this side only; nothing is sent to the
        // server.
        matching = false;
        showTab();
    }

    private void showTab() {
        // Views are null before onCreateView; the state is kept and shown once they exist.
        if (titleText == null) {
            return;
        }
        titleText.setText(tab == 2 ? R.string.square_memory : R.string.square_telepathy);
        statusText.setText(matching ? R.string.square_matching
                : ConnectionManager.getInstance().isConnected() ? R.string.square_ready : R.string.square_offline);
        // Disabled while matching, so one tap sends one match request.
        matchButton.setEnabled(!matching);
    }

    /** The user's room state changed on the server: the panel starts over. */
    public void reloadSquare() {
        // Must be copied before matching is cleared below.
        matched = matching;
        matching = false;
        showTab();
    }

    /** The link came back. */
    public void onReconnected() {
        showTab();
    }

    /** The link was lost: a match under way is given up. */
    public void onDisconnected() {
        matching = false;
        showTab();
    }

    /** Back while matching gives the match up; otherwise the panel closes (false). */
    public boolean handleBackPress() {
        if (matching) {
            matching = false;
            showTab();
            return true;
        }
        return false;
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.square_match) {
            // Set before sending so the status shows "matching" at once.
            matching = true;
            SquareController.match(tab == 2 ? SquareController.GAME_MEMORY : SquareController.GAME_TELEPATHY);
            showTab();
        } else if (getActivity() instanceof SquareHost) {
            // Closing the panel gives a match under way up, as back does.
            matching = false;
            showTab();
            ((SquareHost) getActivity()).hideSquareFragment();
        }
    }
}
