/*
 * Two stateless helpers: one decodes entities in server text, the other maps a table name to the
 * code under which its update mark is kept.
 */
package com.peltalin.xpresspoint.utility;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Text helpers for what the content server sends.
 */
public class DecodeEntity {

	/**
	 * Group 1 is the entity name. Group 2 is set only for a numeric entity of one to six digits.
	 * Named entities outside this list, such as "&copy;", don't match and stay as they are.
	 */
	private static final Pattern ENTITY = Pattern.compile("&(amp|lt|gt|quot|nbsp|#(\\d{1,6}));");

	/**
	 * Turns the HTML entities in the server's text back into characters, in one pass, so that
	 * "&amp;lt;" gives "&lt;".
	 */
	public static String decodeEntities(String text) {
		// find never rescans text that has already been replaced, which is what makes the decoding
		// a single pass.
		Matcher m = ENTITY.matcher(text);
		StringBuffer out = new StringBuffer();
		while (m.find()) {
			String c;
			if (m.group(2) != null)
				c = new String(Character.toChars(Integer.parseInt(m.group(2))));
			else if (m.group(1).equals("amp"))
				c = "&";
			else if (m.group(1).equals("lt"))
				c = "<";
			else if (m.group(1).equals("gt"))
				c = ">";
			else if (m.group(1).equals("quot"))
				c = "\"";
			else
				c = "\u00a0";
			// quoteReplacement is needed because a numeric entity can yield "$" or "\", which
			// appendReplacement would otherwise read as a group reference or an escape.
			m.appendReplacement(out, Matcher.quoteReplacement(c));
		}
		// Copies the text after the last entity; input with no entity comes back whole.
		m.appendTail(out);
		return out.toString();
	}

	/**
	 * The code under which a screen looks its module up in UpdatedModule. Other table names lose
	 * their "app_" prefix: the splash clears those with deleteExtra.
	 */
	public static String replaceWord(String tableName) {
		switch (tableName) {
		case "app_page":
			return "1";
		case "app_album":
			return "2";
		case "app_catalog":
			return "3";
		case "app_shop":
			return "6";
		case "app_slider_holder":
			return "8";
		default:
			// Only a leading "app_" is stripped: "app_content" gives "content", while "email"
			// comes back unchanged.
			return tableName.replaceFirst("^app_", "");
		}
	}
}
