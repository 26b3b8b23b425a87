/*
 * Shows all Receita rows in a two-column staggered grid, lets the user narrow them by text and a
 * favorites checkbox, and opens either a tapped recipe or the new-recipe screen. onCreateView
 * wires the views, loads the banner and calls loadRecipes, which queries recipes by title
 * regardless of case and binds the grid. For non-premium users, the list given to ReceitaAdapter
 * gets a null entry before every seventh recipe, and adCount records how many were added. When the
 * public static needsRefresh flag is true, onResume reloads from the database, reapplies the
 * filter and clears the flag.
 */
package br.com.pelderex.receitasdukan;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import br.com.pelderex.receitasdukan.adapter.ReceitaAdapter;
import br.com.pelderex.receitasdukan.bd.Receita;
import br.com.pelderex.receitasdukan.util.BaseFragment;
import br.com.pelderex.receitasdukan.util.BitmapLoader;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.orm.query.Select;

import java.util.ArrayList;
import java.util.List;

public class RecipesFragment extends BaseFragment {
    private static final String ARG_SECTION_NUMBER = "section_number";
    /**
     * Static, so the flag is shared by every instance; onResume and applyFilter both read it.
     */
    public static boolean needsRefresh = false;
    RecyclerView recyclerView;
    View rootView;
    ReceitaAdapter adapter;
    EditText filterEditText;
    CheckBox favoritesCheckBox;
    TextView countText;
    public LinearLayout bannerContainer;
    AdView adView;
    List<Receita> allRecipes;
    List<Receita> shownRecipes;
    /**
     * Reassigned from getActivity() on each call to openNewRecipe or openRecipe.
     */
    MainActivity activity;
    public static final String TAG = RecipesFragment.class.getSimpleName();

    /**
     * Reused across filter runs, so applyFilter clears it instead of allocating a new list.
     */
    List<Receita> matchedRecipes = new ArrayList<>();
    /**
     * Number of null ad slots in the list most recently built for the adapter.
     */
    int adCount = 0;
    Receita[] recipesArray = new Receita[0];

    public static RecipesFragment newInstance() {
        return new RecipesFragment();
    }

    public RecipesFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.stagreceitas, container,
                false);

        FloatingActionButton fab = (FloatingActionButton) rootView.findViewById(R.id.fab);
        // The click handler is attached only when the layout contains the button.
        if (fab != null) {
            fab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    openNewRecipe();
                }
            });
        }

        recyclerView = (RecyclerView) rootView.findViewById(R.id.recycler_view);
        // Tells RecyclerView that adapter changes do not alter its own size.
        recyclerView.setHasFixedSize(true);
        filterEditText = (EditText) rootView.findViewById(R.id.txtFiltro);
        filterEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
                applyFilter();
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        favoritesCheckBox = (CheckBox) rootView.findViewById(R.id.chkFavoritas);
        // Toggling favorites reruns the same filter as typing does.
        favoritesCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                applyFilter();
            }
        });

        countText = (TextView) rootView.findViewById(R.id.txtCadastradas);

        // Fetched before loadBanner so the ad view is not looked up through getView(), which is
        // still null here.
        adView = (AdView) rootView.findViewById(R.id.adView);
        loadBanner(rootView);
        // Must come after recyclerView and countText are assigned, since loadRecipes uses both.
        loadRecipes();
        return rootView;
    }

    void openNewRecipe() {
        activity = (MainActivity) getActivity();

        Intent novaReceita = new Intent(activity, NovaReceitaActivity.class);
        Bundle b = new Bundle();
        // Sends "0" as item_id, in the place where openRecipe sends a real recipe id.
        b.putString("item_id", "0");
        novaReceita.putExtras(b);
        activity.startActivity(novaReceita);
    }

    void applyFilter() {
        // Filtering also runs when only favorites is checked; filterText is then "" and
        // contains("") is true, so every favorite with a non-null title, preparation or ingredient
        // text matches.
        if (!filterEditText.getText().toString().equals("") || favoritesCheckBox.isChecked()) {
            // The filter text and each field go through the same lowercase and stripAccents steps
            // so they compare alike.
            String filterText = BitmapLoader.stripAccents(filterEditText.getText().toString().toLowerCase());

            matchedRecipes.clear();
            boolean include = false;

            for (int index = 0; index < allRecipes.size(); index++) {
                Receita item = allRecipes.get(index);

                // include is recomputed for each item: only favorites when the box is checked,
                // otherwise every recipe.
                if (favoritesCheckBox.isChecked()) {
                    include = item.isFavorita();
                } else {
                    include = true;
                }

                // The else-if chain checks title, then preparation, then ingredients, and stops at
                // the first match, so a recipe is added at most once.
                if (include && item.getTitulo() != null &&
                        BitmapLoader.stripAccents(item.getTitulo().toLowerCase()).contains(filterText)) {
                    matchedRecipes.add(allRecipes.get(index));
                } else if (include && item.getModoPreparo() != null &&
                        BitmapLoader.stripAccents(item.getModoPreparo().toLowerCase()).contains(filterText)) {
                    matchedRecipes.add(allRecipes.get(index));
                } else if (include && item.getIngredientes() != null &&
                        BitmapLoader.stripAccents(item.getIngredientes().toLowerCase()).contains(filterText)) {
                    matchedRecipes.add(allRecipes.get(index));
                }
            }
            shownRecipes = matchedRecipes;

            List<Receita> toList = new ArrayList<Receita>();
            adCount = 0;

            // With 15 matches, index 0 is added first, and null slots go in before indexes 7 and
            // 14, giving 17 entries and adCount 2.
            if (!MainActivity.isPremium()) {
                if (matchedRecipes.size()>0) {
                    toList.add(matchedRecipes.get(0));
                }
                for (int i = 1; i < matchedRecipes.size(); i++) {
                    // every seventh position gets an empty slot for an ad
                    if (i % 7 == 0) {
                        toList.add(null);
                        adCount += 1;
                    }
                    toList.add(matchedRecipes.get(i));
                }
            } else {
                // Premium users get the matches directly, with no null slots.
                toList = matchedRecipes;
            }

            adapter = new ReceitaAdapter(getActivity(), toList, new ReceitaAdapter.OnReceitaClickListener() {
                @Override
                public void onReceitaClick(Receita item) {
                    openRecipe(item);
                }
            });

            // Each new adapter is paired with a new two-column vertical layout manager.
            recyclerView.setLayoutManager(new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL));

            recyclerView.setAdapter(adapter);

        } else {
            shownRecipes = allRecipes;

            // When needsRefresh is set, onResume has just called loadRecipes, which already bound
            // the full list, so the rebuild is skipped.
            if (!needsRefresh) {
                List<Receita> toList = new ArrayList<Receita>();
                adCount = 0;

                if (!MainActivity.isPremium()) {
                    if (allRecipes.size()>0) {
                        toList.add(allRecipes.get(0));
                    }
                    for (int i = 1; i < allRecipes.size(); i++) {
                        // every seventh position gets an empty slot for an ad
                        if (i % 7 == 0) {
                            toList.add(null);
                            adCount += 1;
                        }
                        toList.add(allRecipes.get(i));
                    }
                } else {
                    toList = allRecipes;
                }

                adapter = new ReceitaAdapter(getActivity(), toList, new ReceitaAdapter.OnReceitaClickListener() {
                    @Override
                    public void onReceitaClick(Receita item) {
                        openRecipe(item);
                    }
                });

                recyclerView.setLayoutManager(new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL));
                recyclerView.setAdapter(adapter);
            }
        }

        // shownRecipes holds no null slots, so ad entries are not counted.
        countText.setText(shownRecipes.size() + " receitas encontradas.");
    }

    void openRecipe(Receita item) {
        activity = (MainActivity) getActivity();
        // For non-premium users, only draws above 3 show the interstitial before the recipe opens.
        if (!MainActivity.isPremium()) {
            int rand = BitmapLoader.randomInt(1, 5);
            if (rand > 3) {
                activity.showInterstitialAd();
            }
        }

        Intent dadosReceita = new Intent(activity, DadosReceitaActivity.class);
        Bundle b = new Bundle();
        // The recipe is sent both as a Parcelable and by id string; getId() must be non-null for
        // toString().
        b.putParcelable("br.com.pelderex.receitasdukan.objectPass.receita", item);
        b.putString("item_id", item.getId().toString());
        dadosReceita.putExtras(b);
        activity.startActivity(dadosReceita);
    }

    public void loadRecipes() {
        // COLLATE NOCASE sorts titles ignoring ASCII case.
        allRecipes = Select.from(Receita.class).orderBy("titulo  COLLATE NOCASE").list();
        shownRecipes = allRecipes;
        allRecipes.toArray(recipesArray);

        List<Receita> toList = new ArrayList<Receita>();
        adCount = 0;

        if (!MainActivity.isPremium()) {
            if (allRecipes.size()>0) {
                toList.add(allRecipes.get(0));
            }
            for (int i = 1; i < allRecipes.size(); i++) {
                // every seventh position gets an empty slot for an ad
                if (i % 7 == 0) {
                    toList.add(null);
                    adCount += 1;
                }
                toList.add(allRecipes.get(i));
            }
        } else {
            toList = allRecipes;
        }

        adapter = new ReceitaAdapter(getContext(), toList,
                new ReceitaAdapter.OnReceitaClickListener() {
                    @Override
                    public void onReceitaClick(Receita item) {
                        openRecipe(item);
                    }
                });

        recyclerView.setLayoutManager(new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL));
        recyclerView.setAdapter(adapter);

        // Subtracts adCount, the number of null slots inserted above; for 15 recipes that is 17
        // entries less 2 if the adapter counts every list entry.
        countText.setText(adapter.getItemCount() - adCount + " receitas encontradas.");
    }

    void loadBanner(View rootView) {
        // A null argument falls back to getView(), so it only works once the view exists.
        if (rootView != null) {
            bannerContainer = (LinearLayout) rootView.findViewById(R.id.bannerContainer);
        } else {
            bannerContainer = (LinearLayout) getView().findViewById(R.id.bannerContainer);
        }
        int visibility = MainActivity.isPremium() ? View.GONE : View.VISIBLE;
        bannerContainer.setVisibility(visibility);

        if (!MainActivity.isPremium()) {
            // Covers calls that pass a null rootView before adView was assigned.
            if (adView == null) {
                adView = (AdView) getView().findViewById(R.id.adView);
            }
            // The emulator and the one listed device receive test ads.
            AdRequest adRequest = new AdRequest.Builder()
                    .addTestDevice(AdRequest.DEVICE_ID_EMULATOR)
                    .addTestDevice("samsung-gt_i9192-23428a7c")
                    .build();
            adView.loadAd(adRequest);
        }
    }

    @Override
    public void onPause() {
        // The ad pauses before the fragment's own pause handling.
        if (adView != null) adView.pause();
        super.onPause();
    }

    @Override
    public void onResume() {
        if (adView != null) {
            adView.resume();
        }

        // loadRecipes rebuilds the data first, then applyFilter reapplies the current text and
        // checkbox; the flag is cleared last so applyFilter skips rebuilding the full list a
        // second time.
        if (RecipesFragment.needsRefresh) {
            loadRecipes();
            applyFilter();
            RecipesFragment.needsRefresh = false;
        }
        super.onResume();
    }

    @Override
    public void onDestroy() {
        if (adView != null) {
            // The ad view is released together with the fragment.
            adView.destroy();
        }
        super.onDestroy();
    }
}
