package galrato.com.eraser.background;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import java.util.ArrayList;

import galrato.android.eraser.R;

public class StickerAdapter extends RecyclerView.Adapter<StickerAdapter.StickerViewHolder> {

    public interface OnStickerSelectedListener {
        void onStickerSelected(int position);
    }

    public class StickerViewHolder extends RecyclerView.ViewHolder {
        public LinearLayoutCompat stickerContainer;
        public ImageView stickerImage;

        public StickerViewHolder(View view) {
            super(view);
            this.stickerImage = (ImageView) view.findViewById(R.id.item_sticker_img);
            this.stickerContainer = (LinearLayoutCompat) view.findViewById(R.id.llItemSticker);
        }
    }



    private OnStickerSelectedListener listener;
    private Context context;
    /**
     * Replaced by the caller's list in the constructor, which keeps that reference rather than a
     * copy.
     */
    private ArrayList<String> stickerPaths = new ArrayList();



    public StickerAdapter(Context context, ArrayList<String> stickerPaths) {
        this.context = context;
        this.stickerPaths = stickerPaths;
    }

    public StickerAdapter setListener(OnStickerSelectedListener listener) {
        this.listener = listener;
        return this;
    }

    @Override
    public void onBindViewHolder(StickerViewHolder holder, final int position) {
        Glide.with(this.context)
                .load("file:///android_asset/" + ((String) this.stickerPaths.get(position)))
                .into(holder.stickerImage);
        holder.stickerImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (StickerAdapter.this.listener != null) {
                    // Reports the position captured when the row was bound; nothing happens while
                    // no listener is set.
                    StickerAdapter.this.listener.onStickerSelected(position);
                }
            }
        });
    }

    @Override
    public StickerViewHolder onCreateViewHolder(ViewGroup vg, int viewType) {
        // Inflates against the parent without attaching, so the row gets its XML layout params.
        return new StickerViewHolder(LayoutInflater.from(vg.getContext()).inflate(R.layout.item_recycle_sticker, vg, false));
    }


    @Override
    public int getItemCount() {
        return this.stickerPaths.size();
    }
}
