/*
 * The activity lists image paths once in onCreate and binds them into a three-column grid, showing
 * each cell's position in picked as its number. Cell clicks go through togglePick, which redraws
 * the grid. The done button runs confirm, which builds the result from picked and the caller's
 * slots, while every other click just closes the activity.
 */
package galrato.com.lib_gallery;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import java.io.File;
import java.util.ArrayList;

import galrato.android.eraser.R;
import galrato.com.lib_gallery.model.PhotoModel;

/**
 * Photo picker: shows the device's photos from MediaStore in a grid, newest first, and lets the
 * user pick up to EXTRA_NUM_OF_PHOTOS of them; each pick shows its number. Confirming with picks
 * returns RESULT_OK and EXTRA_CHANGED_PHOTOS; with none it returns nothing (RESULT_CANCELED).
 * <p>
 * The caller may send its photo slots in EXTRA_PHOTO_MODEL_LIST (null for an empty slot). The
 * picks, in pick order, then fill the slots from EXTRA_CURRENT_INDEX_SELECTED on, wrapping round,
 * and the whole slot list comes back, so a collage keeps one entry per slot. Without slots the
 * result is the picks alone.
 */
public class GalleryActivity extends AppCompatActivity implements View.OnClickListener {

    public static final String EXTRA_CURRENT_INDEX_SELECTED = "EXTRA_CURRENT_INDEX_SELECTED";
    public static final String EXTRA_NUM_OF_PHOTOS = "EXTRA_NUM_OF_PHOTOS";
    public static final String EXTRA_PHOTO_STYPE = "EXTRA_PHOTO_STYPE";
    public static final String EXTRA_PHOTO_MODEL_LIST = "EXTRA_PHOTO_MODEL_LIST";
    public static final String EXTRA_CHANGED_PHOTOS = "EXTRA_CHANGED_PHOTOS";

    /**
     * File paths of every image, newest first, filled once by loadPhotos and indexed by adapter
     * position.
     */
    private final ArrayList<String> photos = new ArrayList<>();
    /** Paths of the picked photos, in pick order. */
    private final ArrayList<String> picked = new ArrayList<>();
    /**
     * Taken from EXTRA_NUM_OF_PHOTOS, with a default of 1 when the extra is missing.
     */
    private int maxPhotos;
    private RecyclerView.Adapter<PhotoHolder> adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gallery);
        maxPhotos = getIntent().getIntExtra(EXTRA_NUM_OF_PHOTOS, 1);
        loadPhotos();

        RecyclerView grid = findViewById(R.id.gallery_grid);
        // Three columns, each bound from photos by position.
        grid.setLayoutManager(new GridLayoutManager(this, 3));
        adapter = new PhotoAdapter();
        grid.setAdapter(adapter);
        findViewById(R.id.btn_gallery_back).setOnClickListener(this);
        findViewById(R.id.btn_gallery_done).setOnClickListener(this);
    }

    private void loadPhotos() {
        // The DATA column holds the file path, which Glide later loads as a File.
        Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media.DATA}, null, null,
                MediaStore.Images.Media.DATE_ADDED + " DESC");
        // A null cursor leaves photos empty, so the grid shows nothing and done returns no result.
        if (cursor == null) {
            return;
        }
        while (cursor.moveToNext()) {
            photos.add(cursor.getString(0));
        }
        cursor.close();
    }

    private void togglePick(String path) {
        // Because path is a String, remove(Object) removes that entry rather than an index, and
        // the later picks move up by one.
        if (picked.contains(path)) {
            picked.remove(path);
        } else if (picked.size() < maxPhotos) {
            picked.add(path);
        } else {
            // A new pick at the limit is refused and leaves picked unchanged.
            Toast.makeText(this, getString(R.string.gallery_max_photos, maxPhotos), Toast.LENGTH_SHORT).show();
        }
        // Unpicking renumbers the later picks, so every cell is redrawn.
        adapter.notifyDataSetChanged();
    }

    private void confirm() {
        if (!picked.isEmpty()) {
            Intent intent = getIntent();
            ArrayList<PhotoModel> slots = intent.getParcelableArrayListExtra(EXTRA_PHOTO_MODEL_LIST);
            // A copy: the caller compares its own list with the result.
            ArrayList<PhotoModel> result = new ArrayList<>();
            // Without slots, the result holds one model per pick, in pick order.
            if (slots == null || slots.isEmpty()) {
                for (String path : picked) {
                    result.add(new PhotoModel(path));
                }
            } else {
                result.addAll(slots);
                // Example with 4 slots, a start of 2 and 3 picks: the picks land in slots 2, 3 and
                // 0. With more picks than slots, a later pick replaces an earlier one in the same
                // slot.
                int first = intent.getIntExtra(EXTRA_CURRENT_INDEX_SELECTED, 0);
                for (int i = 0; i < picked.size(); i++) {
                    result.set((first + i) % result.size(), new PhotoModel(picked.get(i)));
                }
            }
            // Only this path sets a result, and the result holds new PhotoModel objects built from
            // the picked paths.
            setResult(RESULT_OK, new Intent().putParcelableArrayListExtra(EXTRA_CHANGED_PHOTOS, result));
        }
        finish();
    }

    @Override
    public void onClick(View v) {
        // Any click that is not on done, such as the back button, closes the activity without a
        // result.
        if (v.getId() == R.id.btn_gallery_done) {
            confirm();
        } else {
            finish();
        }
    }

    /**
     * Caches the photo view and the pick-number label of one grid cell.
     */
    static class PhotoHolder extends RecyclerView.ViewHolder {

        final ImageView image;
        final TextView order;

        PhotoHolder(View view) {
            super(view);
            image = view.findViewById(R.id.iv_photo);
            order = view.findViewById(R.id.tv_pick_order);
        }
    }

    private class PhotoAdapter extends RecyclerView.Adapter<PhotoHolder> {

        @NonNull
        @Override
        public PhotoHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new PhotoHolder(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_gallery_photo, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull PhotoHolder holder, int position) {
            String path = photos.get(position);
            Glide.with(GalleryActivity.this).load(new File(path)).into(holder.image);
            // indexOf returns -1 for a path that is not picked, so the label is hidden, and a
            // picked path shows its 1-based position.
            int order = picked.indexOf(path);
            holder.order.setVisibility(order < 0 ? View.GONE : View.VISIBLE);
            holder.order.setText(String.valueOf(order + 1));
            // The listener is set again on every bind, so a recycled cell toggles the path it
            // currently shows.
            holder.itemView.setOnClickListener(v -> togglePick(path));
        }

        @Override
        public int getItemCount() {
            return photos.size();
        }
    }
}
