/*
 * Gives every item `spacing` pixels above and below and 1.5 times that on the left and right; e.g.
 * spacing 10 gives 15 px on each side, and spacing 5 gives 7 because the cast truncates.
 */
package galrato.com.eraser.background;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public  class SpacingDecoration extends RecyclerView.ItemDecoration {
    private final int spacing;

    public SpacingDecoration(int spacing) {
        this.spacing = spacing;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int i = this.spacing;
        outRect.bottom = i;
        double d = (double) i;
        outRect.left = (int) (d * 1.5d);
        outRect.right = (int) (d * 1.5d);
        outRect.top = i;
    }
}
