/*
 * Plain data holder pairing a text string with a count.
 */
package app.http.model;

public class Symbol {
    public String text;
    public int count;
}
