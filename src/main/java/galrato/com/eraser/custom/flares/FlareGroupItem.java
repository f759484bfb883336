package galrato.com.eraser.custom.flares;

/**
 * A catalog entry: the flare's main glow at the light source, with the ghosts that follow it.
 */
public class FlareGroupItem extends FlareItem {

    private final FlareGroup flareGroup;

    public FlareGroupItem(int color, FlareItem... ghosts) {
        super(0, 0.3f, color);
        FlareItem[] items = new FlareItem[ghosts.length + 1];
        items[0] = this;
        System.arraycopy(ghosts, 0, items, 1, ghosts.length);
        flareGroup = new FlareGroup(items);
    }

    public FlareGroup getFlareGroup() {
        return flareGroup;
    }
}
