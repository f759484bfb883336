package com.lib.collageview.photo.list;

import com.lib.collageview.helpers.ItemList;
import com.lib.collageview.photo.view.PhotoView;

/**
 * The collage's photo slots in template order.
 */
public class PhotoViewList extends ItemList<PhotoView> {
}
