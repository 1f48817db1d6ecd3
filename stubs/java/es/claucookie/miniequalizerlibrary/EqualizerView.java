/* Stand-in for EqualizerView (not served by any registry here): three bars that bounce while
   animating. */
package es.claucookie.miniequalizerlibrary;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.LinearLayout;

public class EqualizerView extends LinearLayout {

    public EqualizerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.BOTTOM);
        for (int i = 0; i < 3; i++) {
            View bar = new View(context);
            // The bars get a fixed orange in this stub, and attrs are never read; the library's
            // view takes its colour and animation length from XML attributes.
            bar.setBackgroundColor(Color.rgb(255, 152, 0));
            LayoutParams params = new LayoutParams(0, LayoutParams.MATCH_PARENT, 1);
            params.setMargins(2, 0, 2, 0);
            addView(bar, params);
        }
    }

    public void animateBars() {
        for (int i = 0; i < getChildCount(); i++) {
            ScaleAnimation bounce = new ScaleAnimation(1, 1, 1, 0.2f, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 1);
            bounce.setDuration(300 + 120 * i);
            bounce.setRepeatMode(Animation.REVERSE);
            bounce.setRepeatCount(Animation.INFINITE);
            getChildAt(i).startAnimation(bounce);
        }
    }

    public void stopBars() {
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).clearAnimation();
        }
    }
}
