package com.belribex.prettygirls;

/**
 * What a screen showing a web page does for the page's prettygirls:// links (RouterActivity calls it).
 */
public interface NativeBridge {
    /**
     * prettygirls://pay?payName=&payPrice=&payProductId= : pay for the product in this screen.
     */
    void onPayRequest(String name, String price, String productId);

    /**
     * prettygirls://shop?categoryId= when the page was opened from the shop: hand the category back.
     */
    void returnCategory(String categoryId);

    /**
     * prettygirls://share?title=&desc=&url= : offer to share the page with these texts.
     */
    void setShareInfo(String title, String text, String url);
}
