package br.com.pelderex.receitasdukan;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.CheckBox;

import br.com.pelderex.receitasdukan.bd.Receita;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import static br.com.pelderex.receitasdukan.Fixtures.*;
import static br.com.pelderex.receitasdukan.MainScreenTest.iconOf;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RecipeScreenTest {
    /**
     * The main list, kept across open() and back() so the same activity is paused and resumed
     * rather than started again.
     */
    ActivityController<MainActivity> main;
    /**
     * The recipe saved before each test; its id locates its photo folder and its database row.
     */
    Receita receita;

    @Before
    public void openFromTheList() {
        // needsRefresh is static, so it is reset here rather than left as an earlier test set it.
        RecipesFragment.needsRefresh = false;
        // The other values asserted in showsTheRecipe (12,50 carbohydrates, authors, link) are not
        // among these arguments.
        receita = recipe("Omelete de frango", "2 ovos", "Bata os ovos", false);
        main = startMain();
    }

    ActivityController<DadosReceitaActivity> open() {
        // The tap returns the intent the list started; it is launched below by hand, as
        // Robolectric does not start activities itself.
        Intent intent = tapRecipe(main.get(), 0);
        // The list is paused before the detail screen starts, as the system would do, so that
        // back() can resume it.
        main.pause();
        return launch(DadosReceitaActivity.class, intent);
    }

    /**
     * Goes back from the recipe screen to the list.
     */
    View back(ActivityController<DadosReceitaActivity> screen) {
        close(screen);
        // The list is resumed before item 0 is bound again, so the returned view shows the recipe
        // as it is after the screen closed.
        main.resume();
        return bind(recipeGrid(main.get()), 0).itemView;
    }

    @Test
    public void showsTheRecipe() {
        Activity screen = open().get();
        View view = screen.findViewById(R.id.receita_tab);

        assertEquals("Omelete de frango", ((Toolbar) screen.findViewById(R.id.detail_toolbar_receita)).getTitle());
        assertEquals("2 ovos", text(view, R.id.lblIngredientes));
        assertEquals("Bata os ovos", text(view, R.id.lblModoPreparo));
        // The stored carbohydrate value is shown with a decimal comma.
        assertEquals("12,50", text(view, R.id.txtCarboidratos));
        assertEquals("Ana", text(view, R.id.lblAutor));
        assertEquals("Bia", text(view, R.id.lblAutorFoto));
        assertEquals("http://example.com/receita", text(view, R.id.lblLinkReceita));
        assertFalse(((CheckBox) view.findViewById(R.id.chkFavorita)).isChecked());
        assertEquals(R.drawable.ic_favorite_outline_24dp, iconOf(view, R.id.imvFavorita));
        // Without a photo file the top photo stays hidden.
        assertEquals(View.GONE, screen.findViewById(R.id.foto_topo).getVisibility());
        // Premium is off here, so the banner container shows.
        assertEquals(View.VISIBLE, view.findViewById(R.id.bannerContainer2).getVisibility());
    }

    @Test
    public void showsThePhotoOnTopUntilDeleted() throws Exception {
        // The photo is written where the screen looks for it, receitas/<id>/receita.jpg in
        // external files, before the screen opens.
        photo(new File(main.get().getExternalFilesDir("receitas/" + receita.getId()), "receita.jpg"));
        Activity screen = open().get();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.foto_topo).getVisibility());
        // While a photo is on top the title sits on the collapsing toolbar layout; after deletion
        // it moves to the plain toolbar.
        assertEquals("Omelete de frango", ((CollapsingToolbarLayout) screen.findViewById(R.id.toolbar_layout)).getTitle());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.btDelFoto).getVisibility());

        screen.findViewById(R.id.btDelFoto).performClick();
        assertEquals(View.GONE, screen.findViewById(R.id.foto_topo).getVisibility());
        assertEquals("Omelete de frango", ((Toolbar) screen.findViewById(R.id.detail_toolbar_receita)).getTitle());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.btAddFoto).getVisibility());
    }

    @Test
    public void heartTogglesTheFavourite() {
        ActivityController<DadosReceitaActivity> screen = open();
        View heart = screen.get().findViewById(R.id.imvFavorita);
        heart.performClick();
        // Runs what the click posted to the main looper before the asserts.
        ShadowLooper.idleMainLooper();

        assertTrue(Receita.findById(Receita.class, receita.getId()).isFavorita());
        assertEquals(R.drawable.ic_favorite_24dp, iconOf(screen.get().findViewById(R.id.receita_tab), R.id.imvFavorita));
        assertTrue(((CheckBox) screen.get().findViewById(R.id.chkFavorita)).isChecked());
        // shows checks that a snackbar with this text is under the coordinator.
        assertTrue(shows(screen.get().findViewById(R.id.parent_coordinator), "A receita foi marcada como favorita."));

        // Leaving the app and coming back reloads the recipe; the title stays.
        screen.pause().resume();
        assertEquals("Omelete de frango", ((Toolbar) screen.get().findViewById(R.id.detail_toolbar_receita)).getTitle());
        assertEquals("Omelete de frango", screen.get().getTitle());
        // The list's heart for the same recipe is filled too once back() rebinds it.
        assertEquals(R.drawable.ic_favorite_24dp, iconOf(back(screen), R.id.imvFavorita));
    }

    @Test
    public void shareSendsTheRecipeAndLogsAHit() throws Exception {
        photo(new File(main.get().getExternalFilesDir("receitas/" + receita.getId()), "receita.jpg"));
        Activity screen = open().get();
        screen.findViewById(R.id.imvShare).performClick();
        // The share click starts the send intent directly, with no chooser around it.
        Intent send = shadowOf(screen).getNextStartedActivity();

        assertEquals(Intent.ACTION_SEND, send.getAction());
        String text = send.getStringExtra(Intent.EXTRA_TEXT);
        // Only the start is checked: title, ingredients and steps under their headings, then the
        // app's promotion, whose rest is not asserted.
        assertTrue(text, text.startsWith("Omelete de frango\n\nIngredientes: \n2 ovos\n\nModo de preparo:\nBata os ovos\n\n\nConheça o App"));
        // The photo written above is attached as the stream.
        assertTrue(send.getParcelableExtra(Intent.EXTRA_STREAM).toString().endsWith("/receitas/" + receita.getId() + "/receita.jpg"));
        assertEquals(1, ShadowLog.getLogsForTag("Tracker").size());
    }

    @Test
    public void linkOpensInTheBrowserUnlessBlank() {
        Activity screen = open().get();
        screen.findViewById(R.id.lblLinkReceita).performClick();
        // Only the data of the started intent is checked: the link as shown.
        assertEquals(Uri.parse("http://example.com/receita"), shadowOf(screen).getNextStartedActivity().getData());

        ((android.widget.TextView) screen.findViewById(R.id.lblLinkReceita)).setText("  ");
        // Text of only spaces starts nothing.
        screen.findViewById(R.id.lblLinkReceita).performClick();
        assertNull(shadowOf(screen).getNextStartedActivity());

        // A link that no app opens is ignored.
        shadowOf(screen.getApplication()).checkActivities(true);
        ((android.widget.TextView) screen.findViewById(R.id.lblLinkReceita)).setText("example.com/receita");
        screen.findViewById(R.id.lblLinkReceita).performClick();
    }

    @Test
    public void premiumHidesTheBannersOfBothScreens() {
        MainActivity.premium = true;
        try {
            Activity screen = open().get();
            assertEquals(View.GONE, screen.findViewById(R.id.bannerContainer).getVisibility());
            assertEquals(View.GONE, screen.findViewById(R.id.bannerContainer2).getVisibility());
            // The edit screen is launched with the intent the FAB started.
            screen.findViewById(R.id.fab).performClick();
            Activity edit = launch(NovaReceitaActivity.class, shadowOf(screen).getNextStartedActivity()).get();
            assertEquals(View.GONE, edit.findViewById(R.id.bannerContainer).getVisibility());
            assertEquals(View.GONE, edit.findViewById(R.id.bannerContainer2).getVisibility());
        } finally {
            MainActivity.premium = false;
        }
    }

    @Test
    public void fabOpensTheEditScreenWithThisRecipe() {
        Activity screen = open().get();
        screen.findViewById(R.id.fab).performClick();
        Intent edit = shadowOf(screen).getNextStartedActivity();

        assertEquals(NovaReceitaActivity.class.getName(), edit.getComponent().getClassName());
        // The recipe id goes as a string extra named item_id.
        assertEquals(receita.getId().toString(), edit.getStringExtra("item_id"));
    }

    @Test
    public void saveStoresTheFormAndTheScreenAndListGoOnWithIt() {
        ActivityController<DadosReceitaActivity> screen = open();
        ((CheckBox) screen.get().findViewById(R.id.chkFavorita)).setChecked(true);
        ((android.widget.EditText) screen.get().findViewById(R.id.txtCarboidratos)).setText("990");
        screen.get().findViewById(R.id.btSalvar).performClick();

        assertEquals("Receita atualizada", ShadowToast.getTextOfLatestToast());
        Receita saved = Receita.findById(Receita.class, receita.getId());
        assertTrue(saved.isFavorita());
        assertEquals(9.9f, saved.getCarboidratos(), 0.001f);
        assertEquals("Omelete de frango", saved.getTitulo());
        // The heart follows the saved form, not only its own click.
        assertEquals(R.drawable.ic_favorite_24dp, iconOf(screen.get().findViewById(R.id.receita_tab), R.id.imvFavorita));
        screen.get().findViewById(R.id.fab).performClick();
        // The recipe handed to the edit screen carries the saved values, so the screen keeps the
        // updated object rather than the one it opened with.
        Receita passed = shadowOf(screen.get()).getNextStartedActivity().getParcelableExtra("br.com.pelderex.receitasdukan.objectPass.receita");
        assertEquals(9.9f, passed.getCarboidratos(), 0.001f);
        assertTrue(passed.isFavorita());
        assertEquals(R.drawable.ic_favorite_24dp, iconOf(back(screen), R.id.imvFavorita));
    }

    @Test
    public void newAsksOnlyWhenModifiedAndDeleteAsksThenDeletes() {
        ActivityController<DadosReceitaActivity> screen = open();
        // With the form unchanged, New clears it without asking.
        screen.get().findViewById(R.id.btNovo).performClick();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals("", text(screen.get().findViewById(R.id.receita_tab), R.id.txtId));
        // Going back lets open() tap the list again for a fresh screen.
        back(screen);

        screen = open();
        ((CheckBox) screen.get().findViewById(R.id.chkFavorita)).setChecked(true);
        screen.get().findViewById(R.id.btNovo).performClick();
        // The neutral answer keeps the form as it was, with the recipe's id still there.
        answer(DialogInterface.BUTTON_NEUTRAL);
        assertEquals(receita.getId().toString(), text(screen.get().findViewById(R.id.receita_tab), R.id.txtId));

        screen.get().findViewById(R.id.btExcluir).performClick();
        // Confirming removes the row, shows a toast and clears the form.
        answer(DialogInterface.BUTTON_POSITIVE);
        assertNull(Receita.findById(Receita.class, receita.getId()));
        assertEquals("A receita foi excluída.", ShadowToast.getTextOfLatestToast());
        assertEquals("", text(screen.get().findViewById(R.id.receita_tab), R.id.txtId));
        // The deleted recipe is gone from the screen too: the heart and share do nothing, and
        // the FAB edits a new recipe.
        screen.get().findViewById(R.id.imvFavorita).performClick();
        screen.get().findViewById(R.id.imvShare).performClick();
        assertNull(Receita.findById(Receita.class, receita.getId()));
        screen.get().findViewById(R.id.fab).performClick();
        // With the recipe gone, the FAB starts the edit screen without a recipe extra.
        assertNull(shadowOf(screen.get()).getNextStartedActivity().getParcelableExtra("br.com.pelderex.receitasdukan.objectPass.receita"));
        // The FAB intent was the only one queued, so the share click started nothing.
        assertNull(shadowOf(screen.get()).getNextStartedActivity());

        close(screen);
        main.resume();
        // The count drops to zero, as the list's only recipe was deleted.
        assertEquals("0 receitas encontradas.", text(main.get().findViewById(R.id.secao_receitas), R.id.txtCadastradas));
    }

    @Test
    public void photoIsAddedFromThePickerAndDeleted() throws Exception {
        Activity screen = open().get();
        // pick answers the picker with the given uri; a file that is not an image adds no photo,
        // so the add button stays.
        pick(screen, notAnImage(screen));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.btAddFoto).getVisibility());

        Uri picked = photo(new File(screen.getCacheDir(), "picked.jpg"));
        // pick returns the intent the add click started, a GET_CONTENT picker.
        assertEquals(Intent.ACTION_GET_CONTENT, pick(screen, picked).getAction());

        // The picked image is copied into the recipe's own folder under this name.
        File stored = new File(screen.getExternalFilesDir("receitas/" + receita.getId()), "receita.jpg");
        assertTrue(stored.exists());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.foto1).getVisibility());

        screen.findViewById(R.id.btDelFoto).performClick();
        // Deleting removes the stored file, not only the view.
        assertFalse(stored.exists());
        assertEquals("Omelete de frango", screen.getTitle());
        assertEquals(View.GONE, screen.findViewById(R.id.foto1).getVisibility());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.btAddFoto).getVisibility());

        // The photo of a new recipe is deleted from receitas/tmp, and the others stay.
        File other = new File(screen.getExternalFilesDir("receitas/" + recipe("Bolo", null, null, false).getId()), "receita.jpg");
        photo(other);
        // New empties the form, so the next picked photo belongs to a recipe with no id yet.
        screen.findViewById(R.id.btNovo).performClick();
        pick(screen, picked);
        // A photo for a recipe without an id is kept under receitas/tmp.
        File tmp = screen.getExternalFilesDir("receitas/tmp");
        screen.findViewById(R.id.btDelFoto).performClick();
        // The loop waits up to 100 × 50 ms = 5 s, so the folder need not be gone when the click
        // returns.
        for (int i = 0; i < 100 && tmp.exists(); i++) {
            Thread.sleep(50);
        }
        assertFalse(tmp.exists());
        // Only tmp goes; another recipe's photo stays.
        assertTrue(other.exists());
    }
}
