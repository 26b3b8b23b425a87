/*
 * Reads the recipe passed in the activity's intent into a public field that the child
 * ReceitaDetailFragment shares and changes. It adds that child once, on a fresh start. When the
 * activity is finishing, onPause turns the child's pendingRefresh, or a cleared recipe, into the
 * static RecipesFragment.needsRefresh flag.
 */
package br.com.pelderex.receitasdukan;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import br.com.pelderex.receitasdukan.bd.Receita;
import br.com.pelderex.receitasdukan.util.BaseFragment;

/**
 * Holds the recipe screen's ReceitaDetailFragment. When the screen closes after a change there, the
 * recipe list is told to reload.
 */
public class ReceitaTabsFragment extends BaseFragment {
    /**
     * The path of the last photo picked on the recipe screen.
     */
    public static String lastPhotoPath;
    /**
     * Set by the child after a save or a photo change.
     */
    public boolean pendingRefresh = false;
    /**
     * The recipe shown; the child clears it on New and Delete.
     */
    public Receita receita;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When the extra is absent, receita stays null, and onPause treats that as a change that
        // needs a refresh.
        receita = getActivity().getIntent().getParcelableExtra("br.com.pelderex.receitasdukan.objectPass.receita");
        if (savedInstanceState == null) {
            getChildFragmentManager().beginTransaction().add(R.id.receita_tab, new ReceitaDetailFragment()).commit();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.receita_tabs, container, false);
    }

    @Override
    public void onPause() {
        // The list resumes before this screen is destroyed, so the change is handed on here.
        if (getActivity().isFinishing() && (pendingRefresh || receita == null)) {
            RecipesFragment.needsRefresh = true;
        }
        super.onPause();
    }
}
