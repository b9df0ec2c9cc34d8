/*
 * For example, with need 3 and complete 1, two more ad views stand between the user and the next
 * draw.
 */
package com.ralvemex.shortplayu.mvp.model;

/**
 * Wheel progress: how many ad views a draw needs and how many are done.
 */
public class NineShowBean {

    private int need;

    private int complete;

    public int getNeed() {
        return need;
    }

    public int getComplete() {
        return complete;
    }
}
