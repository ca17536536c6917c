/*
 * Holds search results as three public lists; the nested item, sense and example classes declare
 * no fields.
 */
package app.http.model;

import java.util.List;

public class SearchResult {

    public List<Item> items;
    public List<Example> examples;
    public List<Sense> senses;

    public static class Item {
    }

    public static class Sense {
    }

    public static class Example {
    }

}
