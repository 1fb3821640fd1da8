/*
 * Applies text from the edit dialog to one text sticker and redraws the sticker view.
 */
package com.belribex.prettygirls.ui;

import com.belribex.prettygirls.TextEditDialog;
import com.xiaopo.flying.sticker.TextSticker;
import com.belribex.prettygirls.dress.text.entity.StyleTextBean;

final class TextConfirmListener implements TextEditDialog.OnTextConfirmListener {
    final MainActivity activity;
    final TextSticker textSticker;

    TextConfirmListener(MainActivity activity, TextSticker textSticker) {
        this.activity = activity;
        this.textSticker = textSticker;
    }

    @Override
    public final void onTextConfirmed(String text) {
        textSticker.text = text;
        // edited becomes false only when the text equals the StyleTextBean's own text, as when the
        // preset is confirmed unchanged; with any other data type the sticker counts as edited.
        textSticker.edited = true;
        if (textSticker.data != null && textSticker.data instanceof StyleTextBean
                && text.equals(((StyleTextBean) textSticker.data).getText())) {
            textSticker.edited = false;
        }
        // The sticker is refreshed first, then postInvalidate requests a redraw, which also works
        // when called off the UI thread.
        textSticker.refresh();
        activity.stickerView.postInvalidate();
    }
}
