/*
 * EditText for money amounts with a decimal comma and dot thousands separators, filled from the
 * right as digits are typed. After each edit, a TextWatcher strips everything but digits, parses
 * them as a long and rewrites the text with a comma before the last two digits and a dot before
 * each group of three above that. The ignoreChange flag keeps the watcher from reformatting its
 * own setText. getCleanText and getValueUS read the formatted text back.
 */
package br.com.pelderex.receitasdukan.util;

import android.content.Context;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.text.method.NumberKeyListener;
import android.util.AttributeSet;
import android.widget.EditText;

public class FieldMoney extends EditText {

    /**
     * Accepts only the characters 0 to 9 and reports a numeric input type without suggestions, so
     * the separators can come only from the watcher.
     */
    private final DigitKeyListener keyListener = new DigitKeyListener();
    private boolean ignoreChange;

    private class DigitKeyListener extends NumberKeyListener {
        private final char[] ACCEPTED_CHARS = new char[] {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9' };

        @Override
        public int getInputType() {
            return InputType.TYPE_CLASS_NUMBER | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS;
        }

        @Override
        protected char[] getAcceptedChars() {
            return this.ACCEPTED_CHARS;
        }
    }

    public FieldMoney(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initialize();
    }

    public FieldMoney(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize();
    }

    public FieldMoney(Context context) {
        super(context);
        initialize();
    }

    private void initialize() {
        this.setKeyListener(keyListener);
        // The watcher is not registered yet, so this initial "0,0" is not reformatted; the caret
        // sits after the first character.
        this.setText("0,0");
        this.setSelection(1);

        this.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
                String current = s.toString();
                if (ignoreChange) {
                    ignoreChange = false;
                } else {
                    // The text is reformatted only while it is shorter than 16 characters; longer
                    // text is left as it is.
                    if (current.length() < 16) {
                        StringBuffer valor =  new StringBuffer();
                        valor.append(current.replaceAll("[^0-9]*", ""));
                        Long v = 0L;
                        if (!valor.toString().equals("")) {
                            // Parsing as a long drops leading zeros, so "005" becomes 5.
                            v = new Long(valor.toString());
                        }
                        valor.replace(0, valor.length(), v.toString());
                        if (valor.length() < 3) {
                            if (valor.length() == 1) {
                                // A single digit is padded to cents: "5" becomes "05", then ",05",
                                // then "0,05".
                                valor.insert(0,"0").insert(0, ",").insert(0, "0");
                            } else if (valor.length() == 2) {
                                valor.insert(0, ",").insert(0, "0");
                            }
                        } else {
                            // With three or more digits, the comma goes before the last two:
                            // "1234" becomes "12,34".
                            valor.insert(valor.length() - 2, ",");
                        }
                        if (valor.length() > 6) {
                            // Dots are counted back from the end: "12345,67" (8 characters) gets a
                            // dot at index 2, giving "12.345,67". "12345678,90" gets dots at index
                            // 5 and then at 2, giving "12.345.678,90".
                            valor.insert(valor.length() - 6, '.');
                            if (valor.length() > 10) {
                                valor.insert(valor.length() - 10, '.');
                                if (valor.length() > 14) {
                                    valor.insert(valor.length() - 14, '.');
                                }
                            }
                        }
                        // setText fires afterTextChanged again. The flag makes that nested call
                        // just clear itself instead of reformatting a second time.
                        ignoreChange = true;
                        setText(valor);
                        // Moves the caret to the end so the next digit is appended on the right.
                        setSelection(valor.length());
                    }
                }
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // Do nothing.
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Do nothing.
            }
        });
    }

    /**
     * Retorna o valor informado pelo usuario removendo os pontos e as virgulas
     */
    public String getCleanText() {
        String value = this.getText().toString();
        // "1.234,56" becomes "123456".
        value = value.replaceAll("[^0-9]*","");
        return value;
    }

    /**
     * Retorna o valor no padrao US de valores float
     */
    public String getValueUS() {
        // Drops the thousands dots and turns the comma into a dot, so "1.234,56" becomes
        // "1234.56".
        return this.getText().toString().replace(".", "").replace(',', '.');
    }

}
