/*
 * Empty marker type extending NoCopySpan, used by EditTextExtended.
 */
package br.com.pelderex.receitasdukan.util;

import android.text.NoCopySpan;

public interface ImagePickListener extends NoCopySpan {
}
