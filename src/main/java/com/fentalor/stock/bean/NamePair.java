/*
 * Holds two strings, first and second, set only in the constructor and exposed through getters
 * without setters.
 */
package com.fentalor.stock.bean;

public class NamePair {

    private String first;
    private String second;

    public NamePair(String first, String second) {
        this.first = first;
        this.second = second;
    }

    public String getSecond() {
        return second;
    }

    public String getFirst() {
        return first;
    }
}
