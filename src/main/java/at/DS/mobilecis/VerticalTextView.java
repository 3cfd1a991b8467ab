/*
 * A TextView drawn turned by a quarter turn. Measuring and layout swap width and height, so the
 * text is laid out as if horizontal while the view takes a vertical slot. draw rotates the canvas
 * before the normal text drawing. Bottom vertical gravity selects bottom-up reading; any other
 * gravity reads top-down.
 */
package at.DS.mobilecis;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Region;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;
import android.view.Gravity;

public class VerticalTextView extends AppCompatTextView {
    final boolean topDown;

    public VerticalTextView(Context context, AttributeSet attrs) {
        super(context, attrs);

        int gravity = getGravity();
        // BOTTOM is turned into TOP while the horizontal bits are kept, for example
        // BOTTOM|CENTER_HORIZONTAL becomes TOP|CENTER_HORIZONTAL, and the text is drawn bottom-up
        // instead.
        if (Gravity.isVertical(gravity) && (gravity & Gravity.VERTICAL_GRAVITY_MASK) == Gravity.BOTTOM) {
            setGravity((gravity & Gravity.HORIZONTAL_GRAVITY_MASK) | Gravity.TOP);
            topDown = false;
        } else
            topDown = true;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The specs are passed swapped, so text measured as 200 wide by 40 tall is reported as 40
        // by 200.
        super.onMeasure(heightMeasureSpec, widthMeasureSpec);
        setMeasuredDimension(getMeasuredHeight(), getMeasuredWidth());
    }

    @Override
    protected boolean setFrame(int l, int t, int r, int b) {
        // The frame is rebuilt with swapped extents from the same corner: (0,0,40,200) becomes
        // (0,0,200,40), matching the unrotated text.
        return super.setFrame(l, t, l+(b-t), t+(r-l));
    }

    @Override
    public void draw(Canvas canvas) {
        if (topDown) {
            canvas.translate(getHeight(), 0);
            canvas.rotate(90);
        } else {
            canvas.translate(0, getWidth());
            canvas.rotate(-90);
        }

        canvas.clipRect(0, 0, getWidth(), getHeight(), Region.Op.REPLACE);

        super.draw(canvas);
    }
}
