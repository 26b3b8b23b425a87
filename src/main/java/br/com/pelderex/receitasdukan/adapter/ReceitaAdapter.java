/*
 * Shows recipes in a staggered grid where null list entries stand for ad slots placed among the
 * recipe cards. getItemViewType picks the row kind by that null check and onCreateViewHolder
 * inflates the matching layout. onBindViewHolder either loads an ad at full width or fills title,
 * id, saved photo and favourite icon. Search goes through getFilter: a ReceitaFilter copies the
 * full list and matches text, and publishResults replaces filteredReceitas, the list that every
 * position lookup and the count read.
 */
package br.com.pelderex.receitasdukan.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;

import br.com.pelderex.receitasdukan.R;
import br.com.pelderex.receitasdukan.bd.Receita;
import br.com.pelderex.receitasdukan.util.BitmapLoader;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.google.android.gms.ads.AdRequest;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class ReceitaAdapter extends RecyclerView.Adapter<ReceitaViewHolder> implements Filterable {

    /**
     * View type codes returned by getItemViewType and read back in onCreateViewHolder.
     */
    private static final int VIEW_ITEM = 0;
    private static final int VIEW_AD = 1;

    /**
     * Full list with its null ad slots; only a newly built filter reads it.
     */
    private List<Receita> receitas;
    private Context context;

    private List<Receita> filteredReceitas;
    private final OnReceitaClickListener listener;

    public ReceitaAdapter(Context context, List<Receita> receitas, OnReceitaClickListener listener) {
        this.receitas = receitas;
        // The rows shown: every entry until a filter publishes its results.
        filteredReceitas = new ArrayList<>(receitas);
        this.context = context;
        this.listener = listener;
    }

    @Override
    public ReceitaViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The boolean passed to the holder tells it which set of views to look up.
        if (viewType == VIEW_ITEM) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.receita_row_card, null);
            return new ReceitaViewHolder(view, false);
        } else {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.ad_row_card, parent, false);
            return new ReceitaViewHolder(view, true);
        }
    }

    // Posições nulas na lista representam anúncios
    @Override
    public int getItemViewType(int position) {
        return filteredReceitas.get(position) == null ? VIEW_AD : VIEW_ITEM;
    }

    @Override
    public void onBindViewHolder(ReceitaViewHolder holder, int position) {
        Receita receita = filteredReceitas.get(position);

        if (receita == null) {
            // Ad slots span every column of the staggered grid, and the cast in
            // getStaggeredLayoutParams requires that layout manager.
            holder.getStaggeredLayoutParams().setFullSpan(true);
            AdRequest adRequest = new AdRequest.Builder()
                    .addTestDevice("YOUR_TEST_DEVICE_ID")
                    .build();
            holder.adView.loadAd(adRequest);
        } else {
            // Same first-letter capitalization as the food list: "BOLO" becomes "Bolo", and an
            // empty title stays empty.
            String tituloMinusculo = receita.getTitulo().toLowerCase();
            String titulo = tituloMinusculo;
            try {
                titulo = tituloMinusculo.substring(0, 1).toUpperCase();
            } catch (Exception ex) {
            }
            try {
                titulo += tituloMinusculo.substring(1);
            } catch (Exception ex) {
            }
            holder.titulo.setText(titulo);
            holder.id.setText(String.valueOf(receita.getId()));
            // Each recipe's photo is receita.jpg inside its own receitas/<id> folder in the app's
            // external files; when it is absent, the launcher icon is shown instead.
            File file = new File(context.getExternalFilesDir("receitas/" + receita.getId()), "receita.jpg");

            if (file.exists()) {
                ImageLoader.getInstance()
                        .displayImage("file://" + context.getExternalFilesDir("receitas/" + receita.getId()) + "/" + "receita.jpg", holder.foto);
            } else {
                holder.foto.setImageResource(R.drawable.ic_launcher);
            }

            if (receita.isFavorita()) {
                holder.favorita.setImageResource(R.drawable.ic_favorite_24dp);
            } else {
                holder.favorita.setImageResource(R.drawable.ic_favorite_outline_24dp);
            }

            // Set on every bind so a recycled card reports the recipe it now shows.
            holder.bindClick(receita, listener);
        }
    }

    @Override
    public int getItemCount() {
        return filteredReceitas.size();
    }

    @Override
    public Filter getFilter() {
        // Each call builds a new filter over a copy of receitas taken now, so later changes to
        // that list are not seen by that filter.
        return new ReceitaFilter(this, receitas);
    }

    private static class ReceitaFilter extends Filter {
        private final ReceitaAdapter adapter;

        private final List<Receita> original;
        private final List<Receita> filtered;

        private ReceitaFilter(ReceitaAdapter adapter, List<Receita> receitas) {
            super();
            this.adapter = adapter;
            this.original = new LinkedList<Receita>(receitas);
            this.filtered = new ArrayList<Receita>();
        }

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            // The filtered list is reused between runs and cleared first; publishResults copies
            // its contents into the adapter rather than keeping the reference.
            filtered.clear();
            final FilterResults filterResults = new FilterResults();
            // An empty query restores every entry, ad slots included; any other query drops the ad
            // slots.
            if (constraint.length() == 0) {
                // Retorna a lista original
                filtered.addAll(original);
            } else {
                // The query and the fields are lowercased and passed through stripAccents, so
                // case and accents do not block a match.
                final String filterPattern = BitmapLoader.stripAccents(constraint.toString().toLowerCase().trim());

                for (final Receita receita : original) {
                    // Ad slots hold no recipe and never match.
                    if (receita == null) {
                        continue;
                    }
                    // Title, preparation and ingredients are tried in turn, and the else chain
                    // adds a recipe only once even when several fields match. The query "Limão"
                    // becomes "limao" and matches the title "Torta de LIMÃO".
                    if (receita.getTitulo() != null && BitmapLoader.stripAccents(receita.getTitulo().toLowerCase()).contains(filterPattern)) {
                        // Adiciona na lista filtrada
                        filtered.add(receita);
                    } else {
                        if (receita.getModoPreparo() != null && BitmapLoader.stripAccents(receita.getModoPreparo().toLowerCase()).contains(filterPattern)) {
                            // Adiciona na lista filtrada
                            filtered.add(receita);
                        } else {
                            if (receita.getIngredientes() != null && BitmapLoader.stripAccents(receita.getIngredientes().toLowerCase()).contains(filterPattern)) {
                                // Adiciona na lista filtrada
                                filtered.add(receita);
                            }
                        }
                    }
                }
            }

            filterResults.values = filtered;
            filterResults.count = filtered.size();
            return filterResults;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // Runs on the UI thread. Clearing and refilling keeps the same list instance the
            // adapter reads, and notifyDataSetChanged redraws all rows.
            adapter.filteredReceitas.clear();
            adapter.filteredReceitas.addAll((ArrayList<Receita>) results.values);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Receives the recipe of a tapped card.
     */
    public interface OnReceitaClickListener {
        void onReceitaClick(Receita receita);
    }

}
