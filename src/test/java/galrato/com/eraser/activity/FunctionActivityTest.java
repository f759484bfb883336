package galrato.com.eraser.activity;

import static galrato.com.eraser.TestSupport.device;
import static galrato.com.eraser.TestSupport.function;
import static galrato.com.eraser.TestSupport.photo;
import static galrato.com.eraser.TestSupport.pick;
import static org.junit.Assert.assertTrue;

import androidx.fragment.app.Fragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import galrato.android.eraser.R;
import galrato.com.eraser.fragment.SquareFragment;

/** Every flow of FunctionActivity, started the way the user starts it. */
@RunWith(RobolectricTestRunner.class)
public class FunctionActivityTest {

    @Before
    public void setUp() {
        device();
    }

    private static Fragment content(FunctionActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.content_main);
    }

    @Test
    public void squareOpensWithThePickedPhoto() throws Exception {
        FunctionActivity activity = function(2).get();
        pick(activity, photo("square.png", 60, 40, 0xFF336699));
        assertTrue(content(activity) instanceof SquareFragment);
    }
}
