// Stand-in for the moai framework's Patterns (the maker's, not served): written from the project's callers.
package moai.core.utilities;

import com.google.common.collect.Range;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Regular expressions compiled once and reused. */
public final class Patterns {
    private static final Map<String, Pattern> CACHE = new ConcurrentHashMap<String, Pattern>();

    private Patterns() {
    }

    public static Pattern compile(String regex) {
        Pattern p = CACHE.get(regex);
        if (p == null) {
            p = Pattern.compile(regex);
            CACHE.put(regex, p);
        }
        return p;
    }

    public static Matcher matcher(String regex, CharSequence input) {
        return compile(regex).matcher(input);
    }

    /** Whether the pattern is found in the input. */
    public static boolean match(String regex, CharSequence input) {
        return input != null && matcher(regex, input).find();
    }

    public static String replace(String regex, String input, String replacement) {
        return input == null ? null : matcher(regex, input).replaceAll(replacement);
    }

    /** The [start, end) ranges of every match. */
    public static List<Range<Integer>> ranges(String regex, CharSequence input) {
        List<Range<Integer>> out = new ArrayList<Range<Integer>>();
        if (input == null) {
            return out;
        }
        Matcher m = matcher(regex, input);
        while (m.find()) {
            out.add(Range.closedOpen(m.start(), m.end()));
        }
        return out;
    }
}
