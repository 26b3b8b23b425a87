/*
 * Binds a list of product items to recycler rows, each showing a title and a drawable chosen by
 * the item's slug. onCreateViewHolder inflates the row layout. onBindViewHolder fills the row and
 * attaches a click handler that hands the bound item to the listener given at construction.
 */
package br.com.pelderex.receitasdukan.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import br.com.pelderex.receitasdukan.R;
import br.com.pelderex.receitasdukan.util.Produto.ProdutoItem;

import java.util.List;

public class ProdutoAdapter extends RecyclerView.Adapter<ProdutoAdapter.ProdutoViewHolder> {

    private final List<ProdutoItem> produtos;
    private final OnProdutoClickListener listener;
    private Context context;

    public ProdutoAdapter(Context context, List<ProdutoItem> produtos, OnProdutoClickListener listener) {
        this.context = context;
        this.produtos = produtos;
        this.listener = listener;
    }

    @Override
    public ProdutoViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_produto, parent, false);
        return new ProdutoViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ProdutoViewHolder holder, int position) {
        holder.produto = produtos.get(position);
        holder.titulo.setText(produtos.get(position).title);

        // A imagem do produto é um drawable referenciado pelo nome
        int resourceId = context.getResources().getIdentifier(produtos.get(position).slug, "drawable", context.getPackageName());
        // The slug must match a drawable name in this package, since getIdentifier returns 0 when
        // no resource has that name.
        holder.imagem.setImageResource(resourceId);

        // The item is captured in a final local so the click reports the item bound at this
        // moment; rebinding the holder replaces the handler.
        final ProdutoItem produto = produtos.get(position);
        holder.rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onProdutoClick(produto);
            }
        });
    }

    @Override
    public int getItemCount() {
        return produtos.size();
    }

    /**
     * Holds the row's root view, title and image; produto records the item from the last bind.
     */
    public class ProdutoViewHolder extends RecyclerView.ViewHolder {
        public final View rootView;
        public final TextView titulo;
        public final ImageView imagem;
        public ProdutoItem produto;

        public ProdutoViewHolder(View view) {
            super(view);
            rootView = view;
            titulo = (TextView) view.findViewById(R.id.titulo_produto);
            imagem = (ImageView) view.findViewById(R.id.imagem_produto);
        }

        @Override
        public String toString() {
            return super.toString() + " '" + titulo.getText() + "'";
        }
    }

    /**
     * Receives the product of a tapped row.
     */
    public interface OnProdutoClickListener {
        void onProdutoClick(ProdutoItem item);
    }
}
