/*
 * Robolectric tests that drive the app's helper classes and two screens directly and check each
 * result against hand-worked values. All tests share the application context from
 * RuntimeEnvironment. The Fixtures helpers (recipe, startMain, tapRecipe, launch, text) set up
 * recipes and activities. Rows written by the importer are read back through listAll. The static
 * MainActivity.premium flag outlives a test, so the one test that sets it restores it in a finally
 * block.
 */
package br.com.pelderex.receitasdukan;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcel;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v4.app.FragmentActivity;

import br.com.pelderex.receitasdukan.bd.Alimento;
import br.com.pelderex.receitasdukan.bd.Receita;
import br.com.pelderex.receitasdukan.util.AssetImporter;
import br.com.pelderex.receitasdukan.util.BitmapLoader;
import br.com.pelderex.receitasdukan.util.FieldMoney;
import br.com.pelderex.receitasdukan.util.Produto;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import static br.com.pelderex.receitasdukan.Fixtures.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PartsTest {
    final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void fieldMoneyFormatsDigitsAsBrazilianMoney() {
        FieldMoney field = new FieldMoney(context);
        // Digits are read as cents: 123456 is 1234 and 56 cents, shown with a dot between
        // thousands and a comma before the cents, while getCleanText keeps the bare digits and
        // getValueUS uses a dot decimal.
        field.setText("123456");
        assertEquals("1.234,56", field.getText().toString());
        assertEquals("123456", field.getCleanText());
        assertEquals("1234.56", field.getValueUS());

        field.setText("5");
        assertEquals("0,05", field.getText().toString());
        // The comma is dropped and the digits 0053 are 53 cents, shown as 0,53, so typing a third
        // decimal shifts the value left.
        field.setText("0,053");
        assertEquals("0,53", field.getText().toString());
        field.setText("123456789012");
        assertEquals("1.234.567.890,12", field.getText().toString());
        // Sixteen characters or more are left as typed.
        field.setText("1234567890123456");
        assertEquals("1234567890123456", field.getText().toString());
    }

    @Test
    public void stripAccentsDropsMarksAndOtherNonAscii() {
        assertEquals("Feijao com acai", BitmapLoader.stripAccents("Feijão com açaí"));
        // The euro sign has no base letter to fall back on, so it is removed rather than replaced.
        assertEquals("ab", BitmapLoader.stripAccents("a€b"));
    }

    @Test
    public void loadScaledBitmapHalvesByPowersOfTwoDownToFiveHundred() throws Exception {
        // The expected 750 is 3000 halved twice; a third halving would give 375, below 500.
        assertEquals(750, BitmapLoader.loadScaledBitmap(image(3000, 1000), context).getWidth());
        // Both sides of 300×400 are already under 500, so the height stays 400.
        assertEquals(400, BitmapLoader.loadScaledBitmap(image(300, 400), context).getHeight());

        File text = new File(context.getCacheDir(), "nota.txt");
        try (FileOutputStream out = new FileOutputStream(text)) {
            out.write("sem imagem".getBytes());
        }
        // A file that does not decode as an image gives null rather than an exception.
        assertNull(BitmapLoader.loadScaledBitmap(Uri.fromFile(text), context));
    }

    Uri image(int width, int height) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        // The file name carries the size, so images of different sizes do not overwrite each
        // other.
        File file = new File(context.getCacheDir(), width + "x" + height + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return Uri.fromFile(file);
    }

    @Test
    public void randomIntStaysWithinBothEnds() {
        boolean sawMin = false;
        boolean sawMax = false;
        // Over 500 draws from three values, the chance of never seeing 1 (or 3) is (2/3)^500, so
        // the final check does not flake in practice.
        for (int i = 0; i < 500; i++) {
            int value = BitmapLoader.randomInt(1, 3);
            assertTrue(value >= 1 && value <= 3);
            sawMin |= value == 1;
            sawMax |= value == 3;
        }
        assertTrue(sawMin && sawMax);
        try {
            // A lower bound above the upper one must throw; fail() runs only if the call returns.
            BitmapLoader.randomInt(5, 1);
            fail();
        } catch (IllegalArgumentException expected) {
        }
    }

    @Test
    public void googleAccountNameIsTheFirstGoogleAccount() {
        assertNull(BitmapLoader.getGoogleAccountName(context));
        // This account is added first but is of another type, so the expected name must come from
        // the first com.google account.
        shadowOf(AccountManager.get(context)).addAccount(new Account("ana@example.com", "com.other"));
        shadowOf(AccountManager.get(context)).addAccount(new Account("bia@example.com", "com.google"));
        assertEquals("bia@example.com", BitmapLoader.getGoogleAccountName(context));
    }

    @Test
    public void assetImporterReadsFoodRowsAndStopsAtABrokenOne() {
        // The loader returns false at the unreadable row of quebrado, yet the one row before it
        // stays stored with the values checked below.
        assertFalse(AssetImporter.loadFoods(context, "quebrado"));
        List<Alimento> foods = Alimento.listAll(Alimento.class);
        assertEquals(1, foods.size());
        assertEquals(-1f, foods.get(0).getCarboidrato(), 0f);
        assertEquals(264.3f, foods.get(0).getEnergia(), 0.001f);
        assertEquals(0f, foods.get(0).getFibraAlimentar(), 0f);
        assertEquals("queijo, minas, frescal", foods.get(0).getNomeLimpo());
    }

    @Test
    public void assetImporterKeepsRecipesSavedBeforeABrokenFile() {
        // Recipes saved before the broken entry stay in the database although the load reports
        // false.
        assertFalse(AssetImporter.loadRecipes(context, "quebrada"));
        List<Receita> recipes = Receita.listAll(Receita.class);
        assertEquals(1, recipes.size());
        assertEquals("Pudim", recipes.get(0).getTitulo());
        assertEquals(7.25f, recipes.get(0).getCarboidratos(), 0f);
        assertFalse(AssetImporter.loadRecipes(context, "ausente"));
    }

    @Test
    public void produtoItemsKeepTheirFieldsThroughAParcel() {
        // items is a static list of four products; itemsById finds them by their id as a string.
        assertEquals(4, Produto.items.size());
        Produto.ProdutoItem item = Produto.itemsById.get("2");
        Parcel parcel = Parcel.obtain();
        parcel.writeParcelable(item, 0);
        // Rewinding is needed before reading; otherwise the read would start past the written
        // data.
        parcel.setDataPosition(0);
        Produto.ProdutoItem copy = parcel.readParcelable(Produto.ProdutoItem.class.getClassLoader());

        assertEquals(item.id, copy.id);
        assertEquals(item.title, copy.title);
        assertEquals(item.description, copy.description);
        assertEquals("dietadefinitiva", copy.slug);
        assertEquals(item.url, copy.url);
    }

    @Test
    public void recipeDetailFragmentShowsTheDummyItem() {
        // The activity is launched without an intent only to host the fragment.
        FragmentActivity activity = launch(DadosReceitaActivity.class, null).get();
        RecipeDetailFragment fragment = new RecipeDetailFragment();
        Bundle args = new Bundle();
        args.putString(RecipeDetailFragment.ARG_ITEM_ID, "3");
        fragment.setArguments(args);
        // commitNow runs the transaction at once, so the fragment's view and the toolbar title
        // exist for the asserts below.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();

        assertEquals("Item 3", ((CollapsingToolbarLayout) activity.findViewById(R.id.toolbar_layout)).getTitle());
        assertEquals("Details about Item: 3\nMore details information here.\nMore details information here."
                + "\nMore details information here.", text(fragment.getView(), R.id.receita_detail));
    }

    @Test
    public void interstitialIsOnlyForNonPremium() {
        for (int i = 1; i <= 8; i++) {
            recipe("Bolo " + i, null, null, false);
        }
        MainActivity main = startMain().get();
        for (int i = 0; i < 30; i++) {
            tapRecipe(main, 0);
        }
        assertFalse(ShadowLog.getLogsForTag("InterstitialAd").isEmpty());

        // premium is static and outlives this test, hence the finally block restoring false.
        MainActivity.premium = true;
        try {
            // Log lines from the first round are cleared so they are not counted here.
            ShadowLog.clear();
            main = startMain().get();
            for (int i = 0; i < 30; i++) {
                tapRecipe(main, 0);
            }
            assertTrue(ShadowLog.getLogsForTag("InterstitialAd").isEmpty());
        } finally {
            MainActivity.premium = false;
        }
    }
}
