/*
 * Shows a fixed row of eleven editing icons taken from iconResIds. A tap maps the row position,
 * through the ITEM_* constants, to one EditActionListener method. The order of iconResIds
 * therefore has to match the constant values. Click handlers are attached only while binding and
 * only when a listener is set. setEditorListener triggers no rebind, so it must be called before
 * the rows are bound.
 */
package galrato.com.eraser.background;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.RecyclerView;

import com.lib.collageview.util.LogUtils;

import galrato.android.eraser.R;
import galrato.com.eraser.callback.EditActionListener;

public class EditorAdapter extends RecyclerView.Adapter<EditorAdapter.EditorViewHolder> {
    private static final String TAG = "f";
    private Context context = null;
    private EditActionListener editorListener;

    /**
     * Each constant equals an index into iconResIds; for example, ITEM_ROTATE is 4, the fifth
     * drawable, ic_correct_rotate.
     */
    private static final int ITEM_FREE = 0;
    private static final int ITEM_FIND_REPLACE = 1;
    private static final int ITEM_DELETE = 2;
    private static final int ITEM_FRAME = 3;
    private static final int ITEM_ROTATE = 4;

    private static final int ITEM_MOVE_UP = 5;
    private static final int ITEM_MOVE_DOWN = 6;
    private static final int ITEM_MOVE_LEFT = 7;
    private static final int ITEM_MOVE_RIGHT = 8;
    private static final int ITEM_ZOOM_IN = 9;
    private static final int ITEM_ZOOM_OUT = 10;

    public EditorAdapter(Context context) {
        super();
        this.context = context;
    }

    public class EditorViewHolder extends RecyclerView.ViewHolder {
        private AppCompatImageView iconView;

        public EditorViewHolder(View view) {
            super(view);
            this.iconView = (AppCompatImageView) this.itemView.findViewById(R.id.ivItemEditor);
        }
    }

    /**
     * Stores the listener and logs it; already bound rows pick it up only when they are bound
     * again.
     */
    public void setEditorListener(EditActionListener listener) {
        this.editorListener = listener;
        LogUtils.log(TAG, "setListenerPhotoEditor=" + listener);
    }

    @Override
    public EditorViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        return new EditorViewHolder(LayoutInflater.from(this.context).inflate(R.layout.item_editor_layout, null, false));
    }

    @Override
    public void onBindViewHolder(EditorViewHolder holder, final int position) {
        // The position indexes iconResIds directly, which stays in range because getItemCount
        // returns that array's length.
        holder.iconView.setImageResource(this.iconResIds[position]);
        LogUtils.log(TAG, "mListener=" + this.editorListener);
        // When no listener is set, the row gets no click handler at all.
        if (this.editorListener != null) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    LogUtils.log(EditorAdapter.TAG, "clicked at position=" + position);
                    // Dispatches on the position captured at bind time; positions past
                    // ITEM_ZOOM_OUT fall to default and do nothing.
                    switch (position) {
                        // The first icon, ic_filter_free, triggers onFilterPhoto.
                        case ITEM_FREE:
                            EditorAdapter.this.editorListener.onFilterPhoto();
                            return;
                        case ITEM_FIND_REPLACE:
                            EditorAdapter.this.editorListener.onReplacePhoto();
                            return;
                        case ITEM_DELETE:
                            EditorAdapter.this.editorListener.onDeletePhoto();
                            return;
                        case ITEM_FRAME:
                            EditorAdapter.this.editorListener.onBorderPhoto();
                            return;
                        case ITEM_ROTATE:
                            EditorAdapter.this.editorListener.onRotatePhoto();
                            return;
                        case ITEM_MOVE_UP:
                            EditorAdapter.this.editorListener.onMoveUpPhoto();
                            return;
                        case ITEM_MOVE_DOWN:
                            EditorAdapter.this.editorListener.onMoveDownPhoto();
                            return;
                        case ITEM_MOVE_LEFT:
                            EditorAdapter.this.editorListener.onMoveLeftPhoto();
                            return;
                        case ITEM_MOVE_RIGHT:
                            EditorAdapter.this.editorListener.onMoveRightPhoto();
                            return;
                        case ITEM_ZOOM_IN:
                            EditorAdapter.this.editorListener.onZoomInPhoto();
                            return;
                        case ITEM_ZOOM_OUT:
                            EditorAdapter.this.editorListener.onZoomOutPhoto();
                            return;
                        default:
                            return;
                    }
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return this.iconResIds.length;
    }


    /**
     * The array order fixes both the icon and the action of a row, so a new entry also needs a new
     * constant and a switch case.
     */
    private final int[] iconResIds = new int[]{
            R.drawable.ic_filter_free,
            R.drawable.ic_find_replace_white_24px1,
            R.drawable.ic_delete_button,
            R.drawable.ic_collage_frame,
            R.drawable.ic_correct_rotate,
            R.drawable.ic_arrow_upward_white_24px,
            R.drawable.ic_arrow_down_white_24px,
            R.drawable.ic_arrow_left_white_24px,
            R.drawable.ic_arrow_right_white_24px,
            R.drawable.ic_zoom_in_24px,
            R.drawable.ic_zoom_out_24px
    };
}
