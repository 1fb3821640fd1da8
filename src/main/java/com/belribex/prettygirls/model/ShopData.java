/*
 * The shop page as two lists behind plain getters and setters. The setters store the caller's list
 * itself, not a copy. Each BannerItem is also a ProductItem, so a banner carries its own product.
 */
package com.belribex.prettygirls.model;

import java.util.List;

/**
 * The diamond shop's page: banners on top, then the diamond products.
 */
public class ShopData {
    private List<BannerItem> bannerList;
    private List<ProductItem> productList;

    public List<BannerItem> getBannerList() {
        return bannerList;
    }

    public void setBannerList(List<BannerItem> bannerList) {
        this.bannerList = bannerList;
    }

    public List<ProductItem> getProductList() {
        return productList;
    }

    public void setProductList(List<ProductItem> productList) {
        this.productList = productList;
    }
}
