/*
 * Shows the diamond shop as one RecyclerView list: setData copies the shop's banner and product
 * lists, banners take the first positions and products follow them. Every row is built in code by
 * Holder, with a 48dp picture, a name and diamond line, and a price at the end, on a white rounded
 * card with a pink border. Banner rows are 120dp tall and product rows 72dp. Taps go to the public
 * clickListener, split into banner and product clicks by position.
 */
package com.belribex.prettygirls.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belribex.prettygirls.ShapeBuilder;
import com.belribex.prettygirls.model.BannerItem;
import com.belribex.prettygirls.model.ProductItem;
import com.belribex.prettygirls.model.ShopData;
import com.belribex.prettygirls.util.DensityUtil;
import com.bumptech.glide.Glide;
import com.cameras.prettygirls.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The diamond shop's list: its banners, then one row per diamond product; a null entry is an
 * empty placeholder row.
 */
public class ProductAdapter extends RecyclerView.Adapter<ProductAdapter.Holder> {
    public interface ProductClickListener {
        void onBannerClick(BannerItem item);

        void onProductClick(ProductItem item);
    }

    /**
     * Public and read at tap time, so it can be set or replaced after rows are bound; while it is
     * null, taps do nothing.
     */
    public ProductClickListener clickListener;
    private final Context context;
    private final List<BannerItem> banners = new ArrayList<>();
    private final List<ProductItem> products = new ArrayList<>();

    public ProductAdapter(Context context) {
        this.context = context;
    }

    /**
     * Replaces both lists wholesale; a null list in the shop data leaves that section empty
     * instead of failing, but data itself must not be null.
     */
    public void setData(ShopData data) {
        banners.clear();
        products.clear();
        if (data.getBannerList() != null) {
            banners.addAll(data.getBannerList());
        }
        if (data.getProductList() != null) {
            products.addAll(data.getProductList());
        }
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        // Type 0 for banner positions and 1 for products: with 2 banners, positions 0 and 1 are
        // type 0 and position 2 is the first product.
        return position < banners.size() ? 0 : 1;
    }

    @Override
    public int getItemCount() {
        return banners.size() + products.size();
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        LinearLayout row = new LinearLayout(context);
        row.setGravity(Gravity.CENTER_VERTICAL);
        int pad = DensityUtil.dp2px(context, 12);
        row.setPadding(pad, pad, pad, pad);
        // The row height follows the view type, so a banner row gets the taller card.
        row.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                DensityUtil.dp2px(context, viewType == 0 ? 120 : 72)));
        ShapeBuilder.builder().solid(Color.WHITE).radius(context, 12).stroke(context, 1, 0xFFFFABCC).applyTo(row);
        return new Holder(row);
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        // Products are indexed after the banners: with 2 banners, position 3 reads
        // products.get(1); a null entry gives a blank row.
        final ProductItem item = position < banners.size() ? banners.get(position) : products.get(position - banners.size());
        final boolean banner = position < banners.size();
        holder.name.setText(item == null ? "" : item.getProductName());
        holder.diamonds.setText(item == null || TextUtils.isEmpty(item.getDiamondNum()) ? ""
                : context.getString(R.string.diamond_shop_amount, item.getDiamondNum()));
        // Banner rows never show a price, even when the item carries one.
        holder.price.setText(item == null || banner ? "" : context.getString(R.string.diamond_shop_price, item.getProductPrice()));
        // Cleared first so a recycled row does not keep the previous item's picture when this item
        // has none.
        holder.image.setImageDrawable(null);
        if (item != null && !TextUtils.isEmpty(item.getImage())) {
            Glide.with(context).load(item.getImage()).into(holder.image);
        }
        // Rebuilt on every bind so it captures this row's item and kind; a banner item is cast
        // back to BannerItem for onBannerClick.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickListener == null) {
                    return;
                }
                if (banner) {
                    clickListener.onBannerClick((BannerItem) item);
                } else {
                    clickListener.onProductClick(item);
                }
            }
        });
    }

    static final class Holder extends RecyclerView.ViewHolder {
        final ImageView image;
        final TextView name, diamonds, price;

        /**
         * Children go into the row passed in: the picture, then a vertical text column with weight
         * 1 that takes the leftover width, then the price at the end.
         */
        Holder(LinearLayout row) {
            super(row);
            Context context = row.getContext();
            image = new ImageView(context);
            row.addView(image, new LinearLayout.LayoutParams(DensityUtil.dp2px(context, 48), DensityUtil.dp2px(context, 48)));
            LinearLayout texts = new LinearLayout(context);
            texts.setOrientation(LinearLayout.VERTICAL);
            name = new TextView(context);
            name.setTextColor(Color.BLACK);
            diamonds = new TextView(context);
            diamonds.setTextColor(0xFFFF6BA6);
            texts.addView(name);
            texts.addView(diamonds);
            row.addView(texts, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
            price = new TextView(context);
            price.setTextColor(0xFFFF6BA6);
            row.addView(price);
        }
    }
}
