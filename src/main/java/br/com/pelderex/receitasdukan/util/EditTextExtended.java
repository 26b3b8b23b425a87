/*
 * EditText subclass offering the three standard view constructors plus a single ImagePickListener
 * slot that can be filled only once.
 */
package br.com.pelderex.receitasdukan.util;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

public class EditTextExtended extends EditText {
    public EditTextExtended (Context context) {
        super( context );
    }

    public EditTextExtended (Context context, AttributeSet attrs) {
        super( context, attrs );
    }

    public EditTextExtended (Context context, AttributeSet attrs, int defStyle) {
        super( context, attrs, defStyle );
    }

    private ImagePickListener marker = null;

    // Guarda apenas o primeiro marcador informado
    public void setMarkerOnce(ImagePickListener marker) {
        // Once a non-null marker is stored, later calls keep it. A first call with null leaves the
        // slot open.
        if (this.marker == null) {
            this.marker = marker;
        }
    }
}
