// Stand-in for the moai framework's ik IKSegmentation (the maker's, not served): written from the project's callers.
package moai.ik;

import java.io.IOException;
import java.io.Reader;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import moai.ik.dic.Dictionary;
import moai.ik.helper.CharacterHelper;

/**
 * A dictionary segmenter over the loaded {@link Dictionary}. The text is read whole, full-width
 * forms folded to half-width, then cut into: URLs, e-mail addresses and book titles (in 《》),
 * English words and numbers (with their letter/digit mixes), Chinese numerals with a following
 * measure word, and Chinese words found in the main dictionary. In smart mode the Chinese words
 * are the forward-longest matches, one reading per place; otherwise every dictionary word at
 * every place is given. A Chinese character that starts no word is given alone
 * (TYPE_CJK_UNKNOWN). Stop words are left out. {@link #next()} gives the words by position.
 */
public final class IKSegmentation {

    private static final Pattern URL = Pattern.compile("(?i)\\b(?:https?://|www\\.)[a-z0-9\\-._~:/?#\\[\\]@!$&'()*+,;=%]+");
    private static final Pattern EMAIL = Pattern.compile("[A-Za-z0-9._%+\\-]+@[A-Za-z0-9.\\-]+\\.[A-Za-z]{2,}");
    private static final Pattern BOOK_TITLE = Pattern.compile("《[^《》\\n]{1,60}》");
    private static final String CN_NUMBERS = "零一二两三四五六七八九十百千万亿壹贰叁肆伍陆柒捌玖拾佰仟〇第";

    private final Reader input;
    private final boolean useSmart;
    private ArrayDeque<Lexeme> results;

    public IKSegmentation(Reader input, boolean useSmart) {
        this.input = input;
        this.useSmart = useSmart;
    }

    /** The next word, or null at the end. */
    public synchronized Lexeme next() throws IOException {
        if (results == null) {
            results = new ArrayDeque<>(segment(readAll()));
        }
        return results.poll();
    }

    private String readAll() throws IOException {
        StringBuilder sb = new StringBuilder();
        char[] buf = new char[4096];
        int n;
        while ((n = input.read(buf)) > 0) {
            sb.append(buf, 0, n);
        }
        return sb.toString();
    }

    private List<Lexeme> segment(String original) {
        char[] text = CharacterHelper.toBJ(original).toCharArray();
        int len = text.length;
        boolean[] taken = new boolean[len];
        List<Lexeme> out = new ArrayList<>();
        String folded = new String(text);

        // whole units first: they are never cut
        addPattern(out, taken, original, folded, URL, Lexeme.Type.TYPE_URL);
        addPattern(out, taken, original, folded, EMAIL, Lexeme.Type.TYPE_EMAIL);
        addPattern(out, taken, original, folded, BOOK_TITLE, Lexeme.Type.TYPE_BOOK_TITLE);

        Dictionary dic = Dictionary.getInstance();
        int i = 0;
        while (i < len) {
            if (taken[i]) {
                i++;
                continue;
            }
            char c = text[i];
            if (CharacterHelper.isEnglishLetter(c) || CharacterHelper.isArabicNumber(c)) {
                int j = i;
                boolean letters = false;
                boolean digits = false;
                while (j < len && !taken[j] && (CharacterHelper.isEnglishLetter(text[j])
                        || CharacterHelper.isArabicNumber(text[j])
                        || ((text[j] == '.' || text[j] == '-' || text[j] == '_' || text[j] == '\'')
                        && j + 1 < len && (CharacterHelper.isEnglishLetter(text[j + 1]) || CharacterHelper.isArabicNumber(text[j + 1]))
                        && j > i))) {
                    letters |= CharacterHelper.isEnglishLetter(text[j]);
                    digits |= CharacterHelper.isArabicNumber(text[j]);
                    j++;
                }
                Lexeme.Type t = letters && digits ? Lexeme.Type.TYPE_LETTER
                        : letters ? Lexeme.Type.TYPE_ENGLISH : Lexeme.Type.TYPE_ARABIC;
                j = addWithQuantifier(out, dic, original, text, taken, i, j, t, digits && !letters);
                i = j;
                continue;
            }
            if (CharacterHelper.isCJKCharacter(c)) {
                if (CN_NUMBERS.indexOf(c) >= 0) {
                    int j = i;
                    while (j < len && !taken[j] && CN_NUMBERS.indexOf(text[j]) >= 0) {
                        j++;
                    }
                    int dicLen = longestMain(dic, text, i, len, taken);
                    if (j - i > 1 || dicLen <= 1) {
                        i = addWithQuantifier(out, dic, original, text, taken, i, j, Lexeme.Type.TYPE_CNUM, true);
                        continue;
                    }
                }
                i = cjk(out, dic, original, text, taken, i);
                continue;
            }
            if (CharacterHelper.isOtherCJK(c)) {
                int j = i;
                while (j < len && !taken[j] && CharacterHelper.isOtherCJK(text[j])) {
                    j++;
                }
                out.add(new Lexeme(i, j - i, original.substring(i, j), Lexeme.Type.TYPE_OTHER_CJK));
                i = j;
                continue;
            }
            i++;
        }
        Collections.sort(out);
        return out;
    }

    private static void addPattern(List<Lexeme> out, boolean[] taken, String original, String folded,
                                   Pattern p, Lexeme.Type type) {
        Matcher m = p.matcher(folded);
        while (m.find()) {
            int s = m.start();
            int e = m.end();
            boolean free = true;
            for (int k = s; k < e; k++) {
                free &= !taken[k];
            }
            if (!free) {
                continue;
            }
            for (int k = s; k < e; k++) {
                taken[k] = true;
            }
            out.add(new Lexeme(s, e - s, original.substring(s, e), type));
        }
    }

    /** Adds [i, j) and, after a number, a measure word from the quantifier dictionary. */
    private int addWithQuantifier(List<Lexeme> out, Dictionary dic, String original, char[] text,
                                  boolean[] taken, int i, int j, Lexeme.Type type, boolean number) {
        out.add(new Lexeme(i, j - i, original.substring(i, j), type));
        if (number && dic != null && j < text.length && !taken[j]) {
            int q = dic.matchQuantifier(text, j, text.length);
            if (q > 0) {
                out.add(new Lexeme(j, q, original.substring(j, j + q), Lexeme.Type.TYPE_COUNT));
                if (!useSmart) {
                    out.add(new Lexeme(i, j - i + q, original.substring(i, j + q), Lexeme.Type.TYPE_CQUAN));
                }
                return j + q;
            }
        }
        return j;
    }

    private static int longestMain(Dictionary dic, char[] text, int from, int end, boolean[] taken) {
        if (dic == null) {
            return 0;
        }
        int stop = from;
        while (stop < end && !taken[stop] && CharacterHelper.isCJKCharacter(text[stop])) {
            stop++;
        }
        int[] all = dic.matchMainAll(text, from, stop);
        return all.length == 0 ? 0 : all[all.length - 1];
    }

    /** Chinese words at i; answers where the next cut starts. */
    private int cjk(List<Lexeme> out, Dictionary dic, String original, char[] text, boolean[] taken, int i) {
        int stop = i;
        while (stop < text.length && !taken[stop] && CharacterHelper.isCJKCharacter(text[stop])) {
            stop++;
        }
        int[] all = dic == null ? new int[0] : dic.matchMainAll(text, i, stop);
        if (all.length == 0) {
            if (dic == null || !dic.isStopWord(text, i, 1)) {
                out.add(new Lexeme(i, 1, original.substring(i, i + 1), Lexeme.Type.TYPE_CJK_UNKNOWN));
            }
            return i + 1;
        }
        if (useSmart) {
            int l = all[all.length - 1];
            if (!dic.isStopWord(text, i, l)) {
                out.add(new Lexeme(i, l, original.substring(i, i + l), l == 1 ? Lexeme.Type.TYPE_CNCHAR : Lexeme.Type.TYPE_CNWORD));
            }
            return i + l;
        }
        for (int l : all) {
            if (!dic.isStopWord(text, i, l)) {
                out.add(new Lexeme(i, l, original.substring(i, i + l), l == 1 ? Lexeme.Type.TYPE_CNCHAR : Lexeme.Type.TYPE_CNWORD));
            }
        }
        return i + 1;
    }
}
