/*
 * Lists every Alimento row from the ORM, sorted by name regardless of case, in a ListView, and
 * narrows the list as the user types in a filter field. onCreateView inflates the layout and hands
 * the new view to loadList, which queries the rows, binds the full list and attaches the text
 * watcher. applyFilter rebuilds the adapter from allFoods on each text change and keeps shownFoods
 * pointing at whatever is displayed. A label opens a web page, and the banner AdView is paused,
 * resumed and destroyed with the fragment.
 */
package br.com.pelderex.receitasdukan;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import br.com.pelderex.receitasdukan.adapter.AlimentoAdapter;
import br.com.pelderex.receitasdukan.bd.Alimento;
import br.com.pelderex.receitasdukan.util.BaseFragment;
import br.com.pelderex.receitasdukan.util.BitmapLoader;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.orm.query.Select;

import java.util.ArrayList;
import java.util.List;

public class FoodsFragment extends BaseFragment {
    /**
     * allFoods holds the full sorted query result; shownFoods refers either to that same list or
     * to the latest filtered list.
     */
    List<Alimento> allFoods;
    List<Alimento> shownFoods;
    AdView adView;

    public static FoodsFragment newInstance() {
        return new FoodsFragment();
    }

    public FoodsFragment() {
    }

    /**
     * Only applyFilter assigns this field; loadList binds its own adapter without storing it here.
     */
    AlimentoAdapter adapter;
    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View rootView = inflater.inflate(R.layout.alimentos, container, false);
        // The inflated view is passed in because getView() still returns null until onCreateView
        // returns.
        loadList(rootView);

        final TextView lblTACO = (TextView) rootView.findViewById(R.id.lblTACO);
        lblTACO.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String url = "http://www.unicamp.br/nepa/taco/";
                // ACTION_VIEW with the BROWSABLE category lets an app that can open web links
                // handle the page.
                Intent i = new Intent();
                i.setAction(Intent.ACTION_VIEW);
                i.addCategory(Intent.CATEGORY_BROWSABLE);
                i.setData(Uri.parse(url));
                startActivity(i);
            }
        });
        // Fetched here so loadBanner, given rootView, never has to fall back to getView() during
        // creation.
        adView = (AdView) rootView.findViewById(R.id.adView);
        loadBanner(rootView);
        return rootView;
    }

    public void loadList(View rootView) {
        // A null argument is only usable once the fragment's view exists, since the lookup then
        // goes through getView().
        if (rootView == null) rootView = getView();
        ListView listView = (ListView) rootView.findViewById(R.id.lvAlimentos);

        // COLLATE NOCASE makes SQLite ignore ASCII case when sorting, so "abacate" comes before
        // "Banana".
        allFoods = Select.from(Alimento.class).orderBy("nome  COLLATE NOCASE").list();
        shownFoods = allFoods;

        listView.setAdapter(new AlimentoAdapter(getActivity(), R
                .layout.itemalimento_row, allFoods));

        EditText inputSearch = (EditText) rootView.findViewById(R.id.txtFiltro);

        inputSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
                // Runs on every change, deletions included; applyFilter reads the text again from
                // the EditText rather than using charSequence.
                applyFilter();
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
    }

    /**
     * Relies on getView(), so it can only run after onCreateView has returned.
     */
    void applyFilter() {
        View rootView = getView();
        ListView list = (ListView) rootView.findViewById(R.id.lvAlimentos);
        EditText filterEditText = (EditText) rootView.findViewById(R.id.txtFiltro);
        // Empty text restores the whole list; any other text keeps only names containing it, so
        // "ARROZ" matches "Arroz integral" because both sides are lowercased.
        if (!filterEditText.getText().toString().equals("")) {
            List<Alimento> matchedFoods = new ArrayList<>();
            // The filter text and each name are lowercased and passed through the same stripAccents
            // call so they compare alike.
            String filterText = BitmapLoader.stripAccents(filterEditText.getText().toString().toLowerCase());
            for (int index = 0; index < allFoods.size(); index++) {
                Alimento item = allFoods.get(index);
                // Foods with a null name are skipped rather than compared.
                if (item.getNome() != null &&
                    BitmapLoader.stripAccents(item.getNome().toLowerCase()).contains(filterText)) {
                    matchedFoods.add(allFoods.get(index));
                }
            }
            shownFoods = matchedFoods;

            // A new adapter is built for each change instead of updating the previous one.
            adapter =
                new AlimentoAdapter(getActivity(), R
                    .layout.itemalimento_row, matchedFoods);
            list.setAdapter(adapter);
        } else {
            shownFoods = allFoods;
            adapter =
                new AlimentoAdapter(getActivity(), R
                    .layout.itemalimento_row, allFoods);
            list.setAdapter(adapter);
        }
    }

    void loadBanner(View rootView) {
        final LinearLayout bannerContainer;
        if (rootView != null) {
            bannerContainer = (LinearLayout) rootView.findViewById(R.id.bannerContainer);
        } else {
            bannerContainer = (LinearLayout) getView().findViewById(R.id.bannerContainer);
        }
        // Premium users get the banner area hidden, and no ad request is made for them.
        int visibility = MainActivity.isPremium() ? View.GONE : View.VISIBLE;
        bannerContainer.setVisibility(visibility);

        if (!MainActivity.isPremium()) {
            // Covers calls that pass a null rootView before adView was set.
            if (adView == null) {
                adView = (AdView) getView().findViewById(R.id.adView);
            }
            // The emulator and the one listed device are registered as test devices, so they
            // receive test ads.
            AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(AdRequest.DEVICE_ID_EMULATOR)
                .addTestDevice("samsung-gt_i9192-23428a7c")
                .build();
            adView.loadAd(adRequest);
        }
    }

    @Override
    public void onPause() {
        // The ad is paused before the fragment's own pause handling and resumed before its resume.
        if (adView != null) adView.pause();
        super.onPause();
    }

    @Override
    public void onResume() {
        if (adView != null) adView.resume();
        super.onResume();
    }

    @Override
    public void onDestroy() {
        // The ad view is released together with the fragment.
        if (adView != null) adView.destroy();
        super.onDestroy();
    }
}
