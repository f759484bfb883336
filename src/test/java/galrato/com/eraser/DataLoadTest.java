/*
 * Runs the static asset loaders against the app's real assets and reads the static collections
 * they fill. The tests check how entries are grouped and sorted, and that a second load replaces
 * the contents rather than adding to them. For templates the order init then loadTemplateInfo
 * matters, because only init empties templateMap.
 */
package galrato.com.eraser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.util.Arrays;

import galrato.com.eraser.effects.TemplateLoader;
import galrato.com.eraser.image.StickerBagIcons;
import galrato.com.eraser.image.StickerCatalog;
import galrato.com.eraser.model.TemplateModel;

/** The start-up data: bag icons, the sticker catalog and the collage templates. */
@RunWith(RobolectricTestRunner.class)
public class DataLoadTest {

    /**
     * The loaders read this application's AssetManager.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void templatesOfType17AreGroupedByTemplateType() throws Exception {
        // templateMap is static, so init first removes anything an earlier test in the process may
        // have left.
        TemplateLoader.init();
        TemplateLoader.loadTemplateInfo(context, 17);
        assertEquals(2, TemplateLoader.templateMap.get("4113").size());
        // Keys are type strings, and get(1) is the second template in that group's load order.
        TemplateModel model = TemplateLoader.templateMap.get("4369").get(1);
        assertEquals(4369, model.getType());
        assertEquals(4, model.getPhotoCount());
        assertEquals("11/four_grid.svg", model.getPath());
        assertEquals("four_grid.png", model.fileName);

        // init empties the map, so a second load does not add the templates twice.
        TemplateLoader.init();
        TemplateLoader.loadTemplateInfo(context, 17);
        assertEquals(2, TemplateLoader.templateMap.get("4113").size());
    }

    @Test(expected = IOException.class)
    public void aCollageTypeWithoutATemplateFileFails() throws Exception {
        // A type without a template file must throw IOException rather than leave the map quietly
        // unchanged.
        TemplateLoader.loadTemplateInfo(context, 99);
    }

    @Test
    public void bagIconsAndStickerCatalogLoad() throws Exception {
        StickerBagIcons.loadBagIcons(context);
        // Loading twice checks that bagIconNames is refilled and not appended to.
        StickerBagIcons.loadBagIcons(context);
        // Sorted, and a second load refills the list rather than adding to it.
        assertEquals(Arrays.asList("ic_bag_0.jpg", "ic_bag_0.png", "ic_bag_1.png"),
                StickerBagIcons.bagIconNames.subList(0, 3));
        // Every entry of the assets folder "bg" must end up in the list.
        assertEquals(context.getAssets().list("bg").length, StickerBagIcons.bagIconNames.size());

        StickerCatalog.loadStickers();
        // A second load must not double the catalog, so both collections still hold 9 entries
        // afterward.
        StickerCatalog.loadStickers();
        assertEquals(9, StickerCatalog.stickers.size());
        assertEquals(9, StickerCatalog.stickerGroups.size());
        assertEquals(5, StickerCatalog.stickerGroups.get(5).size());
        // Group 8 must hold at least seven stickers, since index 6 is read.
        assertEquals("6.png", StickerCatalog.stickerGroups.get(8).get(6).fileName);
    }
}
