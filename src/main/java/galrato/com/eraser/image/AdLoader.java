package galrato.com.eraser.image;

/**
 * The app's constants: the folder under Pictures that saved images go to.
 */
public class AdLoader {

    public static final String FOLDER_NAME = "PhotoEraser";
}
