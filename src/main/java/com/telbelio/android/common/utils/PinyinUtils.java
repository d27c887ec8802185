package com.telbelio.android.common.utils;

import android.icu.text.Transliterator;

/**
 * Chinese to pinyin, through ICU's Han-Latin transliteration.
 */
public class PinyinUtils {

	private static PinyinUtils instance;

	private final Transliterator transliterator = Transliterator.getInstance("Han-Latin; Latin-ASCII");

	public static synchronized PinyinUtils getInstance() {
		if (instance == null) {
			instance = new PinyinUtils();
		}
		return instance;
	}

	/**
	 * @return the spelling without tone marks or spaces, e.g. "北京" gives "beijing"; other characters
	 *         are kept
	 */
	public String getSelling(String chinese) {
		return transliterator.transliterate(chinese).replace(" ", "");
	}
}
