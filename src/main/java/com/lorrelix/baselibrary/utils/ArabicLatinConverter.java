/*
 * Converts text between Arabic-script letters and a Latin spelling, using two character tables
 * matched by position. toLatin maps each Arabic-script character through the tables, then expands
 * the placeholder letters that stand for two-letter sounds. toArabic splits the input into runs of
 * one character class with separateWords and getCurrentLanugage, converts only the Latin runs with
 * convertLatinToArabic, and copies every other run unchanged. replaceWordWithPrefix is a separate
 * helper that merges two Latin spellings of one word.
 */
package com.lorrelix.baselibrary.utils;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

public class ArabicLatinConverter {

    private static final int ARABIC = 0x01;
    private static final int LATIN = 0x02;
    private static final int CHINESE = 0x03;
    /**
     * arabics[i] and latins[i] form one mapping pair, so both tables must keep the same order and
     * length whenever a letter is added or moved.
     */
    private static final char[] arabics = "اەبپتجچخدرزژسشغفقكگڭلمنھوۇۆۈۋېىي،؟؛".toCharArray();
    /**
     * ç, ǧ, ḡ, ş and ā are single-char placeholders for ch, gh, ng, sh and zh, so that every table
     * slot holds exactly one char.
     */
    private static final char[] latins = "aebptjçxdrzāsşǧfqkgḡlmnhouöüwëiy,?;".toCharArray();
    private static final char[] arabicsWithHamza = "اەبپتجچخدرزژسشغفقكگڭلمنھوۇۆۈۋېىي،؟؛ئ".toCharArray();


    public static String toLatin(String str) {
        if (!TextUtils.isEmpty(str)) {
            StringBuilder stringBuilder = new StringBuilder();
            char[] temp = str.toCharArray();
            for (char c : temp) {
                //为了屏蔽阿拉伯文里的ئ符号
                if (c == 'ئ') {
                    continue;
                }
                int index = indexOf(arabics, c);
                if (index == -1) {
                    stringBuilder.append(c);
                } else {
                    stringBuilder.append(latins[index]);
                }
            }
            // Placeholders are expanded only after mapping. For example, چ is at index 6, maps to
            // ç and becomes "ch". Null or empty input skips all of this and is returned as given.
            str = stringBuilder.toString()
                    .replace("ç", "ch")
                    .replace("ǧ", "gh")
                    .replace("ḡ", "ng")
                    .replace("ş", "sh")
                    .replace("ā", "zh")
                    .replace("،", ",")
                    .replace("؟", "?")
                    .replace("؛", ";");
        }


        return str;
    }

    /**
     * Returns two parallel lists: the maximal runs of characters that share one class, and each
     * run's class tag. For "ab 12" these are "ab" (LATIN) and " 12" (CHINESE), because the space
     * and the digits share the catch-all class. Returns null for null or empty input.
     */
    private static List[] separateWords(String sentence) {
        if (TextUtils.isEmpty(sentence)) {
            return null;
        }
        List<String> wordList = new ArrayList<>();
        List<Integer> lanugageList = new ArrayList<>();

        String tempStr = "";
        for (int i = 0; i < sentence.length(); i++) {
            String currentStr = String.valueOf(sentence.charAt(i));
            // On the last character nextStr stays equal to currentStr, so the class test cannot
            // fire there; the last-index check is what flushes the final run.
            String nextStr = String.valueOf(sentence.charAt(i));

            if (i < sentence.length() - 1) {
                nextStr = String.valueOf(sentence.charAt(i + 1));
            }

            tempStr = tempStr + currentStr;

            if (getCurrentLanugage(currentStr) != getCurrentLanugage(nextStr) || i == sentence.length() - 1) {
                wordList.add(tempStr);
                lanugageList.add(getCurrentLanugage(currentStr));

                tempStr = "";
            }
        }

        return new List[]{wordList, lanugageList};
    }

    /**
     * Plain 'c' counts as LATIN. Anything else outside both letter sets, such as spaces, digits or
     * uppercase letters, counts as CHINESE.
     */
    private static int getCurrentLanugage(String str) {
        if (String.valueOf(arabicsWithHamza).contains(str)) {
            return ARABIC;
        } else if (String.valueOf(latins).contains(str) || "c".equals(str)) {
            return LATIN;
        } else {
            return CHINESE;
        }
    }


    public static String toArabic(String str) {
        if (!TextUtils.isEmpty(str)) {
            try {
                String message = "";
                // Any exception while building the result is logged and leaves str at its input
                // value, so the caller gets the original text back.
                List[] lists = separateWords(str);
                List<String> wordList = lists[0];
                List<Integer> languageList = lists[1];
                for (int i = 0; i < wordList.size(); i++) {
                    // 如果是LATIN语言的字那就需要进行转换
                    if (languageList.get(i) == LATIN) {
                        message = message + convertLatinToArabic(wordList.get(i));
                    } else {
                        message = message + wordList.get(i);
                    }
                }
                LogManager.d("toArabic", " result = " + message);
                str = message;
            } catch (Exception e) {
                LogManager.d("ArabicLatinConverter", e.getMessage());
            }
        }
        return str;
    }

    /**
     * Needs a non-empty run because charAt(0) is read below. Digraphs collapse into placeholders
     * before mapping, and "ch" must be replaced before a lone "c", or it would become "çh". For
     * example, "ata" maps to اتا and, since it starts with ا, becomes ئاتا.
     */
    private static String convertLatinToArabic(String str) {
        str = str.toLowerCase().replace("ch", "ç")
                .replace("c", "ç")
                .replace("gh", "ǧ")
                .replace("ng", "ḡ")
                .replace("sh", "ş")
                .replace("zh", "ā");
        StringBuilder target = new StringBuilder();
        char[] temp = str.toCharArray();
        for (char c : temp) {
            int index = indexOf(latins, c);
            if (index == -1) {
                target.append(c);
            } else {
                target.append(arabics[index]);
            }
        }

        // 首字母为元音字母时在前面添加ئ
        switch (target.charAt(0)) {
            case 'ا':
            case 'ە':
            case 'و':
            case 'ى':
            case 'ۇ':
            case 'ۆ':
            case 'ۈ':
            case 'ې':
                target.insert(0, 'ئ');
                break;
            default:
                break;
        }
        return target.toString();
    }

    /**
     * 查找指定字符在字符数组中的位置索引，找不到返回-1
     */
    public static int indexOf(char[] array, char c) {
        for (int i = 0; i < array.length; i++) {
            if (array[i] == c)
                return i;
        }
        return -1;
    }


    //前缀相同的字母保留completeLatinWord中的写法，其余取latinWord
    public static String replaceWordWithPrefix(String completeLatinWord, String latinWord) {
        // Keeps completeLatinWord's chars, with their own case, while their lowercase matches
        // latinWord, then appends the rest of latinWord. For example, ("Hello", "helxo") keeps
        // "Hel", stops at index 3 and gives "Helxo". The result has latinWord's length. If either
        // input is null or empty, latinWord is returned as is.
        if (!TextUtils.isEmpty(completeLatinWord) && !TextUtils.isEmpty(latinWord)) {
            //遍历两个字符串，长度取短的那个
            int length = Math.min(completeLatinWord.length(), latinWord.length());
            StringBuilder builder = new StringBuilder(length);
            //相同的在前面
            int i = 0;
            for (; i < length; i++) {
                char c = completeLatinWord.charAt(i);
                if (Character.toLowerCase(c) == latinWord.charAt(i)) {
                    builder.append(c);
                } else {
                    break;
                }
            }
            for (; i < latinWord.length(); i++) {
                builder.append(latinWord.charAt(i));
            }
            return builder.toString();
        }
        return latinWord;
    }
}
