/*
 * Shared steps for the screen tests. Builders save a Receita or Alimento with fixed filler values,
 * and file helpers produce the content to hand to the image picker. Other helpers start
 * activities, bind recycler items by hand and search view trees for text. Every launch idles the
 * main looper before returning, so callers see the screen after its posted work has run.
 */
package br.com.pelderex.receitasdukan;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import br.com.pelderex.receitasdukan.bd.Alimento;
import br.com.pelderex.receitasdukan.bd.Receita;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import static org.robolectric.Shadows.shadowOf;

/**
 * Data the tests enter, and the steps a user takes to reach a screen.
 */
class Fixtures {

    /**
     * Saves at once, so the row and its id exist before any screen loads; the carbs are always
     * 12.5, which the edit form shows as 12,50.
     */
    static Receita recipe(String titulo, String ingredientes, String modoPreparo, boolean favorita) {
        Receita receita = new Receita();
        receita.setTitulo(titulo);
        receita.setIngredientes(ingredientes);
        receita.setModoPreparo(modoPreparo);
        receita.setCarboidratos(12.5f);
        receita.setAutor("Ana");
        receita.setCreditoFoto("Bia");
        receita.setLink("http://example.com/receita");
        receita.setFavorita(favorita);
        receita.save();
        return receita;
    }

    /**
     * Protein is always 12.5 and energy 100; the food table shows them as 12,5 and 100,0.
     */
    static Alimento food(String nome, float carboidrato, float fibra, float lipideos) {
        Alimento alimento = new Alimento();
        alimento.setNome(nome);
        alimento.setCarboidrato(carboidrato);
        alimento.setFibraAlimentar(fibra);
        alimento.setLipideos(lipideos);
        alimento.setProteina(12.5f);
        alimento.setEnergia(100f);
        alimento.save();
        return alimento;
    }

    /**
     * Writes a small JPEG, as a camera or the picker would hand over.
     */
    static Uri photo(File file) throws IOException {
        // A 40 by 30 bitmap filled with one colour, compressed as JPEG at quality 90, so it
        // decodes as a small valid image.
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.YELLOW);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return Uri.fromFile(file);
    }

    /**
     * A picked file that is no image.
     */
    static Uri notAnImage(Activity screen) throws IOException {
        // Plain text bytes under a .txt name, so decoding the file as an image fails.
        File file = new File(screen.getCacheDir(), "notes.txt");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write("2 ovos".getBytes());
        }
        return Uri.fromFile(file);
    }

    /**
     * Taps Adicionar foto and hands the file back as the picker would; returns the picker's intent.
     */
    static Intent pick(Activity screen, Uri picked) {
        screen.findViewById(R.id.btAddFoto).performClick();
        // The click must have started an activity for result. receiveResult replays RESULT_OK with
        // the chosen Uri as data, under the request code of that started intent.
        Intent picker = shadowOf(screen).getNextStartedActivityForResult().intent;
        shadowOf(screen).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(picked));
        return picker;
    }

    static ActivityController<MainActivity> startMain() {
        // setup runs the activity through create, start and resume, and the idle then drains the
        // work those steps posted.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        ShadowLooper.idleMainLooper();
        return main;
    }

    /**
     * Creates and binds the holder for one position, as the grid does when it scrolls there.
     */
    static RecyclerView.ViewHolder bind(RecyclerView list, int position) {
        RecyclerView.Adapter adapter = list.getAdapter();
        // Calling createViewHolder and bindViewHolder directly needs no layout or scrolling, so
        // off-screen positions work too; getItemViewType chooses the view type, such as the ad
        // slot at position 7.
        RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(position));
        adapter.bindViewHolder(holder, position);
        return holder;
    }

    static RecyclerView recipeGrid(Activity main) {
        return (RecyclerView) main.findViewById(R.id.recycler_view);
    }

    /**
     * Taps the recipe card at the position and returns the intent the list started.
     */
    static Intent tapRecipe(Activity main, int position) {
        // The adapter's click listener starts the activity; getNextStartedActivity takes that
        // intent off the queue, so each started intent is returned once.
        bind(recipeGrid(main), position).itemView.performClick();
        return shadowOf(main).getNextStartedActivity();
    }

    static <T extends Activity> ActivityController<T> launch(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        ShadowLooper.idleMainLooper();
        return controller;
    }

    /**
     * Leaves a screen as the back key does.
     */
    static void close(ActivityController<?> controller) {
        // finish comes before the lifecycle calls so that isFinishing is already true during
        // pause, which ReceitaTabsFragment.onPause checks.
        controller.get().finish();
        controller.pause().stop().destroy();
    }

    /**
     * Taps a button of the dialog shown last; the dialog runs its listener through the looper.
     */
    static void answer(int button) {
        // A dialog must have been shown before this is called, or there is nothing to tap.
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        ShadowLooper.idleMainLooper();
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * Depth first; a matching TextView counts only if isShown, so it and all its ancestors must be
     * visible, and a hidden match lets the search go on to later siblings.
     */
    static boolean shows(View view, String text) {
        if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)) {
            return view.isShown();
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }
}
