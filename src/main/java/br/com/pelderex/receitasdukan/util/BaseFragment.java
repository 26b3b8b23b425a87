package br.com.pelderex.receitasdukan.util;

import android.app.Activity;
import android.net.Uri;
import android.support.v4.app.Fragment;

/**
 * Classe base para os fragments do app.
 */
public class BaseFragment extends Fragment {

    /**
     * No-op hooks that subclasses override as needed.
     */
    public void onReady() {

    }

    public void onFragmentInteraction(Uri uri) {

    }


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

}
