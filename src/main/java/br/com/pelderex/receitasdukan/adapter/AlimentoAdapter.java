/*
 * Fills one list row per food from the list passed to the constructor, which the adapter keeps and
 * reads by position for both the row count and each row's data. getView inflates the row layout
 * only when no recycled view is given, and caches its text views in a holder stored as the view's
 * tag. It then writes the capitalized name, the id, a derived net carbohydrate figure, protein and
 * energy, with a comma as the decimal separator.
 */
package br.com.pelderex.receitasdukan.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filterable;
import android.widget.TextView;

import br.com.pelderex.receitasdukan.R;
import br.com.pelderex.receitasdukan.bd.Alimento;

import java.util.List;

public class AlimentoAdapter extends ArrayAdapter<Alimento> implements Filterable {
    List<Alimento> alimentos = null;

    /**
     * Caches the row's text views so a recycled row skips the findViewById lookups.
     */
    private class AlimentoViewHolder {
        TextView nome;
        TextView carboidratos;
        TextView proteinas;
        TextView calorias;
        TextView idAlimento;

        @Override
        public String toString() {
            return nome.getText().toString();
        }
    }

    public AlimentoAdapter(Context context, int resource, List<Alimento> alimentos) {
        super(context, resource, alimentos);
        this.alimentos = alimentos;
    }

    @Override
    public boolean areAllItemsEnabled() {
        return true;
    }

    @Override
    public boolean isEnabled(int position) {
        return true;
    }

    @Override
    public int getCount() {
        return this.alimentos.size();
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        AlimentoViewHolder viewHolder;

        if (view == null) {
            LayoutInflater inflater = LayoutInflater.from(getContext());
            view = inflater.inflate(R.layout.itemalimento_row, null);

            viewHolder = new AlimentoViewHolder();
            viewHolder.nome = (TextView) view.findViewById(R.id.colAlimento);
            viewHolder.carboidratos = (TextView) view.findViewById(R.id.colCarboidratos);
            viewHolder.proteinas = (TextView) view.findViewById(R.id.colProteinas);
            viewHolder.calorias = (TextView) view.findViewById(R.id.colCalorias);
            viewHolder.idAlimento = (TextView) view.findViewById(R.id.colIdAlimento);
            // The tag carries the holder so the else branch can recover it from a recycled view.
            view.setTag(viewHolder);
        } else {
            viewHolder = (AlimentoViewHolder) view.getTag();
        }
        Alimento alimento = this.alimentos.get(position);

        // Capitaliza apenas a primeira letra do nome
        String nome = alimento.getNome().toLowerCase();
        String nomeComeco = nome;
        // An empty name makes both substring calls throw, and the catches leave the result as the
        // empty string; "ARROZ" becomes "A" and then "Arroz".
        try {
            nomeComeco = nome.substring(0, 1).toUpperCase();
        } catch (Exception ex) {}
        try {
            nomeComeco += nome.substring(1);
        } catch (Exception ex) {}
        viewHolder.nome.setText(nomeComeco);

        viewHolder.idAlimento.setText(String.valueOf(alimento.getId()));

        float lipideos = 0;
        float fibraAlimentar = 0;
        float carboidratoLiquido = 0;

        try {
            lipideos = alimento.getLipideos();
        } catch (Exception ex) {
        }

        try {
            fibraAlimentar = alimento.getFibraAlimentar();
        } catch (Exception ex) {
        }

        // Lipids are subtracted only when they do not exceed carbohydrate plus fiber. Carb 10,
        // fiber 2 and lipids 3 gives 10-2-3 = 5, while lipids 20 exceed 12 and give 10-2 = 8. If a
        // getter throws, the raw carbohydrate is used.
        try {
            if (lipideos > alimento.getCarboidrato() + fibraAlimentar) {
                carboidratoLiquido = alimento.getCarboidrato() - fibraAlimentar;
            } else {
                carboidratoLiquido = alimento.getCarboidrato() - fibraAlimentar - lipideos;
            }
        } catch (Exception ex) {
            carboidratoLiquido = alimento.getCarboidrato();
        }

        // A negative result falls back to the raw carbohydrate: carb 10, fiber 8 and lipids 5
        // gives -3, so 10 is shown.
        if (carboidratoLiquido < 0) {
            carboidratoLiquido = alimento.getCarboidrato();
        }

        // A carbohydrate of exactly -1 always gives a negative result above, so it comes back here
        // as -1 and the row shows "ND" instead of a number.
        if (carboidratoLiquido == -1) {
            viewHolder.carboidratos.setText("ND");
        } else
            viewHolder.carboidratos.setText(String.format("%.2f", carboidratoLiquido).replace(".", ","));

        // Protein and energy are printed unrounded, only swapping the point for a comma.
        viewHolder.proteinas.setText(String.valueOf(alimento.getProteina()).replace(".", ","));
        viewHolder.calorias.setText(String.valueOf(alimento.getEnergia()).replace(".", ","));

        return view;
    }
}
