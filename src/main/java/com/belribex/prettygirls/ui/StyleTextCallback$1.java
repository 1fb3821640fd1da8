package com.belribex.prettygirls.ui;

import com.google.gson.reflect.TypeToken;
import com.belribex.prettygirls.dress.text.entity.TextListBean;
import com.belribex.prettygirls.entity.ApiResponse;

import java.util.List;

/**
 * Anonymous subclass that captures the generic type ApiResponse<List<TextListBean>> for parsing.
 */
final class StyleTextCallback$1 extends TypeToken<ApiResponse<List<TextListBean>>> {

    final StyleTextCallback owner;

    /**
     * A new instance is made per parse; getType on it yields the captured generic type.
     */
    StyleTextCallback$1(StyleTextCallback owner) {
        this.owner = owner;
    }
}
