package galrato.com.eraser.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.WindowManager;
import android.widget.ImageView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;

import galrato.android.eraser.R;

public class PreviewPhotoActivity extends AppCompatActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_preview_photo);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

        ImageView previewGallery = findViewById(R.id.iv_preview);
        previewGallery.setOnClickListener(v -> {
            // Tapping the image on API 21 and above finishes with the shared-element transition;
            // below that the activity simply finishes.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                supportFinishAfterTransition();
            } else {
                finish();
            }
        });
        Intent intent = getIntent();
        // The path comes from the KEY_PHOTO_PATH extra, and Glide loads it into the same view that
        // takes the tap.
        String photoPath = intent.getStringExtra("KEY_PHOTO_PATH");
        Glide.with(this).load(photoPath).into(previewGallery);
    }
}
