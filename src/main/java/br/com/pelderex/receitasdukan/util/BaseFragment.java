/*
 * Base fragment with empty hooks for subclasses to override. onActivityResult turns a successful
 * image-pick result into an onImageSelected call.
 */
package br.com.pelderex.receitasdukan.util;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;

/**
 * Classe base para os fragments do app.
 */
public class BaseFragment extends Fragment {

    public void onReady() {

    }

    public void onFragmentInteraction(Uri uri) {

    }

    /**
     * Receives the image picked through NovaReceitaActivity.requestImageFrom.
     */
    public void onImageSelected(Uri uri) {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code SELECT_PICTURE_OR_PHOTO (2) with RESULT_OK is forwarded, passing the
        // picked image's Uri from data.getData(). Cancelled picks and other requests stop after
        // the super call.
        if (requestCode == BitmapLoader.SELECT_PICTURE_OR_PHOTO && resultCode == Activity.RESULT_OK) {
            onImageSelected(data.getData());
        }
    }


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

}
