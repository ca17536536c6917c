/*
 * Plain mutable holder for one word entry and its bookmark flag.
 */
package app.http.model;

public class WordInfo {

    public int index;
    public String word;
    public String pinyin;
    public String sample;
    public String explanation;
    public boolean bookmarked;

}
