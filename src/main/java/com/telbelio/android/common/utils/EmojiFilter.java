package com.telbelio.android.common.utils;

public class EmojiFilter {

	/**
	 * @return true when the text has an emoji: a pictograph (U+1F000 to U+1FAFF), a dingbat or
	 *         miscellaneous symbol (U+2600 to U+27BF) or an emoji variation selector
	 */
	public static boolean containsEmoji(String text) {
		if (text == null) {
			return false;
		}
		for (int i = 0; i < text.length();) {
			int cp = text.codePointAt(i);
			if ((cp >= 0x1F000 && cp <= 0x1FAFF) || (cp >= 0x2600 && cp <= 0x27BF) || cp == 0xFE0F) {
				return true;
			}
			i += Character.charCount(cp);
		}
		return false;
	}
}
