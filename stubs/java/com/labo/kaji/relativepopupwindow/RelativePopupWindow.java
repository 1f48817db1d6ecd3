/* Stand-in for RelativePopupWindow (not served by any registry here): a PopupWindow shown at a place
   relative to its anchor. */
package com.labo.kaji.relativepopupwindow;

import android.content.Context;
import android.view.View;
import android.widget.PopupWindow;

public class RelativePopupWindow extends PopupWindow {

    public RelativePopupWindow(Context context) {
        super(context);
    }

    /**
     * vertPos: 0 centre, 1 above, 2 below, 3 top edges aligned, 4 bottom edges aligned.
     * horizPos: 0 centre, 1 left of, 2 right of, 3 left edges aligned, 4 right edges aligned.
     */
    public void showOnAnchor(View anchor, int vertPos, int horizPos) {
        View content = getContentView();
        content.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        int width = content.getMeasuredWidth();
        int height = content.getMeasuredHeight();
        int[] ys = {-(anchor.getHeight() + height) / 2, -(anchor.getHeight() + height), 0, -anchor.getHeight(), -height};
        int[] xs = {(anchor.getWidth() - width) / 2, -width, anchor.getWidth(), 0, anchor.getWidth() - width};
        showAsDropDown(anchor, xs[horizPos], ys[vertPos]);
    }
}
