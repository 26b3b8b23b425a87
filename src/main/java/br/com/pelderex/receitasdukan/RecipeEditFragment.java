/*
 * Edits one recipe record in a form. onCreateView reads the recipe from the activity intent, wires
 * the buttons and listeners, shows or hides the ad banners, and then fills the fields through
 * loadRecipe. The `changed` flag is set by the favorite box and the carbohydrate watcher and
 * cleared by load, clear and a successful save; it decides whether "new" first asks to save.
 * Saving checks the title, converts the decimal text, and then updates or inserts depending on the
 * id field. After an insert, a photo picked earlier is moved from receitas/tmp into the record's
 * folder. Photos are kept as receita.jpg in an external files folder named after the id field, and
 * updatePhoto, removePhoto and saveScaledPhoto all derive that folder from it.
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
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.Snackbar;
import android.support.v4.app.NavUtils;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import br.com.pelderex.receitasdukan.bd.Receita;
import br.com.pelderex.receitasdukan.util.BaseFragment;
import br.com.pelderex.receitasdukan.util.BitmapLoader;
import br.com.pelderex.receitasdukan.util.EditTextExtended;
import br.com.pelderex.receitasdukan.util.FieldMoney;
import br.com.pelderex.receitasdukan.util.ImagePickListener;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * Implements the image pick callback, so openPhotoPicker can hand the picked image back to
 * onImageSelected. The fields hold views looked up in onCreateView and the form state that the
 * click handlers share.
 */
public class RecipeEditFragment extends BaseFragment implements ImagePickListener {
    public static final String ARG_ITEM_ID = "item_id";
    ImageView photoView;
    Button addPhotoButton;
    Button removePhotoButton;
    AdView bannerAdView;
    AdView secondBannerAdView;
    /**
     * Path returned by the latest saveScaledPhoto, or null when that write failed.
     */
    String pickedPhotoPath;
    /**
     * The recipe passed in by the activity; null for a new one.
     */
    Receita recipe;
    Button deleteButton;
    TextView idField;
    /**
     * Set by updatePhoto and onImageSelected, cleared by removePhoto. movePhotoToRecipeFolder
     * moves a file only while this is true.
     */
    boolean hasPhoto = false;
    /**
     * Path of the photo file shown, or empty when there is none.
     */
    String photoPath = "";
    boolean loaded = false;
    /**
     * Set by toggling the favorite box or editing carbohydrates. Cleared by loadRecipe, clearForm
     * and a successful save.
     */
    boolean changed = false;
    /**
     * Field text at the last load or save, keyed by view id. The carbohydrate watcher compares
     * against it; when a key is absent, any non-empty text counts as a change.
     */
    Map<Integer, String> originalValues = new HashMap<Integer, String>();

    /**
     * The fragment argument representing the section number for a
     * fragment.
     */
    private static final String ARG_SECTION_NUMBER = "section_number";

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        final View rootView = inflater.inflate(R.layout.dadosreceita,
                container, false);

        Intent intent = getActivity().getIntent();
        // Null when the activity was started without a recipe, which leaves the form empty for a
        // new one.
        recipe = intent.getParcelableExtra("br.com.pelderex.receitasdukan.objectPass.receita");
        setHasOptionsMenu(true);

        // The floating save button belongs to the activity layout, so it is found through
        // getActivity(). It and btSalvar both end in saveRecipe.
        FloatingActionButton fabSalvar = (FloatingActionButton) this.getActivity().findViewById(R.id.fabSalvar);
        fabSalvar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                saveRecipe(rootView);
            }
        });

        Button btSalvar = (Button) rootView.findViewById(R.id.btSalvar);
        Button btNovo = (Button) rootView.findViewById(R.id.btNovo);
        Button btExcluir = (Button) rootView.findViewById(R.id.btExcluir);

        idField = (TextView) rootView.findViewById(R.id.txtId);
        final EditTextExtended ingredientesField = (EditTextExtended) rootView.findViewById(R.id.txtIngredientes);
        final EditTextExtended modoPreparoField = (EditTextExtended) rootView.findViewById(R.id.txtModoPreparo);
        final FieldMoney carboidratosField = (FieldMoney) rootView.findViewById(R.id.txtCarboidratos);
        final EditTextExtended autorField = (EditTextExtended) rootView.findViewById(R.id.txtAutor);
        final EditTextExtended creditoFotoField = (EditTextExtended) rootView.findViewById(R.id.txtAutorFoto);
        final EditTextExtended linkReceitaField = (EditTextExtended) rootView.findViewById(R.id.txtLinkReceita);
        final CheckBox chkFavorita = (CheckBox) rootView.findViewById(R.id.chkFavorita);

        chkFavorita.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                changed = true;
            }
        });

        TextView lblLinkReceita = ((TextView) rootView.findViewById(R.id.lblLinkReceita));
        lblLinkReceita.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty or blank link opens nothing, nor does a link that no app opens.
                if (!linkReceitaField.getText().toString().trim().matches("")) {
                    Intent launchBrowser = new Intent();
                    launchBrowser.setAction(Intent.ACTION_VIEW);
                    launchBrowser.addCategory(Intent.CATEGORY_BROWSABLE);
                    launchBrowser.setData(Uri.parse(linkReceitaField.getText().toString()));
                    try {
                        startActivity(launchBrowser);
                    } catch (ActivityNotFoundException e) {
                    }
                }
            }
        });

        ingredientesField.setMarkerOnce(this);
        modoPreparoField.setMarkerOnce(this);
        autorField.setMarkerOnce(this);
        linkReceitaField.setMarkerOnce(this);
        creditoFotoField.setMarkerOnce(this);

        carboidratosField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Edits only ever set `changed`; typing the old value back does not clear it.
                if (originalValues.get(carboidratosField.getId()) != null) {
                    // Example: if the original is "12,50", typing "12,5" sets changed. If no
                    // original is stored, the else branch sets it for any non-empty text.
                    if (!originalValues.get(carboidratosField.getId()).equals(editable.toString())) {
                        changed = true;
                    }
                } else if (!editable.toString().isEmpty()) {
                    changed = true;
                }
            }
        });
        btSalvar.setOnClickListener(new Button.OnClickListener() {
            @Override
            public void onClick(View v) {
                // By click time onCreateView has returned, so getView() gives the root it
                // inflated.
                saveRecipe(getView());
            }
        });

        btNovo.setOnClickListener(new Button.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog appears only when something changed; an unchanged form is cleared
                // straight away.
                if (changed) {
                    confirmNewRecipe();
                } else {
                    clearForm(getView());
                }
            }
        });

        btExcluir.setOnClickListener(new Button.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmDelete();
            }
        });

        photoView = (ImageView) rootView.findViewById(R.id.foto1);

        addPhotoButton = (Button) rootView.findViewById(R.id.btAddFoto);
        addPhotoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openPhotoPicker(v);
            }
        });
        removePhotoButton = (Button) rootView.findViewById(R.id.btDelFoto);
        removePhotoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                removePhoto();
            }
        });

        bannerAdView = (AdView) rootView.findViewById(R.id.adView);
        secondBannerAdView = (AdView) rootView.findViewById(R.id.adView2);

        // rootView is passed in because getView() stays null until this method returns. loadRecipe
        // runs last, so its reset of `changed` comes after all listeners are in place.
        updateAds(rootView);
        loadRecipe(rootView);

        return rootView;
    }

    // pergunta ao usuário se deseja salvar a receita atual antes de limpar o formulário
    public void confirmNewRecipe() {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
                getActivity());

        // set title
        alertDialogBuilder.setTitle("Novo produto");

        // set dialog message
        alertDialogBuilder
                .setMessage("Deseja salvar o produto atual?")
                .setPositiveButton("Sim", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        // closes the dialog
                        dialog.dismiss();
                        // Saves before clearing, because saveRecipe reads the values still in the
                        // form. A save that fails, as without a title, leaves `changed` set and
                        // the form as it is.
                        saveRecipe(getView());
                        if (!changed) {
                            clearForm(getView());
                        }
                    }
                })
                .setNegativeButton("\u004e\u00e3o", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // closes the dialog and clears the form without saving
                        dialog.dismiss();
                        clearForm(getView());
                    }
                }).setNeutralButton("Cancelar", new DialogInterface.OnClickListener() {
            // Cancel keeps the form and its unsaved edits as they are.
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        });// create alert dialog
        AlertDialog alertDialog = alertDialogBuilder.create();
        // show it
        alertDialog.show();
    }

    public void confirmDelete() {
        // The title is read only to put the recipe's name into the question.
        final TextView idText = (TextView) getView().findViewById(R.id.txtId);
        final EditTextExtended tituloField = (EditTextExtended) getView().findViewById(R.id.txtTitulo);
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
                getActivity());

        // set title
        alertDialogBuilder.setTitle("Excluir receita");

        // set dialog message
        alertDialogBuilder
                .setMessage("Deseja realmente excluir a receita " + tituloField.getText().toString() + "?")
                .setPositiveButton("Sim", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        // closes the dialog
                        dialog.dismiss();
                        // The id field must hold a number here, as it does after loadRecipe or a
                        // save. Navigating up afterwards leaves the screen of the deleted record.
                        deleteRecipe(Long.parseLong(idText.getText().toString()));
                        NavUtils.navigateUpFromSameTask(getActivity());
                    }
                })
                .setNegativeButton("N\u00e3o", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // if this button is clicked, just close
                        // the dialog box and do nothing
                        dialog.dismiss();
                    }
                });

        // create alert dialog
        AlertDialog alertDialog = alertDialogBuilder.create();

        // show it
        alertDialog.show();
    }

    /**
     * Loads the record by id, deletes it, shows a snackbar on the activity's coordinator layout,
     * and flags the recipe list to reload.
     */
    void deleteRecipe(Long recordId) {
        Receita rec = Receita.findById(Receita.class, recordId);
        rec.delete();

        View coordinatorLayout = getActivity().findViewById(R.id.parent_coordinator);
        Snackbar snackbar = Snackbar.make(coordinatorLayout,
                "A receita foi exclu\u00edda.",
                Snackbar.LENGTH_LONG);
        snackbar.show();

        RecipesFragment.needsRefresh = true;
    }

    /**
     * Fills each field from `recipe` and records each value in originalValues. With no recipe, the
     * form is left as inflated.
     */
    void loadRecipe(View v) {
        Receita rec = this.recipe;
        Button btExcluir = (Button) v.findViewById(R.id.btExcluir);
        final EditTextExtended tituloField = (EditTextExtended) v.findViewById(R.id.txtTitulo);
        final EditTextExtended ingredientesField = (EditTextExtended) v.findViewById(R.id.txtIngredientes);
        final EditTextExtended modoPreparoField = (EditTextExtended) v.findViewById(R.id.txtModoPreparo);
        final FieldMoney carboidratosField = (FieldMoney) v.findViewById(R.id.txtCarboidratos);
        final EditTextExtended autorField = (EditTextExtended) v.findViewById(R.id.txtAutor);
        final EditTextExtended creditoFotoField = (EditTextExtended) v.findViewById(R.id.txtAutorFoto);
        final EditTextExtended linkReceitaField = (EditTextExtended) v.findViewById(R.id.txtLinkReceita);
        final CheckBox chkFavorita = (CheckBox) v.findViewById(R.id.chkFavorita);
        final EditText txtId = (EditText) v.findViewById(R.id.txtId);

        // Cleared first, so no value from an earlier recipe is compared against the new one.
        originalValues.clear();
        if (rec != null) {
            tituloField.setText(rec.getTitulo());
            originalValues.put(tituloField.getId(), rec.getTitulo());
            ingredientesField.setText(rec.getIngredientes());
            originalValues.put(ingredientesField.getId(), rec.getIngredientes());
            modoPreparoField.setText(rec.getModoPreparo());
            originalValues.put(modoPreparoField.getId(), rec.getModoPreparo());
            // In a locale that uses a dot, 12.5 formats as "12.50" and becomes "12,50". In a comma
            // locale the text is already "12,50" and the replace changes nothing.
            String val = String.format("%.2f", rec.getCarboidratos()).replace(".", ",");
            carboidratosField.setText(val);
            originalValues.put(carboidratosField.getId(), val);
            autorField.setText(rec.getAutor());
            originalValues.put(autorField.getId(), rec.getAutor());
            creditoFotoField.setText(rec.getCreditoFoto());
            originalValues.put(creditoFotoField.getId(), rec.getCreditoFoto());
            linkReceitaField.setText(rec.getLink());
            originalValues.put(linkReceitaField.getId(), rec.getLink());
            chkFavorita.setChecked(rec.isFavorita());
            // The favorite original is stored as the text "true" or "false".
            originalValues.put(chkFavorita.getId(), String.valueOf(rec.isFavorita()));
            txtId.setText(rec.getId().toString());
            btExcluir.setEnabled(true);
            btExcluir.setBackgroundResource(R.drawable.btn_red);
            // setText above fired the carbohydrate watcher while originalValues had no entry yet,
            // which set `changed`. This reset undoes that.
            changed = false;
            // Runs after txtId is filled, so the photo is looked up in this recipe's folder.
            updatePhoto(v);
        }
    }

    /**
     * Resets the form to a new, unsaved recipe. Nulling `recipe` keeps the delete item out of the
     * options menu, which is built again here.
     */
    public void clearForm(View v) {
        this.recipe = null;
        getActivity().invalidateOptionsMenu();
        deleteButton = (Button) v.findViewById(R.id.btExcluir);
        TextView txtId = (TextView) v.findViewById(R.id.txtId);
        EditTextExtended tituloField = (EditTextExtended) v.findViewById(R.id.txtTitulo);
        EditTextExtended ingredientesField = (EditTextExtended) v.findViewById(R.id.txtIngredientes);
        EditTextExtended modoPreparoField = (EditTextExtended) v.findViewById(R.id.txtModoPreparo);
        FieldMoney carboidratosField = (FieldMoney) v.findViewById(R.id.txtCarboidratos);
        EditTextExtended autorField = (EditTextExtended) v.findViewById(R.id.txtAutor);
        EditTextExtended creditoFotoField = (EditTextExtended) v.findViewById(R.id.txtAutorFoto);
        EditTextExtended linkReceitaField = (EditTextExtended) v.findViewById(R.id.txtLinkReceita);
        CheckBox chkFavorita = (CheckBox) v.findViewById(R.id.chkFavorita);

        // Cleared before the setText calls, so the carbohydrate watcher finds no original and sees
        // empty text. That leaves `changed` as it was until it is reset below.
        originalValues.clear();
        txtId.setText("");
        tituloField.setText("");
        ingredientesField.setText("");
        modoPreparoField.setText("");
        carboidratosField.setText("");
        autorField.setText("");
        creditoFotoField.setText("");
        linkReceitaField.setText("");
        chkFavorita.setChecked(false);

        deleteButton.setEnabled(false);
        deleteButton.setBackgroundResource(R.drawable.btn_gray);

        changed = false;
        tituloField.requestFocus();
        // With the id now empty, updatePhoto looks in the base receitas folder, which normally has
        // no receita.jpg, so the photo is hidden.
        updatePhoto(v);
    }

    /**
     * Builds a fresh Receita from the form. It saves it as an update when the id field holds a
     * number, else as an insert.
     */
    public void saveRecipe(View v) {
        Button btExcluir = (Button) v.findViewById(R.id.btExcluir);
        EditTextExtended tituloField = (EditTextExtended) v.findViewById(R.id.txtTitulo);
        EditTextExtended ingredientesField = (EditTextExtended) v.findViewById(R.id.txtIngredientes);
        EditTextExtended modoPreparoField = (EditTextExtended) v.findViewById(R.id.txtModoPreparo);
        FieldMoney carboidratosField = (FieldMoney) v.findViewById(R.id.txtCarboidratos);
        EditTextExtended autorField = (EditTextExtended) v.findViewById(R.id.txtAutor);
        EditTextExtended creditoFotoField = (EditTextExtended) v.findViewById(R.id.txtAutorFoto);
        EditTextExtended linkReceitaField = (EditTextExtended) v.findViewById(R.id.txtLinkReceita);
        CheckBox chkFavorita = (CheckBox) v.findViewById(R.id.chkFavorita);

        // remove espaços em branco no início e fim dos campos de texto
        tituloField.setText(tituloField.getText().toString().trim());
        ingredientesField.setText(ingredientesField.getText().toString().trim());
        modoPreparoField.setText(modoPreparoField.getText().toString().trim());
        autorField.setText(autorField.getText().toString().trim());
        creditoFotoField.setText(creditoFotoField.getText().toString().trim());
        linkReceitaField.setText(linkReceitaField.getText().toString().trim());

        // matches("") is true only for the empty string. A blank title is already empty because of
        // the trim above.
        if (tituloField.getText().toString().matches("")) {
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
                    getActivity());
            alertDialogBuilder.setMessage("O t\u00edtulo da receita \u00e9 obrigat\u00f3rio").setTitle("Erro");
            alertDialogBuilder.setPositiveButton("OK", null);
            AlertDialog alertDialog = alertDialogBuilder.create();
            alertDialog.show();
            // Nothing is saved, and `changed` and originalValues keep their values.
            tituloField.requestFocus();
        } else {
            String msgFinal;
            String val;
            TextView txtId = (TextView) v.findViewById(R.id.txtId);

            // converte o formato "1.234,56" para "1234.56"
            val = carboidratosField.getText().toString();
            // Trace for "1.234,56": the comma becomes "|" giving "1.234|56", dots are removed
            // giving "1234|56", and "|" becomes "." giving "1234.56", which Float.parseFloat
            // reads.
            val = val.replace(",", "|");
            val = val.replace(".", "");
            val = val.replace("|", ".");

            // A new object is built on each save. For an update, only the id set below ties it to
            // the stored row.
            Receita recToEdit = new Receita();

            recToEdit.setTitulo(tituloField.getText().toString());
            recToEdit.setIngredientes(ingredientesField.getText().toString());
            recToEdit.setModoPreparo(modoPreparoField.getText().toString());
            recToEdit.setCarboidratos(Float.parseFloat(val));
            recToEdit.setAutor(autorField.getText().toString());
            recToEdit.setCreditoFoto(creditoFotoField.getText().toString());
            recToEdit.setLink(linkReceitaField.getText().toString());
            recToEdit.setFavorita(chkFavorita.isChecked());
            Long recId;

            // Raised before saving so the recipe list reloads. An update that fails lowers it
            // again.
            RecipesFragment.needsRefresh = true;
            if (!txtId.getText().toString().matches("")) {
                msgFinal = "Receita atualizada";
                recToEdit.setId(Long.parseLong(txtId.getText().toString()));
                recId = recToEdit.save();
                // A save result of -1 is treated as failure. The method returns before touching
                // the form, the flag or the delete button.
                if (recId == -1L) {
                    RecipesFragment.needsRefresh = false;
                    onSaveFailed(recToEdit.getId());
                    return;
                }
            } else {
                msgFinal = "Receita cadastrada";
                recId = recToEdit.save();
                if (recId == -1L) {
                    onSaveFailed(0L);
                    return;
                }
                // The new id goes into the form so later saves update this row.
                // movePhotoToRecipeFolder reads the same view to name the target folder.
                txtId.setText(recId.toString());
                movePhotoToRecipeFolder();
            }

            btExcluir.setEnabled(true);
            btExcluir.setBackgroundResource(R.drawable.btn_red);

            // Only title, ingredients, preparation and carbohydrates are stored as the new
            // originals.
            originalValues.clear();
            originalValues.put(tituloField.getId(), tituloField.getText().toString());
            originalValues.put(ingredientesField.getId(), ingredientesField.getText().toString());
            originalValues.put(modoPreparoField.getId(), modoPreparoField.getText().toString());
            originalValues.put(carboidratosField.getId(), carboidratosField.getText().toString());

            // Cleared only after a successful save; confirmNewRecipe checks this to decide whether
            // to clear the form.
            changed = false;

            Snackbar snackbar = Snackbar.make(
                    getActivity().findViewById(R.id.parent_coordinator),
                    msgFinal,
                    Snackbar.LENGTH_LONG);

            snackbar.show();
        }
    }

    void onSaveFailed(long recordId) {
        // Do Nothing
    }

    /**
     * v may be null, and the fragment's own view is used then. Callers inside onCreateView must
     * pass the root, because getView() is null there.
     */
    void updateAds(View v) {
        LinearLayout bannerContainer;
        LinearLayout bannerContainer2;

        if (v != null) {
            bannerContainer = (LinearLayout) v.findViewById(R.id.bannerContainer);
            bannerContainer2 = (LinearLayout) v.findViewById(R.id.bannerContainer2);
        } else {
            bannerContainer = (LinearLayout) this.getView().findViewById(R.id.bannerContainer);
            bannerContainer2 = (LinearLayout) this.getView().findViewById(R.id.bannerContainer2);
        }

        // Both banner containers are shown only when the user is not premium, and ads are
        // requested only in that case.
        bannerContainer.setVisibility(!MainActivity.isPremium() ? View.VISIBLE : View.GONE);
        bannerContainer2.setVisibility(MainActivity.isPremium() ? View.GONE : View.VISIBLE);

        if (!MainActivity.isPremium()) {
            // Normally set in onCreateView; this lookup covers a null field when called later.
            if (bannerAdView == null) {
                bannerAdView = (AdView) this.getView().findViewById(R.id.adView);
            }
            if (secondBannerAdView == null) {
                secondBannerAdView = (AdView) this.getView().findViewById(R.id.adView2);
            }

            // One request is built and used for both banners, with the emulator and one listed
            // device marked as test devices.
            AdRequest adRequest = new AdRequest.Builder()
                    .addTestDevice(AdRequest.DEVICE_ID_EMULATOR)
                    .addTestDevice("samsung-gt_i9192-23428a7c")
                    .build();

            bannerAdView.loadAd(adRequest);
            secondBannerAdView.loadAd(adRequest);
        }
    }

    /**
     * Frees the bitmap on screen, then shows receita.jpg from the folder named after the id field,
     * if the file exists. For example, id 42 gives receitas/42/receita.jpg under the app's
     * external files. The add and remove buttons then swap according to hasPhoto.
     */
    void updatePhoto(View v) {
        TextView txtId = (TextView) v.findViewById(R.id.txtId);
        ImageView foto1 = (ImageView) v.findViewById(R.id.foto1);
        BitmapDrawable bmp = (BitmapDrawable) foto1.getDrawable();
        if (bmp != null) {
            try {
                // Recycle failures are ignored; the image is cleared either way.
                bmp.getBitmap().recycle();
            } catch (Exception e) {
            }
            foto1.setImageBitmap(null);
        }
        File photoFile = new File(getActivity().getExternalFilesDir("receitas/" + txtId.getText().toString()), "receita.jpg");
        if (photoFile.exists()) {
            photoPath = photoFile.toString();
            foto1.setImageURI(Uri.parse("file://" + photoPath));
            foto1.setVisibility(View.VISIBLE);
            hasPhoto = true;
        } else {
            photoPath = "";
            // Resource 0 clears the image.
            foto1.setImageResource(0);
            foto1.setVisibility(View.GONE);
            hasPhoto = false;
        }
        if (hasPhoto) {
            addPhotoButton.setVisibility(View.GONE);
            removePhotoButton.setVisibility(View.VISIBLE);
        } else {
            addPhotoButton.setVisibility(View.VISIBLE);
            removePhotoButton.setVisibility(View.GONE);
        }
    }

    private static final int SELECT_PICTURE = 1;

    /**
     * The picked image comes back through onImageSelected.
     */
    public void openPhotoPicker(View v) {
        // The picked image comes back through onImageSelected.
        NovaReceitaActivity.requestImageFrom(this);
    }

    /**
     * Deletes the record's whole receitas/<id> folder with an rm -r command, then clears the view.
     * With an empty id, no file is touched, so a photo in receitas/tmp stays on disk while
     * hasPhoto turns false.
     */
    public void removePhoto() {
        File resource;
        Runtime runtime;
        String cmd;
        if (!idField.getText().toString().equals("")) {
            resource = new File(getActivity().getExternalFilesDir("receitas/" + idField.getText().toString()), "");
            if (resource.exists()) {
                cmd = "rm -r " + resource.toString();
                runtime = Runtime.getRuntime();
                try {
                    runtime.exec(cmd);
                } catch (IOException e) {
                }
            }
        }
        BitmapDrawable bmp = (BitmapDrawable) photoView.getDrawable();
        // Throws when nothing is shown, and the catch lets the rest of the reset run.
        try {
            bmp.getBitmap().recycle();
        } catch (Exception e) {
        }
        photoView.setImageBitmap(null);
        hasPhoto = false;
        addPhotoButton.setVisibility(View.VISIBLE);
        removePhotoButton.setVisibility(View.GONE);
        photoView.setVisibility(View.GONE);
    }

    @Override
    public void onImageSelected(Uri selectedUri) {
        // BaseFragment's handling runs first.
        super.onImageSelected(selectedUri);
        if (selectedUri != null) {
            // Written to receitas/tmp while the id field is empty, or else straight into the
            // record's folder.
            pickedPhotoPath = saveScaledPhoto(selectedUri, getActivity(), "receita.jpg");
            // An image that can't be read or stored leaves the photo as it was.
            if (pickedPhotoPath == null) {
                return;
            }

            photoPath = pickedPhotoPath;
            photoView.setImageBitmap(BitmapFactory.decodeFile(pickedPhotoPath));
            photoView.setVisibility(View.VISIBLE);
            hasPhoto = true;

            if (hasPhoto) {
                addPhotoButton.setVisibility(View.GONE);
                removePhotoButton.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Copies inputPath/inputFile to outputPath/inputFile in 1 KiB chunks, creating the target
     * folder when needed, and only then deletes the source. Any error is logged and the source
     * file is kept.
     */
    private void moveFile(String inputPath, String inputFile, String outputPath) {

        InputStream in = null;
        OutputStream out = null;
        try {
            //create output directory if it doesn't exist
            File dir = new File(outputPath);
            if (!dir.exists()) {
                dir.mkdirs();
            }


            in = new FileInputStream(inputPath + "/" + inputFile);
            out = new FileOutputStream(outputPath + "/" + inputFile);

            byte[] buffer = new byte[1024];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            in.close();
            in = null;

            // write the output file
            out.flush();
            out.close();
            out = null;

            // delete the original file
            new File(inputPath + "/" + inputFile).delete();
        } catch (FileNotFoundException fnfe1) {
            Log.e("tag", fnfe1.getMessage());
        } catch (Exception e) {
            Log.e("tag", e.getMessage());
        }

    }

    // moves the photo picked for a not yet saved recipe from the tmp folder to the recipe's folder
    void movePhotoToRecipeFolder() {
        // Called right after an insert, once idField holds the new id. It moves a photo that was
        // picked before the record had an id.
        if (hasPhoto) {
            String inputPath = getActivity().getExternalFilesDir("receitas/tmp/").getAbsolutePath();
            String inputFile = "receita.jpg";
            String outputPath = getActivity().getExternalFilesDir("receitas/" + idField.getText().toString() + "/").getAbsolutePath();
            moveFile(inputPath, inputFile, outputPath);
        }
    }

    /**
     * Writes the picked image as JPEG at quality 70 into the recipe's folder, or into receitas/tmp
     * when there is no id yet. Returns null when the image can't be read or written.
     */
    String saveScaledPhoto(Uri selectedUri, Context ctx, String filename) {
        // An empty id means the record isn't saved yet, so the photo goes to the shared tmp folder
        // until movePhotoToRecipeFolder moves it.
        String folderName = "";
        if (idField.getText().toString().matches("")) {
            folderName = "receitas/tmp";
        } else {
            folderName = "receitas/" + idField.getText().toString();
        }
        String path = getActivity().getExternalFilesDir(folderName) + "/" + filename;
        Bitmap bit = null;
        try {
            // A load failure leaves bit null, so the method returns null.
            bit = BitmapLoader.loadScaledBitmap(selectedUri, getActivity());
        } catch (IOException e) {
        }
        if (bit == null) {
            return null;
        }
        // try-with-resources closes the file even when writing fails.
        try (OutputStream out = new FileOutputStream(path)) {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            // The whole JPEG is compressed into memory first, then copied to the file in 1 KiB
            // chunks.
            bit.compress(Bitmap.CompressFormat.JPEG, 70, baos);
            byte[] bitmapdata = baos.toByteArray();
            int len = 0;
            ByteArrayInputStream bais = new ByteArrayInputStream(bitmapdata);
            byte[] buf = new byte[1024];
            while ((len = bais.read(buf)) > 0) {
                out.write(buf, 0, len);
            }
            bais.close();
        } catch (IOException e) {
            return null;
        }
        return path;
    }

    @Override
    public void onPause() {
        // Both banners are paused, resumed and destroyed with the fragment.
        if (bannerAdView != null) {
            bannerAdView.pause();
        }
        if (secondBannerAdView != null) {
            secondBannerAdView.pause();
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        if (bannerAdView != null) {
            bannerAdView.resume();
        }
        if (secondBannerAdView != null) {
            secondBannerAdView.resume();
        }
        super.onResume();
    }

    @Override
    public void onDestroy() {
        if (bannerAdView != null) {
            bannerAdView.destroy();
        }
        if (secondBannerAdView != null) {
            secondBannerAdView.destroy();
        }
        super.onDestroy();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The delete menu is offered only for a recipe passed in. clearForm nulls `recipe` and
        // invalidates the menu, which drops the item.
        if (this.recipe != null) {
            inflater.inflate(R.menu.menu_receita_edit, menu);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            // Up goes to MainActivity rather than to the manifest's parent.
            getActivity().navigateUpTo(new Intent(getActivity(), MainActivity.class));
            return true;
        } else if (id == R.id.action_delete) {
            // Uses the same confirmation as the delete button.
            confirmDelete();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
