/*
 * Lets the user erase and restore parts of a picked image, then saves the result as a PNG and
 * opens BackgroundActivity with its path. onViewCreated binds views, resets state, loads the image
 * and measures the screen, then builds a screen-sized working bitmap that the image view shows.
 * onTouch turns brush, lasso and tap gestures into edits on that bitmap, and each finished edit is
 * appended to four parallel history lists that undo, redo and redrawAll replay over a base bitmap.
 * Tool callbacks from the footer menu switch the mode and brush look. The Done button maps the
 * edit's transparency back onto the full-size image before writing it on a background thread.
 */
package galrato.com.eraser.fragment.erase;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.LinearLayoutCompat;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.Queue;
import java.util.Vector;

import galrato.com.eraser.image.BitmapLoader;
import app.exitdialog.ExitDialogFragment;
import galrato.android.eraser.R;
import galrato.com.eraser.activity.BackgroundActivity;
import galrato.com.eraser.callback.ToolActionListener;
import galrato.com.eraser.custom.eraser.BrushView;
import galrato.com.eraser.custom.eraser.TouchImageView;
import galrato.com.eraser.effects.BitmapSaveTask;
import galrato.com.eraser.effects.ColorEraser;
import galrato.com.eraser.fragment.BaseFragment;
import galrato.com.eraser.image.AppLog;
import galrato.com.eraser.image.DpUtil;
import galrato.com.eraser.image.ExitDialog;
import galrato.com.eraser.dialog.LoadingDialog;

public class EraserFragment extends BaseFragment implements ToolActionListener, EraserMenuFragment.SizeListener, ThresholdFragment.ThresholdListener, ColorEraser.PixelEraseListener, BitmapSaveTask.SaveListener, View.OnTouchListener, View.OnClickListener, ExitDialog.Listener {

    /**
     * Vertical distance in screen pixels between the finger and the point that is edited.
     * startStroke and continueStroke subtract it from touch Y, and syncBrushWidth moves the brush
     * marker by the same amount. It is static, so every instance shares it.
     */
    public static int brushWidth;
    /**
     * Largest allowed per-channel RGB difference in isSimilarColor. It is set from the threshold
     * picker and read by both fill tools.
     */
    public static int tolerance = 25;
    /**
     * Brush diameter in screen pixels. onSizeChanged sets it to progress + 20, and startStroke
     * divides it by the zoom to get the stroke width in bitmap pixels.
     */
    public static float brushSize;
    static final int MODE_LASSO = 7;
    static final int MODE_NONE = 0;
    static final int MODE_ERASE = 1;
    static final int MODE_PATTERN = 2;
    static final int MODE_MAGIC_WAND = 3;
    static final int MODE_FILL = 4;
    /**
     * Used only as a history tag: fill and colour-replace entries are stored under it as lists of
     * cleared pixels rather than as paths.
     */
    static final int MODE_LASSO_CUT = 6;
    private Bitmap originalBitmap = null;
    DisplayMetrics displayMetrics;
    private boolean panEnabled;
    private int mode;
    /**
     * Stroke or lasso outline being drawn, in working-bitmap coordinates. pushHistory hands this
     * object to the history and swaps in a fresh Path, so later strokes never change a stored
     * entry.
     */
    private Path currentPath;
    private int strokeWidth;
    private float touchX;
    private float touchY;
    /**
     * ACTION_MOVE events in the current gesture, capped at moveThreshold. An ACTION_UP with a
     * count of 0 is treated as a tap, and brush strokes are not recorded.
     */
    private int moveCount;
    private int moveThreshold;
    /**
     * Becomes true after moveThreshold moves. From then on, extra fingers no longer switch the
     * gesture to pan and zoom.
     */
    private boolean moveLimitReached;
    /**
     * Becomes true once a move lands strictly inside the working bitmap. Strokes and lassos that
     * never do are not recorded.
     */
    private boolean strokeStarted;
    /**
     * 1 while a drawing gesture is active, 0 after it ends, and 5 after an event is passed to pan
     * and zoom. Moves draw only in state 1.
     */
    private int touchState;
    private int busyState;
    private ArrayList<Point> tempPoints = new ArrayList<>();
    private int screenWidth = 0;
    private int canvasHeight = 0;
    private ArrayList<Point> collectedPoints = new ArrayList<>();
    private Point displaySize = null;
    /**
     * True only when scaleBitmap made a smaller copy. buildResultBitmap then has to map the edits
     * back to the original size.
     */
    private boolean isScaled = false;
    /**
     * Screen-sized copy of the original, or the original itself when no shrinking was needed. It
     * is read as the unedited reference by restore, the green overlay, reset and undoLastFill.
     */
    private Bitmap scaledBitmap = null;
    /**
     * The bitmap the image view shows. Every edit is drawn into it through workCanvas.
     */
    private Bitmap workBitmap = null;
    private Canvas workCanvas = null;
    private boolean unusedFlag = false;
    /**
     * Starting image for redrawAll. History entries dropped by the 150-entry limit are burned into
     * it, so replays still include them.
     */
    private Bitmap backupBitmap = null;
    /**
     * Entry i of paths, toolTypes, strokeWidths and strokePoints together describe one edit. Every
     * push, undo, redo and trim changes all four lists at the same index.
     */
    private ArrayList<Path> paths;
    private Vector<Integer> toolTypes;
    private Vector<Integer> strokeWidths;
    private ArrayList<Vector<Point>> strokePoints;
    /**
     * True when the last edit was a fill that a new tolerance from onThresholdSelected may redo.
     */
    private boolean hasPendingFill;
    /**
     * Working-bitmap pixel where the last fill or colour replace started. A tolerance change
     * reuses it.
     */
    private int seedX;
    private int seedY;
    /**
     * When true, runFloodFill first removes the previous fill entry and restores its pixels, so
     * the new fill replaces it instead of adding to it.
     */
    private boolean fillRequested;
    private int lassoX;
    private int lassoY;
    /**
     * Pixels cleared by the current fill or colour replace. pushHistory stores this vector as the
     * entry's point list and starts a new one.
     */
    private Vector<Point> currentPoints;
    /**
     * Redo stack laid out like the four history lists. Undo appends to its end and redo takes from
     * its end.
     */
    private ArrayList<Vector<Point>> redoPoints;
    private ArrayList<Path> redoPaths;
    private Vector<Integer> redoToolTypes;
    private Vector<Integer> redoStrokeWidths;
    /**
     * 66 dp in pixels. It is the vertical touch offset for fill taps, which use it instead of
     * brushWidth, and it is also handed to the brush view.
     */
    private float footerOffset;
    private float density;

    private Bitmap resultBitmap;
    private LinearLayoutCompat btnUndo;
    private LinearLayoutCompat btnRedo;
    private TextView btnDone;
    private LinearLayoutCompat btnExit;
    private ImageView imgUndo;
    private ImageView imgRedo;
    /**
     * Cap on undo entries. When a push would go past it, the oldest entry is burned into
     * backupBitmap.
     */
    private int maxHistory;
    private BrushView brushView;
    private ViewGroup menuFooter;
    private String pickImagePath;
    private ViewGroup containerView;

    private TouchImageView imageView;
    private RelativeLayout rootLayout;

    private ViewGroup unusedContainer;
    private ImageView btnLock;
    private ProgressBar progressBar;
    private boolean lockToggled = false;
    private boolean lockActive = false;
    private boolean isSaving = false;
    private ImageView imgLoading;

    private Drawable loaderDrawable = null;

    /**
     * Always writes eraser.png under the external storage root, replacing the previous file.
     * Returns null when the file cannot be written.
     */
    private String saveBitmapToFile(Bitmap bitmap) {
        // The PNG goes to a fixed name in the external storage root, so each save overwrites the
        // last one. SaveBitmapTask calls this off the main thread and passes a null result on as
        // an error.
        String path = Environment.getExternalStorageDirectory().toString() +
                "/" + "eraser" + ".png";
        new File(path).getParentFile().mkdirs();
        OutputStream outputStream = null;
        try {
            outputStream = new FileOutputStream(path);
            // PNG is lossless, so the quality argument of 100 has no effect on the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
            outputStream.flush();
            outputStream.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return null;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
        return path;
    }

    // Fits the original image into the screen area; returns the original when it would have to be enlarged.
    private Bitmap scaleBitmap(boolean zoom) {
        // Two cases are handled. A landscape image is fitted to the screen width, and any other
        // image to canvasHeight, keeping the aspect ratio. For example, a 2000x1000 image on a
        // 1080-pixel-wide screen becomes 1080x540 at scale 0.54. A 1200x1300 image with
        // canvasHeight 1000 becomes about 923x1000.
        float imgWidth = originalBitmap.getWidth();
        float imgHeight = originalBitmap.getHeight();

        float maxWidth;
        float maxHeight;

        if (imgWidth > imgHeight) {
            maxWidth = screenWidth;
            maxHeight = ((maxWidth * imgHeight) / imgWidth);
        } else {
            maxHeight = canvasHeight;
            maxWidth = (maxHeight * imgWidth) / imgHeight;
        }

        // Images that already fit are used as they are. isScaled then stays false, and
        // scaledBitmap and originalBitmap refer to the same object.
        if (maxWidth > imgWidth || maxHeight > imgHeight) {
            return originalBitmap;
        }

        Bitmap b = Bitmap.createBitmap((int) maxWidth, (int) maxHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(b);

        float scale = maxWidth / imgWidth;
        float yMidPoint = maxHeight / 2;
        float bitmapMidPoint = (imgHeight * scale) / 2;
        // Offset that centres the scaled image vertically in the new bitmap. Because the output
        // height is derived from the same scale, this comes to 0 or very near it. In the 2000x1000
        // example both midpoints are 270.
        float heightDiff = -(bitmapMidPoint - yMidPoint);

        Matrix m = new Matrix();
        m.postTranslate(0, (heightDiff));
        // preScale after postTranslate means each point is scaled first and then shifted.
        m.preScale(scale, scale);

        Paint paint = new Paint();
        paint.setFilterBitmap(true);
        canvas.drawBitmap(originalBitmap, m, paint);
        isScaled = true;

        return b;
    }

    /**
     * The arguments must carry a "pick_image" file path. bindViews reads it and loadImage builds a
     * File from it.
     */
    public static EraserFragment newInstance(Bundle args) {
        EraserFragment fragment = new EraserFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Brush size 70 and offset 250 are the starting values. Because those fields are static, this
     * also resets them for any other instance.
     */
    private void initFields() {
        panEnabled = false;
        moveThreshold = 20;
        paths = new ArrayList<>();
        toolTypes = new Vector<>();
        strokeWidths = new Vector<>();
        touchState = 0;
        mode = MODE_ERASE;
        brushSize = 70;
        brushWidth = 250;
        touchX = 0;
        touchY = 0;
        busyState = 0;
        maxHistory = 150;
        strokePoints = new ArrayList<>();
        redoPoints = new ArrayList<>();
        redoPaths = new ArrayList<>();
        redoToolTypes = new Vector<>();
        redoStrokeWidths = new Vector<>();
    }

    private void initPaths() {
        this.currentPath = new Path();
        this.currentPoints = new Vector<>();
    }

    private void pushHistory() {
        // When the history is full, entry 0 is painted into backupBitmap before it is removed from
        // all four lists, so redrawAll still reproduces it. For example, at 150 entries a new push
        // burns in entry 0, the lists drop to 149, and the push brings them back to 150.
        if (paths.size() >= maxHistory) {
            applyHistoryToBackup();
            strokePoints.remove(0);
            paths.remove(0);
            toolTypes.remove(0);
            strokeWidths.remove(0);
        }
        // The first entry after an empty history lights up the undo icon and dims the redo icon.
        if (this.paths.size() == 0) {
            setUndoAlpha(1);
            setRedoAlpha(0.5f);
        }
        if (this.mode == MODE_ERASE) {
            this.toolTypes.add(MODE_ERASE);
        } else if (this.mode == MODE_PATTERN) {
            this.toolTypes.add(MODE_PATTERN);
        } else if (this.mode == MODE_FILL || this.mode == MODE_MAGIC_WAND) {
            // Fill results are stored as the list of cleared pixels
            this.toolTypes.add(MODE_LASSO_CUT);
        } else if (this.mode == MODE_LASSO) {
            this.toolTypes.add(MODE_LASSO);
        }
        // The current path and point list are stored as they are, not copied. New objects are
        // created right after, so the next gesture starts empty.
        this.strokeWidths.add(this.strokeWidth);
        this.paths.add(this.currentPath);
        this.currentPath = new Path();
        this.strokePoints.add(this.currentPoints);
        this.currentPoints = new Vector<>();
    }

    private void runFloodFill() {
        // Sequence: show a loading dialog, block touches on the window, run the fill after 100 ms,
        // and then unblock 100 ms later. The fill runs on the main thread through a Handler, so
        // the delay lets the dialog be drawn before the thread is busy.
        final ProgressDialog loadingDialog = LoadingDialog.createDialog(getActivity());
        loadingDialog.show();
        // FLAG_NOT_TOUCHABLE makes the window ignore touches until
        // the flag is cleared below.
        getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // When the tolerance changed, the previous fill entry is reverted first so that
                // the seed colour is read again from restored pixels.
                if (fillRequested) {
                    AppLog.log("xxxx 111");
                    undoLastFill();
                }
                AppLog.log("doInBackground " + workBitmap + "__" + seedX + "__" + seedY);
                // The target colour is the seed pixel's current colour, and matches are replaced
                // with 0, meaning fully transparent.
                EraserFragment.this.floodFill(workBitmap, new Point(seedX, seedY), workBitmap.getPixel(seedX, seedY), 0);
                imageView.invalidate();
                // floodFill clears hasPendingFill when the seed is already transparent. In that
                // case nothing is added to history.
                if (hasPendingFill) {
                    AppLog.log("xxxxzzzzzzzzz 222");
                    pushHistory();
                    clearRedoHistory();
                    setUndoAlpha(1.0f);
                    setRedoAlpha(0.5f);
                }
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        loadingDialog.dismiss();
                        getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                    }
                }, 100);
            }
        }, 100);
    }

    private void clipToLassoPath() {
        // Keeps only what lies inside the lasso. The canvas is cleared, the closed path is filled
        // with an opaque paint, and the saved copy is drawn with SRC_IN, which keeps copy pixels
        // only where the path left coverage. Everything outside becomes transparent.
        Bitmap canvasCopy = workBitmap.copy(workBitmap.getConfig(), true);
        new Canvas(canvasCopy).drawBitmap(workBitmap, 0, 0, null);
        workCanvas.drawColor(0, PorterDuff.Mode.CLEAR);
        Paint maskPaint = new Paint();
        maskPaint.setAntiAlias(true);
        workCanvas.drawPath(currentPath, maskPaint);
        maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        workCanvas.drawBitmap(canvasCopy, 0, 0, maskPaint);
        imageView.invalidate();
    }

    private void computeLayout() {
        Display display = getActivity().getWindowManager().getDefaultDisplay();
        displaySize = new Point();
        density = getResources().getDisplayMetrics().density;
        // For example, at density 3 the offset is 198 pixels. This must run before setupBitmaps,
        // because scaleBitmap reads screenWidth and canvasHeight set here.
        footerOffset = density * 66;
        brushView.autoOffset = footerOffset;
        display.getSize(displaySize);
        displayMetrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        this.screenWidth = displayMetrics.widthPixels;
        TypedValue tv = new TypedValue();
        // The drawing area height is the display height minus the two bar heights given by the
        // _55sdp and _48sdp dimension resources.
        this.canvasHeight = displaySize.y - DpUtil.dpToPx(getActivity(), R.dimen._55sdp) -
                DpUtil.dpToPx(getActivity(), R.dimen._48sdp);
        AppLog.log("hhhhh " + canvasHeight);
    }

    private void drawStrokePath() {
        Paint strokePaint = new Paint();
        // Erase mode writes colour 0 with SRC, which replaces pixels along the stroke with
        // transparency instead of blending. The whole current path is redrawn on every move.
        if (this.mode == MODE_ERASE) {
            strokePaint.setStrokeWidth(strokeWidth);
            strokePaint.setColor(0);
            strokePaint.setStyle(Paint.Style.STROKE);
            strokePaint.setAntiAlias(true);
            strokePaint.setStrokeJoin(Paint.Join.ROUND);
            strokePaint.setStrokeCap(Paint.Cap.ROUND);
            strokePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));
        } else if (this.mode == MODE_PATTERN) {
            strokePaint.setStrokeWidth(strokeWidth);
            strokePaint.setStyle(Paint.Style.STROKE);
            strokePaint.setAntiAlias(true);
            strokePaint.setStrokeJoin(Paint.Join.ROUND);
            strokePaint.setStrokeCap(Paint.Cap.ROUND);
            // Restore mode paints with a shader made from the unedited bitmap. The shader sits in
            // the same coordinates as the working bitmap, so each stroke pixel gets back the
            // original pixel at that spot. Once a shader is set, only the colour's opaque alpha
            // still matters.
            BitmapShader bitmapPattern = new BitmapShader(this.scaledBitmap, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
            strokePaint.setColor(0xFFFF0000);
            strokePaint.setShader(bitmapPattern);
        }
        this.workCanvas.drawPath(this.currentPath, strokePaint);
        this.imageView.invalidate();
    }

    private void hideSavingState() {
        // Undoes showSavingState. Clearing isSaving lets the exit dialog open again.
        getView().findViewById(R.id.btn_done).setVisibility(View.VISIBLE);
        getView().findViewById(R.id.view_saving).setVisibility(View.GONE);
        imgLoading.setVisibility(View.INVISIBLE);
        if (this.loaderDrawable != null) {
            ((Animatable) this.loaderDrawable).stop();
        }
        isSaving = false;
    }

    private void bindViews() {
        containerView = getView().findViewById(R.id.container_view);
        menuFooter = getView().findViewById(R.id.menu_footer);
        brushView = getView().findViewById(R.id.imgBrush);
        imageView = getView().findViewById(R.id.imgTouchView);
        pickImagePath = getArguments().getString("pick_image", null);
        AppLog.log("initView " + pickImagePath);
        btnUndo = getView().findViewById(R.id.btn_undo);
        btnRedo = getView().findViewById(R.id.btn_redo);
        btnDone = getView().findViewById(R.id.btn_done);
        btnExit = getView().findViewById(R.id.btn_exit);
        imgUndo = getView().findViewById(R.id.img_undo);
        imgRedo = getView().findViewById(R.id.img_redo);
        btnLock = getView().findViewById(R.id.btn_lock_eraser);
        imgLoading = getView().findViewById(R.id.image_loading);

        // The animated loader is used only from Lollipop on. Below that loaderDrawable stays null,
        // and SaveBitmapTask shows a ProgressDialog instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            this.loaderDrawable = getResources().getDrawable(R.drawable.vector_loader_animated);
            this.imgLoading.setImageDrawable(this.loaderDrawable);
        }

        btnUndo.setOnClickListener(this);
        btnRedo.setOnClickListener(this);
        btnDone.setOnClickListener(this);
        btnExit.setOnClickListener(this);
        btnLock.setOnClickListener(this);
    }

    private void setupBitmaps() {
        isScaled = false;
        // Frees the previous screen-sized and working bitmaps before new ones are built from
        // originalBitmap.
        if (this.scaledBitmap != null && !this.scaledBitmap.isRecycled()) {
            this.scaledBitmap.recycle();
            this.scaledBitmap = null;
        }

        if (this.workBitmap != null && !this.workBitmap.isRecycled()) {
            this.workBitmap.recycle();
            this.workBitmap = null;
        }

        this.workCanvas = null;
        scaledBitmap = scaleBitmap(true);
        // backupBitmap is a mutable copy, so history burned into it never changes scaledBitmap.
        // workBitmap starts as another copy drawn from it.
        this.backupBitmap = this.scaledBitmap.copy(Bitmap.Config.ARGB_8888, true);
        this.workBitmap = Bitmap.createBitmap(this.backupBitmap.getWidth(), this.backupBitmap.getHeight(), Bitmap.Config.ARGB_8888);
        this.workCanvas = new Canvas(this.workBitmap);
        this.workCanvas.drawBitmap(this.backupBitmap, 0, 0, null);
        this.imageView.setImageBitmap(this.workBitmap);
        this.imageView.setOnTouchListener(this);
        // A new image starts with a new footer menu and empty undo and redo stacks.
        setupFooter();
        clearHistory();
    }

    private void showSavingState() {
        // Hides Done and shows the saving view. isSaving makes onExitRequested ignore the exit
        // button until hideSavingState runs.
        getView().findViewById(R.id.btn_done).setVisibility(View.INVISIBLE);
        getView().findViewById(R.id.view_saving).setVisibility(View.VISIBLE);
        imgLoading.setVisibility(View.VISIBLE);
        if (this.loaderDrawable != null) {
            ((Animatable) this.loaderDrawable).start();
        }
        isSaving = true;
    }

    // Applies the erased areas of the scaled working bitmap to the full-size original.
    private void buildResultBitmap() {

        // Only the alpha of the edit moves to the full-size result. A white mask is drawn with the
        // stretched working bitmap under DST_OUT, which leaves the mask opaque where the work is
        // transparent. The original is then drawn and the mask cut out of it with DST_OUT. An
        // erased pixel (alpha 0) gives mask 255 and result alpha 0. An untouched pixel keeps the
        // original's full-resolution colour. An antialiased edge at 128 comes out near 128.
        if (isScaled) {

            Bitmap mask = Bitmap.createBitmap(originalBitmap.getWidth(), originalBitmap.getHeight(), originalBitmap.getConfig());
            Canvas tempCanvas = new Canvas(mask);
            Paint mPaint = new Paint();
            mPaint.setColor(Color.argb(0xff, 0xff, 0xff, 0xff));

            Rect rect = new Rect(0, 0, workBitmap.getWidth(), workBitmap.getHeight());
            Rect rect1 = new Rect(0, 0, originalBitmap.getWidth(), originalBitmap.getHeight());
            tempCanvas.drawRect(rect1, mPaint);
            mPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
            tempCanvas.drawBitmap(workBitmap, rect, rect1, mPaint);
            resultBitmap = null;
            resultBitmap = Bitmap.createBitmap(originalBitmap.getWidth(), originalBitmap.getHeight(), originalBitmap.getConfig());
            Canvas finalCanvas = new Canvas(resultBitmap);
            finalCanvas.drawBitmap(originalBitmap, 0, 0, null);
            Paint finalPaint = new Paint();
            finalPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
            finalCanvas.drawBitmap(mask, 0, 0, finalPaint);
        } else {
            resultBitmap = null;
            // When no scaling happened the working bitmap already has the original's size, so a
            // mutable copy is the result.
            resultBitmap = workBitmap.copy(workBitmap.getConfig(), true);

        }
    }

    private void syncBrushWidth() {
        BrushView brushView = this.brushView;
        // Moves the brush marker by the change in offset so it stays the set distance from the
        // finger. For example, going from 250 to 300 moves centerY down 50 pixels.
        float difference = brushWidth - brushView.offset;
        brushView.centerY += difference;
        brushView.offset = brushWidth;
        this.brushView.invalidate();
    }

    private void syncBrushRadius() {
        // The marker's radius is half the brush diameter: 70 gives 35.
        this.brushView.radius = brushSize / 2.0f;
        this.brushView.invalidate();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Order matters. initFields must run before loadImage and setupBitmaps, and computeLayout
        // must run before setupBitmaps because the fit uses its sizes. A missing image file falls
        // back to the splash drawable.
        bindViews();
        initPaths();
        initFields();
        if (!loadImage(pickImagePath)) {
            originalBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.splash);
        }
        computeLayout();
        setupBitmaps();
        updateBrushPosition((float) (displaySize.x / 2), (float) (displaySize.y / 2));
    }

    /**
     * Writes the given bitmap with saveBitmapToFile in doInBackground. It shows saving state
     * before the write and clears it after. On success it opens BackgroundActivity with the file
     * path.
     */
    class SaveBitmapTask extends AsyncTask<Void, Void, Void> {
        Bitmap bitmap = null;
        ProgressDialog pm = LoadingDialog.createDialog(getActivity());
        String path = null;

        public SaveBitmapTask(Bitmap bitmap) {
            this.bitmap = bitmap;
        }

        @Override
        protected Void doInBackground(Void... voids) {
            path = saveBitmapToFile(bitmap);

            return null;
        }

        @Override
        protected void onPreExecute() {
            // Below API 21 there is no animated loader, so a ProgressDialog is shown for the
            // length of the save.
            if (Build.VERSION.SDK_INT < 21) {
                if (pm != null && !pm.isShowing()) {
                    pm.show();
                }
            }
            showSavingState();
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            if (Build.VERSION.SDK_INT < 21) {
                if (pm != null && pm.isShowing()) {
                    pm.dismiss();
                }
            }
            // A null path means the write failed. The user gets an error toast and stays on the
            // editor.
            if (path == null) {
                hideSavingState();
                Toast.makeText(getActivity(), R.string.toast_unexpected_error, Toast.LENGTH_SHORT).show();
                return;
            }

            Intent intent = new Intent(getActivity(), BackgroundActivity.class);
            intent.putExtra("img_path_er", path);
            getActivity().startActivity(intent);

            hideSavingState();
        }
    }

    private void startStroke(TouchImageView imageView, Bitmap bitmap, float touchX, float touchY) {
        // Converts a touch to working-bitmap pixels: subtract the brush offset from Y, subtract
        // the view's pan translation, and divide by zoom. For example, a touch at (540, 900) with
        // offset 250, translation (40, 100) and zoom 2 maps to (250, 275).
        float zoomScale = getZoom();
        float touchYMain = touchY - brushWidth;

        // Starting a new stroke drops anything that could be redone, because that history no
        // longer follows on.
        if (this.redoPaths.size() > 0) {
            clearRedoHistory();
        }

        PointF translation = getTranslation();
        int imageX = (int) ((float) ((double) (touchX - translation.x) / ((double) zoomScale)));
        int imageY = (int) ((float) ((double) (touchYMain - translation.y) / ((double) zoomScale)));

        this.currentPath.moveTo(imageX, imageY);
        if (this.mode == MODE_LASSO) {
            this.lassoX = imageX;
            this.lassoY = imageY;
        }
        // The width is stored in bitmap pixels so the stroke looks as wide as the brush marker at
        // the current zoom. For example, 70 at zoom 2 gives 35.
        this.strokeWidth = (int) ((brushSize / zoomScale));
    }

    private void continueStroke(TouchImageView imageView, Bitmap bitmap, float touchX, float touchY) {
        // The count stops at moveThreshold. Reaching it sets moveLimitReached, which keeps later
        // multi-finger events in the drawing branch.
        if (this.moveCount < this.moveThreshold) {
            this.moveCount++;
            if (this.moveCount == this.moveThreshold) {
                this.moveLimitReached = true;
            }
        }
        float zoomValue = getZoom();
        float touchYOne = touchY - brushWidth;
        PointF e = getTranslation();
        int imageX = (int) (((float) ((double) (touchX - e.x) / ((double) zoomValue))));
        int imageY = (int) (((float) ((double) (touchYOne - e.y) / ((double) zoomValue))));
        // The bounds are strict, so a point on row or column 0 does not count as inside. Every
        // point is still added to the path.
        if (!this.strokeStarted && imageX > 0 && imageX < bitmap.getWidth()) {
            if (imageY > 0 && imageY < bitmap.getHeight()) {
                this.strokeStarted = true;
            }
        }

        this.currentPath.lineTo(imageX, imageY);
    }

    public void updateBrushPosition(float x, float y) {
        this.brushView.offset = brushWidth;
        this.brushView.centerX = x;
        this.brushView.centerY = y;
        this.brushView.radius = brushSize / 2.0f;
        this.brushView.invalidate();
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        touchX = event.getX();
        touchY = event.getY();
        int action = event.getAction();

        // Drawing branch. It is used when not in zoom mode and either one finger is down or the
        // gesture has already moved 20 times. Other events fall through to pan and zoom below.
        if (!panEnabled && (event.getPointerCount() == 1 || this.moveLimitReached)) {
            // busyState stays 0, so this matches ACTION_DOWN
            if (action == this.busyState) {
                Log.d("action", " action_down");
                this.strokeStarted = false;
                // The down event also goes to the image view, so a later pinch in the same gesture
                // has a starting point.
                this.imageView.onTouchEvent(event);
                this.touchState = 1;
                this.moveCount = 0;
                this.moveLimitReached = false;
                if (this.mode == MODE_ERASE || this.mode == MODE_PATTERN || this.mode == MODE_LASSO) {
                    startStroke((TouchImageView) v, this.workBitmap, event.getX(), event.getY());
                }
                if (this.mode == MODE_LASSO) {
                    this.brushView.startLasso(event.getX(), event.getY());
                }
                updateBrushPosition(event.getX(), event.getY());
                return true;
            }

            if (action == MotionEvent.ACTION_MOVE) {
                Log.d("action", " action_move");
                if (this.touchState == 1) {
                    this.touchX = event.getX();
                    this.touchY = event.getY();
                    if (this.mode == MODE_LASSO) {
                        Log.d("action", "Lasso");
                        this.brushView.extendLasso(event.getX(), event.getY());
                    }
                    updateBrushPosition(this.touchX, this.touchY);
                    if (this.mode == MODE_ERASE || this.mode == MODE_PATTERN || this.mode == MODE_LASSO) {
                        Log.d("action", "xxxxx");
                        // With the lock on in eraser mode (lockToggled true, lockActive false),
                        // moves only update the marker and nothing is drawn. Restore and lasso set
                        // lockActive, so the lock does not affect them.
                        if (!lockToggled || lockActive) {
                            continueStroke((TouchImageView) v, this.workBitmap, this.touchX, this.touchY);
                        }
                        // A lasso is not drawn into the bitmap while moving. Only the brush view's
                        // outline grows, and the cut happens on release.
                        if (this.mode != MODE_LASSO && (!lockToggled || lockActive)) {
                            drawStrokePath();
                        }
                    }
                }
                return true;
            }

            // Any action other than up or pointer-up, such as cancel, is reported as not handled.
            if (action != MotionEvent.ACTION_UP && action != MotionEvent.ACTION_POINTER_UP) {
                if (action != MotionEvent.ACTION_UP && action != MotionEvent.ACTION_POINTER_UP) {
                    return false;
                }
                Log.d("action", " action_up");
                this.touchState = 0;
                return true;
            }

            Log.d("action", " 4");
            // On release, fill tools act on the tap point. Strokes need at least one move, and
            // they, and the lasso cut, are recorded only if some point fell inside the bitmap.
            if (this.touchState == 1) {
                if (this.mode == MODE_FILL) {
                    AppLog.log("TOLERANCE " + tolerance);
                    magicFillAt(event.getX(), event.getY());
                } else if (this.mode == MODE_MAGIC_WAND) {
                    fillAtTap(event.getX(), event.getY());
                } else if ((this.mode == MODE_ERASE || this.mode == MODE_PATTERN || this.mode == MODE_LASSO) && this.moveCount > 0) {
                    if (this.mode == MODE_LASSO) {
                        Log.d("action", "zzzzzzz");
                        this.brushView.lassoPath.reset();
                        this.brushView.invalidate();
                        if (this.strokeStarted) {
                            clipToLassoPath();
                        }
                    }
                    if (this.strokeStarted) {
                        pushHistory();
                    }
                }
            }
            this.moveLimitReached = false;
            this.moveCount = 0;
            this.touchState = 0;
            return true;
        }

        AppLog.log("action   " + panEnabled);
        // A second finger arrived during a stroke. The partly drawn stroke is dropped by replaying
        // history or clearing the outline. touchState 5 then keeps further moves from drawing
        // until the next down event.
        if (this.moveCount > 0) {
            if (this.mode == MODE_ERASE || this.mode == MODE_PATTERN) {
                redrawAll(false);
                this.currentPath.reset();
            } else if (this.mode == MODE_LASSO) {
                this.brushView.lassoPath.reset();
                this.brushView.invalidate();
                this.currentPath.reset();
            }
            this.moveCount = 0;
        }
        this.imageView.onTouchEvent(event);
        this.touchState = 5;
        return true;
    }

    public void redrawAll(boolean noColor) {
        // Rebuilds the working bitmap from backupBitmap by replaying every history entry in order
        // with the same paint the entry was made with. Undo, redo, tool switches and cancelled
        // strokes all depend on this.
        this.workCanvas.drawColor(0, PorterDuff.Mode.CLEAR);
        this.workCanvas.drawBitmap(this.backupBitmap, 0, 0, null);
        for (int i = 0; i < this.paths.size(); i++) {
            int strokeWidth = strokeWidths.get(i);
            int toolType = toolTypes.get(i);
            Paint paint = new Paint();
            if (toolType == MODE_ERASE) {
                paint.setColor(0);
                paint.setStyle(Paint.Style.STROKE);
                paint.setAntiAlias(true);
                paint.setStrokeJoin(Paint.Join.ROUND);
                paint.setStrokeCap(Paint.Cap.ROUND);
                paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));
                paint.setStrokeWidth(strokeWidth);
                this.workCanvas.drawPath(this.paths.get(i), paint);
            } else if (toolType == MODE_PATTERN) {
                paint.setStrokeWidth(strokeWidth);
                paint.setStyle(Paint.Style.STROKE);
                paint.setAntiAlias(true);
                paint.setStrokeJoin(Paint.Join.ROUND);
                paint.setStrokeCap(Paint.Cap.ROUND);
                BitmapShader bp = new BitmapShader(this.scaledBitmap, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
                paint.setColor(0xFFffffff);
                paint.setShader(bp);
                this.workCanvas.drawPath(this.paths.get(i), paint);
            } else if (toolType == MODE_LASSO) {
                // A lasso entry keeps only the pixels inside its path, working on a snapshot of
                // the bitmap as it is at that point in the replay.
                Bitmap canvasCopy = this.workBitmap.copy(this.workBitmap.getConfig(), true);
                new Canvas(canvasCopy).drawBitmap(this.workBitmap, 0, 0, null);
                Canvas cutCanvas = new Canvas(this.workBitmap);
                cutCanvas.drawColor(0, PorterDuff.Mode.CLEAR);
                Paint cutPaint = new Paint();
                cutCanvas.drawPath(this.paths.get(i), cutPaint);
                cutPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
                cutCanvas.drawBitmap(canvasCopy, 0, 0, cutPaint);
            } else if (toolType == MODE_LASSO_CUT) {
                Vector<Point> points = this.strokePoints.get(i);
                for (int j = 0; j < points.size(); j++) {
                    Point point = points.get(j);
                    // Fill entries clear exactly the recorded pixels back to transparent.
                    this.workBitmap.setPixel(point.x, point.y, 0);
                }
            }
        }

        // In restore mode, erased areas are shown as the original under a green tint with alpha
        // 150. This is done by drawing the original, tinting it, and drawing the replayed result
        // on top. Passing true skips both the tint and the invalidate.
        if (!noColor) {
            if (this.mode == MODE_PATTERN) {
                Bitmap bb = this.workBitmap.copy(this.workBitmap.getConfig(), false);
                this.workCanvas.drawBitmap(this.scaledBitmap, 0, 0, null);
                this.workCanvas.drawColor(Color.argb(150, 0, 0xff, 0x14));
                this.workCanvas.drawBitmap(bb, 0, 0, null);
            }
            this.imageView.invalidate();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Moves the newest entry of each history list to the end of the matching redo list.
            // For example, with 3 entries, entry 2 moves and undo stays lit. Only the last undo
            // dims the icon. hasPendingFill is cleared so a tolerance change cannot redo a fill
            // that has been undone.
            case R.id.btn_undo:
                if (busyState != 0) {
                    System.out.println("bangladesh: undoBtnClicked return");
                    return;
                }
                this.hasPendingFill = false;
                int paths = this.paths.size();
                if (paths != 0) {
                    if (paths == 1) {
                        setUndoAlpha(0.5f);
                    }
                    paths = paths - 1;
                    this.redoPoints.add(this.strokePoints.remove(paths));
                    this.redoPaths.add(this.paths.remove(paths));
                    this.redoToolTypes.add(this.toolTypes.remove(paths));
                    this.redoStrokeWidths.add(this.strokeWidths.remove(paths));
                    setRedoAlpha(1f);
                    redrawAll(false);
                }
                break;

            case R.id.btn_redo:
                if (busyState != 0) {
                    return;
                }
                this.hasPendingFill = false;
                // Takes back the most recently undone entry, which is the last in the redo lists,
                // and replays it on top.
                int redone = this.redoPaths.size();
                if (redone != 0) {
                    if (redone == 1) {
                        setRedoAlpha(0.5f);
                    }
                    redone = redone - 1;
                    this.strokePoints.add(this.redoPoints.remove(redone));
                    this.paths.add(this.redoPaths.remove(redone));
                    this.toolTypes.add(this.redoToolTypes.remove(redone));
                    this.strokeWidths.add(this.redoStrokeWidths.remove(redone));
                    setUndoAlpha(1f);
                    redrawAll(false);
                }
                break;

            case R.id.btn_done:
                if (busyState != 0) {
                    return;
                }
                // In restore mode the tint is first removed with redrawAll(true), the result is
                // built from the untinted bitmap, and then the tint is put back for display.
                if (mode == MODE_PATTERN) {
                    redrawAll(true);
                    buildResultBitmap();
                    Bitmap bb = this.workBitmap.copy(this.workBitmap.getConfig(), false);
                    this.workCanvas.drawBitmap(this.scaledBitmap, 0, 0, null);
                    this.workCanvas.drawColor(Color.argb(150, 0, 0xff, 0x14));
                    this.workCanvas.drawBitmap(bb, 0, 0, null);
                } else {
                    buildResultBitmap();
                }

                // Runs on the thread pool so the PNG write stays off the main thread.
                new SaveBitmapTask(resultBitmap).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

                break;

            case R.id.btn_exit:
                onExitRequested();
                break;

            case R.id.btn_lock_eraser:
                // Toggles the eraser lock. onTouch reads it only while lockActive is false, which
                // means in eraser mode.
                lockToggled = !lockToggled;
                btnLock.setImageResource(lockToggled ? R.drawable.ic_lock : R.drawable.ic_unlock);

                break;
        }
    }

    @Override
    public void onResetAll() {
        // Starts over from the unedited image. The history is cleared, the original is drawn into
        // the working bitmap, and backupBitmap is replaced with a fresh copy so later replays
        // start from the original too.
        clearHistory();
        this.workCanvas.drawBitmap(this.scaledBitmap, 0, 0, null);
        if (this.backupBitmap != null) {
            this.backupBitmap.recycle();
            this.backupBitmap = null;
        }
        this.backupBitmap = this.scaledBitmap.copy(this.scaledBitmap.getConfig(), true);
        this.imageView.invalidate();
        setRedoAlpha(0.5f);
        setUndoAlpha(0.5f);
        this.hasPendingFill = false;
    }

    @Override
    public void onOffsetChanged(int position) {
        brushWidth = position;
        syncBrushWidth();
    }

    @Override
    public void onSizeChanged(int progress) {
        AppLog.log("onSizeChange " + progress);
        // The slider is offset by 20, so progress 0 gives a 20-pixel brush and progress 50 gives
        // the default 70.
        brushSize = progress + 20;
        syncBrushRadius();
    }

    @Override
    public void onThresholdSelected(int value) {
        // Only the fill tools use tolerance. The new value is applied again only if the last edit
        // was a fill.
        if (this.mode == MODE_MAGIC_WAND || this.mode == MODE_FILL) {
            AppLog.log("TOLERANCE  " + tolerance);
            tolerance = value;
            if (!this.hasPendingFill) {
                return;
            }
            // Re-apply the last fill with the new tolerance
            if (this.mode == MODE_FILL) {
                // A fill redone this way first removes its previous history entry through
                // fillRequested, then fills again from the same seed.
                this.fillRequested = true;
                runFloodFill();
            } else if (this.mode == MODE_MAGIC_WAND) {
                replaceSimilarColor(this.workBitmap, this.workBitmap.getPixel(this.seedX, this.seedY), 0);
            }
        }
    }

    @Override
    public void onRestoreTool() {
        // Restore mode hides the lock and sets lockActive so strokes always draw. The green tint
        // is drawn once here when coming from another mode, and redrawAll keeps it while the mode
        // stays MODE_PATTERN.
        btnLock.setVisibility(View.GONE);
        lockActive = true;
        if (this.mode != MODE_PATTERN) {
            Bitmap b = this.workBitmap.copy(this.workBitmap.getConfig(), false);
            this.workCanvas.drawBitmap(this.scaledBitmap, 0, 0, null);
            this.workCanvas.drawColor(Color.argb(150, 0, 0xff, 0x14));
            this.workCanvas.drawBitmap(b, 0, 0, null);
        }
        this.imageView.setPan(false);
        this.panEnabled = false;
        this.mode = MODE_PATTERN;
        this.brushView.setMode(1);
        this.brushView.invalidate();
    }

    @Override
    public void onEraserTool() {
        btnLock.setVisibility(View.VISIBLE);
        // Eraser mode shows the lock button and makes the lock toggle take effect in onTouch.
        lockActive = false;
        // The mode is set before redrawAll so the replay leaves out the restore tint, which is
        // only drawn when the mode is MODE_PATTERN.
        if (this.mode == MODE_PATTERN) {
            this.mode = MODE_ERASE;
            redrawAll(false);
        }
        this.imageView.setPan(false);
        this.panEnabled = false;
        this.mode = MODE_ERASE;
        this.brushView.setMode(1);
        this.brushView.invalidate();
    }

    @Override
    public void onLassoTool() {
        btnLock.setVisibility(View.GONE);
        lockActive = true;
        if (this.mode == MODE_PATTERN) {
            this.mode = MODE_LASSO;
            redrawAll(false);
        }
        this.imageView.setPan(false);
        this.panEnabled = false;
        this.mode = MODE_LASSO;
        // The brush view is switched to its lasso style, and the outline is drawn there during the
        // gesture.
        this.brushView.setMode(3);
        this.brushView.invalidate();
    }

    @Override
    public void onAutoTool() {
        btnLock.setVisibility(View.GONE);
        // Entering fill mode from another tool drops any pending fill, so a threshold change
        // cannot redo a fill made earlier.
        if (this.mode != MODE_FILL) {
            this.hasPendingFill = false;
        }
        if (this.mode == MODE_PATTERN) {
            this.mode = MODE_FILL;
            redrawAll(false);
        }
        this.brushView.setMode(2);
        this.mode = MODE_FILL;
        this.imageView.setPan(false);
        this.panEnabled = false;
        this.brushView.invalidate();
    }

    @Override
    public void onZoomTool() {
        btnLock.setVisibility(View.GONE);
        // Only panning is turned on; mode stays as it was. The touch handler then sends events to
        // the image view, and the next tool callback turns panning off again.
        this.imageView.setPan(true);
        this.panEnabled = true;
        this.brushView.setMode(0);
        this.brushView.invalidate();
    }

    @Override
    public void onExit() {
        getActivity().finish();
    }

    // Burns the oldest history entry into the backup bitmap before it is dropped.
    public void applyHistoryToBackup() {
        // Mirrors one step of redrawAll for entry 0 only, drawing into backupBitmap. pushHistory
        // must call this before it removes that entry, or the edit would be lost from later
        // replays.
        Canvas backupCanvas = new Canvas(this.backupBitmap);
        for (int i = 0; i < 1; i++) {
            int strokeWidth = strokeWidths.get(i);
            int toolType = toolTypes.get(i);
            Paint paint = new Paint();
            if (toolType == MODE_ERASE) {
                paint.setColor(0);
                paint.setStyle(Paint.Style.STROKE);
                paint.setAntiAlias(true);
                paint.setStrokeJoin(Paint.Join.ROUND);
                paint.setStrokeCap(Paint.Cap.ROUND);
                paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));
                paint.setStrokeWidth(strokeWidth);
                backupCanvas.drawPath(this.paths.get(i), paint);
            } else if (toolType == MODE_PATTERN) {
                paint.setStrokeWidth(strokeWidth);
                paint.setStyle(Paint.Style.STROKE);
                paint.setAntiAlias(true);
                paint.setStrokeJoin(Paint.Join.ROUND);
                paint.setStrokeCap(Paint.Cap.ROUND);
                BitmapShader bp = new BitmapShader(this.scaledBitmap, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
                paint.setColor(0xFFffffff);
                paint.setShader(bp);
                backupCanvas.drawPath(this.paths.get(i), paint);
            } else if (toolType == MODE_LASSO) {
                // Same lasso clipping as in redrawAll, applied to the base image.
                Bitmap canvasCopy = this.backupBitmap.copy(this.backupBitmap.getConfig(), true);
                new Canvas(canvasCopy).drawBitmap(this.backupBitmap, 0, 0, null);
                Canvas cutCanvas = new Canvas(this.backupBitmap);
                cutCanvas.drawColor(0, PorterDuff.Mode.CLEAR);
                Paint cutPaint = new Paint();
                cutPaint.setAntiAlias(true);
                cutCanvas.drawPath(this.paths.get(i), cutPaint);
                cutPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
                cutCanvas.drawBitmap(canvasCopy, 0, 0, cutPaint);
            } else if (toolType == MODE_LASSO_CUT) {
                Vector<Point> points = this.strokePoints.get(i);
                for (int j = 0; j < points.size(); j++) {
                    Point point = points.get(j);
                    this.backupBitmap.setPixel(point.x, point.y, 0);
                }
            }
        }
    }

    public float getZoom() {
        // Zoom and translation come from the image view. Every touch-to-pixel conversion uses
        // both.
        return this.imageView.getCurrentZoom();
    }

    public PointF getTranslation() {
        return this.imageView.getTransForm();
    }

    public void setupFooter() {
        // Replaces the footer with a new MenuFragment that reports tool and size changes back to
        // this fragment.
        getChildFragmentManager().beginTransaction().replace(R.id.menu_footer, MenuFragment.newInstance(this, this).setActions(this)).commit();
    }

    public void onExitRequested() {
        // Exiting is blocked while a save is running.
        if (isSaving) {
            return;
        }
        ExitDialog.newInstance(this)
                .show(requireActivity().getSupportFragmentManager(), ExitDialogFragment.class.getSimpleName());
    }

    @Override
    public void onSaveComplete(boolean success) {
        // Starts BackgroundActivity without a file path. The Done flow passes the path through
        // SaveBitmapTask instead.
        Intent intent = new Intent(getActivity(), BackgroundActivity.class);
        getActivity().startActivity(intent);
    }

    public void clearHistory() {
        // Empties both history and redo, and dims both icons. backupBitmap is not touched.
        setUndoAlpha(0.5f);
        setRedoAlpha(0.5f);
        this.strokePoints.clear();
        this.redoPoints.clear();
        this.paths.clear();
        this.strokeWidths.clear();
        this.toolTypes.clear();
        this.redoPaths.clear();
        this.redoStrokeWidths.clear();
        this.redoToolTypes.clear();
    }

    @Override
    public void onDestroyView() {

        // The replay without tint runs before any bitmap is freed. recycleBitmap skips bitmaps
        // already freed, so a scaledBitmap that is the original itself is freed only once.
        redrawAll(true);
        recycleBitmap(this.backupBitmap);
        recycleBitmap(this.originalBitmap);
        recycleBitmap(this.scaledBitmap);
        recycleBitmap(this.workBitmap);
        recycleBitmap(this.resultBitmap);
        super.onDestroyView();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void handleBack() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        return inflater.inflate(R.layout.fragment_library_eraser, container, false);

    }

    // Reverts the last fill entry so it can be redone with a new tolerance.
    public void undoLastFill() {
        // Requires at least one history entry. If the newest entry is a fill, each recorded pixel
        // is set back to the unedited image's colour and the entry is removed from all four lists.
        // Otherwise nothing changes.
        int i = this.paths.size() - 1;
        if (this.toolTypes.get(i) == MODE_LASSO_CUT) {
            Vector<Point> points = this.strokePoints.get(i);
            for (int j = 0; j < points.size(); j++) {
                Point point = points.get(j);
                this.workBitmap.setPixel(point.x, point.y, this.scaledBitmap.getPixel(point.x, point.y));
            }
            this.strokePoints.remove(i);
            this.paths.remove(i);
            this.toolTypes.remove(i);
            this.strokeWidths.remove(i);
        }
    }

    private void fillAtTap(float touchX, float touchY) {
        // Uses footerOffset rather than brushWidth as the vertical offset. For example, a tap at
        // (300, 700) with offset 198, translation (0, 50) and zoom 1 maps to pixel (300, 452).
        this.hasPendingFill = false;
        float zoom = getZoom();
        float offsetY = touchY - this.footerOffset;
        PointF translation = getTranslation();
        double d = (double) (touchX - translation.x);
        double d2 = (double) zoom;
        Double.isNaN(d);
        Double.isNaN(d2);
        int tapX = (int) ((float) (d / d2));
        double d3 = (double) (offsetY - translation.y);
        Double.isNaN(d3);
        Double.isNaN(d2);
        int tapY = (int) ((float) (d3 / d2));

        if (tapX >= 0 && tapX < this.workBitmap.getWidth() && tapY >= 0 && tapY < this.workBitmap.getHeight()) {
            // A transparent pixel cannot start a replace, because isSimilarColor never matches
            // colour 0.
            if (this.workBitmap.getPixel(tapX, tapY) != 0) {
                this.seedX = tapX;
                this.seedY = tapY;

                replaceSimilarColor(this.workBitmap, this.workBitmap.getPixel(tapX, tapY), 0);
                // An entry is recorded only if some pixel was cleared, and that clears the redo
                // stack. hasPendingFill lets a later tolerance change redo this replace.
                if (this.currentPoints.size() != 0) {
                    this.hasPendingFill = true;
                    if (this.redoPaths.size() > 0) {
                        clearRedoHistory();
                    }
                    pushHistory();
                }
            }
        }
    }

    @Override
    public void onPixelErased(int x, int y) {
        // Each pixel reported by the colour eraser is collected here in arrival order.
        this.collectedPoints.add(new Point(x, y));
    }

    @Override
    public void onCreate(Bundle inState) {
        super.onCreate(inState);
    }

    private void magicFillAt(float touchX, float touchY) {
        this.hasPendingFill = false;
        float zoom = getZoom();
        float offsetY = touchY - this.footerOffset;
        PointF t = getTranslation();
        double d = (double) (touchX - t.x);
        double d2 = (double) zoom;
        Double.isNaN(d);
        Double.isNaN(d2);
        int left = (int) ((float) (d / d2));
        double d3 = (double) (offsetY - t.y);
        Double.isNaN(d3);
        Double.isNaN(d2);
        int top = (int) ((float) (d3 / d2));
        // Taps outside the bitmap leave hasPendingFill false and do nothing. Inside it,
        // fillRequested is cleared so this fill adds a new entry instead of replacing the last
        // one.
        if (left >= 0 && left < this.workBitmap.getWidth() && top >= 0 && top < this.workBitmap.getHeight()) {
            this.hasPendingFill = true;
            this.seedX = left;
            this.seedY = top;
            this.fillRequested = false;
            runFloodFill();
        }
    }

    /**
     * Frees a bitmap only if it exists and is not already freed. Errors are logged so teardown can
     * continue.
     */
    private void recycleBitmap(Bitmap bmp) {
        try {
            if (bmp != null && !bmp.isRecycled()) {
                bmp.recycle();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public boolean loadImage(String path) {
        // Returns false, without touching the current image, when the path does not exist.
        // Otherwise it frees the old image and has BitmapLoader.loadScaled decode the file using
        // the screen's pixel width and height.
        if (!new File(path).exists()) {
            return false;
        }
        if (this.originalBitmap != null) {
            this.originalBitmap.recycle();
            this.originalBitmap = null;
        }
        DisplayMetrics metrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
        this.originalBitmap = new BitmapLoader(requireContext())
                .loadScaled(path, metrics.widthPixels, metrics.heightPixels);
        return true;
    }

    // Scanline flood fill from the seed point, recording every cleared pixel.
    private void floodFill(Bitmap image, Point node, int targetColor, int replacementColor) {
        // A transparent target cannot be filled and clears hasPendingFill so runFloodFill records
        // nothing. Each cleared pixel becomes 0, which isSimilarColor never matches, so no pixel
        // is cleared twice and the loop ends. Queued duplicates fail the check at the top. Every
        // comparison is against the seed colour, not the neighbour's, so the region does not
        // drift.
        if (targetColor == 0) {
            this.hasPendingFill = false;
            return;
        }
        Queue<Point> queue = new LinkedList<>();
        queue.add(node);
        while (queue.size() > 0) {
            Point n = queue.poll();
            if (isSimilarColor(image.getPixel(n.x, n.y), targetColor)) {
                Point west = new Point(n.x + 1, n.y);
                // Walks left from the seed and clears each matching pixel, queuing matching pixels
                // above and below it, down to column 0.
                while (n.x >= 0 && isSimilarColor(image.getPixel(n.x, n.y), targetColor)) {
                    image.setPixel(n.x, n.y, replacementColor);
                    this.currentPoints.add(new Point(n.x, n.y));
                    if (n.y > 0 && isSimilarColor(image.getPixel(n.x, n.y - 1), targetColor)) {
                        queue.add(new Point(n.x, n.y - 1));
                    }
                    if (n.y < image.getHeight() - 1 && isSimilarColor(image.getPixel(n.x, n.y + 1), targetColor)) {
                        queue.add(new Point(n.x, n.y + 1));
                    }
                    n.x--;
                }
                // Walks right from n.x + 1 up to the last column.
                while (west.x < image.getWidth() && isSimilarColor(image.getPixel(west.x, west.y), targetColor)) {
                    image.setPixel(west.x, west.y, replacementColor);
                    this.currentPoints.add(new Point(west.x, west.y));
                    if (west.y > 0 && isSimilarColor(image.getPixel(west.x, west.y - 1), targetColor)) {
                        queue.add(new Point(west.x, west.y - 1));
                    }
                    if (west.y < image.getHeight() - 1 && isSimilarColor(image.getPixel(west.x, west.y + 1), targetColor)) {
                        queue.add(new Point(west.x, west.y + 1));
                    }
                    west.x++;
                }
            }
        }
    }

    public boolean isSimilarColor(int baseColor, int currentColor) {
        // Fully transparent black never counts as similar, which stops fills at cleared pixels.
        // Alpha is ignored. Each RGB channel must differ by at most tolerance. With tolerance 25,
        // (200,100,50) and (220,90,60) differ by 20, 10 and 10 and match, while a red of 230
        // differs by 30 and does not.
        if (baseColor == 0 || currentColor == 0) {
            return false;
        }
        if (baseColor == currentColor) {
            return true;
        }
        int redDif1 = Math.abs(Color.red(baseColor) - Color.red(currentColor));
        int greenDif = Math.abs(Color.green(baseColor) - Color.green(currentColor));
        int blueDif = Math.abs(Color.blue(baseColor) - Color.blue(currentColor));
        if (redDif1 > tolerance || greenDif > tolerance || blueDif > tolerance) {
            return false;
        }
        return true;
    }

    public void replaceSimilarColor(Bitmap image, int originalColor, int replacementColor) {
        // Clears every similar pixel in the whole bitmap, whether or not it touches the seed. Each
        // cleared pixel is added to currentPoints so the change can be undone and replayed.
        int w = image.getWidth();
        int h = image.getHeight();
        for (int x = 0; x < w; x++) {
            for (int y = 0; y < h; y++) {
                int pixel = image.getPixel(x, y);
                if (isSimilarColor(pixel, originalColor)) {
                    image.setPixel(x, y, replacementColor);
                    this.currentPoints.add(new Point(x, y));
                }
            }
        }

        imageView.invalidate();
    }

    public void clearRedoHistory() {
        // Called whenever a new edit is recorded, because redo entries only apply to the history
        // they were undone from.
        setRedoAlpha(0.5f);
        redoPoints.clear();
        this.redoPaths.clear();
        this.redoStrokeWidths.clear();
        this.redoToolTypes.clear();
    }

    private void setUndoAlpha(float val) {
        // 1 makes the icon look enabled and 0.5 makes it look dimmed. Clicks are not blocked; the
        // undo and redo handlers check list sizes themselves.
        this.imgUndo.setAlpha(val);
    }

    private void setRedoAlpha(float val) {
        this.imgRedo.setAlpha(val);
    }


}
