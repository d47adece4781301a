/*
 * Builds HTML fragment strings: color and size wrappers, removal of tags and whitespace, and a
 * two-stage highlighter. formatText marks numbers and the words in formatKeys with [cheng], [blue]
 * and [end] markers; formatNumber and formatColor then turn those markers into font tags taken
 * from the color constants. All text is concatenated into the markup exactly as given.
 */
package com.velvono.common.utils;

import android.os.SystemClock;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StyleUtil {
	private static final String TAG = StyleUtil.class.getSimpleName();

	public static final String HtmlFontPre = "<font color=\"#1f688a\">";
	/**
	 * Not final, so reassigning it changes what formatNumber and formatColor emit for [cheng].
	 */
	public static String HtmlFontPreCheng = "<font color=\"#cc5428\">";
	public static String HtmlFontBlueLight = "<font color=\"#0077af\">";
	public static final String HtmlFontPreGreen = "<font color=\"#3f9c11\">";
	public static final String HtmlEnd = "</font>";

	/**
	 * Adds the <br> prefix only for non-empty text; null or "" gives "".
	 */
	public static String getBR(String str) {
		return (((str != null) && (str.length() > 0)) ? ("<br>" + str) : "");
	}

	public static String image(int id) {
		return "<img text-align=\"center\" align=\"top\" vspace=5 src=\"" + id
				+ "\"/>";
	}

	/**
	 * Returns its input unchanged.
	 */
	public static String center(String in) {
		return in;
	}

	public static String small(String in) {
		return "<small>" + in + "</small>";
	}

	public static String bold(String in) {
		return "<b>" + in + "</b>";
	}

	public static String big(String in) {
		return "<big>" + in + "</big>";
	}

	public static String bg(String in) {
		return "<b style=\"background-color:green\">" + in + "</b>";
	}

	public static String getColorFont(String str, boolean isbig) {
		String bigs = (isbig ? "<big>" : "");
		return (bigs + HtmlFontPre + str + HtmlEnd + (isbig ? "</big>" : ""));
	}

	public static String getColorChengFont(String str, boolean isSmall) {
		String smalls = (isSmall ? "<small>" : "");
		String smallEnd = (isSmall ? "</small>" : "");
		return smalls + HtmlFontPreCheng + str + HtmlEnd + smallEnd;
	}

	public static String cheng(String str) {
		return getColorChengFont(str, true);
	}

	public static String chengNormal(String str) {
		return getColorChengFont(str, false);
	}

	public static String hint(String str, int zoom) {
		return getColorHtml(str, "#888888", zoom);
	}

	/**
	 * Uses the same color value as HtmlFontPre.
	 */
	public static String gold(String str, int zoom) {
		return getColorHtml(str, "#1f688a", zoom);
	}

	public static String getColorHtml(String str, String color, int size) {
		String preColor = "<font color=\"" + color + "\">";
		String endColor = "</font>";
		// The sign of size chooses big or small and its absolute value the nesting depth, so size
		// -2 gives <small><small><font ...>str</font></small></small>, and size 0 adds no size
		// tags.
		String sizeHtml = (size > 0 ? "big" : "small");
		sizeHtml = (size == 0) ? "" : sizeHtml;
		String preSize = "";
		String endSize = "";
		for (int i = 0; i < Math.abs(size); i++) {
			preSize += "<" + sizeHtml + ">";
			endSize += "</" + sizeHtml + ">";
		}
		return preSize + preColor + str + endColor + endSize;
	}

	public static String getTextHtmlFormat(String text, int color, int zoom) {
		// The int color is written as six hex digits after "#" (alpha dropped), e.g. 0xFF0000 gives
		// "#ff0000".
		String baseHtml = "<font color=\"" + String.format("#%06x", color & 0xFFFFFF) + "\">" + text + "</font>";
		// A positive zoom wraps the font tag in that many <big> layers and a negative one in
		// <small> layers; zoom 0 leaves it bare.
		int i;
		for (i = 0; i < zoom; i++) {
			baseHtml = "<big>" + baseHtml + "</big>";
		}
		for (i = 0; i > zoom; i--) {
			baseHtml = "<small>" + baseHtml + "</small>";
		}
		return baseHtml;
	}

	public static String getTextHtmlFormat(String text, String color, int zoom) {
		String baseHtml = "<font color=\"" + color + "\">" + text + "</font>";
		int i;
		for (i = 0; i < zoom; i++) {
			baseHtml = "<big>" + baseHtml + "</big>";
		}
		for (i = 0; i > zoom; i--) {
			baseHtml = "<small>" + baseHtml + "</small>";
		}
		return baseHtml;
	}

	/**
	 * 
	 * 去除所有空白字符
	 * 
	 * @param inString
	 *            String 要处理的内容
	 * @return String 返回去除空白之后的内容
	 */
	public static String removeAllBlank(String inString) {
		if (inString == null) {
			return "";
		}
		return inString.replaceAll("\\s*|\t|\r|\n", "");// 去除换行 返回 制表符 空格
	}

	/**
	 * 去除所有HTML
	 * 
	 * @param inString
	 *            要去除HTML标签的String
	 * @return String 去除HTML标签之后的内容
	 */
	public static String removeAllHTML(String inString) {
		if (Utils.exist(inString) == false) {
			return "";
		}
		return inString.replaceAll("<[^>]*>", "");
	}

	public static String removeSpecial(String inString) {
		// Drops named entities such as &nbsp; but leaves numeric ones like &#160;.
		return inString.replaceAll("&[A-Za-z]+;", "");
	}

	public static String formatHtmlToRow(String html) {
		// Turns each "<br />" into '@' before tags and whitespace are stripped, so line breaks
		// survive as markers.
		String desFormeted = StyleUtil.removeAllHTML(html.replace("<br />", "@"));
		desFormeted = StyleUtil.removeAllBlank(desFormeted);
		// Collapses runs of '@' to one, so "a@@@b" becomes "a@b".
		do {
			desFormeted = desFormeted.replace("@@", "@");
		} while (desFormeted.contains("@@"));

		// Trims one leading and one trailing marker. For example "a<br /><br /> b<br />" becomes
		// "a@@b@", then "a@b@", then "a@b", and so returns "a\nb".
		if (desFormeted.indexOf("@") == 0) {
			desFormeted = desFormeted.replaceFirst("@", "");
		}
		if (desFormeted.length() > 0
				&& desFormeted.lastIndexOf("@") == desFormeted.length() - 1) {
			desFormeted = desFormeted.substring(0, desFormeted.length() - 1);
		}
		return desFormeted.replace("@", "\n");
	}

	/**
	 * Returns text with [cheng] or [blue] ... [end] markers, not HTML; formatNumber turns them
	 * into font tags. Null gives "".
	 */
	public static String formatText(String txtIn) {
		if (txtIn == null) {
			return "";
		}
		String numberColor = "[cheng]";
		// When the text mentions 魔法伤害 every number is marked [blue] instead of [cheng].
		if (txtIn.contains("魔法伤害")) {
			numberColor = "[blue]";
		}

		long begin = 0;
		if (ConfigHelper.isDebug()) {
			begin = SystemClock.currentThreadTimeMillis();
		}
		// The pattern is compiled on first use and kept in the static patternNumber for later
		// calls.
		if (patternNumber == null) {
			patternNumber = Pattern.compile("(-?\\d+\\.?\\d*%*)", Pattern.DOTALL
					| Pattern.CASE_INSENSITIVE);
		}
		Matcher matcher = patternNumber.matcher(txtIn);
		StringBuffer result = new StringBuffer();
		// Each number, with optional minus, decimal part and trailing percent signs, is wrapped:
		// "12.5%" becomes "[cheng]12.5%[end]". The match holds only digits, '-', '.' and '%', so
		// appendReplacement needs no escaping for it.
		while (matcher.find()) {
			String content = matcher.group();
			MLOG.i(TAG, "formatText pattern" + content);
			matcher.appendReplacement(result, numberColor + content + "[end]");
		}
		matcher.appendTail(result);

		int n = formatKeys.length;
		for (int i = 0; i < n; i++) {
			String toReplace = formatKeys[i];
			// A key with the [cheng] prefix is searched for without that prefix and marked
			// [cheng]; all other keys are marked [blue].
			boolean isCheng = toReplace.contains("[cheng]");
			if (isCheng) {
				toReplace = toReplace.replace("[cheng]", "");
			}

			if (result.indexOf(toReplace) >= 0) {

				String colorMark = isCheng ? "[cheng]" : "[blue]";
				// Every occurrence of the key is wrapped, and this runs after the number pass, so
				// the keys see the number markers already in place.
				result = new StringBuffer(result.toString().replace(toReplace,
						colorMark + toReplace + "[end]"));
			}
		}
		if (ConfigHelper.isDebug()) {
			long duration = SystemClock.currentThreadTimeMillis() - begin;

			MLOG.d(TAG, "formatText cost" + duration + " " + result);
		}
		return result.toString();
	}

	/**
	 * Edits the caller's StringBuffer in place, because StringBuffer.replace returns that same
	 * buffer. The search resumes after the inserted text, so replacing "b" with "bb" in "abb"
	 * gives "abbbb" without looping forever.
	 */
	public static void replace(StringBuffer in, String src, String to) {
		int index = in.indexOf(src);
		int length = src.length();
		while (index >= 0 && (index < in.length())) {
			in = in.replace(index, index + length, to);
			index = index + to.length();
			index = in.indexOf(src, index);
		}
	}

	/**
	 * [blue] maps to HtmlFontPre rather than HtmlFontBlueLight; [green] is never produced by
	 * formatText but is still converted.
	 */
	public static String formatNumber(String txt) {
		MLOG.i(TAG, "formatNumber : " + txt);

		return formatText(txt).replace("[cheng]", StyleUtil.HtmlFontPreCheng)
				.replace("[blue]", StyleUtil.HtmlFontPre)
				.replace("[green]", StyleUtil.HtmlFontPreGreen)
				.replace("[end]", StyleUtil.HtmlEnd);
	}

	/**
	 * Same marker conversion as formatNumber, applied to text whose markers the caller wrote.
	 */
	public static String formatColor(String txt) {
		return txt.replace("[cheng]", StyleUtil.HtmlFontPreCheng)
				.replace("[blue]", StyleUtil.HtmlFontPre)
				.replace("[green]", StyleUtil.HtmlFontPreGreen)
				.replace("[end]", StyleUtil.HtmlEnd);
	}

	/**
	 * A null key gives just the value in gold; otherwise the key in HtmlFontPre color, a space,
	 * then the value.
	 */
	public static String getColoredPrice(String key, String value) {
		return (key == null) ? (gold(value, 0))
				: getColorFont(key, false) + " " + gold(value, 0);
	}

	public static String getColoredPriceSmall(String key, String value) {
		return "<small>" + getColoredPrice(key, value) + "</small>";
	}

	/**
	 * Keywords highlighted by formatText; a [cheng] prefix selects the [cheng] marker and is not
	 * part of the searched text.
	 */
	public static final String[] formatKeys = { "持续效果:", "主动效果:",
			"被动效果:", "附魔", "主动特效:", "被动特效:", "寒冰惩戒", "高玩点评", "移除",
			"新增","使用该英雄:","对抗该英雄:", "唯一被动", "唯一激活",
			"唯一主动", "唯一光环", "符文,天赋小提示:", "推荐召唤师技能",	"魔法伤害",
			"[cheng]物理伤害", "[cheng]真实伤害", "被动：", "主动：", "主动:", "被动:", "激活:" };

	/**
	 * Set lazily by formatText and shared by all its calls.
	 */
	public static Pattern patternNumber;
}
