/*
 * Displays one local image file in a zoomable BigImageView, taking the path from the "imagePath"
 * intent extra; the toolbar close button finishes the activity.
 */
package com.dalvovo.ekycvideouploading;

import android.net.Uri;
import android.os.Bundle;
import android.widget.ImageButton;

import androidx.appcompat.app.AppCompatActivity;

import com.github.piasy.biv.BigImageViewer;
import com.github.piasy.biv.loader.fresco.FrescoImageLoader;
import com.github.piasy.biv.view.BigImageView;

import java.io.File;

public class ImageViewerActivity extends AppCompatActivity {
    ImageButton toolbarCloseBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before setContentView so the image loader is ready when the layout's BigImageView
        // is inflated.
        BigImageViewer.initialize(FrescoImageLoader.with(getApplicationContext()));

        setContentView(R.layout.ekyc_mb_image_viewer);
        // The caller must supply this extra, because new File(null) throws NullPointerException.
        String imagePath = getIntent().getStringExtra("imagePath");
        Uri uri = Uri.fromFile(new File(imagePath));
        BigImageView imageView = findViewById(R.id.imageViewer);
        imageView.showImage(uri);

        toolbarCloseBtn = findViewById(R.id.toolbarCloseBtn);
        toolbarCloseBtn.setOnClickListener(v -> finish());
    }
}
