/*
 * Draws a dress-up figure as a stack of image layers, each described by a DrawableBean held in
 * drawableBeans. setDrawableBean adds a bean or replaces the one with the same layer index,
 * removes beans whose types clash with it, and calls updateLayers, which sorts the list and
 * rebuilds the LayerDrawable the view shows. Images arrive asynchronously through Glide, either
 * from assets for the default body, face and bang or from catalogue image addresses.
 * setListDrawableBean instead restores a whole saved list and fills missing defaults from assets
 * synchronously. The save methods turn the current or the default layers into LastSaveBean
 * records.
 */
package com.belribex.prettygirls.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.belribex.prettygirls.DrawableBeanComparator;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.Glide;
import com.belribex.prettygirls.entity.DrawableBean;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class LDImageView extends ImageView {
    /**
     * Rebuilt from drawables on every updateLayers call and never reused between calls.
     */
    private LayerDrawable layerDrawable;

    public Context context;
    /**
     * Sized to the bean count by resetLayers before each rebuild.
     */
    private Drawable[] drawables;
    /**
     * Holds the current layers. updateLayers sorts it in place, so after a redraw its order is the
     * drawing order, bottom layer first.
     */
    public List<DrawableBean> drawableBeans;
    private boolean appended = true;
    private boolean ready = true;
    private List<DrawableBean.LastSaveBean> lastSaveBeans;
    /**
     * These flags are recomputed on each setListDrawableBean call from the category ids of the
     * restored beans.
     */
    private boolean hasBody = false;
    private boolean hasFace = false;
    private boolean hasBang = false;
    private boolean hasHair = false;

    /**
     * Every constructor stores the context and starts the asynchronous body load, so the view is
     * empty until Glide delivers the bitmap.
     */
    public LDImageView(Context context) {
        super(context);
        this.context = context;
        loadBodyImage();
    }

    public LDImageView(Context context, AttributeSet attrs, int defStyle, int style) {
        super(context, attrs, defStyle, style);
        this.context = context;
        loadBodyImage();
    }

    public LDImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        loadBodyImage();
    }

    public LDImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        loadBodyImage();
    }

    /**
     * Starts from a fresh empty list, so the body bean takes the empty-list path of
     * setDrawableBean.
     */
    private void loadBodyImage() {
        drawableBeans = new ArrayList<>();
        Glide.with(context).load("file:///android_asset/" + "normal_body.png").asBitmap().into(new SimpleTarget<Bitmap>() {
            @Override
            public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> source) {
                Drawable drawable = new BitmapDrawable(resource);
                // In constructor order these are type "5", layer index "3", category "1", no image
                // address and dressup id "1915", the same body record that the other default paths
                // use.
                DrawableBean bodyBean = new DrawableBean("5", "3", drawable, "1", "", "1915");
                setDrawableBean(bodyBean);
                // The listener hears about the body only if it was set before the bitmap arrived.
                if (listener != null) {
                    listener.onBeanLoaded(bodyBean);
                }
            }
        });
    }

    /**
     * Reads the asset synchronously and returns it as a drawable, or null if it cannot be read.
     */
    private static Drawable loadAssetDrawable(Context context, String fileName) {
        // Runs on the caller's thread. An IOException yields null, and the finally block closes
        // the stream whether or not reading succeeded.
        InputStream in = null;
        try {
            in = context.getAssets().open(fileName);
            return Drawable.createFromStream(in, null);
        } catch (IOException e) {
            return null;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
    }

    /* resetLayers是设置图层数，
    功能：按图层数重新创建图层数组。
    */
    private void resetLayers(int count) {
        // Dropping the reference lets updateLayers build a new LayerDrawable; the old one stays on
        // screen until setImageDrawable replaces it.
        if (layerDrawable != null) {
            layerDrawable = null;
        }
        drawables = new Drawable[count];
    }

    /**
     * 图片加载完成的回调。
     */
    public interface OnChangeListener {
        /**
         * Called after the body bean loaded at construction has been applied to the layers.
         */
        void onBeanLoaded(DrawableBean bean);

        void onDefaultsLoaded();
    }

    /**
     * 其他Activity对象与LDImageView对象的桥接。
     */
    public OnChangeListener listener;

    /* 设置元素的combination
      功能：增加或者替换元素时会执行(setDrawableBean)
    */
    public void setDrawableBean(DrawableBean bean) {
        // A null bean is ignored and nothing is redrawn.
        if (bean != null) {
            //appended这个标记，用于确定当前添加的控件是新增还是替换。
            if (drawableBeans.size() == 0) {
                // With an empty list there is nothing to replace or clash with, so the bean is
                // added and drawn directly.
                drawableBeans.add(bean);
                updateLayers(drawableBeans);
            } else {
//              替换图层序号相同的元素
                for (int j = 0; j < drawableBeans.size(); j++) {
                    // For example, with layers 3 and 13 present, a new bean with layer 13 replaces
                    // the entry at position 1 and clears appended. A bean with layer 20 matches
                    // nothing, so appended stays true and the bean is added at the end.
                    DrawableBean drawableBean = drawableBeans.get(j);
                    if (drawableBean != null) {
//                        图层序号相同，那就替换
                        if (drawableBean.getLayerIndex().equals(bean.getLayerIndex())) {
                            drawableBeans.remove(j);
                            drawableBeans.add(j, bean);
                            appended = false;
                            break;
                        }
                    }
//                    否则就是新增的
                    appended = true;
                }

                // After the loop, appended is true only when no entry had the same layer index.
                if (appended) {
                    drawableBeans.add(bean);
                }
                // Type clashes: a type 10 bean removes types 11 and 15, type 11 removes 10 and 15,
                // types 12 to 14 remove 15, and type 15 removes 10 through 14.
                if (bean.getType().equals("10")) {
                    for (int i = 0; i < drawableBeans.size(); i++) {
                        if (drawableBeans.get(i) != null) {
                            if (drawableBeans.get(i).getType().equals("11")) {
                                drawableBeans.remove(i);
                            }
                        }
                    }
                    for (int i = 0; i < drawableBeans.size(); i++) {
                        if (drawableBeans.get(i) != null) {
                            if (drawableBeans.get(i).getType().equals("15")) {
                                drawableBeans.remove(i);
                            }
                        }
                    }
                }
                if (bean.getType().equals("11")) {
                    for (int i = 0; i < drawableBeans.size(); i++) {
                        if (drawableBeans.get(i) != null) {
                            if (drawableBeans.get(i).getType().equals("10")) {
                                drawableBeans.remove(i);
                            }
                        }
                    }
                    for (int i = 0; i < drawableBeans.size(); i++) {
                        if (drawableBeans.get(i) != null) {
                            if (drawableBeans.get(i).getType().equals("15")) {
                                drawableBeans.remove(i);
                            }
                        }
                    }
                }
                if (bean.getType().equals("12") || bean.getType().equals("13") || bean.getType().equals("14")) {
                    for (int i = 0; i < drawableBeans.size(); i++) {
                        if (drawableBeans.get(i) != null) {
                            if (drawableBeans.get(i).getType().equals("15")) {
                                drawableBeans.remove(i);
                            }
                        }
                    }
                }
                if (bean.getType().equals("15")) {
                    for (int i = 0; i < drawableBeans.size(); i++) {
                        if (drawableBeans.get(i) != null) {
                            if (drawableBeans.get(i).getType().equals("10")) {
                                drawableBeans.remove(i);
                            }
                        }
                    }
                    for (int i = 0; i < drawableBeans.size(); i++) {
                        if (drawableBeans.get(i) != null) {
                            if (drawableBeans.get(i).getType().equals("11")) {
                                drawableBeans.remove(i);
                            }
                        }
                    }
                    for (int i = 0; i < drawableBeans.size(); i++) {
                        if (drawableBeans.get(i) != null) {
                            if (drawableBeans.get(i).getType().equals("12")) {
                                drawableBeans.remove(i);
                            }
                        }
                    }
                    for (int i = 0; i < drawableBeans.size(); i++) {
                        if (drawableBeans.get(i) != null) {
                            if (drawableBeans.get(i).getType().equals("13")) {
                                drawableBeans.remove(i);
                            }
                        }
                    }
                    for (int i = 0; i < drawableBeans.size(); i++) {
                        if (drawableBeans.get(i) != null) {
                            if (drawableBeans.get(i).getType().equals("14")) {
                                drawableBeans.remove(i);
                            }
                        }
                    }
                }
                // Redraws once both the replacement and the clash removals are done.
                updateLayers(drawableBeans);
            }
        }

    }

    /**
     * 多个图层之间的合成。先设置图层数，再用LayerDrawable将drawables转成了一层。
     */
    public final void updateLayers(List<DrawableBean> list) {
        // Null or empty input returns without touching the image on screen.
        if (list == null || list.size() == 0) {
            return;
        }
        resetLayers(list.size());
        // The comparator sets the order of drawableBeans. Callers here pass that same list, so the
        // array follows the sorted order and later entries are drawn above earlier ones.
        Collections.sort(drawableBeans, new DrawableBeanComparator());
        for (int i = 0; i < list.size(); i++) {
            DrawableBean bean = list.get(i);
            drawables[i] = bean.getDrawable();
        }
        layerDrawable = new LayerDrawable(drawables);
        setImageDrawable(layerDrawable);
    }

    /**
     * 重置为默认的身体、脸和刘海图层
     */
    public void loadDefaultLayers() {
        // The array is sized again by updateLayers when the first default bitmap arrives.
        int layerCount = 3;
        resetLayers(layerCount);
        if (drawableBeans != null) {
            for (int j = 0; j < drawableBeans.size(); j++) {
            }
            // Clearing the list does not repaint, so the old outfit stays visible until the first
            // default bitmap arrives.
            drawableBeans.clear();
        }
// 加载默认图层
        Glide.with(context).load("file:///android_asset/" + "normal_body.png").asBitmap().into(new SimpleTarget<Bitmap>() {
            @Override
            public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> source) {
                // The three loads finish in any order. Whichever arrives first takes the
                // empty-list path of setDrawableBean, and the others are merged by layer index and
                // type.
                Drawable drawable = new BitmapDrawable(resource);
                DrawableBean bean = new DrawableBean("5", "3", drawable, "1", "", "1915");
                setDrawableBean(bean);
            }
        });
        Glide.with(context).load("file:///android_asset/" + "normal_face.png").asBitmap().into(new SimpleTarget<Bitmap>() {
            @Override
            public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> source) {
                Drawable drawable = new BitmapDrawable(resource);
                DrawableBean bean = new DrawableBean("6", "13", drawable, "2", "", "1609");
                setDrawableBean(bean);
            }
        });
        Glide.with(context).load("file:///android_asset/" + "normal_bang.png").asBitmap().into(new SimpleTarget<Bitmap>() {
            @Override
            public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> source) {
                Drawable drawable = new BitmapDrawable(resource);
                DrawableBean bean = new DrawableBean("7", "15", drawable, "3", "", "1913");
                setDrawableBean(bean);
            }
        });

    }

    /**
     * Returns the live list, not a copy, so changes made by the caller affect the next redraw.
     */
    public List<DrawableBean> getListDrawableBean() {
        return drawableBeans;
    }

    public void setListDrawableBean(List<DrawableBean> beans) {
        // Null or empty input keeps the current layers.
        if (beans == null || beans.size() == 0) {
            return;
        }
        if (drawableBeans != null) {
            for (int j = 0; j < drawableBeans.size(); j++) {
                for (int i = 0; i < beans.size(); i++) {
                    drawableBeans.get(j).getDressupId().equals(beans.get(i).getDressupId());
                }
            }
            drawableBeans.clear();
            drawableBeans = null;
        }
        // The new list holds the given beans, so later changes to the caller's list object do not
        // reach this view, although the beans themselves are shared.
        drawableBeans = new ArrayList<>();
        hasBody = false;
        hasFace = false;
        hasBang = false;
        hasHair = false;
        for (int i = 0; i < beans.size(); i++) {
            drawableBeans.add(beans.get(i));
            // Categories 1, 2, 3 and 7 are the ones given defaults below; a category present in
            // the input suppresses its default.
            if ("1".equals(beans.get(i).getCategoryId())) {
                hasBody = true;
            }
            if ("2".equals(beans.get(i).getCategoryId())) {
                hasFace = true;
            }
            if ("3".equals(beans.get(i).getCategoryId())) {
                hasBang = true;
            }
            if ("7".equals(beans.get(i).getCategoryId())) {
                hasHair = true;
            }
        }
        // Defaults are loaded synchronously from assets here so the complete list can be drawn in
        // one updateLayers call; an unreadable asset gives a null drawable.
        if (!hasBody) {
            drawableBeans.add(new DrawableBean("5", "3", loadAssetDrawable(context, "normal_body.png"), "1", "", "1915"));
        }
        // 加载normal_face
        if (!hasFace) {
            drawableBeans.add(new DrawableBean("6", "13", loadAssetDrawable(context, "normal_face.png"), "2", "", "1609"));
        }
        // 加载normal_bang
        if (!hasBang) {
            drawableBeans.add(new DrawableBean("7", "15", loadAssetDrawable(context, "normal_bang.png"), "3", "", "1913"));
        }
        // 加载normal_hair
        if (!hasHair) {
            // Hair is filled in only on this path; loadDefaultLayers and getClearBean cover body,
            // face and bang only.
            drawableBeans.add(new DrawableBean("2", "1", loadAssetDrawable(context, "normal_hair.png"), "7", "", "1914"));
        }
        updateLayers(drawableBeans);
    }

    //获取当前各图层的保存信息
    public List<DrawableBean.LastSaveBean> getLastSaveBeanDefault() {
        // Each call replaces lastSaveBeans with a new list and returns an empty list when there
        // are no beans. Records follow the list's current order, which is the order of the last
        // redraw.
        lastSaveBeans = new ArrayList<>();
        DrawableBean.LastSaveBean lastSaveBean = null;
        if (drawableBeans != null && drawableBeans.size() > 0) {
            for (int i = 0; i < drawableBeans.size(); i++) {
                DrawableBean bean = drawableBeans.get(i);
                lastSaveBean = new DrawableBean.LastSaveBean(bean.getType(), bean.getLayerIndex(), bean.getCategoryId(), bean.getImg(), bean.getDressupId());
                lastSaveBeans.add(lastSaveBean);
            }
        }
        return lastSaveBeans;

    }

    //获取默认图层的保存信息
    public List<DrawableBean.LastSaveBean> getClearBean() {
        lastSaveBeans = new ArrayList<>();

        // These match the body, face and bang beans that loadDefaultLayers builds, field for
        // field, without their drawables.
        lastSaveBeans.add(new DrawableBean.LastSaveBean("5", "3", "1", "", "1915"));
        lastSaveBeans.add(new DrawableBean.LastSaveBean("6", "13", "2", "", "1609"));
        lastSaveBeans.add(new DrawableBean.LastSaveBean("7", "15", "3", "", "1913"));
        return lastSaveBeans;
    }

    /**
     * Read when a catalogue bitmap arrives, not when it is requested, so turning it off also
     * silences loads already in flight.
     */
    private boolean animateEnabled = true;

    /** Whether a new layer fades in (the game rooms turn it off while redrawing a relayed outfit). */
    public void setAnimateEnabled(boolean enabled) {
        animateEnabled = enabled;
    }

    /** Back to the default body, face and bang; visible false also hides the doll. */
    public void clearDressup(boolean visible) {
        // Visibility changes at once, while the default layers appear only as their bitmaps load.
        loadDefaultLayers();
        setVisibility(visible ? VISIBLE : INVISIBLE);
    }

    /** Puts on a catalogue item, fading it in when animate is set (and animation is enabled). */
    public void setDressup(com.belribex.prettygirls.model.DressupItem item, boolean animate) {
        if (item != null) {
            // A null item is ignored.
            loadDressup(item.getCategoryId(), item.getDressupId(), animate);
        }
    }

    /** Puts on the catalogue item of that category and id; unknown ids are ignored. */
    public void setDressupById(String categoryId, String dressupId) {
        // This path never animates.
        loadDressup(categoryId, dressupId, false);
    }

    private void loadDressup(String categoryId, String dressupId, final boolean animate) {
        // Takes the first catalogue item from RankFactory.create() whose dressup id matches and,
        // when categoryId is non-null, whose category also matches; a null categoryId matches any
        // category.
        for (final com.belribex.prettygirls.model.RankData.RankItem item : com.belribex.prettygirls.util.RankFactory.create()) {
            if (item.dressupId.equals(dressupId) && (categoryId == null || categoryId.equals(item.categoryId))) {
                Glide.with(context).load(item.image).asBitmap().into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> source) {
                        setDrawableBean(new DrawableBean(item.type, item.layerIndex, new BitmapDrawable(resource),
                                item.categoryId, item.image, item.dressupId));
                        if (animate && animateEnabled) {
                            setAlpha(0.3f);
                            // The fade applies to the whole view, starting at 30% opacity and
                            // reaching full opacity over 300 ms.
                            animate().alpha(1f).setDuration(300).start();
                        }
                    }
                });
                // Stops after the first match, so each call starts at most one image load; with no
                // match nothing changes.
                return;
            }
        }
    }
}
