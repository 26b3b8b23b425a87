/*
 * Seeds the database from bundled assets when the recipe or food table is empty, then lays out
 * three sections: recipes, foods and a product list. The sections are tied to one TabLayout that
 * keeps exactly one of them visible. Tapping a product opens its url through a browsable VIEW
 * intent. An interstitial ad is requested at creation and shown on demand, and the static premium
 * flag is exposed through isPremium.
 */
package br.com.pelderex.receitasdukan;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import br.com.pelderex.receitasdukan.adapter.ProdutoAdapter;
import br.com.pelderex.receitasdukan.bd.Alimento;
import br.com.pelderex.receitasdukan.bd.Receita;
import br.com.pelderex.receitasdukan.util.AssetImporter;
import br.com.pelderex.receitasdukan.util.Produto;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/**
 * Tela principal com tres secoes: receitas, alimentos e produtos.
 */
public class MainActivity extends AppCompatActivity {
    /**
     * There is no billing here: the flag stays off unless a test sets it.
     */
    static boolean premium = false;
    /**
     * Created and loaded in onCreate; showInterstitialAd uses it without a check, so it must not
     * be called before onCreate has run.
     */
    InterstitialAd interstitialAd;

    public static boolean isPremium() {
        return premium;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The image loader is a process-wide singleton that outlives this activity, so a recreated
        // activity finds it already initialised and skips init.
        if (!ImageLoader.getInstance().isInited()) {
            ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(getApplicationContext()));
        }
        // On the first start, with empty tables, the bundled recipes and foods are loaded. This
        // comes before the layout, whose fragments read the tables as they are created.
        if (Receita.count(Receita.class) == 0) {
            AssetImporter.loadRecipes(this, "receitas");
        }
        if (Alimento.count(Alimento.class) == 0) {
            AssetImporter.loadFoods(this, "taco");
        }
        setContentView(R.layout.activity_main);

        interstitialAd = new InterstitialAd(this);
        interstitialAd.loadAd(new AdRequest.Builder().build());

        RecyclerView produtos = (RecyclerView) findViewById(R.id.lista_produtos);
        produtos.setLayoutManager(new LinearLayoutManager(this));
        // The adapter gets Produto.items as the shared static list; each click builds a new VIEW
        // intent from the tapped item's url.
        produtos.setAdapter(new ProdutoAdapter(this, Produto.items, new ProdutoAdapter.OnProdutoClickListener() {
            @Override
            public void onProdutoClick(Produto.ProdutoItem item) {
                Intent i = new Intent();
                i.setAction(Intent.ACTION_VIEW);
                i.addCategory(Intent.CATEGORY_BROWSABLE);
                i.setData(Uri.parse(item.url));
                startActivity(i);
            }
        }));

        // Array positions must match the order of the tabs added below: 0 is recipes, 1 is foods
        // and 2 is products. The listener maps the tab position straight to an index here.
        final View[] sections = {findViewById(R.id.secao_receitas), findViewById(R.id.secao_alimentos), produtos};
        TabLayout tabs = (TabLayout) findViewById(R.id.tabs);
        // Registered before any tab is added, so the automatic selection of the first tab reaches
        // the listener and hides the other two sections.
        tabs.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                for (int i = 0; i < sections.length; i++) {
                    // For example, selecting tab 1 leaves only the foods section VISIBLE; GONE
                    // also removes the other two from the layout, so they take no space.
                    sections[i].setVisibility(i == tab.getPosition() ? View.VISIBLE : View.GONE);
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
        // The first tab added is selected, which shows the recipes section.
        tabs.addTab(tabs.newTab().setText("Receitas"));
        tabs.addTab(tabs.newTab().setText("Alimentos"));
        tabs.addTab(tabs.newTab().setText("Produtos"));
    }

    /**
     * Shows whatever interstitialAd has loaded.
     */
    public void showInterstitialAd() {
        interstitialAd.show();
    }
}
