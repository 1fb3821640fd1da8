package com.belribex.prettygirls.ui;

import com.belribex.prettygirls.TypeReference;
import com.belribex.prettygirls.dress.text.entity.TextListBean;
import com.belribex.prettygirls.entity.ApiResult;

import java.util.List;

/**
 * Anonymous subclass that captures the generic type ApiResult<List<TextListBean>> for parsing.
 */
final class MainActivity$9$1 extends TypeReference<ApiResult<List<TextListBean>>> {

    final MainActivity$9 owner;

    MainActivity$9$1(MainActivity$9 owner) {
        this.owner = owner;
    }
}
