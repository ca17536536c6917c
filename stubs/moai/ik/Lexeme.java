// Stand-in for the moai framework's ik Lexeme (the maker's, not served): written from the project's callers.
package moai.ik;

/** One word found by {@link IKSegmentation}: its text, [begin, end) in the input, its kind. */
public class Lexeme implements Comparable<Lexeme> {

    /** Kinds of words. The ordinal is stored in segment files: append, never reorder. */
    public enum Type {
        TYPE_UNKNOWN,
        TYPE_ENGLISH,
        TYPE_ARABIC,
        TYPE_LETTER,
        TYPE_CNWORD,
        TYPE_CNCHAR,
        TYPE_OTHER_CJK,
        TYPE_CNUM,
        TYPE_COUNT,
        TYPE_CQUAN,
        TYPE_CJK_UNKNOWN,
        TYPE_URL,
        TYPE_EMAIL,
        TYPE_BOOK_TITLE;

        /** The type of a stored ordinal; TYPE_UNKNOWN when out of range. */
        public static Type of(int ordinal) {
            Type[] v = values();
            return ordinal >= 0 && ordinal < v.length ? v[ordinal] : TYPE_UNKNOWN;
        }
    }

    private final int begin;
    private final int length;
    private final String text;
    private Type type;

    public Lexeme(int begin, int length, String text, Type type) {
        this.begin = begin;
        this.length = length;
        this.text = text;
        this.type = type;
    }

    public int getBeginPosition() {
        return begin;
    }

    /** Exclusive end. */
    public int getEndPosition() {
        return begin + length;
    }

    public int getLength() {
        return length;
    }

    public String getLexemeText() {
        return text;
    }

    public Type getType() {
        return type;
    }

    public void setType(Type type) {
        this.type = type;
    }

    @Override
    public int compareTo(Lexeme o) {
        if (begin != o.begin) {
            return begin < o.begin ? -1 : 1;
        }
        return Integer.compare(o.length, length);
    }

    @Override
    public String toString() {
        return begin + "-" + getEndPosition() + " : " + text + " : " + type;
    }
}
