/*
 * Shows one item's details. onCreate looks the item up in DummyContent.ITEM_MAP by the "item_id"
 * argument and, when the host activity has a collapsing toolbar, sets the toolbar title to the
 * item's content. onCreateView then puts the item's details text into the inflated layout.
 */
package br.com.pelderex.receitasdukan;

import android.os.Bundle;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import br.com.pelderex.receitasdukan.dummy.DummyContent;

public class RecipeDetailFragment extends Fragment {
    public static final String ARG_ITEM_ID = "item_id";
    /**
     * The dummy content this fragment is presenting.
     */
    private DummyContent.DummyItem mItem;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // getArguments() must not be null here, so the fragment has to be created with an
        // arguments bundle. Without the key, mItem stays null and the layout is shown without
        // text.
        if (getArguments().containsKey(ARG_ITEM_ID)) {
            // Load the dummy content specified by the fragment
            // arguments.
            mItem = DummyContent.ITEM_MAP.get(getArguments().getString(ARG_ITEM_ID));

            CollapsingToolbarLayout appBarLayout = (CollapsingToolbarLayout) getActivity().findViewById(R.id.toolbar_layout);
            // findViewById returns null when the activity layout has no such toolbar, and the
            // title is skipped then.
            if (appBarLayout != null) {
                appBarLayout.setTitle(mItem.content);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.receita_detail, container, false);

        // onCreate runs before onCreateView, so mItem is already looked up by this point.
        if (mItem != null) {
            ((TextView) rootView.findViewById(R.id.receita_detail)).setText(mItem.details);
        }

        return rootView;
    }
}
