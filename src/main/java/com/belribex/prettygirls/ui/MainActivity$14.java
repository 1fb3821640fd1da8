package com.belribex.prettygirls.ui;

import com.belribex.prettygirls.TextEditDialog;
import com.belribex.prettygirls.TextSticker;
import com.belribex.prettygirls.dress.text.entity.StyleTextBean;

/**
 * Applies edited text to a sticker; edited stays false when the text equals the style's original.
 */
final class MainActivity$14 implements TextEditDialog.OnTextConfirmListener {
    final MainActivity activity;
    final TextSticker textSticker;

    MainActivity$14(MainActivity activity, TextSticker textSticker) {
        this.activity = activity;
        this.textSticker = textSticker;
    }

    @Override
    public final void onTextConfirmed(String text) {
        textSticker.text = text;
        textSticker.edited = true;
        // Equal text resets edited, so confirming without changes leaves the sticker marked
        // unedited.
        if (textSticker.bean != null && textSticker.bean instanceof StyleTextBean
                && text.equals(((StyleTextBean) textSticker.bean).getText())) {
            textSticker.edited = false;
        }
        textSticker.refresh();
        // postInvalidate lets the redraw be requested from any thread.
        activity.stickerView.postInvalidate();
    }
}
