/*
 * Callbacks the collage view makes to its host when a tap selects something, a photo or text needs
 * editing, a sticker is deleted, two photos swap, a save ends or fails, or a photo runs out of
 * memory. Slots and stickers are passed as int indexes, not objects.
 */
package com.lib.collageview.listener;

/**
 * What the collage view reports to its host.
 */
public interface CollageViewListener {

    /**
     * A tap chose an item: 258 an image sticker, 274 a text sticker, 290 a filled photo slot,
     * 306 an empty photo slot, -1 nothing.
     */
    void onFocusedView(int type);

    /** A filled photo slot was tapped; its tools should open. */
    void onPhotoEditorOpened(int index);

    /** The selected sticker was deleted. */
    void onMenuRequested();

    /** A text sticker was double-tapped to edit its text. */
    void onInputTextSticker(int index);

    /** A photo was dragged onto another slot and the two swapped places. */
    void swapPhotos(int index1, int index2);

    void openSaveActivity(String path);

    void onSaveFailed();

    /** The photo for slot index did not fit in memory. */
    void onOutOfMemory(int index);
}
