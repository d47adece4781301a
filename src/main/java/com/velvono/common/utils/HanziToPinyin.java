package com.velvono.common.utils;

import android.icu.text.Transliterator;

import java.util.ArrayList;

/**
 * Splits a string into one token per character: a Chinese character gets its pinyin (lower case,
 * no tone marks) from the platform's ICU transliteration, anything else is kept as it is.
 */
public class HanziToPinyin {
    private static final int LATIN = 1;
    public static final int PINYIN = 2;
    private static HanziToPinyin s_instance = null;
    private Transliterator mTransliterator;

    private HanziToPinyin() {
        // Han-Latin gives pinyin with tone marks; Latin-ASCII then strips them.
        mTransliterator = Transliterator.getInstance("Han-Latin; Latin-ASCII");
    }

    /**
     * synchronized so only one instance, and one Transliterator, is ever made.
     */
    public static synchronized HanziToPinyin getInstance() {
        if (s_instance == null) {
            s_instance = new HanziToPinyin();
        }
        return s_instance;
    }

    public ArrayList<Token> get(String input) {
        ArrayList<Token> tokens = new ArrayList<Token>();
        if (input == null) return tokens;
        int i = 0;
        while (i < input.length()) {
            // codePointAt keeps a character outside the BMP (a surrogate pair) as one token.
            int cp = input.codePointAt(i);
            String source = new String(Character.toChars(cp));
            // Only the HAN script is transliterated. Digits, letters and punctuation stay as they
            // are.
            if (Character.UnicodeScript.of(cp) == Character.UnicodeScript.HAN) {
                tokens.add(new Token(PINYIN, source, mTransliterator.transliterate(source)));
            } else {
                tokens.add(new Token(LATIN, source, source));
            }
            // Steps 2 chars for a surrogate pair, 1 otherwise.
            i += Character.charCount(cp);
        }
        return tokens;
    }

    /**
     * type 2 (PINYIN): target is the pinyin of source; otherwise target is source.
     */
    public static class Token {
        public int type;
        public String source;
        public String target;

        Token(int type, String source, String target) {
            this.type = type;
            this.source = source;
            this.target = target;
        }
    }
}
