/*
 * Checks MainActivity's three sections against a fresh database: the bundled seed, the recipe
 * grid's order, capitals, icons and ad slots, and the premium mode. It also covers the recipe and
 * food filters, the card and FAB intents, the net carb display and the product cards. Tests that
 * add rows do so before startMain, so seeding is skipped and the counts reflect only their own
 * rows. Tests that add nothing get the bundled set of 9 recipes and 7 foods.
 */
package br.com.pelderex.receitasdukan;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Parcel;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import br.com.pelderex.receitasdukan.adapter.ReceitaAdapter;
import br.com.pelderex.receitasdukan.bd.Alimento;
import br.com.pelderex.receitasdukan.bd.Receita;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;

import static br.com.pelderex.receitasdukan.Fixtures.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    @After
    public void premiumOff() {
        // premium is static and survives from one test to the next in the same process; it is
        // turned off after every test, so only the test that sets it sees it on.
        MainActivity.premium = false;
    }

    @Test
    public void firstStartLoadsBundledDataOnce() {
        MainActivity main = startMain().get();
        // Empty tables load 9 bundled recipes and 7 foods, and one bundled recipe has its photo
        // copied into the folder named by its id.
        assertEquals("9 receitas encontradas.", text(main.findViewById(R.id.secao_receitas), R.id.txtCadastradas));
        assertEquals(7, Alimento.count(Alimento.class));
        Receita comFoto = Receita.find(Receita.class, "titulo = ?", "Pão de farelo de aveia").get(0);
        assertTrue(new File(main.getExternalFilesDir("receitas/" + comFoto.getId()), "receita.jpg").exists());

        // A second start finds both tables non-empty and adds nothing.
        startMain();
        assertEquals(9, Receita.count(Receita.class));
        assertEquals(7, Alimento.count(Alimento.class));
    }

    @Test
    public void recipeGridSortsCapitalisesAndLeavesAnAdSlotBeforeEachSeventh() throws Exception {
        // Eight recipes: a lower-case favourite, an upper-case one and six others named Bolo 1 to
        // Bolo 6.
        Receita caqui = recipe("caqui assado", null, null, true);
        recipe("ABACATE BATIDO", null, null, false);
        for (int i = 1; i <= 6; i++) {
            recipe("Bolo " + i, null, null, false);
        }
        MainActivity main = startMain().get();
        // The photo is written after the start, into the folder named by the id, and the grid
        // loads it only when the card is bound.
        photo(new File(main.getExternalFilesDir("receitas/" + caqui.getId()), "receita.jpg"));
        RecyclerView grid = recipeGrid(main);

        assertEquals("8 receitas encontradas.", text(main.findViewById(R.id.secao_receitas), R.id.txtCadastradas));
        // Seven recipes (Abacate batido and Bolo 1 to 6) take positions 0 to 6, the ad slot takes
        // 7 and Caqui assado lands at 8, so 8 recipes make 9 items.
        assertEquals(9, grid.getAdapter().getItemCount());
        View first = bind(grid, 0).itemView;
        assertEquals("Abacate batido", text(first, R.id.txtTituloReceita));
        // With no photo file the card shows the launcher icon, and a recipe that is not a
        // favourite gets the outline heart.
        assertEquals(R.drawable.ic_launcher, iconOf(first, R.id.imgFoto));
        assertEquals(R.drawable.ic_favorite_outline_24dp, iconOf(first, R.id.imvFavorita));
        assertTrue(bind(grid, 7).itemView.findViewById(R.id.nativeAdView) != null);
        View last = bind(grid, 8).itemView;
        assertEquals("Caqui assado", text(last, R.id.txtTituloReceita));
        assertEquals(R.drawable.ic_favorite_24dp, iconOf(last, R.id.imvFavorita));
        ImageView foto = (ImageView) last.findViewById(R.id.imgFoto);
        // The image loads off the main thread; the loop polls up to 250 times at 20 ms, about 5
        // seconds, idling the looper so that the result is delivered.
        for (int i = 0; i < 250 && !(foto.getDrawable() instanceof BitmapDrawable); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        assertTrue(foto.getDrawable() instanceof BitmapDrawable);
        assertEquals(View.VISIBLE, main.findViewById(R.id.secao_receitas).findViewById(R.id.bannerContainer).getVisibility());
    }

    @Test
    public void premiumHidesBannersAndAdSlots() {
        MainActivity.premium = true;
        for (int i = 1; i <= 8; i++) {
            recipe("Bolo " + i, null, null, false);
        }
        MainActivity main = startMain().get();
        // Premium leaves no ad slot, so 8 recipes make exactly 8 items.
        assertEquals(8, recipeGrid(main).getAdapter().getItemCount());
        assertEquals(View.GONE, main.findViewById(R.id.secao_receitas).findViewById(R.id.bannerContainer).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.secao_alimentos).findViewById(R.id.bannerContainer).getVisibility());
    }

    @Test
    public void recipeFilterIgnoresCaseAndAccentsAndKeepsFavourites() {
        // The filter is expected to match the title, the ingredients and the method: each of the
        // first three recipes mentions queijo in one of these.
        recipe("Pão de queijo", null, null, false);
        recipe("Omelete", "Queijo ralado", null, true);
        recipe("Bolo", null, "Asse com QUEIJO por cima", false);
        recipe("Salada", "Alface", "Misture", true);
        View section = startMain().get().findViewById(R.id.secao_receitas);

        ((EditText) section.findViewById(R.id.txtFiltro)).setText("PAO");
        // PAO matches only Pão de queijo, so case and accents are ignored.
        assertEquals("1 receitas encontradas.", text(section, R.id.txtCadastradas));
        ((EditText) section.findViewById(R.id.txtFiltro)).setText("quéijo");
        // quéijo matches the title of Pão de queijo, Omelete's ingredients and Bolo's method,
        // which makes 3; Salada does not match.
        assertEquals("3 receitas encontradas.", text(section, R.id.txtCadastradas));
        ((CheckBox) section.findViewById(R.id.chkFavoritas)).setChecked(true);
        // With favourites only, Omelete alone is both a favourite and a match.
        assertEquals("1 receitas encontradas.", text(section, R.id.txtCadastradas));
        ((EditText) section.findViewById(R.id.txtFiltro)).setText("");
        // An empty filter with favourites on leaves Omelete and Salada, which makes 2.
        assertEquals("2 receitas encontradas.", text(section, R.id.txtCadastradas));
    }

    @Test
    public void recipeAdapterFilterShowsTheMatchesAndSkipsAdSlots() throws Exception {
        RecyclerView grid = recipeGrid(startMain().get());
        ReceitaAdapter adapter = (ReceitaAdapter) grid.getAdapter();
        // Position 7 of the bundled grid is the ad slot, so it has no title view.
        assertNull(bind(grid, 7).itemView.findViewById(R.id.txtTituloReceita));
        final int[] found = {-1};
        // The filter publishes its result asynchronously; the listener stores the count, and the
        // loop polls up to 100 times at 20 ms until the count arrives.
        adapter.getFilter().filter("PAO DE FARELO", count -> found[0] = count);
        for (int i = 0; i < 100 && found[0] < 0; i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        // The single match is shown with no ad slot around it.
        assertEquals(1, adapter.getItemCount());
        assertEquals("Pão de farelo de aveia", text(bind(grid, 0).itemView, R.id.txtTituloReceita));
    }

    @Test
    public void tappingACardOpensTheRecipeScreen() {
        Receita receita = recipe("Omelete", null, null, false);
        Intent intent = tapRecipe(startMain().get(), 0);

        assertEquals(DadosReceitaActivity.class.getName(), intent.getComponent().getClassName());
        // The card's intent carries the id as a string extra as well as the parcelled recipe.
        assertEquals(receita.getId().toString(), intent.getStringExtra("item_id"));
        // The system hands the intent on through a Parcel.
        Parcel parcel = Parcel.obtain();
        intent.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        Intent delivered = Intent.CREATOR.createFromParcel(parcel);
        // The extras need a class loader that can find Receita; the round trip shows that the id
        // and title survive the Parcel.
        delivered.setExtrasClassLoader(Receita.class.getClassLoader());
        Receita passed = delivered.getParcelableExtra("br.com.pelderex.receitasdukan.objectPass.receita");
        assertEquals(receita.getId(), passed.getId());
        assertEquals("Omelete", passed.getTitulo());
    }

    @Test
    public void listFabOpensAnEmptyEditScreen() {
        MainActivity main = startMain().get();
        main.findViewById(R.id.secao_receitas).findViewById(R.id.fab).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();

        assertEquals(NovaReceitaActivity.class.getName(), intent.getComponent().getClassName());
        // Without a recipe extra, the edit screen opens with an empty form.
        assertNull(intent.getParcelableExtra("br.com.pelderex.receitasdukan.objectPass.receita"));
    }

    @Test
    public void foodTableShowsNetCarbsAndOpensTaco() {
        // Foods are given as carbs, fibre and fat: banana 10/2/3, ABACAXI 10/2/20, Caju -1/0/0 and
        // Damasco 1/3/0. The list shows them in alphabetical order.
        food("banana", 10f, 2f, 3f);
        food("ABACAXI", 10f, 2f, 20f);
        food("Caju", -1f, 0f, 0f);
        food("Damasco", 1f, 3f, 0f);
        MainActivity main = startMain().get();
        ((TabLayout) main.findViewById(R.id.tabs)).getTabAt(1).select();
        View section = main.findViewById(R.id.secao_alimentos);
        assertEquals(View.VISIBLE, section.getVisibility());
        ListView list = (ListView) section.findViewById(R.id.lvAlimentos);

        // Row 0 is Abacaxi: its fat of 20 is above 10 + 2, so the net is 10 - 2 = 8,00.
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("Abacaxi", text(row, R.id.colAlimento));
        // Fat above carbs plus fibre: only the fibre is taken off.
        assertEquals("8,00", text(row, R.id.colCarboidratos));
        assertEquals("12,5", text(row, R.id.colProteinas));
        assertEquals("100,0", text(row, R.id.colCalorias));
        // Banana's fat of 3 is not above 10 + 2, so both fibre and fat come off: 10 - 2 - 3 =
        // 5,00.
        assertEquals("5,00", text(list.getAdapter().getView(1, null, list), R.id.colCarboidratos));
        // Caju's stored carbs of -1 show as ND.
        assertEquals("ND", text(list.getAdapter().getView(2, null, list), R.id.colCarboidratos));
        // A negative result falls back to the carbs as stored.
        assertEquals("1,00", text(list.getAdapter().getView(3, null, list), R.id.colCarboidratos));

        // The TACO label opens the table's page through a VIEW intent.
        section.findViewById(R.id.lblTACO).performClick();
        Intent browser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(Uri.parse("http://www.unicamp.br/nepa/taco/"), browser.getData());
    }

    @Test
    public void foodFilterIgnoresCaseAndAccents() {
        food("Açaí, polpa", 6f, 2f, 4f);
        food("Abacate", 6f, 6f, 8f);
        View section = startMain().get().findViewById(R.id.secao_alimentos);
        ListView list = (ListView) section.findViewById(R.id.lvAlimentos);

        ((EditText) section.findViewById(R.id.txtFiltro)).setText("ACAI");
        // ACAI matches only Açaí, polpa, since case and accents are ignored; the empty filter
        // below brings back both rows.
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("Açaí, polpa", text(list.getAdapter().getView(0, null, list), R.id.colAlimento));
        ((EditText) section.findViewById(R.id.txtFiltro)).setText("");
        assertEquals(2, list.getAdapter().getCount());
    }

    @Test
    public void productsShowTheirImageAndOpenTheirPage() {
        MainActivity main = startMain().get();
        ((TabLayout) main.findViewById(R.id.tabs)).getTabAt(2).select();
        RecyclerView products = (RecyclerView) main.findViewById(R.id.lista_produtos);
        // Selecting tab 2 shows the product list and hides the recipes section.
        assertEquals(View.VISIBLE, products.getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.secao_receitas).getVisibility());
        assertEquals(4, products.getAdapter().getItemCount());

        View card = bind(products, 3).itemView;
        assertEquals("ATK 91 - Cardápio Completo Dieta Atkins Para Emagrecer Em Até 3 Meses", text(card, R.id.titulo_produto));
        assertEquals(R.drawable.atk91, iconOf(card, R.id.imagem_produto));
        // The card opens its product's url through a VIEW intent.
        card.performClick();
        Intent browser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(Uri.parse("https://go.hotmart.com/HOTLINK_ID_3?_ga=GA_CLIENT_ID"), browser.getData());
    }

    static int iconOf(View root, int id) {
        // Returns the resource id that Robolectric's shadow records as the drawable's source, so
        // the tests can compare icons by resource.
        return shadowOf(((ImageView) root.findViewById(id)).getDrawable()).getCreatedFromResId();
    }
}
