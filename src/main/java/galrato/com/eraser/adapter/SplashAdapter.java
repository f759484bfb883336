/*
 * Lists splash items from assets. The selected row swaps its thumbnail for a pressed image and
 * shows a style container with a style button and a change button. The style button cycles
 * styleIndex through 1, 2, 3 and back to 1. applyStyle maps that index to a
 * SplashShapeView.SplashStyle and its icon, and the new style is then reported. Tapping a
 * thumbnail stores the selection and reports the old and new positions without redrawing, so the
 * owner calls select for each row that must be rebound. styleIndex and shapeStyle are shared by
 * all rows, not kept per item.
 */
package galrato.com.eraser.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

import galrato.android.eraser.R;
import galrato.com.eraser.custom.splash.SplashShapeView;

public class SplashAdapter  extends RecyclerView.Adapter<SplashAdapter.SplashViewHolder> {
    private Context context;
    private ArrayList<String> paths = new ArrayList<>();
    private SplashListener listener = null;
    /**
     * Defaults to 0, so the first row is the selected one until a tap changes it.
     */
    private int selectedPosition;
    /**
     * Holds 1, 2 or 3 between taps and starts at 1, which maps to the first style.
     */
    private int styleIndex = 1;
    /**
     * Null until applyStyle first runs, either on the first bind of the selected row or on the
     * first style tap.
     */
    private SplashShapeView.SplashStyle shapeStyle;

    public SplashAdapter(Context context, ArrayList<String> paths) {
        this.context = context;
        this.paths = paths;
    }

    public SplashAdapter setOnSplashListener(SplashListener listener) {
        this.listener = listener;
        return this;
    }

    @Override
    public SplashViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.splash_item, parent, false);

        return new SplashViewHolder(view);
    }

    @Override
    public void onBindViewHolder(SplashViewHolder holder, final int position) {

        String uri = "file:///android_asset/" + paths.get(position);

        com.bumptech.glide.Glide.with(context)
                .asDrawable()
                .load(uri)
                .into(holder.splashImage);

        holder.splashImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The selection changes only when a listener is set, so without one a tap does
                // nothing.
                if (listener != null) {
                    int previousPosition = selectedPosition;
                    selectedPosition = position;
                    listener.onSplashItemClick(previousPosition, position);
                }
            }
        });

        holder.styleImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Wraps 3 to 0 before the increment, so the sequence is 1, 2, 3, 1. At 3 the index
                // becomes 0 and then 1.
                if (styleIndex == 3) {
                    styleIndex = 0;
                }

                styleIndex++;

                // Only the tapped holder's icon is updated now. Because the style is shared, any
                // other row picks it up when it is rebound as the selected row.
                applyStyle(holder);

                if (listener != null) {

                    listener.onSplashShapeChanged(shapeStyle);

                }

            }
        });

        holder.changeImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (listener != null) {
                    // Only the row position is passed on; the adapter changes no state for this
                    // button.
                    listener.onSplashStyleClick(position);
                }

            }
        });

        if (position == selectedPosition) {
            // Rebinding the selected row applies the current shared style again, so its icon
            // matches styleIndex after recycling.
            applyStyle(holder);

            // show style
            holder.styleContainer.setVisibility(View.VISIBLE);

            // show pressed image
            ImageLoader.getInstance().displayImage("drawable://" + R.drawable.bg_press_item_filter, holder.splashPressImage);

            // The thumbnail is made invisible rather than gone, so it keeps its layout space.
            holder.splashImage.setVisibility(View.INVISIBLE);
            holder.splashPressImage.setVisibility(View.VISIBLE);

        } else {
            // hide style
            holder.styleContainer.setVisibility(View.GONE);

            ImageLoader.getInstance().displayImage("assets://" + paths.get(position), holder.splashImage);

            holder.splashImage.setVisibility(View.VISIBLE);
            // Both branches set both visibilities, so a recycled row that was selected shows its
            // thumbnail again.
            holder.splashPressImage.setVisibility(View.INVISIBLE);
        }
    }

    private void applyStyle(SplashViewHolder holder) {
        // Any index outside 1 to 3 leaves shapeStyle and the icon unchanged.
        if (styleIndex == 1) {

            shapeStyle = SplashShapeView.SplashStyle.B_W;
            holder.styleImage.setImageResource(R.drawable.img_splash_style_1);
        } else if (styleIndex == 2) {

            shapeStyle = SplashShapeView.SplashStyle.MOSAIC;
            holder.styleImage.setImageResource(R.drawable.img_splash_style_2);
        } else if (styleIndex == 3) {
            shapeStyle = SplashShapeView.SplashStyle.POLKA_DOT;
            holder.styleImage.setImageResource(R.drawable.img_splash_style_3);
        }
    }

    /**
     * Redraws the row at position, so the rows shown follow selectedPosition.
     */
    public void select(int position) {
        // Only this one row is rebound. Moving the pressed look needs a call for the previous
        // position and another for the new one.
        notifyItemChanged(position);
    }

    @Override
    public int getItemCount() {
        return paths.size();
    }

    public interface SplashListener {
        void onSplashStyleClick(int position);

        void onSplashShapeChanged(SplashShapeView.SplashStyle style);

        void onSplashItemClick(int prePosition, int currentPosition);
    }

    public class SplashViewHolder extends RecyclerView.ViewHolder {

        private ImageView splashImage;
        private ImageView splashPressImage;
        private ImageView styleImage;

        private ImageView changeImage;
        private LinearLayout styleContainer;

        public SplashViewHolder(View itemView) {
            super(itemView);

            splashImage = (ImageView) itemView.findViewById(R.id.img_splash);
            splashPressImage = (ImageView) itemView.findViewById(R.id.img_splash_press);
            styleImage = (ImageView) itemView.findViewById(R.id.img_stype);

            changeImage = (ImageView) itemView.findViewById(R.id.img_change);
            styleContainer = (LinearLayout) itemView.findViewById(R.id.container_stype);
        }
    }

}
