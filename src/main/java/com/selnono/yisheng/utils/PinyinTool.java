/*
 * Builds two parallel lists of pinyin spellings from a list of names and searches them by
 * substring. setData must run before searchBackPostion gives any result; both methods are
 * synchronized on the class and share the two static lists. Each setData call replaces both lists
 * at once, so returned positions always refer to the list given last.
 */
package com.selnono.yisheng.utils;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

import java.util.ArrayList;
import java.util.List;

/**
 * Pinyin search over one list of names. setData keeps, per name, its full pinyin ("张三" gives
 * "zhangsan") and its initials ("zs"); searchBackPostion returns the list positions whose pinyin
 * or initials contain the query.
 */
public class PinyinTool {

	/**
	 * fullList and firstList always have the same length, and index i in each belongs to
	 * names.get(i); searchBackPostion relies on this pairing.
	 */
	private static List<String> fullList = new ArrayList<String>();
	private static List<String> firstList = new ArrayList<String>();

	public static synchronized void setData(List<String> names) throws BadHanyuPinyinOutputFormatCombination {
		HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();
		format.setCaseType(HanyuPinyinCaseType.LOWERCASE);
		format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
		format.setVCharType(HanyuPinyinVCharType.WITH_V);
		List<String> full = new ArrayList<String>();
		List<String> first = new ArrayList<String>();
		for (String name : names) {
			StringBuilder sbFull = new StringBuilder();
			StringBuilder sbFirst = new StringBuilder();
			// A null name still adds an empty entry to both lists, so the positions of later names
			// stay aligned with the caller's list.
			if (name != null) {
				for (char c : name.toCharArray()) {
					String[] py = PinyinHelper.toHanyuPinyinStringArray(c, format);
					if (py != null && py.length > 0) {
						// Only the first reading of a character with several readings is used, for
						// both the full spelling and the initial.
						sbFull.append(py[0]);
						sbFirst.append(py[0].charAt(0));
					} else {
						// Characters with no pinyin, such as Latin letters or digits, are kept
						// lower-cased in both strings, so they can be searched as typed.
						sbFull.append(Character.toLowerCase(c));
						sbFirst.append(Character.toLowerCase(c));
					}
				}
			}
			full.add(sbFull.toString());
			first.add(sbFirst.toString());
		}
		// Both lists are built in locals and swapped in only at the end, so an exception part-way
		// leaves the previous data in place.
		fullList = full;
		firstList = first;
	}

	public static synchronized List<Integer> searchBackPostion(String query) {
		List<Integer> result = new ArrayList<Integer>();
		// A null or empty query returns no positions rather than every position.
		if (query == null || query.length() == 0) {
			return result;
		}
		// The stored strings are lower case, so lowering the query makes the match
		// case-insensitive; for example "ZS" matches the initials "zs".
		String key = query.toLowerCase();
		for (int i = 0; i < fullList.size(); i++) {
			if (fullList.get(i).contains(key) || firstList.get(i).contains(key)) {
				result.add(i);
			}
		}
		return result;
	}
}
