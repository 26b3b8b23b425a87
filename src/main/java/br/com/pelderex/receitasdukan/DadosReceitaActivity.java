/*
 * Sets the recipe layout, makes its toolbar the action bar, and on a fresh start only adds
 * ReceitaTabsFragment to the container.
 */
package br.com.pelderex.receitasdukan;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;

/**
 * Recipe screen: shows the recipe in the intent through ReceitaTabsFragment.
 */
public class DadosReceitaActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dados_receita);
        setSupportActionBar((Toolbar) findViewById(R.id.detail_toolbar_receita));
        // On recreation the fragment manager restores the fragment itself, so adding it again
        // would stack a second copy.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.container, new ReceitaTabsFragment()).commit();
        }
    }
}
