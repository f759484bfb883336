package galrato.com.eraser.image;

/**
 * Argument keys shared by the screens.
 */
public class AppKeys {

    /** The path of the photo SquareFragment opens. */
    public static final String squarePicImage = "square_pic_image";
}
