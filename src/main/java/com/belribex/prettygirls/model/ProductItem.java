package com.belribex.prettygirls.model;

/**
 * A diamond product: its name and price, the diamonds it brings (productType "2" adds the
 * diamonds of a card), and whether it can be bought now (buttonDisable "1": not).
 */
public class ProductItem {
    /**
     * Every value is kept as the string received; prices and diamond counts must be parsed before
     * any arithmetic.
     */
    private String productId;
    private String productName;
    private String productPrice;
    private String diamondNum;
    private String cardDiamondNum;
    private String productType;
    private String buttonDisable;
    private String image;

    public String getProductId() {
        return productId;
    }

    public String getProductName() {
        return productName;
    }

    public String getProductPrice() {
        return productPrice;
    }

    public String getDiamondNum() {
        return diamondNum;
    }

    public String getCardDiamondNum() {
        return cardDiamondNum;
    }

    public String getProductType() {
        return productType;
    }

    public String getButtonDisable() {
        return buttonDisable;
    }

    public String getImage() {
        return image;
    }
}
