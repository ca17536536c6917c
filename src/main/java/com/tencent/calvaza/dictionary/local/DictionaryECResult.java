/*
 * Holds one English-Chinese dictionary entry as five strings filled through setters with no
 * checks, so any of them may be null; which dictionary it came from is kept in the inherited
 * transType.
 */
package com.tencent.calvaza.dictionary.local;

/**
 * An entry of the English-Chinese dictionary: the word, its part of speech, its British and
 * American phonetics and its Chinese meanings.
 */
public class DictionaryECResult extends DictionaryBaseResult {
    private String name;
    private String category;
    private String spell_en;
    private String spell_am;
    private String means;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getSpell_en() {
        return spell_en;
    }

    public void setSpell_en(String spell_en) {
        this.spell_en = spell_en;
    }

    public String getSpell_am() {
        return spell_am;
    }

    public void setSpell_am(String spell_am) {
        this.spell_am = spell_am;
    }

    public String getMeans() {
        return means;
    }

    public void setMeans(String means) {
        this.means = means;
    }

    /**
     * Shows only the name and category; the phonetics and meanings are left out.
     */
    @Override
    public String toString() {
        return "DictionaryECResult(" + name + ", " + category + ")";
    }
}
