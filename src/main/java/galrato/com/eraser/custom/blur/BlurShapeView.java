/*
 * Draws an image as a blurred background, with a sharp region showing through a movable frame made
 * of a mask bitmap and a shadow bitmap. setSourceBitmap stores the image, builds a blurred copy no
 * more than 400 pixels wide, and sets the matrix that maps image pixels to view pixels. setFrame
 * builds or loads the mask and shadow, and updateFrameMatrix fits them to the image. Drags,
 * pinches and twists then post-multiply frameMatrix. drawContent paints the view, and drawFinal
 * repeats the same layering onto a larger output canvas using scaled copies of both matrices.
 */
package galrato.com.eraser.custom.blur;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;

import app.image.BitmapBlur;
import galrato.com.eraser.custom.splash.ReDrawView;
import galrato.com.eraser.image.BitmapLoader;

public class BlurShapeView extends ReDrawView {

    /**
     * shape clips the sharp image to the frame mask; touch clips it to the finger path instead.
     */
    public enum ShapeMode {
        shape, touch
    }

    private ShapeMode mode = ShapeMode.shape;

    /**
     * FRAME_CIRCLE is drawn in code, and FRAME_ROTATED gets a tilted fit in updateFrameMatrix.
     * Every other id picks asset files by its number.
     */
    protected static final int FRAME_NONE = 0;
    protected static final int FRAME_CIRCLE = 1;
    protected static final int FRAME_RECT = 2;
    protected static final int FRAME_ROTATED = 3;

    private Bitmap sourceBitmap;
    private Bitmap blurredBitmap;
    private Bitmap maskBitmap;
    /**
     * Maps mask and shadow pixels to view pixels. updateFrameMatrix rebuilds it from scratch,
     * which discards any earlier drag, pinch or twist.
     */
    private Matrix frameMatrix;
    private Matrix sourceMatrix;
    private Bitmap shadowBitmap;
    private int frameId = FRAME_CIRCLE;
    /**
     * Holds the same factor as sourceMatrix. updateFrameMatrix appends it last, so the frame is
     * placed in image pixels first and then brought to view scale.
     */
    private float sourceScale = 1;

    protected float lastAngle;
    protected float lastScale;

    private static final float TOUCH_TOLERANCE = 4;

    private int saveLayerCount;
    private float lastX, lastY;



    /**
     * 0 is idle, 1 a one-finger drag, 2 a finger just lifted, 3 a two-finger pinch.
     */
    protected int touchState = 0;
    protected PointF downPoint = new PointF();
    protected PointF midPoint = new PointF();
    protected PointF currentPoint = new PointF();
    private float initialScale;


    private Path touchPath =  new Path();

    public BlurShapeView(Context c) {
        this(c, null);
    }

    public BlurShapeView(Context c, AttributeSet attrs) {
        this(c, attrs, 0);
    }

    public BlurShapeView(Context c, AttributeSet attrs, int defStyle) {
        super(c, attrs, defStyle);
        setFrame(FRAME_CIRCLE);
    }

    private float blurRadiusFor(int strength) {
        // Maps a strength of 0 to 100 onto a radius of 5 to 55. For example, 50 gives 5 + 50 * 50
        // / 100 = 30.
        return lerp(strength, 5, 55);
    }

    private  float lerp(int perc, float from, float to){
        return from + (to-from) * perc / 100f;
    }

    private void updateFrameMatrix(){

        frameMatrix = new Matrix();
        if(sourceBitmap != null &&  !sourceBitmap.isRecycled()){
            if (maskBitmap != null && !maskBitmap.isRecycled()){
                int w = sourceBitmap.getWidth();
                int h = sourceBitmap.getHeight();
                // The rotated frame is fitted to the shorter side divided by 1.3, centered, then
                // tilted 15 degrees about the image center. For an 800x1200 image and a 400x400
                // mask, the scale is 800 / 1.3 / 400 ≈ 1.54, so the mask spans about 615 pixels
                // and is shifted by about (92, 292).
                if (frameId == FRAME_ROTATED){

                    if (w<h){
                        float scale = w/1.3f / maskBitmap.getWidth();
                        frameMatrix.postScale(scale,scale);
                    }else {
                        float scale = h/1.3f / maskBitmap.getHeight();
                        frameMatrix.postScale(scale, scale);
                    }
                    // Mapping the mask's far corner gives its scaled size, because only scaling
                    // has been applied at this point.
                    float pts[] = new float[]{maskBitmap.getWidth(),maskBitmap.getHeight()};
                    frameMatrix.mapPoints(pts);

                    frameMatrix.postTranslate((w-pts[0])/2,(h-pts[1])/2);
                    frameMatrix.postRotate(15, w/2, h/2);


                }else {

                    // Other frames fill the shorter side exactly and are centered along the longer
                    // side. For a 600x900 image with a 400x400 mask, a scale of 1.5 makes the mask
                    // 600 tall, so it moves down (900 - 600) / 2 = 150. pts[0] maps 0 and stays 0.
                    if (w < h) {
                        float scale = (float) w / maskBitmap.getWidth();
                        frameMatrix.postScale(scale, scale);
                        float pts[] = new float[]{0, maskBitmap.getHeight()};
                        frameMatrix.mapPoints(pts);
                        frameMatrix.postTranslate(pts[0], (h - pts[1]) / 2);

                    } else {
                        float scale = (float) h / maskBitmap.getHeight();
                        frameMatrix.postScale(scale, scale);
                        float pts[] = new float[]{maskBitmap.getWidth(), 0};
                        frameMatrix.mapPoints(pts);
                        frameMatrix.postTranslate((w - pts[0]) / 2, pts[1]);
                    }
                }
            }
        }
        frameMatrix.postScale(sourceScale, sourceScale);

    }

    private void finishTouchPath() {
        touchPath.lineTo(lastX, lastY);
        // lineTo ends the last segment, but the reset right after leaves the path empty, so
        // touch-mode drawing shows only the stroke of the gesture in progress.
        touchPath.reset();
    }

    public void setFrame(int frameId) {

        // The old mask and shadow are recycled before their replacements are made, so only one
        // pair is held at a time.
        recycleFrameBitmaps();

        if (frameId == FRAME_CIRCLE) {

            // The circle's radius is SIZE / 2 - 15 = 185, which leaves a 15-pixel margin that the
            // 12-pixel shadow spreads into.
            int SIZE = 400;
            maskBitmap = Bitmap.createBitmap(SIZE, SIZE, Bitmap.Config.ARGB_8888);
            shadowBitmap = Bitmap.createBitmap(SIZE, SIZE, Bitmap.Config.ARGB_8888);

            Canvas canvas = new Canvas(maskBitmap);
            Canvas shadowCanvas = new Canvas(shadowBitmap);

            paint.setColor(0xFFFFFFFF);
            canvas.drawCircle(SIZE / 2, SIZE / 2, SIZE / 2 - 15, paint);

            paint.setColor(0xFF000000);
            paint.setShadowLayer(12,0,0,0xFF000000);

            shadowCanvas.drawCircle(SIZE / 2, SIZE / 2, SIZE / 2 - 15, paint);
            // Clears the shadow on the shared paint so later draws with it carry no shadow.
            paint.setShadowLayer(0,0,0,0);

        } else {

            // Other ids load numbered mask and shadow images. The frame matrix is then refitted to
            // whichever mask resulted.
            maskBitmap = BitmapLoader.load(getResources(), "blur/blur_frame/" + frameId + "_mask.png");
            shadowBitmap = BitmapLoader.load(getResources(), "blur/blur_frame/" + frameId + "_shadow.png");
        }

        this.frameId = frameId;

        updateFrameMatrix();
        invalidate();
    }

    /**
     * All three gesture methods post-concatenate, so they act in view coordinates on top of the
     * fitted placement. Scale and rotation pivot on midPoint, which onTouchEvent updates first.
     */
    public void translateBy(float x, float y){
        frameMatrix.postTranslate(x, y);
        invalidate();
    }

    public void scaleBy(float s){
        frameMatrix.postScale(s,s,midPoint.x,midPoint.y);
        invalidate();
    }

    public void rotateBy(float r){
        frameMatrix.postRotate(r, midPoint.x,midPoint.y);
        invalidate();
    }


    /**
     * These use pointer indices 0 and 1, whichever fingers hold them. The angle comes from atan2
     * and is in degrees, from -180 to 180.
     */
    private double pinchDistance(MotionEvent ev){
        float dx = ev.getX(0)-ev.getX(1);
        float dy = ev.getY(0)-ev.getY(1);
        return Math.sqrt(dx*dx+dy*dy);
    }

    private float pinchAngle(MotionEvent ev){
        float dx = ev.getX(0)-ev.getX(1);
        float dy = ev.getY(0)-ev.getY(1);
        return (float) Math.toDegrees(Math.atan2(dy, dx));
    }

    private void pinchMidpoint(PointF p, MotionEvent ev){
        float x = (ev.getX(0)+ev.getX(1))/2;
        float y = (ev.getY(0)+ev.getY(1))/2;
        p.set(x, y);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // getX and getY read pointer index 0, so a one-finger move tracks whichever finger
        // currently holds that index.
        currentPoint.set(event.getX(), event.getY());


            switch (event.getActionMasked()) {

                case MotionEvent.ACTION_DOWN:
                    Log.d("action down ", "");
                    startTouchPath(currentPoint);
                    touchState = 1;
                    downPoint.set(currentPoint.x, currentPoint.y);
                    break;
                case MotionEvent.ACTION_UP:
                    Log.d("ACTION_POINTER_DOWN up ", "");
                    finishTouchPath();
                    touchState = 0;
                    break;
                case MotionEvent.ACTION_POINTER_UP:
                    // The next move re-anchors instead of dragging, because index 0 may now belong
                    // to another finger, and its position would otherwise jump the frame.
                    touchState = 2;
                    break;

                case MotionEvent.ACTION_POINTER_DOWN:

                    Log.d("ACTION_POINTER_DOWN ", "ACTION_POINTER_DOWN " + event.getActionIndex());
                    // Only the second finger starts a pinch; a third finger leaves the state as it
                    // is. If the new finger takes index 0, currentPoint now belongs to it, so the
                    // drag anchor moves too. Recording the baseline distance and angle here makes
                    // the first move scale and rotate only by their change.
                    if (event.getPointerCount() == 2) {

                        if (event.getActionIndex() < 1) {
                            downPoint.set(currentPoint.x, currentPoint.y);
                        }
                        lastScale = (float)pinchDistance(event);
                        lastAngle = pinchAngle(event);
                        touchState = 3;
                        pinchMidpoint(midPoint, event);
                    }


                    break;
                case MotionEvent.ACTION_MOVE:
                    // The finger path is extended on every move, whatever the gesture state.
                    extendTouchPath(currentPoint);
                    float dx = (currentPoint.x - downPoint.x);
                    float dy = (currentPoint.y - downPoint.y);

                    // Dragging moves the frame by the change since the previous event, then
                    // re-anchors, so each step is relative.
                    if (touchState == 1) {
                        Log.d("ACTION_POINTER ", "1111");
                        translateBy( dx ,  dy );
                        downPoint.set(currentPoint.x, currentPoint.y);
                    }
                    if (touchState == 2) {
                        Log.d("ACTION_POINTER ", "222");
                        touchState = 1;
                        downPoint.set(currentPoint.x, currentPoint.y);
                    }

                    Log.d("MOVE ", " "+ touchState);
                    // During a pinch the frame is scaled by the ratio of the new finger distance
                    // to the last one; for example, 200 to 220 pixels gives 1.1. It is then
                    // rotated by the change in angle. Storing both values afterwards keeps each
                    // step relative.
                    if (touchState != 3) {
                        Log.d("ACTION_POINTER ", "333");
                        break;

                    } else {
                        Log.d("ACTION_POINTER ", "444");
                        float dist = (float)pinchDistance(event);
                        pinchMidpoint(midPoint, event);
                        Log.d("SACLE ", " " + dist/ lastScale);
                        scaleBy(dist/ lastScale);

                        lastScale = dist;
                        float ang = pinchAngle(event);
                        rotateBy(ang - lastAngle);
                            lastAngle = ang;

                    }


                    break;
            }

        // Returning true for every event keeps the rest of each gesture coming to this view.
        return true;
    }


    /**
     * Even with a null or recycled bitmap, both matrices are updated, but blurredBitmap is left as
     * it was.
     */
    public void setSourceBitmap(Bitmap bitmap, float scale) {

        this.sourceBitmap = bitmap;
        sourceMatrix = new Matrix();
        sourceMatrix.postScale(scale, scale);
        sourceScale = scale;

        if (sourceBitmap!=null && !sourceBitmap.isRecycled()){

            int width = sourceBitmap.getWidth();
            int height = sourceBitmap.getHeight();
            int destWidth = 400;
            int destHeight = 400;

            Bitmap scaledBitmap = null;

            // Blur a copy limited to 400px on each side
            if (width > destWidth || height > destHeight){

                // Width takes priority when both sides are large: 1600x1200 becomes 400x300, and
                // 1200x1600 becomes 400x533. Only a tall image no wider than 400 reaches the
                // height branch; for example, 300x800 becomes 150x400.
                if (width > destWidth){
                    scaledBitmap = Bitmap.createScaledBitmap(sourceBitmap, destWidth, (int) (height * ((destWidth + 0f) / width)), true);
                }else {
                    scaledBitmap = Bitmap.createScaledBitmap(sourceBitmap, (int) (width * ((destHeight + 0f) / height)), destHeight, true);
                }
            }else{
                scaledBitmap = sourceBitmap.copy(Bitmap.Config.ARGB_8888, true);
            }

            long t0 = System.currentTimeMillis();
            // The initial blur uses a fixed radius of 15. setBlurLevel later replaces it with a
            // radius from blurRadiusFor.
            blurredBitmap = BitmapBlur.stackBlur(scaledBitmap, 15, true);
        }
        updateFrameMatrix();
        invalidate();
    }


    /**
     * Rebuilds the blurred copy from the full source every time, recycling the previous copy
     * first. With no usable source it only invalidates. Level 0 gives radius 5 and level 100 gives
     * 55.
     */
    public void setBlurLevel(int level, Context c) {

        int blurRadius = (int) blurRadiusFor(level);

        if (sourceBitmap != null && !sourceBitmap.isRecycled()){
            int width = sourceBitmap.getWidth();
            int height = sourceBitmap.getHeight();
            int destWidth = 400;
            int destHeight = 400;

            Bitmap scaledBitmap = null;

            if (blurredBitmap != null && !blurredBitmap.isRecycled()){
                blurredBitmap.recycle();
            }
            blurredBitmap = null;
            if (width > destWidth || height > destHeight){

                if (width > destWidth){
                    scaledBitmap = Bitmap.createScaledBitmap(sourceBitmap, destWidth, (int) (height * ((destWidth + 0f) / width)), true);
                }else {
                    scaledBitmap = Bitmap.createScaledBitmap(sourceBitmap, (int) (width * ((destHeight + 0f) / height)), destHeight, true);
                }
            }else{
                scaledBitmap = sourceBitmap.copy(Bitmap.Config.ARGB_8888, true);
            }

            blurredBitmap = BitmapBlur.stackBlur(scaledBitmap, blurRadius, true);
        }
        invalidate();

    }

    private void startTouchPath(PointF point) {
        touchPath.reset();
        touchPath.moveTo(point.x, point.y);
        lastX = point.x;
        lastY = point.y;
    }

    private void extendTouchPath(PointF point) {

        float dx = Math.abs(point.x - lastX);
        float dy = Math.abs(point.y - lastY);
        // Moves under 4 pixels on both axes are skipped. Each accepted point ends a quadratic
        // curve at the midpoint between it and the previous point, with the previous point as the
        // control point, which smooths the stroke.
        if (dx >= TOUCH_TOLERANCE || dy >= TOUCH_TOLERANCE) {
            touchPath.quadTo(lastX, lastY, (point.x + lastX) / 2, (point.y + lastY) / 2);
            lastX = point.x;
            lastY = point.y;
        }
    }



    private void recycleFrameBitmaps() {
        if (maskBitmap != null && !maskBitmap.isRecycled()){
            maskBitmap.recycle();
        }
        maskBitmap = null;
        if (shadowBitmap != null && !shadowBitmap.isRecycled()){
            shadowBitmap.recycle();
        }
        shadowBitmap = null;
    }

    /**
     * Unlike recycleFrameBitmaps, this also frees the blurred copy. sourceBitmap is not recycled
     * here.
     */
    public void releaseBitmaps() {
        if (maskBitmap != null && !maskBitmap.isRecycled()){
            maskBitmap.recycle();
        }
        maskBitmap = null;

        if (shadowBitmap != null && !shadowBitmap.isRecycled()){
            shadowBitmap.recycle();
        }
        shadowBitmap = null;

        if (blurredBitmap != null && !blurredBitmap.isRecycled()){
            blurredBitmap.recycle();
        }
        blurredBitmap = null;



    }

    @Override
    public void drawContent(Canvas canvas) {

        if( blurredBitmap != null && !blurredBitmap.isRecycled()) {
            // The small blurred copy is stretched over bounds to form the background.
            canvas.drawBitmap(blurredBitmap, null, bounds, paint);
        }
        // The alpha is reset to opaque because the paint is shared with other drawing.
        paint.setAlpha(0xFF);

        if (mode == ShapeMode.shape) {
            if (maskBitmap != null && !maskBitmap.isRecycled()) {
                if (shadowBitmap != null && !shadowBitmap.isRecycled()){
                    canvas.drawBitmap(shadowBitmap, frameMatrix, paint);
                }
                // The shadow is drawn outside the layer, beneath the frame. The mask and the sharp
                // image are combined inside an offscreen layer, so srcInMode meets only the mask
                // and not the blurred background already on the canvas. restoreToCount then lays
                // the result over that background.
                int layer = canvas.saveLayer(0, 0, width, height, null, Canvas.ALL_SAVE_FLAG);


                if( maskBitmap != null && !maskBitmap.isRecycled()) {
                    canvas.drawBitmap(maskBitmap, frameMatrix, paint);
                }

                paint.setXfermode(srcInMode);

                if( sourceBitmap != null && !sourceBitmap.isRecycled()) {
                    canvas.drawBitmap(sourceBitmap, sourceMatrix, paint);
                }

                paint.setXfermode(null);

                canvas.restoreToCount(layer);
            }
        }
        if (mode == ShapeMode.touch) {

            int layer = canvas.saveLayer(0, 0, width, height, null, Canvas.ALL_SAVE_FLAG);

            // Uses the same layering as the shape branch, with the finger path in place of the
            // mask.
            canvas.drawPath(touchPath, paint);
            paint.setXfermode(srcInMode);

            canvas.drawBitmap(sourceBitmap, sourceMatrix, paint);

            paint.setXfermode(null);

            canvas.restoreToCount(layer);
        }

    }

    /**
     * Scales by the output width over the view width; for example, a 1000-pixel view drawn to 2000
     * pixels doubles both matrices. Scaling copies leaves the on-screen matrices untouched.
     */
    public void drawFinal(Canvas canvas){

        int width = canvas.getWidth();
        int height = canvas.getHeight();


        float scale = (float)width/ this.width;

        Matrix sMatrix = new Matrix();
        sMatrix.set(sourceMatrix);

        Matrix fMatrix = new Matrix();
        fMatrix.set(frameMatrix);

        sMatrix.postScale(scale, scale);
        fMatrix.postScale(scale, scale);


        if( blurredBitmap != null && !blurredBitmap.isRecycled()) {
            // Here the blur fills the whole output canvas rather than bounds.
            canvas.drawBitmap(blurredBitmap, null, new Rect(0,0,width,height), paint);
        }

        if (mode == ShapeMode.shape) {
            if (maskBitmap != null && !maskBitmap.isRecycled()) {
                canvas.drawBitmap(shadowBitmap, fMatrix, paint);
                int layer = canvas.saveLayer(0, 0, width, height, null, Canvas.ALL_SAVE_FLAG);


                canvas.drawBitmap(maskBitmap, fMatrix, paint);
                paint.setXfermode(srcInMode);
                canvas.drawBitmap(sourceBitmap, sMatrix, paint);

                paint.setXfermode(null);

                canvas.restoreToCount(layer);
            }
        }
        if (mode == ShapeMode.touch) {

            saveLayerCount = canvas.saveLayer(0, 0, canvas.getWidth(), canvas.getHeight(), null, Canvas.ALL_SAVE_FLAG);

            // The touched path is scaled like the matrices, so it meets the stretched blur.
            Matrix pathMatrix = new Matrix();
            pathMatrix.setScale(scale, scale);
            Path finalPath = new Path();
            touchPath.transform(pathMatrix, finalPath);
            canvas.drawPath(finalPath, paint);
            paint.setXfermode(srcInMode);
            canvas.drawBitmap(sourceBitmap, sMatrix, paint);

            paint.setXfermode(null);

            canvas.restoreToCount(saveLayerCount);
        }

    }


}
