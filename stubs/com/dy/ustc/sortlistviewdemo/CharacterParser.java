// Stand-in for the sortlistviewdemo module (not served): Chinese to pinyin through pinyin4j.
package com.dy.ustc.sortlistviewdemo;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

import java.util.HashMap;
import java.util.Map;

/**
 * getSelling gives the full pinyin in lowercase, without tones or separators (ü as v); other
 * characters stay as they are: "宝马" -> "baoma", "奥迪A4" -> "aodiA4". A character with several
 * readings takes the first one, except the few car-brand characters in READINGS.
 */
public class CharacterParser {

    private static final Map<Character, String> READINGS = new HashMap<>();

    static {
        READINGS.put('长', "chang"); // 长安, 长城
        READINGS.put('重', "chong"); // 重庆
    }

    private final HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();

    public CharacterParser() {
        format.setCaseType(HanyuPinyinCaseType.LOWERCASE);
        format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
        format.setVCharType(HanyuPinyinVCharType.WITH_V);
    }

    public String getSelling(String chs) {
        StringBuilder sb = new StringBuilder();
        for (char c : chs.toCharArray()) {
            String reading = READINGS.get(c);
            if (reading == null) {
                try {
                    String[] all = PinyinHelper.toHanyuPinyinStringArray(c, format);
                    if (all != null && all.length > 0) reading = all[0];
                } catch (BadHanyuPinyinOutputFormatCombination e) {
                    throw new IllegalStateException(e);
                }
            }
            sb.append(reading != null ? reading : String.valueOf(c));
        }
        return sb.toString();
    }

    /** The section letter of a name: the first pinyin letter in upper case, or "#". */
    String sortLetter(String name) {
        String pinyin = getSelling(name);
        String first = pinyin.isEmpty() ? "#" : pinyin.substring(0, 1).toUpperCase();
        return first.matches("[A-Z]") ? first : "#";
    }

    /** The model's letter, or the one computed from its name when it has none. */
    String sortLetter(SortModel model) {
        return model.getSortLetters() != null ? model.getSortLetters() : sortLetter(model.getName());
    }
}
