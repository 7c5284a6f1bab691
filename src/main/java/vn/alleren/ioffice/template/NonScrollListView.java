/*
 * A ListView that is always as tall as all of its rows, so it does not scroll itself and a
 * scrolling parent can scroll it instead.
 */
package vn.alleren.ioffice.template;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.ListView;

public class NonScrollListView extends ListView {

  public NonScrollListView(Context context) {
    super(context);
  }

  public NonScrollListView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public NonScrollListView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
  }

  @Override
  public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

    // A very large AT_MOST height bound lets the list measure every row at full height.
    heightMeasureSpec = MeasureSpec.makeMeasureSpec(0x1FFFFFFF, MeasureSpec.AT_MOST);
    super.onMeasure(widthMeasureSpec, heightMeasureSpec);

    ViewGroup.LayoutParams params = getLayoutParams();
    // The measured full height is written back into the layout params, so the view keeps that
    // height.
    params.height = getMeasuredHeight();
  }
}
