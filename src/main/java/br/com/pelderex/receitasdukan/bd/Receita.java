/*
 * Keeps a recipe's fields as Sugar ORM columns and carries them through a Parcel. The Parcel
 * constructor and writeToParcel must list the fields in the same positions: the id, three strings,
 * the carbs as a float, two more strings, the link, then the favourite flag. A field added to one
 * and not the other shifts every later read.
 */
package br.com.pelderex.receitasdukan.bd;

import android.os.Parcel;
import android.os.Parcelable;

import com.orm.SugarRecord;

/**
 * Sugar ORM entity for a recipe. It is Parcelable so that the screens can pass it in an Intent; the
 * id travels with it, so a save on the receiving screen updates the same row.
 */
public class Receita extends SugarRecord implements Parcelable {

    String titulo;
    String ingredientes;
    String modoPreparo;
    float carboidratos;
    String autor;
    String creditoFoto;
    String link;
    boolean favorita;

    public Receita() {
    }

    /**
     * Reads in the order writeToParcel writes.
     */
    protected Receita(Parcel parcel) {
        // writeValue and readValue can carry a null id, which writeLong could not; an unsaved
        // recipe therefore arrives with a null id.
        setId((Long) parcel.readValue(Long.class.getClassLoader()));
        titulo = parcel.readString();
        ingredientes = parcel.readString();
        modoPreparo = parcel.readString();
        carboidratos = parcel.readFloat();
        autor = parcel.readString();
        creditoFoto = parcel.readString();
        link = parcel.readString();
        // The flag travels as 1 or 0, and any other int reads back as false.
        favorita = parcel.readInt() == 1;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        // getId() is null until the recipe has been saved, so an unsaved recipe also arrives with
        // no id.
        parcel.writeValue(getId());
        parcel.writeString(titulo);
        parcel.writeString(ingredientes);
        parcel.writeString(modoPreparo);
        parcel.writeFloat(carboidratos);
        parcel.writeString(autor);
        parcel.writeString(creditoFoto);
        parcel.writeString(link);
        parcel.writeInt(favorita ? 1 : 0);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android finds this static CREATOR by name when it unparcels the object; without it,
     * getParcelableExtra cannot rebuild a Receita.
     */
    public static final Creator<Receita> CREATOR = new Creator<Receita>() {
        @Override
        public Receita createFromParcel(Parcel parcel) {
            return new Receita(parcel);
        }

        @Override
        public Receita[] newArray(int size) {
            return new Receita[size];
        }
    };

    public String getTitulo() {
        return titulo;
    }

    public void setTitulo(String titulo) {
        this.titulo = titulo;
    }

    public String getIngredientes() {
        return ingredientes;
    }

    public void setIngredientes(String ingredientes) {
        this.ingredientes = ingredientes;
    }

    public String getModoPreparo() {
        return modoPreparo;
    }

    public void setModoPreparo(String modoPreparo) {
        this.modoPreparo = modoPreparo;
    }

    public float getCarboidratos() {
        return carboidratos;
    }

    public void setCarboidratos(float carboidratos) {
        this.carboidratos = carboidratos;
    }

    public String getAutor() {
        return autor;
    }

    public void setAutor(String autor) {
        this.autor = autor;
    }

    public String getCreditoFoto() {
        return creditoFoto;
    }

    public void setCreditoFoto(String creditoFoto) {
        this.creditoFoto = creditoFoto;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public boolean isFavorita() {
        return favorita;
    }

    public void setFavorita(boolean favorita) {
        this.favorita = favorita;
    }
}
