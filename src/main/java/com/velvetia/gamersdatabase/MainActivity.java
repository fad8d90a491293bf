/*
 * Hosts the app's screens in one container under a toolbar. Menu picks go to
 * onOptionsItemSelected, which maps each item to a key for HandleNavigation. That method pops the
 * back stack down to the start page, replaces the container with a new fragment recorded on the
 * back stack, or shows the import/export dialog. Screens set the title through SetToolbarTitle
 * when they resume. Dialog dismissals come back through onDismiss, which re-runs the visible
 * screen's onResume.
 */
package com.velvetia.gamersdatabase;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ImageView;

import com.velvetia.retrodb.R;

import layout.HelpFragment;
import layout.ImportExportFragment;
import layout.PlatformsFragment;
import layout.ScrollSearchFragment;
import layout.SettingsFragment;
import layout.StartPageFragment;

import other.DatabaseLoader;

/**
 * The launcher: a toolbar over one fragment container, starting on the start page.
 */
public class MainActivity extends AppCompatActivity implements DialogInterface.OnDismissListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        Toolbar toolbar = findViewById(R.id.mainToolbar);
        setSupportActionBar(toolbar);

        // Warms the filter defaults off the main thread
        new DatabaseLoader(getApplicationContext()).forceLoad();

        // A recreated activity gets its fragments back from the fragment manager
        if (savedInstanceState == null) {
            // The start page is added without a back-stack entry, which is why popping the whole
            // stack leaves it showing.
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.flMainContainer, new StartPageFragment(), StartPageFragment.TAG)
                    .commit();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Ids not listed here fall through to the superclass, which decides the result.
        switch (item.getItemId()) {
            case R.id.menuMainStart:
                HandleNavigation("start");
                return true;
            case R.id.menuMainGames:
                HandleNavigation("games");
                return true;
            case R.id.menuMainMyGames:
                HandleNavigation("myGames");
                return true;
            case R.id.menuMainPlatforms:
                HandleNavigation("platforms");
                return true;
            case R.id.menuMainImportExport:
                HandleNavigation("importExport");
                return true;
            case R.id.menuMainSettings:
                HandleNavigation("settings");
                return true;
            case R.id.menuMainHelp:
                HandleNavigation("help");
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Shows the screen named by key: start, platforms, games, myGames, settings, help or
     * importExport.
     */
    public void HandleNavigation(String key) {
        // An unknown key does nothing. Every screen except start and importExport is a new
        // fragment instance, so opening a screen from the menu never reuses one already on the
        // back stack.
        switch (key) {
            case "start":
                // The start page is the bottom of the back stack
                getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                break;
            case "platforms":
                ShowFragment(new PlatformsFragment(), PlatformsFragment.TAG);
                break;
            case "games":
                ShowFragment(ScrollSearchFragment.newInstance(false), "games");
                break;
            case "myGames":
                ShowFragment(ScrollSearchFragment.newInstance(true), "myGames");
                break;
            case "settings":
                ShowFragment(new SettingsFragment(), SettingsFragment.TAG);
                break;
            case "help":
                ShowFragment(new HelpFragment(), "help");
                break;
            case "importExport":
                // Shown as a dialog over the current screen rather than through the container, so
                // it adds no back-stack entry.
                new ImportExportFragment().show(getSupportFragmentManager(), "importExport");
                break;
        }
    }

    /**
     * Replaces whatever fills the container and records the change under tag, so Back restores the
     * previous screen; opening the same screen twice gives two back-stack entries.
     */
    private void ShowFragment(Fragment fragment, String tag) {
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.flMainContainer, fragment, tag)
                .addToBackStack(tag)
                .commit();
    }

    /**
     * Dialogs such as import/export hand their dismiss here; the screen under them reloads, as
     * they may have changed my games and labels.
     */
    @Override
    public void onDismiss(DialogInterface dialog) {
        // Takes whichever fragment currently fills the container and re-runs its onResume, which
        // for the games lists reloads their data.
        getSupportFragmentManager().findFragmentById(R.id.flMainContainer).onResume();
    }

    public void SetToolbarTitle(String title) {
        // Through the action bar, so the activity's label does not overwrite it in onPostCreate
        getSupportActionBar().setTitle(title);
    }

    public void HandleAdFreeLinkClicked() {
        try {
            // Tries the store app link first. If no activity handles it, the web link is tried. If
            // that also fails, the error is only logged.
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.velvetia.retrodb.pro")));
        } catch (ActivityNotFoundException ex) {
            try {
                startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse("http://play.google.com/store/apps/details?id=com.velvetia.retrodb.pro")));
            } catch (ActivityNotFoundException e) {
                e.printStackTrace();
            }
        }
    }

    public void LoadImage(ImageView iv, String url) {
        // Shows the animated placeholder while loading and the error icon on failure, scaled to
        // fit inside the view.
        GlideApp.with(this)
                .load(url)
                .placeholder(R.drawable.progress_animation)
                .error(R.drawable.ic_error_outline_white_36px)
                .fitCenter()
                .into(iv);
    }
}
