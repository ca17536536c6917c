package com.tencent.calvaza.dictionary.local;

/**
 * One entry found in a local dictionary; {@link #getTransType()} tells which dictionary it came
 * from: Chinese-Chinese (CC) or English-Chinese (EC).
 */
public class DictionaryBaseResult {
    public enum TransType {
        CC,
        EC
    }

    private TransType transType;

    public TransType getTransType() {
        return transType;
    }

    public void setTransType(TransType transType) {
        this.transType = transType;
    }
}
