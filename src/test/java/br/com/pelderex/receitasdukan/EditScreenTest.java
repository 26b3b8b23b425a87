/*
 * Drives the recipe edit screen end to end under Robolectric. Each test starts MainActivity with
 * one stored recipe, then reaches NovaReceitaActivity either through the list's FAB or through a
 * tapped card's intent. The tests act on the form and then check the database, the snackbar texts,
 * the dialogs, the files under the app's external receitas folders, and what the list and recipe
 * screen show afterwards. Screens are paused, closed and resumed by hand through
 * ActivityControllers, in the order a real back stack would follow.
 */
package br.com.pelderex.receitasdukan;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import br.com.pelderex.receitasdukan.bd.Receita;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;

import static br.com.pelderex.receitasdukan.Fixtures.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class EditScreenTest {
    /**
     * The running list screen; tests pause and resume it around the screens they open.
     */
    ActivityController<MainActivity> main;
    /**
     * The stored Omelete recipe that each test starts with.
     */
    Receita receita;

    @Before
    public void startTheList() {
        // needsRefresh is static and outlives a test; it is reset so that an earlier test's delete
        // cannot make a later assertion pass.
        RecipesFragment.needsRefresh = false;
        // The recipe is saved before the list starts, so the recipe table is not empty and
        // MainActivity skips the bundled recipes. The database then holds only this row, which the
        // row counts below rely on.
        receita = recipe("Omelete", "2 ovos", "Bata", false);
        main = startMain();
    }

    /**
     * The list's FAB opens the edit screen for a new recipe.
     */
    ActivityController<NovaReceitaActivity> openNew() {
        main.get().findViewById(R.id.secao_receitas).findViewById(R.id.fab).performClick();
        // Pauses the list as the real stack would before the new screen starts; a later
        // main.resume() is the point at which the list may reload.
        main.pause();
        // getNextStartedActivity takes the intent that the FAB started, and launch builds the edit
        // screen from exactly that intent.
        return launch(NovaReceitaActivity.class, shadowOf(main.get()).getNextStartedActivity());
    }

    /**
     * Opens the edit screen for the list's first recipe, as the recipe screen's FAB hands it on.
     */
    ActivityController<NovaReceitaActivity> openStored() {
        // Reuses the card's intent, which carries the parcelled recipe, and retargets it to the
        // edit screen without going through the recipe screen.
        Intent intent = tapRecipe(main.get(), 0);
        intent.setClass(main.get(), NovaReceitaActivity.class);
        return launch(NovaReceitaActivity.class, intent);
    }

    static String field(Activity screen, int id) {
        return text(screen.getWindow().getDecorView(), id);
    }

    static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    @Test
    public void createNeedsATitleThenSavesAndTheListShowsIt() {
        ActivityController<NovaReceitaActivity> edit = openNew();
        Activity screen = edit.get();
        // Saving with an empty title shows the dialog and adds nothing, so the count stays at 1,
        // the fixture row.
        screen.findViewById(R.id.btSalvar).performClick();
        assertEquals("O título da receita é obrigatório", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        assertEquals(1, Receita.count(Receita.class));

        // A title with spaces around it and carbs typed as 1234; the row is then expected to hold
        // the trimmed title and 12.34.
        type(screen, R.id.txtTitulo, "  bolo de caneca ");
        type(screen, R.id.txtCarboidratos, "1234");
        screen.findViewById(R.id.fabSalvar).performClick();
        // Lets posted UI work run so that the confirmation text is in the view tree when it is
        // searched.
        ShadowLooper.idleMainLooper();
        assertTrue(shows(screen.findViewById(R.id.parent_coordinator), "Receita cadastrada"));
        // The new row's id is read back from the form's txtId field and used to load the saved
        // recipe.
        Receita saved = Receita.findById(Receita.class, Long.parseLong(text(screen.findViewById(R.id.container), R.id.txtId)));
        assertEquals("bolo de caneca", saved.getTitulo());
        assertEquals(12.34f, saved.getCarboidratos(), 0.001f);

        // The list reads the new row only after it resumes; it shows the title with a capital
        // first letter, though the row stores it in lower case.
        close(edit);
        main.resume();
        assertEquals("Bolo de caneca", text(bind(recipeGrid(main.get()), 0).itemView, R.id.txtTituloReceita));
    }

    @Test
    public void editFromTheRecipeScreenUpdatesItAndTheList() {
        // Goes from the list to the recipe screen to the edit screen, pausing each earlier screen
        // as a device would.
        ActivityController<DadosReceitaActivity> recipeScreen = launch(DadosReceitaActivity.class, tapRecipe(main.get(), 0));
        main.pause();
        recipeScreen.get().findViewById(R.id.fab).performClick();
        recipeScreen.pause();
        ActivityController<NovaReceitaActivity> edit = launch(NovaReceitaActivity.class, shadowOf(recipeScreen.get()).getNextStartedActivity());
        Activity screen = edit.get();
        assertEquals("Omelete", field(screen, R.id.txtTitulo));
        // The fixture's 12.5 carbs appear with a comma decimal separator and two places.
        assertEquals("12,50", field(screen, R.id.txtCarboidratos));

        type(screen, R.id.txtTitulo, "Omelete de claras");
        type(screen, R.id.txtIngredientes, "3 claras");
        screen.findViewById(R.id.btSalvar).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(shows(screen.findViewById(R.id.parent_coordinator), "Receita atualizada"));
        // Still one row: the recipe arrived through the Parcel with its id, so the save updates
        // that row instead of inserting a new one.
        assertEquals(1, Receita.count(Receita.class));

        close(edit);
        // Resuming the recipe screen must show the edit in the ingredients, in the toolbar title
        // and in the activity title.
        recipeScreen.resume();
        assertEquals("3 claras", text(recipeScreen.get().findViewById(R.id.receita_tab), R.id.lblIngredientes));
        assertEquals("Omelete de claras", ((Toolbar) recipeScreen.get().findViewById(R.id.detail_toolbar_receita)).getTitle());
        assertEquals("Omelete de claras", recipeScreen.get().getTitle());
        close(recipeScreen);
        main.resume();
        assertEquals("Omelete de claras", text(bind(recipeGrid(main.get()), 0).itemView, R.id.txtTituloReceita));
    }

    @Test
    public void newAsksOnlyWhenThereAreUnsavedChanges() {
        Activity screen = openStored().get();
        type(screen, R.id.txtTitulo, "Rascunho");
        // With only the title changed, New clears the form without a dialog and removes the delete
        // menu item, since no stored recipe is shown any more.
        screen.findViewById(R.id.btNovo).performClick();
        ShadowLooper.idleMainLooper();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals("", field(screen, R.id.txtTitulo));
        assertNull(shadowOf(screen).getOptionsMenu().findItem(R.id.action_delete));

        type(screen, R.id.txtTitulo, "Bolo");
        ((CheckBox) screen.findViewById(R.id.chkFavorita)).setChecked(true);
        screen.findViewById(R.id.btNovo).performClick();
        // The three answers: neutral keeps the form as it is, negative discards it, and positive
        // saves it first.
        answer(DialogInterface.BUTTON_NEUTRAL);
        assertEquals("Bolo", field(screen, R.id.txtTitulo));

        screen.findViewById(R.id.btNovo).performClick();
        answer(DialogInterface.BUTTON_NEGATIVE);
        assertEquals("", field(screen, R.id.txtTitulo));
        // Discarding left the table at its single fixture row.
        assertEquals(1, Receita.count(Receita.class));

        // Saving without a title fails, and the form stays.
        type(screen, R.id.txtIngredientes, "3 ovos");
        ((CheckBox) screen.findViewById(R.id.chkFavorita)).setChecked(true);
        screen.findViewById(R.id.btNovo).performClick();
        answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals("3 ovos", field(screen, R.id.txtIngredientes));

        type(screen, R.id.txtTitulo, "Bolo");
        ((CheckBox) screen.findViewById(R.id.chkFavorita)).setChecked(true);
        screen.findViewById(R.id.btNovo).performClick();
        // With a title, the positive answer saves and then clears the form, so the table now has a
        // second row.
        answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals("", field(screen, R.id.txtTitulo));
        assertEquals(2, Receita.count(Receita.class));
    }

    @Test
    public void deleteFromTheMenuAsksDeletesAndGoesUp() {
        Activity screen = openStored().get();
        // A stored recipe offers Delete in the menu; a new one does not.
        assertNotNull(shadowOf(screen).getOptionsMenu().findItem(R.id.action_delete));

        shadowOf(screen).clickMenuItem(R.id.action_delete);
        answer(DialogInterface.BUTTON_POSITIVE);
        assertNull(Receita.findById(Receita.class, receita.getId()));
        assertTrue(shows(screen.findViewById(R.id.parent_coordinator), "A receita foi excluída."));
        // Deleting finishes the screen and leaves the list's static refresh flag up, even though
        // the screen was opened straight from the list.
        assertTrue(screen.isFinishing());
        assertTrue(RecipesFragment.needsRefresh);
    }

    @Test
    public void photoOfANewRecipeMovesToItsFolderOnSave() throws Exception {
        Activity screen = openNew().get();
        // A picked file that is not an image is refused, and the add-photo button stays visible.
        pick(screen, notAnImage(screen));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.btAddFoto).getVisibility());

        Uri picked = photo(new File(screen.getCacheDir(), "picked.jpg"));
        pick(screen, picked);
        // A new recipe has no id yet, so the picked photo is kept as receita.jpg under
        // receitas/tmp.
        File tmp = new File(screen.getExternalFilesDir("receitas/tmp"), "receita.jpg");
        assertTrue(tmp.exists());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.foto1).getVisibility());

        type(screen, R.id.txtTitulo, "Bolo");
        screen.findViewById(R.id.btSalvar).performClick();
        // After the save, the photo sits under the folder named by the new id and the tmp copy is
        // gone.
        String id = field(screen, R.id.txtId);
        assertTrue(new File(screen.getExternalFilesDir("receitas/" + id), "receita.jpg").exists());
        assertFalse(tmp.exists());

        // Removing the photo hides it and brings back the add button.
        screen.findViewById(R.id.btDelFoto).performClick();
        assertEquals(View.GONE, screen.findViewById(R.id.foto1).getVisibility());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.btAddFoto).getVisibility());

        // A photo removed before the first save is not attached to the new recipe.
        screen.findViewById(R.id.btNovo).performClick();
        pick(screen, picked);
        screen.findViewById(R.id.btDelFoto).performClick();
        type(screen, R.id.txtTitulo, "Torta");
        screen.findViewById(R.id.btSalvar).performClick();
        assertFalse(new File(screen.getExternalFilesDir("receitas/" + field(screen, R.id.txtId)), "receita.jpg").exists());
    }

    @Test
    public void linkLabelOpensTheTypedLinkAndUpLeaves() {
        Activity screen = openNew().get();
        type(screen, R.id.txtLinkReceita, "http://example.com/bolo");
        screen.findViewById(R.id.lblLinkReceita).performClick();
        // The label opens the link exactly as typed in the field.
        assertEquals(Uri.parse("http://example.com/bolo"), shadowOf(screen).getNextStartedActivity().getData());
        assertNull(shadowOf(screen).getOptionsMenu().findItem(R.id.action_delete));

        // Up finishes the screen; the intent it used is read from UpNavigation.upIntent and must
        // target MainActivity.
        shadowOf(screen).clickMenuItem(android.R.id.home);
        assertTrue(screen.isFinishing());
        assertEquals(MainActivity.class.getName(), UpNavigation.upIntent.getComponent().getClassName());

        // A link that no app opens is ignored.
        shadowOf(screen.getApplication()).checkActivities(true);
        type(screen, R.id.txtLinkReceita, "example.com/bolo");
        // With checkActivities on, Robolectric throws when no activity resolves the intent; the
        // test passes only if this click does not throw.
        screen.findViewById(R.id.lblLinkReceita).performClick();
    }
}
