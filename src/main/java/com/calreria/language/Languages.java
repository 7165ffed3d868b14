/*
 * Fixes the set of languages the app offers. Each constant carries the code that names it to the
 * translation service, a string resource id for its shown name and a drawable id for its flag. A
 * map from code to constant is filled once, when the enum class loads. LanguageDialog lists
 * values() in declaration order and turns a clicked row back into a constant by its position, so
 * the order here is the order of the picker.
 */
package com.calreria.language;

import com.calreria.R;

import java.util.HashMap;
import java.util.Map;

/**
 * The languages of the translation service, each with its service code, its name string and its
 * flag.
 */
public class Languages {

	public enum Language {
		/**
		 * Codes are all distinct, so the map keeps one entry per constant, but flags may repeat:
		 * CHINESE and CHINESE_SIMPLIFIED share cn, and TAGALOG and FILIPINO share ph.
		 */
		ENGLISH("en", R.string.English, R.drawable.gb),
		CHINESE("zh", R.string.Chinese, R.drawable.cn),
		CHINESE_SIMPLIFIED("zh-CN", R.string.Chinese_simplified, R.drawable.cn),
		CHINESE_TRADITIONAL("zh-TW", R.string.Chinese_traditional, R.drawable.tw),
		BULGARIAN("bg", R.string.Bulgarian, R.drawable.europeanunion),
		CATALAN("ca", R.string.Catalan, R.drawable.catalonia),
		CROATIAN("hr", R.string.Croatian, R.drawable.hr),
		CZECH("cs", R.string.Czech, R.drawable.cz),
		DANISH("da", R.string.Danish, R.drawable.dk),
		DUTCH("nl", R.string.Dutch, R.drawable.nl),
		ESTONIAN("et", R.string.Estonian, R.drawable.ee),
		FINNISH("fi", R.string.Finnish, R.drawable.fi),
		FRENCH("fr", R.string.French, R.drawable.fr),
		GERMAN("de", R.string.German, R.drawable.de),
		GREEK("el", R.string.Greek, R.drawable.gr),
		HUNGARIAN("hu", R.string.Hungarian, R.drawable.hu),
		ICELANDIC("is", R.string.Icelandic, R.drawable.is),
		INDONESIAN("id", R.string.Indonesian, R.drawable.id),
		ITALIAN("it", R.string.Italian, R.drawable.it),
		JAPANESE("ja", R.string.Japanese, R.drawable.jp),
		KOREAN("ko", R.string.Korean, R.drawable.kr),
		LITHUANIAN("lt", R.string.Lithuanian, R.drawable.lt),
		MONGOLIAN("mn", R.string.Mongolian, R.drawable.mn),
		NEPALI("ne", R.string.Nepali, R.drawable.np),
		NORWEGIAN("no", R.string.Norwegian, R.drawable.no),
		POLISH("pl", R.string.Polish, R.drawable.pl),
		PORTUGUESE("pt", R.string.Portuguese, R.drawable.pt),
		ROMANIAN("ro", R.string.Romanian, R.drawable.ro),
		RUSSIAN("ru", R.string.Russian, R.drawable.ru),
		SERBIAN("sr", R.string.Serbian, R.drawable.rs),
		SLOVAK("sk", R.string.Slovak, R.drawable.sk),
		SLOVENIAN("sl", R.string.Slovenian, R.drawable.si),
		SPANISH("es", R.string.Spanish, R.drawable.es),
		SWEDISH("sv", R.string.Swedish, R.drawable.se),
		TAGALOG("tl", R.string.Tagalog, R.drawable.ph),
		UKRAINIAN("uk", R.string.Ukrainian, R.drawable.ua),
		UZBEK("uz", R.string.Uzbek, R.drawable.uz),
		FILIPINO("fil", R.string.Filipino, R.drawable.ph);

		/** Service code to language, e.g. "zh-CN" to CHINESE_SIMPLIFIED. */
		public static final Map<String, Language> mShortNameToLanguage = new HashMap<String, Language>();
		static {
			// Static initializers run in source order after the constants are built, so this block
			// must stay below the map's declaration or put() would meet a null map.
			for (Language lang : values()) {
				mShortNameToLanguage.put(lang.mShortName, lang);
			}
		}

		private final String mShortName;
		private final int mName;
		private final int mFlag;

		private Language(String shortName, int name, int flag) {
			mShortName = shortName;
			mName = name;
			mFlag = flag;
		}

		public String getShortName() {
			return mShortName;
		}

		/** @return the string resource of the language's name */
		public int getName() {
			// This is a resource id, not text; the dialog resolves it through setText(int).
			return mName;
		}

		/** @return the drawable of the language's flag */
		public int getFlag() {
			return mFlag;
		}
	}
}
