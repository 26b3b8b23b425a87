/*
 * Imports XML files bundled in the app assets into saved records. loadRecipes opens
 * receitas/<name>.xml and hands a pull parser to parseRecipes, which builds a Receita per row
 * element, saves it and writes any Base64 photo to a per-recipe folder through saveRecipeImage.
 * loadFoods opens alimentos/<name>.xml for parseFoods, which walks a fixed Document/Row element
 * layout and saves one Alimento per Row. The parsers return true once they finish; the loaders
 * print parse and IO errors and return false, and rows saved before an error stay in the database.
 */
package br.com.pelderex.receitasdukan.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import br.com.pelderex.receitasdukan.bd.Alimento;
import br.com.pelderex.receitasdukan.bd.Receita;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class AssetImporter {

    /**
     * Returns true only if parseRecipes reaches the end of the document. Try-with-resources closes
     * the asset stream on every path. Namespace processing is off, so tag names are compared
     * exactly as written in the file.
     */
    public static boolean loadRecipes(Context context, String fileName) {
        boolean success = false;
        try (InputStream is = context.getAssets().open("receitas/" +  fileName + ".xml")) {
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            XmlPullParser xpp = factory.newPullParser();
            xpp.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
            xpp.setInput(is, "UTF-8");
            success = parseRecipes(context, xpp);
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return success;
    }

    /**
     * Same setup as loadRecipes, but reads from the alimentos folder and delegates to parseFoods.
     */
    public static boolean loadFoods(Context context, String fileName) {
        boolean success = false;
        try (InputStream is = context.getAssets().open("alimentos/" +  fileName + ".xml")) {
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            XmlPullParser xpp = factory.newPullParser();
            xpp.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
            xpp.setInput(is, "UTF-8");
            success = parseFoods(context, xpp);
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return success;
    }


    /**
     * Event loop over the whole document. receita stays null until the first row start tag, so
     * value tags outside a row are ignored. The photo is held in fotoBase64 rather than on the
     * recipe because the image file is named after the id that only exists once the row is saved.
     * String.matches is used with plain names here, so it behaves like an exact comparison.
     */
    private static boolean parseRecipes(Context context, XmlPullParser parser) throws IOException, XmlPullParserException{

        int eventType = parser.getEventType();
        Receita receita = null;
        String fotoBase64 = null;
        while (eventType != XmlPullParser.END_DOCUMENT){
            String name = null;
            switch (eventType){
                case XmlPullParser.START_TAG:
                    name = parser.getName();
                    if (name.matches("row")){
                        // Se for uma tag row, cria uma nova receita
                        receita = new Receita();
                    } else if (receita != null){
                        if (name.matches("value")) {
                            String column = parser.getAttributeValue(null, "column");
                            if (column.matches("TITULO")) {
                                // nextText returns the element's text and leaves the parser on its
                                // END_TAG; the parser.next() at the loop bottom then moves past
                                // it.
                                receita.setTitulo(parser.nextText());
                            } else if (column.matches("FOTO_BASE64")) {
                                fotoBase64 = parser.nextText();
                            } else if (column.matches("INGREDIENTES")) {
                                receita.setIngredientes(parser.nextText());
                            }  else if (column.matches("CARBOIDRATOS")) {
                                String carbs = parser.nextText();
                                // Instantiates the carb property only when it has an value
                                if (!carbs.matches("")) {
                                    // Float.valueOf expects a dot decimal such as "12.5". Unlike
                                    // parseFoods, no comma replacement is done here.
                                    receita.setCarboidratos(Float.valueOf(carbs));
                                }
                            }  else if (column.matches("MODO_PREPARO")) {
                                receita.setModoPreparo(parser.nextText());
                            }  else if (column.matches("AUTOR")) {
                                receita.setAutor(parser.nextText());
                            } else if (column.matches("CREDITO_FOTO")) {
                                receita.setCreditoFoto(parser.nextText());
                            } else if (column.matches("LINK")) {
                                receita.setLink(parser.nextText());
                            }
                        }
                    }
                    break;
                case XmlPullParser.END_TAG:
                    if (parser.getName().equalsIgnoreCase("row") && receita != null){
                        // Finaliza a atribuicao e grava a receita no banco
                        long idNovaReceita = receita.save();
                        // The photo is written only when save() returned an id other than -1.
                        if (idNovaReceita != -1) {
                            // Grava a imagem da receita em uma pasta que possui o seu ID
                            // Se houver um foto escreve a foto
                            if (fotoBase64 != null && !fotoBase64.matches("")) {
                                // Base64.DEFAULT decoding, then BitmapFactory turns the bytes into
                                // a Bitmap that saveRecipeImage re-encodes as JPEG.
                                byte[] imageAsBytes = Base64.decode(fotoBase64, Base64.DEFAULT);
                                Bitmap bmp = BitmapFactory.decodeByteArray(imageAsBytes, 0, imageAsBytes.length);
                                saveRecipeImage(context, idNovaReceita, bmp);
                            }
                        }
                        // Cleared when the row closes, so a photo never carries into the next row.
                        fotoBase64 = null;
                    }
                    break;
            }
            eventType = parser.next();
        }

        // Reaching END_DOCUMENT always yields true; failures surface as exceptions to loadRecipes
        // instead.
        return true;
    }

    /**
     * Strict sequential reader. After the Document start, each Row must hold exactly
     * Descricao_dos_alimentos, Energia, Proteina, Lipideos, Carboidrato and Fibra_Alimentar, in
     * that order. nextTag skips whitespace-only text between tags. The loop ends when nextTag
     * lands on an END_TAG, which must be the Document close.
     */
    private static boolean parseFoods(Context context, XmlPullParser parser) throws IOException, XmlPullParserException {

        parser.nextTag();
        parser.require(XmlPullParser.START_TAG, null, "Document");

        while (parser.nextTag() == XmlPullParser.START_TAG) {
            Alimento alimento = new Alimento();
            parser.require(XmlPullParser.START_TAG, null, "Row");
            parser.nextTag();
            parser.require(XmlPullParser.START_TAG, null, "Descricao_dos_alimentos");
            alimento.setNome(parser.nextText());
            parser.require(XmlPullParser.END_TAG, null, "Descricao_dos_alimentos");

            // Each nutrient has its own try block. A value that fails to parse leaves that field
            // at its default 0, and reading continues with the next element.
            try {
                parser.nextTag();
                parser.require(XmlPullParser.START_TAG, null, "Energia");
                // Source values use a decimal comma, so "3,5" becomes "3.5" and parses to 3.5f.
                alimento.setEnergia(Float.parseFloat(parser.nextText().replace(",",".")));
                parser.require(XmlPullParser.END_TAG, null, "Energia");
            } catch (Exception e) {
            }

            try {
            parser.nextTag();
            parser.require(XmlPullParser.START_TAG, null, "Proteina");
            alimento.setProteina(Float.parseFloat(parser.nextText().replace(",",".")));
            parser.require(XmlPullParser.END_TAG, null, "Proteina");
            } catch (Exception e) {
            }

            try {
            parser.nextTag();
            parser.require(XmlPullParser.START_TAG, null, "Lipideos");
            alimento.setLipideos(Float.parseFloat(parser.nextText().replace(",",".")));
            parser.require(XmlPullParser.END_TAG, null, "Lipideos");
            } catch (Exception e) {
            }

            try {
            parser.nextTag();
            parser.require(XmlPullParser.START_TAG, null, "Carboidrato");
            String carbText = parser.nextText().replace(",",".");
            // Valor com asterisco fica como '-1'
            if (carbText.equals("*")) {
                alimento.setCarboidrato(-1);
            } else {
                alimento.setCarboidrato(Float.parseFloat(carbText));
            }
            parser.require(XmlPullParser.END_TAG, null, "Carboidrato");
            } catch (Exception e) {
            }

            try {

            parser.nextTag();
            parser.require(XmlPullParser.START_TAG, null, "Fibra_Alimentar");
            alimento.setFibraAlimentar(Float.parseFloat(parser.nextText().replace(",",".")));
            parser.require(XmlPullParser.END_TAG, null, "Fibra_Alimentar");
            } catch (Exception e) {
            }

            parser.nextTag();
            // The Row must close right after Fibra_Alimentar. Anything else makes require throw
            // XmlPullParserException, which ends the whole import with false while earlier rows
            // stay saved.
            parser.require(XmlPullParser.END_TAG, null, "Row");

            // The save result is not checked here.
            alimento.save();
        }

        // Confirms the loop stopped on the Document close rather than on some other end tag.
        parser.require(XmlPullParser.END_TAG, null, "Document");

        return true;
    }

    /**
     * Re-encodes the bitmap as JPEG in memory, then copies the bytes into receita.jpg under
     * app-specific external storage at receitas/<receitaId>. Returns false on IOException; the
     * caller in parseRecipes ignores the result.
     */
    private static boolean saveRecipeImage(Context context, long receitaId, Bitmap bitmap) {

        try {
            // Comprime a imagem em JPEG
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            // Quality 70 on the 0 to 100 JPEG scale.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 70, stream);
            byte[] byteArray = stream.toByteArray();

            // Le os bytes da imagem comprimida
            ByteArrayInputStream inputStream = new ByteArrayInputStream(byteArray);

            // Caminho do arquivo na pasta com o ID da receita
            String imagePath = context.getExternalFilesDir("/receitas/" + receitaId) + "/receita.jpg";

            // Cria o arquivo da imagem
            OutputStream output = new FileOutputStream(imagePath);

            // Transfere os bytes para o arquivo
            byte[] buffer = new byte[1024];
            int bytesRead = 0;
            // Copies in 1024-byte chunks. read returns -1 at the end of the array, which stops the
            // loop.
            while ((bytesRead = inputStream.read(buffer)) > 0)
            {
                output.write(buffer, 0, bytesRead);
            }

            // Fecha as streams
            inputStream.close();
            output.close();
        } catch (IOException e) {
            return false;
        }

        return true;

    }
}
