/*
 * Fills the base card holder for one person scene card: its name, its thumbnail cropped to fill
 * through Glide, and a diamond price label that is shown only while the card is still locked.
 */
package com.belribex.prettygirls.adapter;

import android.content.Context;
import android.view.View;

import com.belribex.commons.adapter.BaseCardAdapter;
import com.belribex.prettygirls.bean.PersonCard;
import com.bumptech.glide.Glide;
import com.cameras.prettygirls.R;

/**
 * The personal centre's person scene cards: picture, name, and the diamond price while locked.
 */
public class PersonCardAdapter extends BaseCardAdapter<PersonCard> {
    public PersonCardAdapter(Context context) {
        super(context);
    }

    @Override
    protected void bind(CardHolder holder, PersonCard card) {
        holder.name.setText(card.getName());
        // Locked unless isUnlock is exactly "1", so a null, empty or "0" value all show the price
        // label.
        boolean locked = !"1".equals(card.getIsUnlock());
        holder.lock.setVisibility(locked ? View.VISIBLE : View.GONE);
        holder.lock.setText(context.getString(R.string.profile_card_price, card.getDiamondPrice()));
        Glide.with(context).load(card.getThumb()).centerCrop().into(holder.thumb);
    }
}
