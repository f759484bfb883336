/*
 * Holds a layer's items as a list plus the selected index; adding or removing items never moves or
 * checks that index.
 */
package com.lib.collageview.helpers;

import java.util.ArrayList;

/**
 * The items of one layer of the collage with the index of the selected one (-1 for none).
 */
public class ItemList<T> extends ArrayList<T> {

    int currentIndex = -1;

    public int getCurrentIndex() {
        return currentIndex;
    }

    public void setCurrentIndex(int index) {
        currentIndex = index;
    }
}
