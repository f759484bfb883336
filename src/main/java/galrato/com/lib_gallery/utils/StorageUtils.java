/*
 * Answers, before a save, whether the usable space on external storage has fallen under a fixed 2
 * MB floor.
 */
package galrato.com.lib_gallery.utils;

import android.os.Environment;

public class StorageUtils {

    /** Free space (2 MB) below which saving is refused; CollageFragment's message names it. */
    private static final long MIN_FREE_BYTES = 2L * 1024 * 1024;

    /**
     * Whether the external storage, where pictures are saved, has too little room for another.
     */
    public static boolean isStorageFull() {
        // Usable space counts only the bytes this app may actually write, not all free bytes.
        return Environment.getExternalStorageDirectory().getUsableSpace() < MIN_FREE_BYTES;
    }
}
