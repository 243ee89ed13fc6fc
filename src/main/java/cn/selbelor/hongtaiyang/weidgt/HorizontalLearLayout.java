/*
 * Flow layout that places children left to right and wraps them onto new rows. onMeasure measures
 * each visible child, groups the children into Line objects in mLines and takes its own height
 * from those rows. onLayout then walks mLines, and each Line positions its views, centred
 * vertically. Layout therefore uses the rows built by the last onMeasure.
 */
package cn.selbelor.hongtaiyang.weidgt;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import cn.selbelor.hongtaiyang.utils.MyUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 横向的线性布局
 */

public class HorizontalLearLayout extends ViewGroup {
    /**
     * The horizontal gap is three times, and the row gap four times, the MyUtils.dip2px value for
     * 4.
     */
    private final int DEFAULT_SPACING = MyUtils.dip2px(HorizontalLearLayout.this.getContext(), 4);
    private int mHorizontalSpacing = DEFAULT_SPACING * 3;//每个item横向的间距
    private int mVerticalSpacing = DEFAULT_SPACING * 4;//每个item竖向的间距
    /**
     * mLines holds finished rows, mLine the row being filled and mUseWidth its running width
     * including gaps, and onMeasure rebuilds all three.
     */
    private List<Line> mLines = new ArrayList<Line>();
    private Line mLine = null;
    private int mUseWidth = 0;//记录行已使用的宽度
    private boolean needRelayout = true;

    public HorizontalLearLayout(Context context) {
        super(context);

    }

    public HorizontalLearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);

    }

    public HorizontalLearLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

    }

    private void restoreWidth() {
        mLines.clear();
        mLine = new Line();
        mUseWidth = 0;
    }

    /**
     * Archives the current row and starts a new one, and it returns false, so callers keep
     * measuring.
     */
    private boolean newLine() {
        /**
         * 创建一个新的行，表示里一行的数据已经布局完毕。因此把当前数据存起来，归档。
         */
        mLines.add(mLine);
        mUseWidth = 0;
        mLine = new Line();
        return false;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int selfWidth = MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
        int selfHeight = MeasureSpec.getSize(heightMeasureSpec) - getPaddingTop() - getPaddingBottom();
        int selfWidthMode = MeasureSpec.getMode(widthMeasureSpec);
        int selfHeightMode = MeasureSpec.getMode(heightMeasureSpec);
        restoreWidth();
        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            View view = getChildAt(i);
            if (view.getVisibility() == GONE) continue;
            // An EXACTLY parent spec is passed to children as AT_MOST, so a child may be narrower
            // than the row, while other modes pass through unchanged.
            int wSpec = MeasureSpec.makeMeasureSpec(selfWidth,
                    selfWidthMode == MeasureSpec.EXACTLY ? MeasureSpec.AT_MOST : selfWidthMode);
            int hSpec = MeasureSpec.makeMeasureSpec(selfHeight,
                    selfHeightMode == MeasureSpec.EXACTLY ? MeasureSpec.AT_MOST : selfHeightMode);
            view.measure(wSpec, hSpec);//先测自己量这个view
            if (mLine == null) mLine = new Line();

            int width = view.getMeasuredWidth();
            mUseWidth += width;
            System.out.println("mUseWidth:::::::::" + mUseWidth);
            System.out.println("widthSize:::::::::" + selfWidth);
            // Example with a 100 content width, a 12 gap and children 40 wide: the second child
            // brings the total to 92 and fits, its gap makes 104 and closes the row, and the third
            // child starts a new row.
            if (mUseWidth > selfWidth) {//判断是否已经超过了控件本来的宽度
                // A child too wide for an empty row takes that row alone, and the row is closed at
                // once.
                if (mLine.getCount() == 0) {//当前行为空时，该view单独占一行
                    mLine.addView(view);//添加view到行数据来，必须要添加，否则每行就无处可添了。

                    if (newLine()) break;//结束测量
                } else {
                    // Otherwise the full row is archived and the child opens the next row, whose
                    // used width restarts at its width plus one gap.
                    if (newLine()) break;//结束测量
                    mLine.addView(view);//添加view到行数据来，必须要添加
                    mUseWidth += width;//记录已经使用掉的宽度
                    mUseWidth += mHorizontalSpacing;//记录已经使用掉的宽度
                }
            } else {
                mLine.addView(view);
                mUseWidth += mHorizontalSpacing;//记录已经使用掉的宽度
                if (mUseWidth >= selfWidth) {//判断是否换行
                    if (newLine()) break;
                }
            }
        }
        if (mLines != null && mLine.getCount() > 0 && !mLines.contains(mLine))//保存最后一行
            mLines.add(mLine);

        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec),
                reslove_size(widthMeasureSpec, heightMeasureSpec));
    }

    /**
     * Example: rows 50 and 40 tall, a 16 gap and no padding need 50+16+40 = 106, which resolveSize
     * then fits to the height spec.
     */
    private int reslove_size(int widthMeasureSpec, int heightMeasureSpec) {
        int selfNeedHeight = 0;
        int size = mLines.size();
        for (int i = 0; i < size; i++) {
            Line line = mLines.get(i);
            selfNeedHeight += line.mHeight;
        }
        int totalHeith = selfNeedHeight + mVerticalSpacing * Math.max(size - 1, 0) + getPaddingTop() + getPaddingBottom();
        MyUtils.log("totalHeith:::::::::" + totalHeith);
        return resolveSize(totalHeith, heightMeasureSpec);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // needRelayout starts true, so the first placement waits for a call with changed set;
        // after that the flag stays false and every call lays out.
        if (!needRelayout || changed) {
            needRelayout = false;
            int top = getPaddingLeft();
            int left = getPaddingTop();
            for (int i = 0; i < mLines.size(); i++) {
                Line line = mLines.get(i);
                line.layoutLine(top, left);
                left += line.mHeight + mVerticalSpacing;
            }

        }
    }


    /**
     * mWidth sums the measured widths of the row's views without gaps, and mHeight tracks the
     * tallest; a stored row always holds at least one view, so layoutLine never divides by zero.
     */
    class Line {
        int mHeight = 0;
        int mWidth = 0;

        public int getCount() {
            return lineViews.size();
        }

        public void addView(View view) {
            lineViews.add(view);
            mWidth += view.getMeasuredWidth();
            int h = view.getMeasuredHeight();
            mHeight = mHeight >= h ? mHeight : h;
        }

        private List<View> lineViews = new ArrayList<View>();

        /**
         * top is the x position, starting at the left padding, and left is the y position. With a
         * 100 content width, views of 40 and 40 and a 12 gap, rest is 8 and itemHeight is 8/2 - 1
         * = 3.
         */
        void layoutLine(int top, int left) {
            int itemMargin = 0;//记录item间的间距
            int max = HorizontalLearLayout.this.getMeasuredWidth() - HorizontalLearLayout.this.getPaddingLeft() - HorizontalLearLayout.this.getPaddingRight();
            int count = getCount();
            int rest = max - mWidth - mHorizontalSpacing * (count - 1);

            int itemHeight;

            if (rest >= 0) {
                itemHeight = (int) (1.0f * (rest / count - 1) + 0.5);
            } else {
                itemHeight = 0;
            }

            if (rest >= 0) {
                int paddingT;
                for (int i = 0; i < count; i++) {
                    View view = lineViews.get(i);
                    int width = view.getMeasuredWidth();
                    int height = view.getMeasuredHeight();

                    //调整top属性, 使之居中
                    paddingT = (int) ((mHeight - height) / 2 + 0.5);
                    // The view is centred by integer halving: a row 50 tall and a view 30 tall
                    // give an offset of 10.
                    if (paddingT < 0) paddingT = 0;

                    //不是最后一列的view, 宽度设置为测量宽度
                    int w = width;
                    if (i < count - 1){//如果不是当行当中最后一个元素
                          w +=  itemMargin;
                        view.getLayoutParams().width = w ;
                    }

                    // A positive itemHeight remeasures the view at exactly w by its own height.
                    if (itemHeight > 0) { //还剩下空白
                        view.measure(MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY),
                                MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
                    }

                    System.out.println("left:"+top+"top"+left);
                    view.layout(top, left + paddingT, top + w, left + paddingT + height);//子view摆放layout
                    // The next x position is the measured width plus the horizontal gap.
                    top += view.getMeasuredWidth() + mHorizontalSpacing;

                }

            } else {
                // An overfull row is placed only when it holds one view, at its measured size;
                // other overfull rows get no layout call here.
                if (count == 1) {
                    View view = lineViews.get(0);
                    view.layout(top, left, top + view.getMeasuredWidth(), left + view.getMeasuredHeight());
                }
            }

        }

    }


}
