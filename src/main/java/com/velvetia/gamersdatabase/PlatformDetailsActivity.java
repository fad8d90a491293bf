/*
 * Shows a details screen for the Platform object serialized into the "platform" intent extra.
 * onCreate fills the text fields. loadImages then adds a clickable thumbnail for each image, and
 * loadOwnCheckBox binds the owned box to the stored platform setting. finish adds a slide-out
 * transition.
 */
package com.velvetia.gamersdatabase;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velvetia.retrodb.R;

import data.PlatformSettingEntry;

import java.util.ArrayList;

import model.GameImage;
import model.Platform;

import settings.PlatformSetting;

import utils.ImageViewClick;
import utils.Utils;

/**
 * Shows one platform, passed in the "platform" extra, and keeps whether the user owns it.
 */
public class PlatformDetailsActivity extends AppCompatActivity {

    private Platform _platform;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_platform_details);

        // Callers must put a Platform under "platform"; every field on the screen is read from it.
        _platform = (Platform) getIntent().getSerializableExtra("platform");

        Toolbar toolbar = findViewById(R.id.platformDetailToolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(_platform.getPlatformName());

        SetText(R.id.tvPlatformDetailOverview, _platform.getOverview());
        SetText(R.id.tvPlatformDetailDeveloper, _platform.getDeveloper());
        SetText(R.id.tvPlatformDetailManufacturer, _platform.getManufacturer());
        SetText(R.id.tvPlatformDetailCPU, _platform.getCPU());
        SetText(R.id.tvPlatformDetailMemory, _platform.getMemory());
        SetText(R.id.tvPlatformDetailGraphics, _platform.getGraphics());
        SetText(R.id.tvPlatformDetailSound, _platform.getSound());
        SetText(R.id.tvPlatformDetailDisplay, _platform.getDisplay());
        SetText(R.id.tvPlatformDetailMedia, _platform.getMedia());
        // Max controllers is an int and game count is formatted by Utils.GetFormattedInt, so both
        // become strings before SetText.
        SetText(R.id.tvPlatformDetailMaxControllers, Integer.toString(_platform.getMaxControllers()));
        SetText(R.id.tvPlatformDetailRating, _platform.getRating());
        SetText(R.id.tvPlatformDetailGameCount, Utils.GetFormattedInt(_platform.getGameCount()));

        loadImages();
        loadOwnCheckBox();
    }

    @Override
    public void finish() {
        super.finish();
        // Called after super.finish so the exit uses these slide animations instead of the default
        // transition.
        overridePendingTransition(R.animator.slide_from_left, R.animator.slide_to_right);
    }

    private void SetText(int id, String text) {
        TextView tv = findViewById(id);
        tv.setText(text);
    }

    private void loadImages() {
        GlideRequests glide = GlideApp.with(this);
        LinearLayout layout = findViewById(R.id.llPlatformDetailImages);
        ArrayList<GameImage> images = _platform.getAllImages();

        // Thumbnails are 96 dp square with a 10 dp left margin, as on the game screen
        int size = Utils.GetDP(this, 96);
        // One ImageView is built in code for each image, since the count varies by platform. Each
        // loads from Platform.BaseURL plus the image's Thumb path.
        for (int i = 0; i < images.size(); i++) {
            ImageView iv = new ImageView(this);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
            // Only the left margin is converted from dp; the top and bottom margins are 10 raw
            // pixels.
            params.setMargins(Utils.GetDP(this, 10), 10, 0, 10);
            iv.setLayoutParams(params);

            // i is the image's index in images, the page the swipe dialog opens on
            ImageViewClick.RegisterClick(iv, getSupportFragmentManager(), images, i);
            glide.load(Platform.BaseURL + images.get(i).Thumb)
                    .placeholder(R.drawable.progress_animation)
                    .error(R.drawable.ic_error_outline_white_36px)
                    .fitCenter()
                    .into(iv);
            layout.addView(iv);
        }
    }

    private void loadOwnCheckBox() {
        CheckBox cbOwn = findViewById(R.id.cbPlatformDetailOwn);

        // No row means not owned
        PlatformSetting setting = PlatformSettingEntry.GetPlatformByID(this, _platform.getGamesDBID());
        // Own is stored as an int: only 1 checks the box, and any other value or a missing row
        // leaves it unchecked.
        cbOwn.setChecked(setting != null && setting.Own == 1);

        // Set after the initial state so that only the user's changes are saved
        cbOwn.setOnCheckedChangeListener((buttonView, isChecked) -> {
            // Each toggle writes a new setting built from this platform's ID with Own taken from
            // the box. AddOrUpdate stores it whether or not a row exists.
            PlatformSetting ps = new PlatformSetting(_platform.getGamesDBID());
            ps.Own = isChecked ? 1 : 0;
            PlatformSettingEntry.AddOrUpdate(this, ps);
        });
    }
}
