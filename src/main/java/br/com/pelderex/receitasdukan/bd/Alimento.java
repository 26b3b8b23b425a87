/*
 * Persistent food record with a name and five float nutrient values, stored through the
 * SugarRecord base class; AssetImporter fills and saves one per XML Row. Setting the name also
 * stores a lowercase, accent-stripped copy, and nomeLimpo has no setter of its own.
 */
package br.com.pelderex.receitasdukan.bd;

import com.orm.SugarRecord;

public class Alimento extends SugarRecord {

    String nome;
    float energia;
    float proteina;
    /**
     * AssetImporter stores -1 here when the source value is "*".
     */
    float carboidrato;
    float fibraAlimentar;
    float lipideos;
    /**
     * Written only by setNome, so it stays null until a name is set.
     */
    String nomeLimpo;

    public String getNome() {
        return nome;
    }

    public String getNomeLimpo() { return nomeLimpo; }

    public void setNome(String nome) {
        this.nome = nome;
        // stripAccents decomposes to NFD and drops every non-ASCII code point after lowercasing,
        // so "Pão" becomes "pao". A null name throws NullPointerException at toLowerCase.
        this.nomeLimpo = br.com.pelderex.receitasdukan.util.BitmapLoader.stripAccents(nome.toLowerCase());
    }

    public float getEnergia() {
        return energia;
    }

    public void setEnergia(float energia) {
        this.energia = energia;
    }

    public float getProteina() {
        return proteina;
    }

    public void setProteina(float proteina) {
        this.proteina = proteina;
    }

    public float getCarboidrato() {
        return carboidrato;
    }

    public void setCarboidrato(float carboidrato) {
        this.carboidrato = carboidrato;
    }

    public float getFibraAlimentar() {
        return fibraAlimentar;
    }

    public void setFibraAlimentar(float fibraAlimentar) {
        this.fibraAlimentar = fibraAlimentar;
    }

    public float getLipideos() {
        return lipideos;
    }

    public void setLipideos(float lipideos) {
        this.lipideos = lipideos;
    }
}
