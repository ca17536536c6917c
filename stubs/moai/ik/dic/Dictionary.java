// Stand-in for the moai framework's ik Dictionary (the maker's, not served): written from the project's callers.
package moai.ik.dic;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * The segmenter's dictionaries, one word a line (UTF-8) in a folder: main.dic (words),
 * quantifier.dic (measure words), surname.dic, suffix.dic, preposition.dic, stopword.dic.
 * Words are kept in tries for longest-prefix lookups.
 */
public final class Dictionary {

    /** A trie node; {@code word} marks the end of a word. */
    public static final class Node {
        final Map<Character, Node> next = new HashMap<>();
        boolean word;

        Node child(char c) {
            return next.get(c);
        }
    }

    private static volatile Dictionary sInstance;

    private final String path;
    private final Node main = new Node();
    private final Node quantifier = new Node();
    private final Node surname = new Node();
    private final Node suffix = new Node();
    private final Node preposition = new Node();
    private final Node stopword = new Node();

    private Dictionary(String path) {
        this.path = path;
        load("main.dic", main);
        load("quantifier.dic", quantifier);
        load("surname.dic", surname);
        load("suffix.dic", suffix);
        load("preposition.dic", preposition);
        load("stopword.dic", stopword);
    }

    /** Loads the dictionaries of the folder (again only when the folder changed). */
    public static synchronized Dictionary createInstance(String path) {
        if (sInstance == null || !sInstance.path.equals(path)) {
            sInstance = new Dictionary(path);
        }
        return sInstance;
    }

    /** The loaded dictionary, or null before createInstance. */
    public static Dictionary getInstance() {
        return sInstance;
    }

    private void load(String name, Node root) {
        File f = new File(path, name);
        if (!f.isFile()) {
            return;
        }
        try (BufferedReader r = new BufferedReader(new InputStreamReader(new FileInputStream(f), StandardCharsets.UTF_8))) {
            String line;
            while ((line = r.readLine()) != null) {
                line = line.trim();
                if (!line.isEmpty() && line.charAt(0) == '\uFEFF') {
                    line = line.substring(1);
                }
                if (!line.isEmpty()) {
                    add(root, line.toLowerCase());
                }
            }
        } catch (IOException ignored) {
        }
    }

    private static void add(Node root, String word) {
        Node n = root;
        for (int i = 0; i < word.length(); i++) {
            char c = word.charAt(i);
            Node child = n.next.get(c);
            if (child == null) {
                child = new Node();
                n.next.put(c, child);
            }
            n = child;
        }
        n.word = true;
    }

    public void addWord(String word) {
        add(main, word.toLowerCase());
    }

    /** Lengths of every main-dictionary word that starts at text[from], shortest first. */
    public int[] matchMainAll(char[] text, int from, int end) {
        return matchAll(main, text, from, end);
    }

    public int matchQuantifier(char[] text, int from, int end) {
        return longest(quantifier, text, from, end);
    }

    public int matchSurname(char[] text, int from, int end) {
        return longest(surname, text, from, end);
    }

    public int matchSuffix(char[] text, int from, int end) {
        return longest(suffix, text, from, end);
    }

    public int matchPreposition(char[] text, int from, int end) {
        return longest(preposition, text, from, end);
    }

    public boolean isStopWord(char[] text, int from, int length) {
        Node n = stopword;
        for (int i = from; i < from + length; i++) {
            n = n.child(Character.toLowerCase(text[i]));
            if (n == null) {
                return false;
            }
        }
        return n.word;
    }

    private static int longest(Node root, char[] text, int from, int end) {
        int[] all = matchAll(root, text, from, end);
        return all.length == 0 ? 0 : all[all.length - 1];
    }

    private static int[] matchAll(Node root, char[] text, int from, int end) {
        int[] found = new int[8];
        int count = 0;
        Node n = root;
        for (int i = from; i < end; i++) {
            n = n.child(Character.toLowerCase(text[i]));
            if (n == null) {
                break;
            }
            if (n.word) {
                if (count == found.length) {
                    found = java.util.Arrays.copyOf(found, count * 2);
                }
                found[count++] = i - from + 1;
            }
        }
        return java.util.Arrays.copyOf(found, count);
    }
}
