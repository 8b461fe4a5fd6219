/*
 * Shows a list of images as a grid of square thumbnails, at most three columns wide, and opens a
 * full-screen swipeable viewer when one is tapped. setImagesData stores the list, creates one
 * CustomImageView child per image and wires each child to openDialog. generateChildrenLayout turns
 * the image count into rows and columns, which onMeasure uses for the height and
 * layoutChildrenView uses to place each child. Because rows, columns, totalWidth and listData are
 * shared between these steps, the grid shape must be set before measuring or laying out. The
 * viewer is a Dialog holding a ViewPager of zoomable PhotoView pages, with an IndicatorView
 * showing the current page.
 */
package com.lormevio.xiucheche.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.github.chrisbanes.photoview.PhotoView;
import com.lormevio.xiucheche.R;
import com.weixinninegridlayout.CustomImageView;
import com.weixinninegridlayout.ScreenTools;
import com.weixinninegridlayout.WeiChatImage;
import com.xl.game.tool.DisplayUtil;

import java.util.List;

public class NineGridLayout extends ViewGroup {

    private int columns; // 列数
    private int rows; // 行数
    private int totalWidth; // 总宽度
    /**
     * gap is in pixels and appears twice across the width, so each cell is (width - 2*gap) / 3
     * wide.
     */
    private int gap = 5; // 图片之间的间距
    private List<WeiChatImage> listData; // 存储图片的List集合

    public NineGridLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        ScreenTools instance = ScreenTools.instance(this.getContext());
        // Starting width is the screen width less 80dp; only this constructor sets it, so the
        // one-argument constructor leaves it at 0 until onLayout stores the real width.
        totalWidth = instance.getScreenWidth() - instance.dip2px(80);
    }

    public NineGridLayout(Context context) {
        super(context);
    }

    /**
     * 决定了NineGridLayout的宽和高
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = 0;
        int height = 0;

        int modeWidth = MeasureSpec.getMode(widthMeasureSpec);
        int sizeWidth = MeasureSpec.getSize(widthMeasureSpec);
        int sizeHeight = MeasureSpec.getSize(heightMeasureSpec);

        // rows must be current before the height formula below; after an empty setImagesData it
        // stays 0, and the height is then just the padding.
        if (listData != null) {
            generateChildrenLayout(listData.size());
        }

        switch (modeWidth){
            case MeasureSpec.AT_MOST :
                // Under AT_MOST the offered width is ignored and totalWidth is used instead.
                sizeWidth = totalWidth;
                width = sizeWidth;
                // Height is the cell side times rows, plus the gaps between rows, plus vertical
                // padding; e.g. 300px wide with gap 5 and 2 rows gives (300 - 10) / 3 = 96, so
                // 96*2 + 5 = 197 plus padding. Math.max keeps the gap term at 0 when rows is 0.
                height = (sizeWidth - 2 * gap) / 3 * rows + gap * Math.max(rows - 1, 0) + getPaddingBottom() + getPaddingTop();
                break;
            case MeasureSpec.EXACTLY :
                width = sizeWidth;
                height = (sizeWidth - 2 * gap) / 3 * rows + gap * Math.max(rows - 1, 0) + getPaddingBottom() + getPaddingTop();
                break;
            case MeasureSpec.UNSPECIFIED :
                width = sizeWidth;
                height = (sizeWidth - 2 * gap) / 3 * rows + gap * Math.max(rows - 1, 0) + getPaddingBottom() + getPaddingTop();
                break;
        }

        // Children are measured here with the parent's specs, but layoutChildrenView gives them
        // their real bounds as square cells.
        measureChildren(widthMeasureSpec, heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    /**
     * 设置每张图片的位置
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // The laid-out width replaces the starting estimate, so cell sizes follow the actual
        // bounds.
        totalWidth = r - l;
        layoutChildrenView();
    }

    private void layoutChildrenView() {
        if (listData == null) {
            return;
        }
        int length = listData.size();
        int singleWidth_layout = (totalWidth - 2 * gap) / 3;
        // 设置容器的高度
        ViewGroup.LayoutParams layoutParams = getLayoutParams();
        // Writes the same height as onMeasure back into the layout params; setLayoutParams asks
        // for a new layout pass with it.
        layoutParams.height = singleWidth_layout * rows + gap * (rows - 1) + getPaddingBottom() + getPaddingTop();
        setLayoutParams(layoutParams);
        // Children and listData line up by index, which setImagesData keeps by creating one child
        // per entry.
        for (int i = 0; i < getChildCount(); i++) {
            CustomImageView childrenView = (CustomImageView) getChildAt(i);
            WeiChatImage weiChatImage = listData.get(i);
            if (weiChatImage == null) {
                continue;
            }
            if (childrenView == null) {continue;}
            childrenView.setImageUrl(weiChatImage.getUrl());
            int[] position = findPosition(i);
            // Columns step right from 0 with no left padding, and rows step down from the top
            // padding, each step being one cell plus gap.
            int left = (singleWidth_layout + gap) * position[1];
            int top = (singleWidth_layout + gap) * position[0] + getPaddingTop();
            int right = left + singleWidth_layout;
            int bottom = top + singleWidth_layout;
            childrenView.layout(left, top, right, bottom);
        }
    }

    /**
     * 根据图片索引下标确定当前图片所在矩阵的位置
     */
    private int[] findPosition(int childNum) {
        // Scans the rows x columns grid for the cell whose row-major index equals childNum, e.g. 4
        // with 3 columns gives row 1, column 1; an index outside the grid never matches and {0,0}
        // is returned.
        int[] position = new int[2];
        for (int i = 0; i < rows; i++) {
            for (int j = 0; j < columns; j++) {
                if ((i * columns + j) == childNum) {
                    position[0] = i; // 矩阵中的行
                    position[1] = j; // 矩阵中的列
                    break;
                }
            }
        }

        return position;
    }

    public int getGap() {
        return gap;
    }

    public void setGap(int gap) {
        this.gap = gap;
    }

    /**
     * 设置数据
     *
     * @param listData 需要显示的图片数据的路径集合
     */
    public void setImagesData(List<WeiChatImage> listData) {
        // 如果传入的 listData 为 null 或为空，则清空已有图片后返回
        if(listData == null || listData.isEmpty()){
            // Clearing listData and rows makes onMeasure and layoutChildrenView treat the view as
            // empty.
            removeAllViews();
            this.listData = null;
            rows = 0;
            return;
        }

        removeAllViews();

        // Rows and columns are set from the new count before any child is added or laid out.
        generateChildrenLayout(listData.size());
            // this.listData still holds the previous list here; because removeAllViews just ran,
            // getChildCount is 0, so the else branch also adds size new views and either path ends
            // with one child per image.
            if(this.listData == null) {
                for (int i = 0; i < listData.size(); i++) {
                    addView(generateImageView(),generateDefaultLayoutParams());
                }
            }else {
                int childCount = getChildCount();
                int size = listData.size();
                if (childCount > size){
                    removeViews(size - 1, childCount - size);
                } else if (childCount < size) {
                    for (int i = 0; i < size - childCount; i++) {
                        addView(generateImageView(),generateDefaultLayoutParams());
                    }
                }
            }
        // Stored only after the children exist, so layoutChildrenView sees matching counts.
        this.listData = listData;
        for (int i = 0; i < getChildCount(); i++) {
            final int finalI = i;
            getChildAt(i).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Reads the field at click time, so the viewer shows the list that is current
                    // when the image is tapped; finalI fixes the starting page.
                    openDialog(NineGridLayout.this.listData, finalI);
                }
            });
        }
        // Lays out at once with the current totalWidth instead of waiting for onLayout.
        layoutChildrenView();
    }

    /**
     * Builds a new viewer on each call: pages come from list, the indicator starts at position and
     * follows onPageSelected, and tapping any page cancels the dialog.
     */
    public void openDialog(List<WeiChatImage> list, int position) {
        ViewPager viewPager = new ViewPager(getContext());
        PagerAdapter pagerAdapter = new PagerAdapter(getContext(), list);
        viewPager.setAdapter(pagerAdapter);
        viewPager.setOverScrollMode(ViewPager.OVER_SCROLL_NEVER);
        FrameLayout layout = new FrameLayout(getContext());
        final IndicatorView indicatorView = new IndicatorView(getContext());
        indicatorView.setSize(list.size());
        // Set directly, so the starting dot is right even if no page-selected event is reported
        // for the first page.
        indicatorView.setPosition(position);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                indicatorView.setPosition(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        viewPager.setCurrentItem(position);
        int padding = DisplayUtil.dip2px(getContext(), 24);
        indicatorView.setPadding(padding, padding, padding, padding);
        layout.addView(viewPager, FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        // Placed bottom-centre with WRAP_CONTENT, so IndicatorView measures under AT_MOST as its
        // dot row plus 24dp padding on each side.
        layout.addView(indicatorView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER | Gravity.BOTTOM));
        final Dialog dialog = new Dialog(getContext());
        dialog.setContentView(layout);
        Window window = dialog.getWindow();
        WindowManager.LayoutParams attributes = window.getAttributes();
        attributes.x = 0;
        attributes.width = ViewGroup.LayoutParams.MATCH_PARENT;
        attributes.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        dialog.onWindowAttributesChanged(attributes);
        // Width and height are both MATCH_PARENT, and the decor padding is removed next, so the
        // pager gets the whole window.
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);   // 让dialog宽铺满全屏
        window.getDecorView().setPadding(0, 0, 0, 0);           // 全屏,让ImageView EXCTLY
        dialog.getWindow().setBackgroundDrawable(null);
        // instantiateItem reads mclickListener when each page is built, so this must be set before
        // pages are created.
        pagerAdapter.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.cancel();
            }
        });
        dialog.show();
    }

    /**
     * Pager adapter for the viewer; it makes one PhotoView per image on demand in instantiateItem
     * and removes it in destroyItem.
     */
    private class PagerAdapter extends android.support.v4.view.PagerAdapter {
        List<WeiChatImage> list;
        Context context;
        OnClickListener mclickListener;

        @Override
        public int getCount() {
            return list.size();
        }

        public PagerAdapter(Context context, List<WeiChatImage> list) {
            this.list = list;
            this.context = context;
        }

        public void setOnClickListener(OnClickListener mclickListener) {
            this.mclickListener = mclickListener;
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            // instantiateItem returns the page view itself as its key, so an identity check is
            // enough.
            return view == object;
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            String url = list.get(position).getUrl();
            ImageView imageView = new PhotoView(context);
            // Glide loads the URL into the view asynchronously, and a failed load shows the error
            // drawable.
            Glide.with(context).load(url).error(R.drawable.ninegridview_error_photo).into(imageView);
            container.addView(imageView);
            imageView.setOnClickListener(mclickListener);
            return imageView;
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            container.removeView((View) object);
        }
    }

    /**
     * 生成 ImageView 容器类，放置到布局中
     */
    private CustomImageView generateImageView() {
        CustomImageView imageView = new CustomImageView(getContext());
        // CENTER_CROP fills the square cell, cropping images whose aspect ratio differs.
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        imageView.setBackgroundColor(Color.parseColor("#f5f5f5"));
        return imageView;
    }

    /**
     * 根据图片的数量等信息确定矩阵的大小(行，列)
     */
    private void generateChildrenLayout(int length) {
        // Grid shape by count: 1 to 3 images give one row of that many columns, 4 gives 2x2, 5 or
        // 6 give 2x3, and 7 or more give 3x3; 0 gives one row with no columns.
        if (length <= 3) {
            rows = 1;
            columns = length;
        } else if (length <= 6) {
            rows = 2;
            columns = 3;
            if (length == 4) {
                columns = 2;
            }
        } else {
            rows = 3;
            columns = 3;
        }
    }

}
