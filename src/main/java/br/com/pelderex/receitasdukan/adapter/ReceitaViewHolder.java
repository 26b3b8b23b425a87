/*
 * Holds the views of one grid cell, either a recipe card or an ad card, chosen by the isAd flag at
 * construction. Only the fields for that kind are looked up and the others stay null, so adView is
 * set only on ad holders and the recipe views only on card holders. bindClick and the
 * layout-params accessor serve ReceitaAdapter's bind step.
 */
package br.com.pelderex.receitasdukan.adapter;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import br.com.pelderex.receitasdukan.R;
import br.com.pelderex.receitasdukan.bd.Receita;

import com.google.android.gms.ads.NativeExpressAdView;

public class ReceitaViewHolder extends RecyclerView.ViewHolder {
    TextView titulo;
    TextView id;
    ImageView foto;
    FrameLayout frameFoto;
    LinearLayout rowLayout;
    ImageView favorita;
    NativeExpressAdView adView;

    public ReceitaViewHolder(View itemView, boolean isAd) {
        super(itemView);
        if (isAd) {
            adView = (NativeExpressAdView) itemView.findViewById(R.id.nativeAdView);
        } else {
            titulo = (TextView) itemView.findViewById(R.id.txtTituloReceita);
            id = (TextView) itemView.findViewById(R.id.txtId);
            foto = (ImageView) itemView.findViewById(R.id.imgFoto);
            frameFoto = (FrameLayout) itemView.findViewById(R.id.frameFoto);
            rowLayout = (LinearLayout) itemView.findViewById(R.id.rowLayout);
            favorita = (ImageView) itemView.findViewById(R.id.imvFavorita);
        }
    }

    @Override
    public String toString() {
        return titulo.getText().toString();
    }

    /**
     * Replaces any earlier listener on the item view, so a click reports the recipe from the
     * latest bind.
     */
    public void bindClick(final Receita receita, final ReceitaAdapter.OnReceitaClickListener listener) {
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onReceitaClick(receita);
            }
        });
    }

    /**
     * Valid only while the holder is laid out by a StaggeredGridLayoutManager; otherwise the cast
     * fails.
     */
    StaggeredGridLayoutManager.LayoutParams getStaggeredLayoutParams() {
        return (StaggeredGridLayoutManager.LayoutParams) itemView.getLayoutParams();
    }
}
