/*
 * Hosts RecipeEditFragment in its container, with the up arrow enabled in the action bar. A static
 * helper lets a fragment start the system picker for image content.
 */
package br.com.pelderex.receitasdukan;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;

import br.com.pelderex.receitasdukan.util.BitmapLoader;

/**
 * Edit screen: shows RecipeEditFragment for the recipe in the intent, or an empty form.
 */
public class NovaReceitaActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_nova_receita);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // A restored activity already has its fragment back from the fragment manager, so the
        // fragment is added only on a fresh start.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.container, new RecipeEditFragment()).commit();
        }
    }

    /**
     * Opens the image picker for the fragment. The picked Uri comes back to it through
     * BaseFragment's onActivityResult.
     */
    public static void requestImageFrom(Fragment fragment) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        // Started from the fragment rather than the activity, so the result is routed back to that
        // fragment under the SELECT_PICTURE_OR_PHOTO request code.
        fragment.startActivityForResult(intent, BitmapLoader.SELECT_PICTURE_OR_PHOTO);
    }
}
