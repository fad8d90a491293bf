/*
 * Sets a click handler on an image view that opens a swipeable image dialog over a list of game
 * images, starting at a given index. The handler removes any dialog already shown under the same
 * tag before showing the new one, so only one stays open. Because the transaction is added to the
 * back stack, Back closes the dialog.
 */
package utils;

import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ImageView;

import java.util.ArrayList;

import layout.ImageSwipeDialogFragment;

import model.GameImage;

public class ImageViewClick {

    /**
     * The parameters are captured by the listener and read only when the view is clicked, so the
     * list's contents at click time are what the dialog shows.
     */
    public static void RegisterClick(ImageView view, final FragmentManager fragmentManager,
                                     final ArrayList<GameImage> gameImages, final int position) {
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FragmentTransaction ft = fragmentManager.beginTransaction();
                // Replace any image dialog that is already showing
                Fragment prev = fragmentManager.findFragmentByTag("imageSwipeDialog");
                if (prev != null) {
                    ft.remove(prev);
                }
                // The same tag is used for the lookup, the back-stack entry and the show call, so
                // the removal above finds the dialog that this call shows.
                ft.addToBackStack("imageSwipeDialog");

                // position is the index in gameImages of the page the dialog opens on.
                DialogFragment dialog = ImageSwipeDialogFragment.newInstance(
                        gameImages,
                        position);
                dialog.show(ft, "imageSwipeDialog");
            }
        });
    }
}
