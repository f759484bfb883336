package galrato.com.eraser.custom.collage;

import android.content.Context;
import android.util.AttributeSet;

import androidx.cardview.widget.CardView;

import com.lib.collageview.CollageView;

/**
 * The card round the collage, sized to the largest rectangle of the collage's ratio that fits.
 */
public class MyCardView extends CardView {

    private float ratio = 1f;

    public MyCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Width over height. */
    public void setCollageViewRatio(float ratio) {
        this.ratio = ratio;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int[] size = CollageView.fitRatio(widthMeasureSpec, heightMeasureSpec, ratio);
        super.onMeasure(MeasureSpec.makeMeasureSpec(size[0], MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(size[1], MeasureSpec.EXACTLY));
    }
}
