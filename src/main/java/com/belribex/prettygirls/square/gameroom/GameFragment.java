/*
 * Shows the room's chat and sends the player's typed lines out through the listener. The view
 * fills linesText and input, which stay null until then, so reset and setMessages do nothing
 * before the view exists. The send button trims the input and hands any non-empty text to the
 * listener. setMessages rebuilds the whole text from the list it is given each time.
 */
package com.belribex.prettygirls.square.gameroom;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.belribex.prettygirls.PageFragment;
import com.belribex.prettygirls.square.model.ChatMessage;
import com.cameras.prettygirls.R;

import java.util.List;

/** The room's chat: the lines so far and an input whose text goes to the listener. */
public class GameFragment extends PageFragment {
    public interface Listener {
        void onChat(String text);
    }

    /**
     * Set by the owner; while null, a send is dropped and the typed text stays in the input.
     */
    public Listener listener;
    private TextView linesText;
    private EditText input;

    public static GameFragment newInstance() {
        return new GameFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.room_chat_fragment, container, false);
        linesText = (TextView) view.findViewById(R.id.room_chat_lines);
        input = (EditText) view.findViewById(R.id.room_chat_input);
        view.findViewById(R.id.room_chat_send).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trimming means a line of only spaces counts as empty and is never sent.
                String text = input.getText().toString().trim();
                if (text.length() > 0 && listener != null) {
                    listener.onChat(text);
                    // Cleared only after a send, so nothing typed is lost when no listener is set.
                    input.setText("");
                }
            }
        });
        return view;
    }

    /** Closes the input (the keyboard goes with it). */
    public void reset() {
        if (input != null) {
            input.clearFocus();
        }
    }

    /** Shows the room's lines, the last ones at the bottom. */
    public void setMessages(List<ChatMessage> messages) {
        if (linesText == null) {
            return;
        }
        StringBuilder lines = new StringBuilder();
        // Only the last five messages are shown: with 8 messages, i runs from 3 to 7; with 3, from
        // 0. The list must not be null.
        for (int i = Math.max(0, messages.size() - 5); i < messages.size(); i++) {
            ChatMessage message = messages.get(i);
            lines.append(message.getNickname()).append(": ").append(message.getMsgText()).append('\n');
        }
        // trim drops the final newline; an empty list gives empty text.
        linesText.setText(lines.toString().trim());
    }
}
