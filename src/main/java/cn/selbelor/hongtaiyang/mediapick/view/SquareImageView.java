/*
 * Image view that stays square by measuring with the width spec for both dimensions, so its height
 * tracks whatever width the parent allows.
 */
package cn.selbelor.hongtaiyang.mediapick.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

public class SquareImageView extends AppCompatImageView {

  public SquareImageView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    // height follows width to keep the view square
    super.onMeasure(widthMeasureSpec, widthMeasureSpec);
  }
}
