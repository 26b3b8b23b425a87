package br.com.pelderex.receitasdukan.util;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import java.io.IOException;
import java.io.InputStream;
import java.text.Normalizer;
import java.util.Random;

/**
 * Utilitarios: remocao de acentos, conta Google, carga de imagem redimensionada e numeros aleatorios
 */
public class BitmapLoader {
    public static final int SELECT_PICTURE_OR_PHOTO = 2;

    /**
     * NFD splits accented letters into a base letter plus a combining mark, and the mark is then
     * removed: "Feijão" becomes "Feijao". Any other non-ASCII character is dropped entirely.
     */
    public static String stripAccents(String s)
    {
        s = Normalizer.normalize(s, Normalizer.Form.NFD);
        s = s.replaceAll("[^\\p{ASCII}]", "");
        return s;
    }

    /**
     * Returns the name of the first account of type com.google, or null if there is none.
     */
    public static String getGoogleAccountName(Context context) {
        AccountManager manager = (AccountManager) context.getSystemService(Context.ACCOUNT_SERVICE);
        Account[] list = manager.getAccounts();

        String gmail = null;

        for(Account account: list)
        {
            if(account.type.equalsIgnoreCase("com.google"))
            {
                gmail = account.name;
                break;
            }
        }
        return gmail;
    }

    /**
     * Decodes in two passes: bounds first, then pixels with a power-of-two sample size. Returns
     * null when the bounds cannot be read.
     */
    public static Bitmap loadScaledBitmap(Uri uri, Context context) throws IOException {
        Bitmap resizedBitmap = null;
        InputStream input = context.getContentResolver().openInputStream(uri);

        //Decode image size only
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        opts.inDither = true;
        opts.inPreferredConfig = Bitmap.Config.ARGB_8888;

        // With inJustDecodeBounds only outWidth and outHeight are filled in. The stream is
        // consumed, so it is reopened for the real decode.
        BitmapFactory.decodeStream(input, null, opts);

        input.close();

        // Both are -1 when the data is not a decodable image.
        if ((opts.outWidth == -1) || (opts.outHeight == -1)) {
            return null;
        }

        double originalSize = 0;
        // Verifica e considera o maior lado da imagem como a quantidade de pixels original
        if (opts.outHeight > opts.outWidth) {
            originalSize = opts.outHeight;
        } else {
            originalSize = opts.outWidth;
        }

        double scale = 1;

        // Define a escala dependendo dos pixels originais
        if (originalSize > 500) {
            // Images whose longest side is 500 px or less keep scale 1. A 3000 px side gives 6.
            scale = originalSize / 500;
        }

        // Now decode for real
        BitmapFactory.Options option = new BitmapFactory.Options();
        // The longest side never drops below 500. Ratio 6 gives sample size 4, so 3000 px becomes
        // 750 px.
        option.inSampleSize = powerOfTwoSampleSize(scale);
        option.inDither = true;
        option.inPreferredConfig = Bitmap.Config.ARGB_8888;
        input = context.getContentResolver().openInputStream(uri);
        resizedBitmap = BitmapFactory.decodeStream(input, null, option);
        input.close();

        return resizedBitmap;
    }

    // Maior potencia de 2 que nao passa da razao, no minimo 1
    private static int powerOfTwoSampleSize(double ratio)
    {
        // 6.0 gives 4. A ratio below 1 floors to 0 and falls back to 1.
        int k = Integer.highestOneBit((int) Math.floor(ratio));
        if (k == 0) return 1;
        else return k;
    }

        /**
         * Returns a random int within the given range, both ends included
         * @return The random int
         */
    public static int randomInt(int min, int max) {

        // Requires max >= min. Otherwise range is not positive and nextInt throws
        // IllegalArgumentException. randomInt(1, 6) returns 1 to 6.
        int range = max - min + 1;
        return new Random().nextInt(range) + min;

    }
}
