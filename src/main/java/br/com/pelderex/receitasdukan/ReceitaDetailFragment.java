/*
 * Shows one recipe on a detail screen and lets the user edit its fields, mark it as a favorite,
 * share it, delete it, start a new one, and attach or remove a photo. onCreateView takes the
 * recipe from the host activity's intent, wires the listeners, sets up the banners and calls
 * loadRecipe. loadRecipe fills the views and records a baseline of the loaded values. The text in
 * txtId is the state the other methods key on: empty means a new recipe, so saveForm inserts and
 * photos go to receitas/tmp, while a number means an update and the folder receitas/<id>. The
 * modified flag is set by the favorite box and the carbohydrate watcher, is reset after a load, a
 * successful save or a clear, and decides whether New asks before discarding. Changes reach other
 * screens through the static RecipesFragment.needsRefresh and the parent ReceitaTabsFragment's
 * pendingRefresh.
 */
package br.com.pelderex.receitasdukan;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.Snackbar;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import br.com.pelderex.receitasdukan.bd.Receita;
import br.com.pelderex.receitasdukan.util.BaseFragment;
import br.com.pelderex.receitasdukan.util.BitmapLoader;
import br.com.pelderex.receitasdukan.util.FieldMoney;
import br.com.pelderex.receitasdukan.util.ImagePickListener;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * A fragment representing a single Receita detail screen.
 */
public class ReceitaDetailFragment extends BaseFragment implements ImagePickListener {
    private static final String ARG_SECTION_NUMBER = "section_number";
    private static final int SELECT_PICTURE = 1;
    /**
     * The in-form image that shows a freshly picked photo; updatePhotoState hides it, and only
     * onImageSelected makes it visible.
     */
    ImageView photoImage;
    Button addPhotoButton;
    Button deletePhotoButton;
    /**
     * The fragment argument representing the item ID that this fragment
     * represents.
     */
    public static final String ARG_ITEM_ID = "item_id";
    /**
     * Set by updatePhotoState from whether receita.jpg exists in the recipe's folder, and by
     * onImageSelected after a photo is stored. It picks which of the add and delete photo buttons
     * is shown, and whether picking a photo flags the parent for a refresh.
     */
    boolean hasPhoto = false;
    Button deleteButton;
    /**
     * Path of the recipe's existing photo file as found by updatePhotoState, or empty when there
     * is none.
     */
    String photoPath = "";
    boolean isSaving = false;
    AdView adView;
    /**
     * The recipe on screen. It is null when the intent carried none or after clearForm, replaced
     * by the freshly built object after a save, and re-read from the database in onResume.
     */
    Receita receita;
    /**
     * The txtId view, shared by several methods; its text is the recipe id, or empty for a recipe
     * that has not been inserted yet.
     */
    TextView idText;
    AdView secondAdView;
    /**
     * Unsaved-change flag. Programmatic setText and setChecked calls also trip the listeners, so
     * every method that fills the form resets it afterwards.
     */
    boolean modified = false;
    /**
     * Values last loaded or saved, keyed by view id. Only the carbohydrate watcher reads it, so
     * only that field is compared against its baseline.
     */
    Map<Integer, String> originalValues = new HashMap<>();
    /**
     * Lazily filled cache with one entry per TrackerType requested; see getTracker.
     */
    HashMap<TrackerType, Tracker> trackers = new HashMap<>();

    /**
     * Mandatory constructor for the fragment manager to instantiate the
     * fragment (e.g. upon screen orientation changes).
     */
    public ReceitaDetailFragment() {
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The recipe comes from the hosting activity's intent under the same key openEditScreen
        // uses, not from fragment arguments. It may be null, and loadRecipe then leaves the form
        // as inflated.
        receita = getActivity().getIntent().getParcelableExtra("br.com.pelderex.receitasdukan.objectPass.receita");
        View rootView = inflater.inflate(R.layout.view_receita, container, false);

        // The button lives in the activity's layout, not in this fragment's view, hence the lookup
        // through getActivity and the null check.
        FloatingActionButton fab = (FloatingActionButton) getActivity().findViewById(R.id.fab);
        if (fab != null) {
            fab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    openEditScreen();
                }
            });
        }

        ImageView imvFavorita = (ImageView) rootView.findViewById(R.id.imvFavorita);
        imvFavorita.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleFavorite((ImageView) v);
            }
        });

        ImageView imvShare = (ImageView) rootView.findViewById(R.id.imvShare);
        imvShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareRecipe(receita);
            }
        });

        Button btnSave = (Button) rootView.findViewById(R.id.btSalvar);
        Button btnNew = (Button) rootView.findViewById(R.id.btNovo);
        Button btnDelete = (Button) rootView.findViewById(R.id.btExcluir);
        idText = (TextView) rootView.findViewById(R.id.txtId);
        final FieldMoney carboidratosText = (FieldMoney) rootView.findViewById(R.id.txtCarboidratos);
        final TextView linkReceitaText = (TextView) rootView.findViewById(R.id.lblLinkReceita);
        final CheckBox chkFavorita = (CheckBox) rootView.findViewById(R.id.chkFavorita);

        // Any change of the box, including the setChecked calls in loadRecipe, clearForm and
        // toggleFavorite, marks the form as modified.
        chkFavorita.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                modified = true;
            }
        });
        linkReceitaText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                TextView txt = (TextView) view;
                // A blank link is ignored, and otherwise the text is parsed as a URI unchanged. A
                // link that no app opens is ignored too.
                if (!txt.getText().toString().trim().matches("")) {
                    Intent i = new Intent();
                    i.setAction(android.content.Intent.ACTION_VIEW);
                    i.addCategory(android.content.Intent.CATEGORY_BROWSABLE);
                    i.setData(Uri.parse(txt.getText().toString()));
                    try {
                        startActivity(i);
                    } catch (ActivityNotFoundException e) {
                    }
                }
            }
        });
        carboidratosText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // With a baseline, any text that differs from it marks a change; for example, a
                // baseline of "12,50" edited to "12,5" sets modified. The flag is never cleared
                // here, even if the text returns to the baseline.
                if (originalValues.get(carboidratosText.getId()) != null) {
                    if (!originalValues.get(carboidratosText.getId()).equals(s.toString())) {
                        modified = true;
                    }
                } else {
                    // With no baseline, as after clearForm or for a new recipe, any non-empty text
                    // counts as a change. The blanking done by clearForm therefore does not.
                    if (!s.toString().isEmpty()) {
                        modified = true;
                    }
                }
            }
        });
        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // getView() is the root inflated above, so saveForm finds every field by id under
                // it.
                saveForm(getView());
            }
        });
        btnNew.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // New asks for confirmation only when there are unsaved changes; otherwise the
                // form is cleared at once.
                if (modified) {
                    confirmNewRecipe();
                } else {
                    clearForm(getView());
                }
            }
        });
        btnDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmDelete();
            }
        });


        photoImage = (ImageView) rootView.findViewById(R.id.foto1);
        addPhotoButton = (Button) rootView.findViewById(R.id.btAddFoto);
        addPhotoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onAddPhoto(v);
            }
        });
        deletePhotoButton = (Button) rootView.findViewById(R.id.btDelFoto);
        deletePhotoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deletePhoto();
            }
        });


        adView = (AdView) rootView.findViewById(R.id.adView);
        secondAdView = (AdView) rootView.findViewById(R.id.adView2);
        setupBanners(rootView);
        loadRecipe(rootView);


        return rootView;
    }

    /**
     * Opens NovaReceitaActivity with the current recipe as a parcelable and its id as a string,
     * both in the intent extras.
     */
    void openEditScreen() {

        Context context = getActivity();
        Intent intent = new Intent(context, NovaReceitaActivity.class);

        Bundle bundle = new Bundle();
        bundle.putParcelable("br.com.pelderex.receitasdukan.objectPass.receita", receita);
        // After New or Delete there is no recipe, and the edit screen opens for a new one with "0",
        // as from the list.
        bundle.putString(ARG_ITEM_ID, receita == null ? "0" : receita.getId().toString());
        intent.putExtras(bundle);

        context.startActivity(intent);
    }
    /**
     * Flips the favorite flag and persists it at once with save(), independent of the Save button;
     * the icon and message are chosen from the state before the flip. It does nothing when no
     * recipe is loaded.
     */
    void toggleFavorite(ImageView img) {
        if (receita != null) {
            String confirmacao;
            if (receita.isFavorita()) {
                img.setImageResource(R.drawable.ic_favorite_outline_24dp);
                confirmacao = "A receita foi desmarcada como favorita.";
            } else {
                img.setImageResource(R.drawable.ic_favorite_24dp);
                confirmacao = "A receita foi marcada como favorita.";
            }
            receita.setFavorita(!receita.isFavorita());
            receita.save();
            // The box follows the saved state, which is no unsaved change.
            boolean wasModified = modified;
            ((CheckBox) getView().findViewById(R.id.chkFavorita)).setChecked(receita.isFavorita());
            modified = wasModified;
            Snackbar.make(getActivity().findViewById(R.id.parent_coordinator), confirmacao, Snackbar.LENGTH_LONG).show();
            // This static flag is read by onResume here, which then reloads the recipe from the
            // database, as well as by the recipe list.
            RecipesFragment.needsRefresh = true;
        }
    }

    /**
     * Synchronized lazy cache. Only APP_TRACKER builds a tracker, from the app_tracker XML config;
     * other types store and then return null on this and later calls.
     */
    public synchronized Tracker getTracker(TrackerType trackerId) {
        if (!trackers.containsKey(trackerId)) {

            GoogleAnalytics analytics = GoogleAnalytics.getInstance(getActivity());
            Tracker t = null;

            if (trackerId == TrackerType.APP_TRACKER) {
                t = analytics.newTracker(R.xml.app_tracker);
            }

            trackers.put(trackerId, t);

        }
        return trackers.get(trackerId);
    }
    /**
     * Does nothing below Android 4.0 or without a recipe. Otherwise it records an analytics screen
     * hit and sends the title, the ingredients when present, the preparation and a promotional
     * line through ACTION_SEND. The text comes from the field, which is also what the click
     * listener passes in.
     */
    void shareRecipe(Receita receita) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            if (receita != null) {
                Tracker t = this.getTracker(TrackerType.APP_TRACKER);
                t.setScreenName("Compartilhou receita: " + receita.getTitulo());
                t.send(new HitBuilders.AppViewBuilder().build());


                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                String msg = this.receita.getTitulo();
                if (this.receita.getIngredientes() != null) {
                    msg += "\n\nIngredientes: \n" + this.receita.getIngredientes();
                }
                msg += "\n\nModo de preparo:\n" + this.receita.getModoPreparo();
                msg += "\n\n\nConhe\u00e7a o App Receitas Dukan. Baixe j\u00e1 no Google Play: " +
                        "https://play.google.com/store/apps/details?id=br.com.pelderex.receitasdukan";

                sendIntent.putExtra(Intent.EXTRA_SUBJECT, this.receita.getTitulo());
                sendIntent.putExtra(Intent.EXTRA_TITLE, this.receita.getTitulo());
                sendIntent.putExtra(Intent.EXTRA_TEXT, msg);


                // Same folder and file name that updatePhotoState and saveImageToFile use, so a
                // photo saved for this recipe id is attached as EXTRA_STREAM.
                File photoFile = new File(getActivity().getExternalFilesDir("receitas/" + this.receita.getId().toString()), "receita.jpg");
                if (photoFile.exists()) {
                    Uri uri = Uri.fromFile(photoFile);
                    sendIntent.putExtra(Intent.EXTRA_STREAM, uri);
                }
                // A wildcard type lets receivers accept the text alone or text plus the optional
                // image stream.
                sendIntent.setType("*/*");
                startActivity(sendIntent);
            }

        }
    }

    /**
     * Three choices: Yes saves and then clears, No clears without saving, and Cancelar only closes
     * the dialog.
     */
    public void confirmNewRecipe() {
        AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
        alert.setTitle("Novo produto");
        alert.setMessage("Deseja salvar o produto atual?");
        alert.setPositiveButton("Sim", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.dismiss();

                // saveForm runs before clearForm because clearForm blanks the fields and the id
                // that saveForm reads.
                saveForm(getView());
                clearForm(getView());
            }
        });
        alert.setNegativeButton("Não", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                // Discard changes and start a new form.
                dialog.dismiss();
                clearForm(getView());
            }
        });
        alert.setNeutralButton("Cancelar", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.dismiss();
            }
        });
        alert.create().show();
    }

    public void confirmDelete() {
        // A local copy of the same txtId view; the dialog handler reads its text when Yes is
        // pressed, not when the dialog opens.
        final TextView idText = (TextView) this.getView().findViewById(R.id.txtId);
        TextView nomeText = (TextView) this.getView().findViewById(R.id.lblTitulo);
        AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());

        alert.setTitle("Excluir receita");
        alert.setMessage("Deseja realmente excluir a receita " + nomeText.getText().toString() + "?");
        alert.setPositiveButton("Sim", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.dismiss();
                // clearForm disables the delete button, while loadRecipe and saveForm enable it
                // only after writing an id, so this parse receives the id text of a loaded or
                // saved recipe.
                deleteRecipe(Long.parseLong(idText.getText().toString()));
                clearForm(getView());
            }
        });

        alert.setNegativeButton("Não", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                // Canceled.
                dialog.dismiss();
            }
        });
        alert.create().show();
    }

    /**
     * Loads the row by id and deletes it, then shows a centered toast. The form itself is reset by
     * the caller.
     */
    void deleteRecipe(Long receita_id) {
        Receita r = Receita.findById(Receita.class, receita_id);
        r.delete();
        Toast t = Toast.makeText(getActivity(), "A receita foi excluída.", Toast.LENGTH_LONG);
        t.setGravity(Gravity.CENTER, 0, 0);
        t.show();
    }

    /**
     * This resets the screen to a new, unsaved recipe. A blank id makes the next saveForm insert
     * instead of update, the baseline is dropped, and this screen's and the parent's recipe are
     * cleared.
     */
    public void clearForm(View v) {
        // Stored in the field as well as used locally.
        deleteButton = (Button) v.findViewById(R.id.btExcluir);
        TextView idText = (TextView) v.findViewById(R.id.txtId);

        final TextView modoPreparoText = (TextView) v.findViewById(R.id.lblModoPreparo);
        final FieldMoney carboidratosText = (FieldMoney) v.findViewById(R.id.txtCarboidratos);

        final TextView ingredientesText = (TextView) v.findViewById(R.id.lblIngredientes);

        final TextView autorReceitaText = (TextView) v.findViewById(R.id.lblAutor);
        final TextView autorFotoText = (TextView) v.findViewById(R.id.lblAutorFoto);
        final TextView linkReceitaText = (TextView) v.findViewById(R.id.lblLinkReceita);
        final CheckBox chkFavorita = (CheckBox) v.findViewById(R.id.chkFavorita);
        // The baseline is dropped before the carbohydrate field is blanked, so the watcher sees no
        // baseline and empty text and does not flag a change.
        originalValues.clear();
        idText.setText("");
        ingredientesText.setText("");
        modoPreparoText.setText("");
        carboidratosText.setText("");
        autorReceitaText.setText("");
        autorFotoText.setText("");
        linkReceitaText.setText("");
        chkFavorita.setChecked(false);
        deleteButton.setEnabled(false);
        deleteButton.setBackgroundResource(R.drawable.btn_gray);
        modified = false;
        // Runs after the id is blanked, so it looks in the folder for an empty id rather than the
        // old recipe's, and the photo and photo buttons switch to the no-photo state.
        updatePhotoState(v);
        // Chained assignment that clears both the parent's copy and this field; the parent must be
        // a ReceitaTabsFragment.
        receita = ((ReceitaTabsFragment) getParentFragment()).receita = null;

    }

    /**
     * Builds a new Receita from the views on every save instead of editing the loaded one. A
     * non-empty id makes save() update that row, and an empty one inserts a row and writes the new
     * id back. Every other state change happens only after save() succeeds.
     */
    public void saveForm(View v) {
        Button deleteButton = (Button) v.findViewById(R.id.btExcluir);
        final TextView ingredientesText = (TextView) v.findViewById(R.id.lblIngredientes);

        final TextView modoPreparoText = (TextView) v.findViewById(R.id.lblModoPreparo);
        final FieldMoney carboidratosText = (FieldMoney) v.findViewById(R.id.txtCarboidratos);
        final TextView autorReceitaText = (TextView) v.findViewById(R.id.lblAutor);
        final TextView autorFotoText = (TextView) v.findViewById(R.id.lblAutorFoto);
        final TextView linkReceitaText = (TextView) v.findViewById(R.id.lblLinkReceita);
        final CheckBox chkFavorita = (CheckBox) v.findViewById(R.id.chkFavorita);
        // The trimmed text is written back into the views so the screen shows what gets stored;
        // the title and the carbohydrate field are not trimmed.
        ingredientesText.setText(ingredientesText.getText().toString().trim());
        modoPreparoText.setText(modoPreparoText.getText().toString().trim());
        autorReceitaText.setText(autorReceitaText.getText().toString().trim());
        autorFotoText.setText(autorFotoText.getText().toString().trim());
        linkReceitaText.setText(linkReceitaText.getText().toString().trim());

        TextView idText = (TextView) v.findViewById(R.id.txtId);
        String carbs = carboidratosText.getText().toString();
        // Convert the "1.234,56" display format into a parseable "1234.56"
        carbs = carbs.replace(",", "|");
        // The pipe stands in for the decimal comma while the grouping dots are removed. For
        // example, "1.234,56" becomes "1.234|56", then "1234|56", then "1234.56".
        carbs = carbs.replace(".", "");
        carbs = carbs.replace("|", ".");
        Long receita_id = 0L;
        Receita receita = new Receita();
        receita.setTitulo(((TextView) v.findViewById(R.id.lblTitulo)).getText().toString());
        receita.setIngredientes(ingredientesText.getText().toString());
        receita.setModoPreparo(modoPreparoText.getText().toString());
        receita.setCarboidratos(Float.parseFloat(carbs));
        receita.setAutor(autorReceitaText.getText().toString());
        receita.setCreditoFoto(autorFotoText.getText().toString());
        receita.setLink(linkReceitaText.getText().toString());
        receita.setFavorita(chkFavorita.isChecked());
        String msg = "";
        // matches("") is true only for the empty string, so any id text, even whitespace, goes
        // down the update path.
        if (!idText.getText().toString().matches("")) {
            receita.setId(Long.parseLong(idText.getText().toString()));
            msg = "Receita atualizada";
            receita_id = receita.save();
            // save() answers -1 on failure. Returning here leaves the form, baseline, flags and
            // delete button as they were, with what the user typed still on screen.
            if (receita_id == -1) {
                onSaveError(receita.getId());
                return;
            }


        } else {
            receita_id = receita.save();
            if (receita_id == -1) {
                onSaveError(0);
                return;
            }
            // Showing the new id makes the next save an update, and makes later photo operations
            // use receitas/<id> instead of tmp.
            idText.setText(receita_id.toString());
            msg = "Receita cadastrada";
        }
        deleteButton.setEnabled(true);
        deleteButton.setBackgroundResource(R.drawable.btn_red);

        // The toast is built here but shown only at the end, after the form state is brought up to
        // date.
        Toast t = Toast.makeText(getActivity(), msg, Toast.LENGTH_LONG);
        t.setGravity(Gravity.CENTER, 0, 0);


        ((ReceitaTabsFragment) getParentFragment()).pendingRefresh = true;
        // The new baseline holds only ingredients, preparation and carbohydrates; of these, only
        // the carbohydrate field has a watcher.
        originalValues.clear();
        originalValues.put(ingredientesText.getId(), ingredientesText.getText().toString());
        originalValues.put(modoPreparoText.getId(), modoPreparoText.getText().toString());
        originalValues.put(carboidratosText.getId(), carboidratosText.getText().toString());
        modified = false;
        // The screen goes on with the saved recipe, and the heart shows its state.
        this.receita = receita;
        ((ImageView) v.findViewById(R.id.imvFavorita)).setImageResource(receita.isFavorita() ? R.drawable.ic_favorite_24dp : R.drawable.ic_favorite_outline_24dp);
        t.show();
    }

    void onSaveError(long id) {

    }

    /**
     * Shows both banner containers and loads one shared AdRequest into both ad views unless
     * MainActivity.isPremium() is true, in which case both containers are hidden and no ad is
     * requested.
     */
    void setupBanners(View v) {

        LinearLayout bannerContainer, secondBannerContainer;
        if (v != null) {

            bannerContainer = (LinearLayout) v.findViewById(R.id.bannerContainer);
            secondBannerContainer = (LinearLayout) v.findViewById(R.id.bannerContainer2);
        } else {
            bannerContainer = (LinearLayout) v.findViewById(R.id.bannerContainer);
            secondBannerContainer = (LinearLayout) v.findViewById(R.id.bannerContainer2);
        }
        boolean isPremium = MainActivity.isPremium();
        bannerContainer.setVisibility((!isPremium) ? View.VISIBLE : View.GONE);

        secondBannerContainer.setVisibility(((isPremium) ? View.GONE : View.VISIBLE));


        if (!isPremium) {

            // The ad views are normally set in onCreateView; they are looked up again only if
            // still null.
            if (adView == null) {
                adView = (AdView) v.findViewById(R.id.adView);
            }
            if (secondAdView == null) {
                secondAdView = (AdView) v.findViewById(R.id.adView2);
            }
            AdRequest adRequest = new AdRequest.Builder()
                    .addTestDevice(AdRequest.DEVICE_ID_EMULATOR)
                    .addTestDevice("samsung-gt_i9192-23428a7c")
                    .build();


            adView.loadAd(adRequest);
            secondAdView.loadAd(adRequest);
        }
    }


    /**
     * Drops the bitmap held by foto1, recycling it first with any exception ignored. It then
     * checks receitas/<txtId>/receita.jpg and switches the activity's top image, app bar, toolbar
     * title and photo buttons between the with-photo and no-photo layouts.
     */
    void updatePhotoState(View v) {
        TextView idText = (TextView) v.findViewById(R.id.txtId);
        ImageView image = (ImageView) v.findViewById(R.id.foto1);
        ImageView imageTop = (ImageView) getActivity().findViewById(R.id.foto_topo);
        BitmapDrawable drawable = (BitmapDrawable) image.getDrawable();
        if (drawable != null) {
            Bitmap oldBitmap = null;
            try {
                oldBitmap = drawable.getBitmap();
                oldBitmap.recycle();
            } catch (Exception e) {
            }
            image.setImageBitmap(null);
        }
        CollapsingToolbarLayout appBarLayout = (CollapsingToolbarLayout) getActivity().findViewById(R.id.toolbar_layout);
        AppBarLayout al = (AppBarLayout) getActivity().findViewById(R.id.app_bar);
        Toolbar tb = (Toolbar) getActivity().findViewById(R.id.detail_toolbar_receita);
        File photoFile = new File(getActivity().getExternalFilesDir("receitas/" + idText.getText().toString()), "receita.jpg");
        if (photoFile.exists()) {
            photoPath = photoFile.toString();

            // The photo is shown in the activity's header image, and the app bar wraps it with the
            // collapsing title enabled and the plain toolbar title blanked.
            imageTop.setImageURI(Uri.parse("file://" + photoPath));
            imageTop.setVisibility(View.VISIBLE);
            al.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
            appBarLayout.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
            appBarLayout.setTitleEnabled(true);
            tb.setTitle("");
            hasPhoto = true;
        } else {
            photoPath = "";
            image.setImageResource(0);
            image.setVisibility(View.GONE);
            imageTop.setImageResource(0);
            imageTop.setVisibility(View.GONE);
            hasPhoto = false;
            // The recipe's title is copied to the toolbar and the activity from lblTitulo, as the
            // collapsing title is cleared below and getTitle answers null while it is disabled.
            TextView nomeText = (TextView) v.findViewById(R.id.lblTitulo);
            tb.setTitle(nomeText.getText());
            getActivity().setTitle(nomeText.getText());
            appBarLayout.setTitleEnabled(false);
            appBarLayout.setTitle("");
            // The dimension in pixels is divided by the density and 40 is added; for example, 384
            // px at density 2 gives 384/2 + 40 = 232, assigned as the height in pixels.
            appBarLayout.getLayoutParams().height = (int) (getResources().getDimension(R.dimen.app_bar_height) / getResources().getDisplayMetrics().density) + 40;

        }
        // foto1 is hidden in both cases, since the saved photo appears only in the header image.
        image.setVisibility(View.GONE);

        if (hasPhoto) {
            addPhotoButton.setVisibility(View.GONE);
            deletePhotoButton.setVisibility(View.VISIBLE);
        } else {
            addPhotoButton.setVisibility(View.VISIBLE);
            deletePhotoButton.setVisibility(View.GONE);
        }
    }

    /**
     * Hands this fragment, as an ImagePickListener, to NovaReceitaActivity's picker; the chosen
     * image comes back through onImageSelected.
     */
    public void onAddPhoto(View v) {
        NovaReceitaActivity.requestImageFrom(this);
    }

    public void deletePhoto() {
        // A recipe without an id has its photo in receitas/tmp, where saveImageToFile writes it.
        File photoFolder = new File(getActivity().getExternalFilesDir("receitas/" + (idText.getText().toString().matches("") ? "tmp" : idText.getText().toString())), "");
        if (photoFolder.exists()) {
            // This removes the whole receitas/<id> directory through a shell command. exec does
            // not wait for the process, so the files may still exist when this method returns, and
            // launch failures are ignored. The photo itself goes at once, so that the layout
            // below is the one for a recipe without a photo.
            String cmd = "rm -r " + photoFolder.toString();
            Runtime runtime = Runtime.getRuntime();
            try {
                runtime.exec(cmd);
            } catch (IOException e) {
            }
            new File(photoFolder, "receita.jpg").delete();
        }
        // Called after the file is gone, so the header image, app bar and title switch to the
        // no-photo layout.
        updatePhotoState(getView());

        // When photoImage holds no drawable, the NullPointerException from getBitmap is caught by
        // the empty handler and the bitmap is simply cleared.
        BitmapDrawable drawable = (BitmapDrawable) photoImage.getDrawable();
        Bitmap oldBitmap = null;
        try {
            oldBitmap = drawable.getBitmap();
            oldBitmap.recycle();
        } catch (Exception e) {

        }
        photoImage.setImageBitmap(null);

        ((ReceitaTabsFragment) getParentFragment()).pendingRefresh = true;
        addPhotoButton.setVisibility(View.VISIBLE);
        deletePhotoButton.setVisibility(View.GONE);
        photoImage.setVisibility(View.GONE);

    }


    /**
     * Calls the BaseFragment handler first, then stores the image as receita.jpg in the recipe's
     * folder (or tmp) and shows it in foto1. A null URI is ignored.
     */
    @Override
    public void onImageSelected(Uri selectedImageUri) {
        super.onImageSelected(selectedImageUri);
        if (selectedImageUri != null) {
            ReceitaTabsFragment parent = (ReceitaTabsFragment) this.getParentFragment();

            // The refresh is flagged only when a photo is added where there was none, and it is
            // set before the save is attempted.
            if (!hasPhoto) {
                parent.pendingRefresh = true;
            }
            // The saved path, or null on failure, is also kept in the static
            // ReceitaTabsFragment.lastPhotoPath.
            String savedPath = ReceitaTabsFragment.lastPhotoPath = saveImageToFile(selectedImageUri, getActivity(), "receita.jpg");
            // An image that can't be read or stored leaves the photo as it was.
            if (savedPath == null) {
                return;
            }
            photoImage.setImageBitmap(BitmapFactory.decodeFile(savedPath));
            photoImage.setVisibility(View.VISIBLE);
            hasPhoto = true;
            if (hasPhoto) {
                addPhotoButton.setVisibility(View.GONE);
                deletePhotoButton.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Chooses receitas/<id>, or receitas/tmp for an unsaved recipe, loads a scaled bitmap through
     * BitmapLoader, and writes it as JPEG at quality 70, replacing any file of that name. It
     * returns the file's path, or null when loading or writing fails.
     */
    String saveImageToFile(Uri selectedImageUri, Context context, String fileName) {
        String destinationDir = "receitas/";
        if (idText.getText().toString().matches("")) {
            destinationDir += "tmp";
        } else {
            destinationDir += idText.getText().toString();
        }
        String destinationPath = getActivity().getExternalFilesDir(destinationDir) + "/" + fileName;
        Bitmap bitmap = null;
        try {
            bitmap = BitmapLoader.loadScaledBitmap(selectedImageUri, getActivity());
        } catch (IOException e) {
        }
        // No path is returned when the image can't be read or written.
        if (bitmap == null) {
            return null;
        }
        // Try-with-resources closes the file stream even when a write throws.
        try (OutputStream out = new FileOutputStream(destinationPath)) {
            ByteArrayOutputStream stream = new ByteArrayOutputStream();

            // The image is compressed into memory first and then copied to the file in 1024-byte
            // chunks; a 2500-byte JPEG goes out as 1024, 1024 and 452 bytes before read returns
            // -1.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 70, stream);
            byte[] data = stream.toByteArray();
            ByteArrayInputStream input = new ByteArrayInputStream(data);
            byte[] buf = new byte[1024];
            int len;
            while ((len = input.read(buf)) > 0) {
                out.write(buf, 0, len);
            }
            input.close();
        } catch (IOException e) {
            return null;
        }

        return destinationPath;
    }

    /**
     * Pauses both ad views before the fragment itself pauses; onResume and onDestroy resume and
     * destroy them the same way.
     */
    @Override
    public void onPause() {
        if (adView != null) {
            adView.pause();
        }
        if (secondAdView != null) {
            secondAdView.pause();
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        if (adView != null) {
            adView.resume();
        }
        if (secondAdView != null) {
            secondAdView.resume();
        }
        // This static flag is shared with the recipe list. It is cleared before the recipe is
        // reloaded from the database by its current id. The parent hands the change on to the
        // list when this screen closes. With no recipe, after New or Delete, the flag stays for
        // the list.
        if (RecipesFragment.needsRefresh && receita != null) {
            RecipesFragment.needsRefresh = false;
            ((ReceitaTabsFragment) getParentFragment()).pendingRefresh = true;
            // Re-reads the row by the current recipe's id so edits saved elsewhere, such as on the
            // edit screen, replace the stale copy before the form is refilled.
            receita = Receita.findById(Receita.class, receita.getId());
            loadRecipe(getView());
        }
        super.onResume();
    }

    @Override
    public void onDestroy() {
        if (adView != null) {
            adView.destroy();
        }
        if (secondAdView != null) {
            secondAdView.destroy();
        }
        super.onDestroy();
    }

    /**
     * Copies the current recipe into the views and records each value as the baseline, then sets
     * the id, enables delete and updates the photo layout. With no recipe it only drops the
     * baseline and leaves the views untouched.
     */
    void loadRecipe(View v) {
        final Receita receita = this.receita;
        Button deleteButton = (Button) v.findViewById(R.id.btExcluir);
        final TextView nomeText = (TextView) v.findViewById(R.id.lblTitulo);
        final TextView ingredientesText = (TextView) v.findViewById(R.id.lblIngredientes);

        final TextView modoPreparoText = (TextView) v.findViewById(R.id.lblModoPreparo);
        final FieldMoney carboidratosText = (FieldMoney) v.findViewById(R.id.txtCarboidratos);
        final TextView autorReceitaText = (TextView) v.findViewById(R.id.lblAutor);
        final TextView autorFotoText = (TextView) v.findViewById(R.id.lblAutorFoto);
        final TextView linkReceitaText = (TextView) v.findViewById(R.id.lblLinkReceita);
        final CheckBox chkFavorita = (CheckBox) v.findViewById(R.id.chkFavorita);
        final EditText idText = (EditText) v.findViewById(R.id.txtId);
        final ImageView imvFavorita = (ImageView) v.findViewById(R.id.imvFavorita);
        originalValues.clear();
        if (receita != null) {
            nomeText.setText(receita.getTitulo());
            CollapsingToolbarLayout caToolbar = (CollapsingToolbarLayout) getActivity().findViewById(R.id.toolbar_layout);
            caToolbar.setTitle(receita.getTitulo());
            if (receita.isFavorita()) {
                imvFavorita.setImageResource(R.drawable.ic_favorite_24dp);
            } else {
                imvFavorita.setImageResource(R.drawable.ic_favorite_outline_24dp);
            }

            originalValues.put(nomeText.getId(), receita.getTitulo());
            ingredientesText.setText(receita.getIngredientes());
            originalValues.put(ingredientesText.getId(), receita.getIngredientes());
            modoPreparoText.setText(receita.getModoPreparo());
            originalValues.put(modoPreparoText.getId(), receita.getModoPreparo());
            // "%.2f" uses the default locale and no grouping, and any dot becomes a comma; for
            // example, 1234.5 gives "1234,50", which saveForm turns back into "1234.50".
            String carbs = String.format("%.2f", receita.getCarboidratos()).replace(".", ",");
            carboidratosText.setText(carbs);
            originalValues.put(carboidratosText.getId(), carbs);
            autorReceitaText.setText(receita.getAutor());
            originalValues.put(autorReceitaText.getId(), receita.getAutor());
            autorFotoText.setText(receita.getCreditoFoto());
            originalValues.put(autorFotoText.getId(), receita.getCreditoFoto());
            linkReceitaText.setText(receita.getLink());
            originalValues.put(linkReceitaText.getId(), receita.getLink());
            chkFavorita.setChecked(receita.isFavorita());
            originalValues.put(chkFavorita.getId(), String.valueOf(receita.isFavorita()));
            // The id must be set before updatePhotoState below, which builds the photo folder from
            // this text.
            idText.setText(receita.getId().toString());
            // Must follow the setText and setChecked calls, which fire the listeners.
            modified = false;

            deleteButton.setEnabled(true);
            deleteButton.setBackgroundResource(R.drawable.btn_red);
            updatePhotoState(v);
        }
    }

    /**
     * Keys for the tracker cache; only APP_TRACKER is given a tracker by getTracker.
     */
    public enum TrackerType {
        APP_TRACKER,
        GLOBAL_TRACKER,
        ECOMMERCE_TRACKER
    }
}
