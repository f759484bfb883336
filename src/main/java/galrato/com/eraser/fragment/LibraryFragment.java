/*
 * Runs the main photo editing screen: it decodes a picked image off the main thread, shows it in
 * an ImageView, and lays a CollageView of the same size over it for sticker and text items. Tool
 * screens (overlay, filter, edit, flare, splash, blur, mirror, text input, sticker and text menus)
 * are added on top with this fragment as their listener. Their callbacks either restyle the
 * selected collage item or replace photoBitmap, which is mirrored into the static
 * BitmapStore.firstBitmap. Saving redraws the photo plus every item at the photo's own resolution
 * and hands the result to ImageSaveTask. onViewCreated must bind views before any callback touches
 * them.
 */
package galrato.com.eraser.fragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.TextPaint;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.galrato.core.AdProvider;
import com.galrato.core.AnalyticsTracker;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import app.data.StickerRepository;
import app.util.BitmapDecoder;
import app.exitdialog.ExitDialogFragment;
import galrato.android.eraser.R;
import galrato.com.eraser.activity.SaveActivity;
import galrato.com.eraser.sticker.StickerEditAdapter;
import galrato.com.eraser.sticker.StickerIconAdapter;
import galrato.com.eraser.adapter.tool.ToolAdapter;
import galrato.com.eraser.custom.text.CollageItem;
import galrato.com.eraser.custom.text.CollageView;
import galrato.com.eraser.custom.text.StickerItem;
import galrato.com.eraser.custom.text.TextItem;
import galrato.com.eraser.editor.OpacityFragment;
import galrato.com.eraser.editor.StickerOpacityFragment;
import galrato.com.eraser.textedit.TextEditFragment;
import galrato.com.eraser.textedit.TextSettingFragment;
import galrato.com.eraser.fragment.text.TextMenuFragment;
import galrato.com.eraser.model.StickerInfo;
import galrato.com.eraser.model.TextInfo;
import galrato.com.eraser.effects.BitmapStore;
import galrato.com.eraser.image.AdLoader;
import galrato.com.eraser.image.AppLog;
import galrato.com.eraser.image.BitmapLoader;
import galrato.com.eraser.image.ExitDialog;
import galrato.com.eraser.image.ImageSaveTask;
import galrato.com.eraser.dialog.LoadingDialog;
import galrato.com.lib_filter.filter.FilterFragment;

/**
 * Every interface here is a callback target: each child screen gets this fragment in its
 * newInstance call and reports results through these methods, so a change to one tool's contract
 * lands in this class.
 */
public class LibraryFragment extends BaseFragment implements View.OnClickListener,
        StickerIconAdapter.OnIconClickListener,
        CollageItem.Listener,
        StickerEditAdapter.OnEditActionListener,
        OpacityFragment.OpacityListener,
        TextSettingFragment.TextSettingListener,
        ToolAdapter.Listener,
        SplashFragment.SplashSaveListener,
        BlurFragment.BlurListener,
        MirrorFragment.ResultListener,
        SquareFragment.SaveStateListener,
        FlaresFragment.FlareSaveListener,
        FilterFragment.FilterListener,
        EditFragment.EditListener,
        ExitDialog.Listener,
        ImageSaveTask.SaveListener,
        StickerFragment.StickerDoneListener,
        OverlayEditFragment.ResultListener,
        InputTextFragment.TextSaveListener,
        StickerOpacityFragment.DoneListener,
        TextEditFragment.TextEditListener,
        TextMenuFragment.TextMenuListener {
    /**
     * Only ever cleared here, just before most tool screens are opened; no code in this class sets
     * it to true.
     */
    public boolean fragmentOpen;
    /**
     * Read from the "fun_fragment" argument in loadArguments.
     */
    private String funName;
    private HorizontalScrollView hScrollView;
    private CollageView collageView;
    /**
     * Comes from the "pick_image" argument and is also stored under the "img_path" preference,
     * which is where the reset button reads it back from.
     */
    private String imagePath;
    private FrameLayout photoContainer;
    private RelativeLayout topBar;
    private TextView titleView;
    private int currentIndex = 0;
    private LinearLayout unusedLayout;
    private ImageView photoView;
    private LinearLayoutCompat mirrorButton;
    private LinearLayoutCompat bottomMenuButton;
    /**
     * Overwritten on each pass of the sticker-menu loop with one pack's list from
     * StickerRepository.
     */
    private List<String> stickerNames = new ArrayList<>();
    /**
     * The current base image. Every tool result callback replaces it, composeBitmap takes its
     * width and height as the output size, and getScaleRatio divides its width by the canvas
     * width.
     */
    private Bitmap photoBitmap;
    private StickerItem tempSticker;
    /**
     * Screen size in pixels, used as the bound when the picked image is decoded.
     */
    private DisplayMetrics displayMetrics;
    /**
     * Created in the LoadImageTask constructor and dismissed either by onPostExecute or by
     * onPause, which also sets it to null.
     */
    private ProgressDialog progressDialog;
    private RelativeLayout libraryContainer;
    /**
     * Snapshot of the sticker items in bitmap coordinates; collectItems clears and rebuilds it on
     * each save.
     */
    private ArrayList<StickerInfo> overlayItems = new ArrayList<>();
    /**
     * Snapshot of the text items, rebuilt together with overlayItems.
     */
    private ArrayList<TextInfo> textItems = new ArrayList<>();
    /**
     * Holds the bitmap of each sticker on the canvas; only its size is read, for the cap in
     * addSticker.
     */
    private ArrayList<Bitmap> stickerBitmaps = new ArrayList<>();
    /**
     * Every text item created by showTextEditor is appended here.
     */
    private ArrayList<TextItem> textStickers = new ArrayList<>();
    private FragmentActivity activity;
    /**
     * Picked in onViewCreated and handed to FilterFragment.
     */
    private UnifiedNativeAd nativeAd;
    /**
     * Stays null below Lollipop, which is why the saving-state methods check it before casting.
     */
    private Drawable loaderDrawable = null;
    private ImageView loadingView;
    private LinearLayoutCompat slashButton;
    private LinearLayoutCompat blurButton;
    private String pendingPath;
    /**
     * True from showSavingState until hideSavingState; while set, the exit button does nothing.
     */
    public boolean isSaving = false;
    /**
     * Set when an item is deleted and cleared by the selection or sticker menu that follows it.
     */
    private boolean expandTextMenu = false;

    /**
     * Draws the photo first, then all stickers, then all texts, so on the saved image text always
     * sits above stickers whatever their order on the canvas. Item matrices come from collectItems
     * already scaled to bitmap space: a 2000 px wide photo shown in a 500 px wide canvas gives a
     * ratio of 4. Runs on the main thread.
     */
    private Bitmap composeBitmap() {
        collectItems();
        TextPaint paint = new TextPaint();
        Paint bitmapPaint = new Paint();
        bitmapPaint.setAntiAlias(true);
        bitmapPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        Bitmap output = Bitmap.createBitmap(photoBitmap.getWidth(), photoBitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        // Adds bitmap filtering to every draw on this canvas, which smooths the stickers that
        // scaleMatrix enlarges or rotates.
        canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.FILTER_BITMAP_FLAG));
        canvas.drawBitmap(photoBitmap, 0, 0, bitmapPaint);
        for (int i = 0; i < overlayItems.size(); i++) {
            // The one Paint is reused, so each sticker sets its own alpha before it is drawn.
            bitmapPaint.setAlpha(overlayItems.get(i).getAlpha());
            canvas.drawBitmap(overlayItems.get(i).getBitmap(), overlayItems.get(i).getMatrix(), bitmapPaint);
        }
        for (int i = 0; i < textItems.size(); i++) {
            // Only color, typeface and shader are copied from the item's paint onto one reused
            // TextPaint; any other paint setting of the item is not carried into this draw.
            paint.setColor(textItems.get(i).getPaint().getColor());
            paint.setTypeface(textItems.get(i).getPaint().getTypeface());
            paint.setShader(textItems.get(i).getPaint().getShader());
            canvas.drawBitmap(textItems.get(i).getBitmap(), textItems.get(i).getMatrix(), paint);
        }
        return output;
    }

    /**
     * A "photo_type" of 3 hides the splash and mirror buttons, shows blur and titles the screen
     * Blur; 6 hides splash and blur and titles it Mirror, leaving the mirror button as inflated.
     * Any other value, or no arguments, changes nothing. Views must already be bound, and every
     * tool result calls this again.
     */
    private void applyPhotoTypeVisibility() {
        if (getArguments() == null) return;
        switch (getArguments().getInt("photo_type")) {
            case 3:
                mirrorButton.setVisibility(View.GONE);
                slashButton.setVisibility(View.GONE);
                blurButton.setVisibility(View.VISIBLE);
                titleView.setText(R.string.blur);
                break;
            case 6:
                slashButton.setVisibility(View.GONE);
                blurButton.setVisibility(View.GONE);
                titleView.setText(R.string.mirror);
                break;
        }
    }

    /**
     * Undoes showSavingState. Both onSaved and onSaveFailed call it, so the save button comes back
     * whichever way the save ends.
     */
    private void hideSavingState() {
        getView().findViewById(R.id.btn_library_save).setVisibility(View.VISIBLE);
        getView().findViewById(R.id.view_saving).setVisibility(View.GONE);
        loadingView.setVisibility(View.INVISIBLE);
        if (loaderDrawable != null) {
            ((Animatable) loaderDrawable).stop();
        }
        isSaving = false;
    }

    /**
     * k is 0 or 1. With fewer than three loaded ads the first is always used; with three or more,
     * one of the first two is picked at random. For example, two ads give index 0 and five ads
     * give 0 or 1. An empty list or a null entry hides the ad view.
     */
    private void loadNativeAd() {
        Random random = new Random();
        int k = random.nextInt(2);
        if (AdProvider.getInstance().getNativeAds().isEmpty()) {
            getView().findViewById(R.id.add_view).setVisibility(View.GONE);
        } else {
            UnifiedNativeAd adFrag;
            if (AdProvider.getInstance().getNativeAds().size() < 3)
                adFrag = AdProvider.getInstance().getNativeAds().get(0);
            else adFrag = AdProvider.getInstance().getNativeAds().get(k);
            UnifiedNativeAdView adView = getView().findViewById(R.id.add_view);
            if (adFrag != null) {
                getView().findViewById(R.id.add_view).setVisibility(View.VISIBLE);
                populateAdView(adFrag, adView);
            } else getView().findViewById(R.id.add_view).setVisibility(View.GONE);
        }
    }

    private void addSticker(String filePath) {
        // The cap allows 18 bitmaps. stickerBitmaps holds the bitmap of each sticker on the
        // canvas, and onItemDeleted takes a deleted one out.
        if (stickerBitmaps == null || stickerBitmaps.size() > 17) {
            Toast.makeText(requireContext(), "18 sticker max", Toast.LENGTH_SHORT).show();
            return;
        }
        StickerItem sticker = new StickerItem(collageView);
        sticker.setListener(this);
        // The listener is set so that selection, deletion and edit events of this sticker reach
        // the CollageItem.Listener methods here.
        sticker.setBitmap(BitmapLoader.loadBitmap(getResources(), filePath));
        stickerBitmaps.add(sticker.getBitmap());
        collageView.addItem(sticker);
        // AdLoader.opacity is set to the new sticker's opacity, as onOpacityChanged does when the
        // slider moves.
        AdLoader.opacity = sticker.getOpacity();
        collageView.invalidate();
    }

    /**
     * Converts each canvas item into a StickerInfo or TextInfo whose matrix is mapped from canvas
     * to bitmap coordinates. Items of any other kind are skipped. The lists are cleared first, so
     * a second save does not draw items twice.
     */
    private void collectItems() {
        ArrayList<CollageItem> items = collageView.getListItem();

        tempSticker = new StickerItem(collageView);
        textItems.clear();
        overlayItems.clear();

        for (int i = 0; i < items.size(); i++) {
            CollageItem item = items.get(i);
            if (item instanceof StickerItem) {
                overlayItems.add(new StickerInfo(item.getBitmap(), scaleMatrix(item.getMatrix(), getScaleRatio()), ((StickerItem) item).getOpacity()));
            } else if (item instanceof TextItem) {
                textItems.add(new TextInfo(item.getBitmap(), scaleMatrix(item.getMatrix(), getScaleRatio()), ((TextItem) item).getPaint()));
            }
        }
    }

    /**
     * Arguments are read by applyPhotoTypeVisibility and loadArguments; a null bundle makes
     * loadArguments reuse BitmapStore.firstBitmap rather than decode a file.
     */
    public static LibraryFragment newInstance(Bundle b) {
        LibraryFragment fragment = new LibraryFragment();
        fragment.setArguments(b);
        return fragment;
    }

    /**
     * The size is applied in a posted runnable so that it runs after the next layout pass, when
     * photoView reports its measured size for the bitmap it was just given.
     */
    private void updateCanvasLayout() {
        displayMetrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        libraryContainer.post(new Runnable() {
            @Override
            public void run() {
                // The canvas covers the photo as shown, so items map onto it by one scale.
                FrameLayout.LayoutParams params =
                        new FrameLayout.LayoutParams(
                                photoView.getWidth(),
                                photoView.getHeight());
                params.gravity = Gravity.CENTER;
                collageView.setLayoutParams(params);
                collageView.invalidate();
            }
        });
    }

    private void showPhoto() {
        photoView.setImageBitmap(photoBitmap);
        // Publishes the photo in the static slot that every tool result callback here also
        // updates.
        BitmapStore.firstBitmap = photoBitmap;
        // tinh toan layout cho collage view
        updateCanvasLayout();
    }

    /**
     * Bitmap pixels per canvas pixel, from widths only; a 2000 px photo on a 500 px canvas gives
     * 4.0. It relies on the canvas already having the size updateCanvasLayout posts.
     */
    private float getScaleRatio() {
        return 1.0f * photoBitmap.getWidth() / collageView.getWidth();
    }

    private void showSavingState() {
        // An INVISIBLE button gets no clicks, so save can't be started again until hideSavingState
        // runs.
        getView().findViewById(R.id.btn_library_save).setVisibility(View.INVISIBLE);
        getView().findViewById(R.id.view_saving).setVisibility(View.VISIBLE);
        loadingView.setVisibility(View.VISIBLE);
        if (loaderDrawable != null) {
            ((Animatable) loaderDrawable).start();
        }
        isSaving = true;
    }

    /**
     * Moves the selected sticker 5 px up. The cast has no null or type check, so a sticker must be
     * selected when the sticker menu sends this.
     */
    @Override
    public void onMoveUp() {
        ((StickerItem) collageView.getCurrentItem()).move(1, 0, -5);
        collageView.invalidate();
    }

    @Override
    public void onMoveRight() {
        ((StickerItem) collageView.getCurrentItem()).move(4, 5, 0);
        collageView.invalidate();
    }

    /**
     * Deselects first and then pops the bottom menu, so no item stays highlighted after the menu
     * closes.
     */
    @Override
    public void onDone() {
        clearCanvasSelection();
        requireActivity().getSupportFragmentManager().popBackStack();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * The stored opacity is the slider value plus 20: a slider at 0 gives 20 and 80 gives 100. The
     * value is also written to AdLoader.opacity.
     */
    @Override
    public void onOpacityChanged(int opacity) {
        ((StickerItem) collageView.getCurrentItem()).setOpacity(AdLoader.opacity = 20 + opacity);
        collageView.invalidate();
    }

    @Override
    public void onPause() {
        super.onPause();
        collageView.resetState();
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onExit() {
        // Called from the exit dialog; finishing the activity ends the editing session and any
        // unsaved work.
        getActivity().finish();
    }

    /**
     * With arguments, the path is stored for the reset button, screen metrics are read as decode
     * bounds before LoadImageTask starts (its background step reads them), and loading runs off
     * the main thread. Without arguments the photo already in BitmapStore.firstBitmap is reused at
     * once.
     */
    public void loadArguments() {
        if (getArguments() != null) {
            funName = getArguments().getString("fun_fragment", null);
            imagePath = getArguments().getString("pick_image", null);
            PreferenceManager.getDefaultSharedPreferences(getActivity()).edit().putString("img_path", imagePath).apply();
            displayMetrics = new DisplayMetrics();
            getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
            new LoadImageTask(getActivity()).execute();
        } else {
            photoBitmap = BitmapStore.firstBitmap;
            photoView.setImageBitmap(photoBitmap);
            updateCanvasLayout();
        }
    }

    @Override
    public void onStickerDone() {
        clearCanvasSelection();
        requireActivity().getSupportFragmentManager().popBackStack();
    }

    @Override
    public void handleBack() {

    }

    @Override
    public void onItemTouched(CollageItem item) {

    }

    /**
     * Closes whichever bottom menu belongs to the deselected kind of item; closing the text menu
     * also resets the canvas state.
     */
    @Override
    public void onItemDeselected(CollageItem item) {
        Fragment bottomFragment = requireActivity().getSupportFragmentManager().findFragmentById(R.id.container_menu_bottom);
        if (bottomFragment instanceof TextMenuFragment) {
            collageView.resetState();
            requireActivity().getSupportFragmentManager().popBackStack();
        }
        if (bottomFragment instanceof StickerFragment || bottomFragment instanceof StickerOpacityFragment) {
            requireActivity().getSupportFragmentManager().popBackStack();
        }
    }

    /**
     * A NullPointerException is caught and printed, so a call made while the canvas isn't
     * available does not crash the screen.
     */
    public void clearCanvasSelection() {
        try {
            collageView.deselectAll();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        // findFragmentById returns the most recently added fragment in a container, so
        // mainContentFragment is this fragment only while no tool screen has been added over it.
        Fragment mainContentFragment = getActivity().getSupportFragmentManager().findFragmentById(R.id.content_main);
        Fragment bottomMenuFragment = getActivity().getSupportFragmentManager().findFragmentById(R.id.container_menu_bottom);
        // Logs an event on roughly one tap in three, when the current millisecond count divides by
        // 3, and never for save, sticker, text or exit.
        if (System.currentTimeMillis() % 3 == 0 && v.getId() != R.id.btn_library_save && v.getId() != R.id.btn_sticker && v.getId() != R.id.btn_text && v.getId() != R.id.btn_library_exit) {
            AnalyticsTracker.logEvent();
        }
        switch (v.getId()) {
            case R.id.btn_Overlay:
                // Passes "overlay" = "TEXTURE" plus the current photo bitmap to the overlay
                // screen.
                Bundle bundle = new Bundle();
                bundle.putString("overlay", "TEXTURE");
                requireActivity().getSupportFragmentManager().beginTransaction().setCustomAnimations(R.anim.lidow_slide_right_enter, R.anim.lidow_slide_left_exit, R.anim.lidow_slide_left_enter, R.anim.lidow_slide_left_exit).add(R.id.content_main, OverlayEditFragment.newInstance(bundle, this, photoBitmap)).addToBackStack("OverlayOldFragment").commit();
                break;
            case R.id.btn_Filter:
                fragmentOpen = false;
                // Tool screens are added over this fragment, not in its place, so its view and
                // canvas items survive and the tool's callback updates them directly.
                getActivity().getSupportFragmentManager().beginTransaction().setCustomAnimations(R.anim.lidow_slide_right_enter, R.anim.lidow_slide_left_exit, R.anim.lidow_slide_left_enter, R.anim.lidow_slide_left_exit).add(R.id.content_main, FilterFragment.newInstance(photoBitmap, this, nativeAd)).addToBackStack("SquareFragment").commit();
                break;
            case R.id.btn_Edit:
                fragmentOpen = false;
                getActivity().getSupportFragmentManager().beginTransaction().setCustomAnimations(R.anim.lidow_slide_right_enter, R.anim.lidow_slide_left_exit, R.anim.lidow_slide_left_enter, R.anim.lidow_slide_left_exit).add(R.id.content_main, EditFragment.newInstance(null, this)).addToBackStack(EditFragment.class.getSimpleName()).commit();
                break;
            case R.id.btn_Flare:
                fragmentOpen = false;
                getActivity().getSupportFragmentManager().beginTransaction().setCustomAnimations(R.anim.lidow_slide_right_enter, R.anim.lidow_slide_left_exit, R.anim.lidow_slide_left_enter, R.anim.lidow_slide_left_exit).add(R.id.content_main, FlaresFragment.newInstance(this)).addToBackStack("FlaresFragment").commit();
                break;
            case R.id.btn_Slash:
                fragmentOpen = false;
                getActivity().getSupportFragmentManager().beginTransaction().setCustomAnimations(R.anim.lidow_slide_right_enter, R.anim.lidow_slide_left_exit, R.anim.lidow_slide_left_enter, R.anim.lidow_slide_left_exit).add(R.id.content_main, SplashFragment.newInstance(this)).addToBackStack(SplashFragment.class.getSimpleName()).commit();
                break;
            case R.id.btn_Blur:
                fragmentOpen = false;
                getActivity().getSupportFragmentManager().beginTransaction().setCustomAnimations(R.anim.lidow_slide_right_enter, R.anim.lidow_slide_left_exit, R.anim.lidow_slide_left_enter, R.anim.lidow_slide_left_exit).add(R.id.content_main, BlurFragment.newInstance(this)).addToBackStack("BlurFragment").commit();
                break;
            case R.id.btn_Mirror:
                fragmentOpen = false;
                getActivity().getSupportFragmentManager().beginTransaction().setCustomAnimations(R.anim.lidow_slide_right_enter, R.anim.lidow_slide_left_exit, R.anim.lidow_slide_left_enter, R.anim.lidow_slide_left_exit).add(R.id.content_main, MirrorFragment.newInstance(this, imagePath)).addToBackStack("MirrorFragment").commit();
                break;
            case R.id.btn_text:
                fragmentOpen = false;
                getActivity().getSupportFragmentManager().beginTransaction().add(R.id.content_main, InputTextFragment.newInstance(this, null, false)).addToBackStack(InputTextFragment.class.getSimpleName()).commit();
                break;
            case R.id.btn_sticker:
                fragmentOpen = false;
                // Builds the picker from the first entry of each pack "sticker1" to "sticker9",
                // nine icons in all; a missing or empty pack would throw here.
                ArrayList<String> stickerIconList = new ArrayList<>();
                for (int i = 1; i <= 9; i++) {
                    stickerNames = StickerRepository.stickers.get("sticker" + i);
                    stickerIconList.add(stickerNames.get(0));
                }
                getActivity().getSupportFragmentManager().beginTransaction().setCustomAnimations(R.anim.menu_up, R.anim.menu_down, R.anim.menu_pop_enter, R.anim.menu_pop_exit).add(R.id.container_menu_bottom, StickerFragment.newInstance(null, stickerIconList, this, this, R.id.container_library)).addToBackStack(StickerFragment.class.getSimpleName()).commit();
                // Cleared so the next sticker selection follows the normal path in onItemSelected.
                expandTextMenu = false;
                break;
            case R.id.btn_library_save:
                // Selection is cleared before composing so no selection state stays active during
                // the save; an open bottom menu is popped only when content_main holds a fragment.
                collageView.deselectAll();
                if (mainContentFragment != null && (bottomMenuFragment != null)) {
                    if (bottomMenuFragment instanceof TextMenuFragment) {
                        collageView.resetState();
                        getActivity().getSupportFragmentManager().popBackStack();
                    }
                    if (bottomMenuFragment instanceof StickerFragment || bottomMenuFragment instanceof StickerOpacityFragment) {
                        getActivity().getSupportFragmentManager().popBackStack();
                    }
                }
                showSavingState();
                // composeBitmap runs on the main thread here; the save task then reports to
                // onSaved or onSaveFailed.
                new ImageSaveTask(getActivity(), composeBitmap(), this).execute();
                break;
            case R.id.btn_library_reset:
                // Reads back the path stored by loadArguments, so reset returns to the image first
                // picked even after tools changed photoBitmap.
                imagePath = PreferenceManager.getDefaultSharedPreferences(getActivity()).getString("img_path", null);
                displayMetrics = new DisplayMetrics();
                getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
                showAlertDialog(getString(R.string.Confirm), getString(R.string.reset), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Runs only on "yes": the file is decoded again at screen size and
                        // replaces the photo, while stickers and texts on the canvas stay where
                        // they are.
                        BitmapStore.firstBitmap = new BitmapDecoder(requireContext()).decode(imagePath, displayMetrics.widthPixels, displayMetrics.heightPixels);
                        photoBitmap = BitmapStore.firstBitmap;
                        photoView.setImageBitmap(photoBitmap);
                        updateCanvasLayout();
                    }
                }, getString(R.string.yes), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }, getString(R.string.no));
                break;
            case R.id.btn_library_exit:
                //block touch button exit if state saving image is on
                if (isSaving) return;
                if (mainContentFragment == null) return;
                // With a bottom menu open, the first tap only closes that menu; a later tap with
                // no menu reaches the exit dialog.
                if (bottomMenuFragment != null) {
                    if (bottomMenuFragment instanceof TextMenuFragment) {
                        clearCanvasSelection();
                        getActivity().getSupportFragmentManager().popBackStack();
                    }
                    if (bottomMenuFragment instanceof StickerFragment || bottomMenuFragment instanceof StickerOpacityFragment) {
                        getActivity().getSupportFragmentManager().popBackStack();
                    }
                    break;
                }
                // The dialog is shown only when no tool screen is on top, per the findFragmentById
                // rule above.
                if (mainContentFragment instanceof LibraryFragment) {
                    ExitDialog.newInstance(this).show(requireActivity().getSupportFragmentManager(), ExitDialogFragment.class.getSimpleName());
                }
                break;
        }
    }

    @Override
    public void onStickerOpacityChanged(int opacity) {
        if (collageView.getCurrentItem() == null)
            return;
        ((StickerItem) collageView.getCurrentItem()).setOpacity(20 + opacity);
        collageView.invalidate();
    }

    @Override
    public void onMoveLeft() {
        ((StickerItem) collageView.getCurrentItem()).move(3, -5, 0);
        collageView.invalidate();
    }

    @Override
    public void onMoveDown() {
        ((StickerItem) collageView.getCurrentItem()).move(2, 0, 5);
        collageView.invalidate();
    }

    @Override
    public void onZoomIn() {
        ((StickerItem) collageView.getCurrentItem()).scale(1.05f);
        collageView.invalidate();
    }

    @Override
    public void onSaveFailed() {
        hideSavingState();
    }

    @Override
    public void onZoomOut() {
        ((StickerItem) collageView.getCurrentItem()).scale(0.95f);
        collageView.invalidate();
    }

    @Override
    public void onFontSelected(Typeface picked) {
        if (collageView.getCurrentItem().getType() != CollageItem.ItemType.TEXT) {
            return;
        }
        ((TextItem) collageView.getCurrentItem()).setTypeface(picked);
        collageView.invalidate();
    }

    /**
     * Must run before applyPhotoTypeVisibility and loadArguments, which use the fields set here.
     * The animated loader is only set up from Lollipop on, leaving loaderDrawable null below that.
     */
    private void bindViews(View v) {
        photoView = v.findViewById(R.id.img_photo);
        slashButton = v.findViewById(R.id.btn_Slash);
        blurButton = v.findViewById(R.id.btn_Blur);
        mirrorButton = v.findViewById(R.id.btn_Mirror);
        titleView = v.findViewById(R.id.title_lib);
        loadingView = v.findViewById(R.id.image_loading);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            loaderDrawable = getResources().getDrawable(R.drawable.vector_loader_animated);
            loadingView.setImageDrawable(loaderDrawable);
        }
        v.findViewById(R.id.btn_Overlay).setOnClickListener(this);
        v.findViewById(R.id.btn_Filter).setOnClickListener(this);
        v.findViewById(R.id.btn_Edit).setOnClickListener(this);
        v.findViewById(R.id.btn_Flare).setOnClickListener(this);
        v.findViewById(R.id.btn_sticker).setOnClickListener(this);
        v.findViewById(R.id.btn_text).setOnClickListener(this);
        v.findViewById(R.id.btn_library_exit).setOnClickListener(this);
        v.findViewById(R.id.btn_library_reset).setOnClickListener(this);
        v.findViewById(R.id.btn_library_save).setOnClickListener(this);
        slashButton.setOnClickListener(this);
        blurButton.setOnClickListener(this);
        mirrorButton.setOnClickListener(this);
        hScrollView = v.findViewById(R.id.hscrollView);
        photoContainer = v.findViewById(R.id.container_photo);
        topBar = v.findViewById(R.id.topBar);
        collageView = v.findViewById(R.id.collageview_photo);
        libraryContainer = v.findViewById(R.id.container_library);
    }

    /**
     * Takes the mirror result, which MirrorFragment writes to the cache file "img_mirror".
     */
    public void onRestore(Bundle saveInstanceState) {
        applyPhotoTypeVisibility();
        File cacheDir = getActivity().getCacheDir();
        // Decoded at full size from the app cache directory. A null result shows an error toast
        // and finishes the activity.
        photoBitmap = BitmapFactory.decodeFile(new File(cacheDir, "img_mirror").getAbsolutePath());
        if (photoBitmap == null) {
            Toast.makeText(getActivity(), R.string.imgerror, Toast.LENGTH_SHORT).show();
            getActivity().finish();
        }
        showPhoto();
    }

    @Override
    public void onSaveState(Bundle saveState) {
        applyPhotoTypeVisibility();
        BitmapStore.firstBitmap = photoBitmap = BitmapStore.secondBitmap;
        photoView.setImageBitmap(BitmapStore.firstBitmap);
        AppLog.log("backpress ");
        updateCanvasLayout();
    }

    @Override
    public void onResult(Bundle saveState) {
        // Mirror and edit share this callback; the mirror result comes through its cache file.
        if ("EDITTOR".equals(saveState.getString("fun_fragment"))) {
            onRestore(saveState);
            return;
        }
        applyPhotoTypeVisibility();
        BitmapStore.firstBitmap = photoBitmap = BitmapStore.secondBitmap;
        photoView.setImageBitmap(BitmapStore.firstBitmap);
        AppLog.log("backpress ");
        updateCanvasLayout();
    }

    @Override
    public void onSaved(String filePath) {
        Intent intent = new Intent(requireActivity(), SaveActivity.class);
        intent.putExtra("save_img_file_path", filePath);
        startActivity(intent);
        hideSavingState();
    }

    @Override
    public void onTextChanged(String filePath) {
        Bitmap bitmap = BitmapLoader.loadBitmap(getResources(), filePath);
        BitmapShader bitmapShader = new BitmapShader(bitmap, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
        ((TextItem) collageView.getCurrentItem()).setShader(bitmapShader);
        collageView.invalidate();
    }

    @Override
    public void onSizeChanged(int size) {
        try {
            if (collageView.getCurrentItem().getType() != CollageItem.ItemType.TEXT) {
                return;
            }
            ((TextItem) collageView.getCurrentItem()).setTextSize(size);
            collageView.invalidate();
        } catch (NullPointerException e) {

        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle state) {
        return inflater.inflate(R.layout.fragment_library, parent, false);
    }

    @Override
    public void onTextDone() {
        clearCanvasSelection();
        requireActivity().getSupportFragmentManager().popBackStack();
    }

    @Override
    public void onPaddingChanged(int i) {
        try {
            if (collageView.getCurrentItem().getType() != CollageItem.ItemType.TEXT) {
                return;
            }
            ((TextItem) collageView.getCurrentItem()).setPaddingText(i);
            collageView.invalidate();
        } catch (NullPointerException e) {

        }
    }

    @Override
    public void onColorChanged(@androidx.annotation.ColorInt int colorPicked) {
        try {
            if (collageView.getCurrentItem().getType() != CollageItem.ItemType.TEXT) {
                return;
            }
            TextItem textItem = (TextItem) collageView.getCurrentItem();
            textItem.setShader(null);
            textItem.setTextColor(colorPicked);
            collageView.invalidate();
        } catch (NullPointerException e) {

        }
    }

    @Override
    public void onStrokeColorSelected(int color) {
        if (collageView.getCurrentItem() instanceof TextItem) {
            ((TextItem) collageView.getCurrentItem()).setStrokeColor(color);
            collageView.invalidate();
        }
    }

    @Override
    public void onTextBackgroundSelected(int color) {
        if (collageView.getCurrentItem() instanceof TextItem) {
            ((TextItem) collageView.getCurrentItem()).setTextBackgroundColor(color);
            collageView.invalidate();
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        activity = getActivity();
        // The ad shown here and the one given to FilterFragment are picked separately and can
        // differ.
        loadNativeAd();
        Random random = new Random();
        int l = random.nextInt(2);
        // l is 0 or 1, capped at the last index: with one ad, min(1, 0) = 0.
        if (!AdProvider.getInstance().getNativeAds().isEmpty()) {
            nativeAd = AdProvider.getInstance().getNativeAds()
                    .get(Math.min(l, AdProvider.getInstance().getNativeAds().size() - 1));
        }
        bindViews(view);
        applyPhotoTypeVisibility();
        loadArguments();
        // Keeps the soft keyboard hidden on this screen; onTextSaved hides it again after text
        // entry.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    @Override
    public void onRotateLeft() {
        ((StickerItem) collageView.getCurrentItem()).rotate(-2);
        collageView.invalidate();
    }

    @Override
    public void onBitmapReady(Bitmap bm) {
        applyPhotoTypeVisibility();
        photoBitmap = bm;
        BitmapStore.firstBitmap = photoBitmap;
        photoView.setImageBitmap(BitmapStore.firstBitmap);
        updateCanvasLayout();
    }

    @Override
    public void onItemDeleted(CollageItem item) {
        // Makes the next onItemSelected open a fresh menu for whatever item gets selected next.
        expandTextMenu = true;
        // Text bitmaps were never added to the list, so for a deleted text item this remove
        // changes nothing.
        stickerBitmaps.remove(item.getBitmap());
        Fragment bottomFragment = requireActivity().getSupportFragmentManager().findFragmentById(R.id.container_menu_bottom);
        if (bottomFragment instanceof TextMenuFragment) {
            collageView.resetState();
            requireActivity().getSupportFragmentManager().popBackStack();
        }
        if (bottomFragment instanceof StickerFragment || bottomFragment instanceof StickerOpacityFragment) {
            requireActivity().getSupportFragmentManager().popBackStack();
        }
    }

    @Override
    public void onIconPicked(String iconUrl) {
        getActivity().getSupportFragmentManager().findFragmentById(R.id.container_library);
        addSticker(iconUrl);
    }

    @Override
    public void onRotateRight() {
        ((StickerItem) collageView.getCurrentItem()).rotate(2);
        collageView.invalidate();
    }

    /**
     * A new text item gets the accent color, is added and selected, and the text menu opens with
     * "EXPAND_KEY" true and the item's size and padding as its starting values. When editing, only
     * the text of the selected text item changes and no menu is opened.
     */
    private void showTextEditor(String inputText, boolean isEditingCurrent) {
        if (!isEditingCurrent) {
            TextItem item = new TextItem(collageView);
            item.setText(inputText);
            item.setListener(this);
            item.setTextColor(requireActivity().getResources().getColor(R.color.colorAccent));
            textStickers.add(item);
            collageView.addItem(item);
            // Selected as on the background screen, so the text menu opened below styles it.
            collageView.selectLastItem();
            collageView.invalidate();
            Fragment editFragment = TextMenuFragment.newInstance(R.id.collageview_photo, this, this, this, this);
            Bundle data = new Bundle();
            data.putBoolean("EXPAND_KEY", true);
            data.putFloat("TEXT_SIZE", item.getTextSize());
            data.putFloat("PADDING_TEXT", item.getPaddingText());
            editFragment.setArguments(data);

            getActivity().getSupportFragmentManager().beginTransaction().setCustomAnimations(R.anim.menu_up, R.anim.menu_down, R.anim.menu_pop_enter, R.anim.menu_pop_exit)
                    .add(R.id.container_menu_bottom, editFragment).addToBackStack(TextMenuFragment.class.getSimpleName()).commit();
        } else {
            if (collageView.getCurrentItem() instanceof TextItem) {
                ((TextItem) collageView.getCurrentItem()).setText(inputText);
            }
        }
    }

    @Override
    public void onTextSaved(String inputText, boolean isEditingCurrent) {
        showTextEditor(inputText, isEditingCurrent);
        // hide the soft keyboard shortly after the text is applied
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (getActivity() != null) {
                    InputMethodManager inputManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (getActivity().getCurrentFocus() != null) {
                        inputManager.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), 0);
                    }
                }
            }
        }, 300);
    }

    @Override
    public void onItemUpdated(CollageItem item) {
        if (item instanceof TextItem) {
            Fragment editFragment = getActivity().getSupportFragmentManager().findFragmentById(R.id.container_menu_bottom);
            collageView.resetState();
            if (editFragment instanceof TextMenuFragment) {
                if (((TextMenuFragment) editFragment).getCurrentTab() == 0) {
                    ((TextMenuFragment) editFragment).selectTab(0);
                }
            }
        }
    }

    @Override
    public void onItemEdit(CollageItem item) {
        if (item instanceof TextItem) {
            TextItem textItem = (TextItem) item;
            Fragment editFragment = requireActivity().getSupportFragmentManager().findFragmentById(R.id.container_menu_bottom);
            if (editFragment instanceof TextMenuFragment) {
                requireActivity().getSupportFragmentManager().popBackStack();
            }
            requireActivity().getSupportFragmentManager().beginTransaction().add(R.id.content_main, InputTextFragment.newInstance(this, textItem.getText(), true)).addToBackStack(InputTextFragment.class.getSimpleName()).commit();
        }
    }

    @Override
    public void onSave(Bundle b) {
        applyPhotoTypeVisibility();
        photoBitmap = BitmapStore.secondBitmap;
        BitmapStore.firstBitmap = photoBitmap;
        photoView.setImageBitmap(BitmapStore.firstBitmap);
        updateCanvasLayout();
    }

    @Override
    public void onFlareSaved(Bundle saveState) {
        applyPhotoTypeVisibility();
        BitmapStore.firstBitmap = photoBitmap = BitmapStore.secondBitmap;
        photoView.setImageBitmap(BitmapStore.firstBitmap);
        AppLog.log("backpress ");
        updateCanvasLayout();
    }

    @Override
    public void onItemSelected(CollageItem item, boolean needReset) {
        Fragment bottomMenuFragment = requireActivity().getSupportFragmentManager().findFragmentById(R.id.container_menu_bottom);
        if (item instanceof StickerItem) {
            if (!expandTextMenu && bottomMenuFragment instanceof StickerFragment) {
                requireActivity().getSupportFragmentManager().popBackStack();
            }
            if (expandTextMenu) {
                requireActivity().getSupportFragmentManager().beginTransaction().setCustomAnimations(R.anim.menu_up, R.anim.menu_down, R.anim.menu_pop_enter, R.anim.menu_pop_exit).add(R.id.container_menu_bottom, StickerOpacityFragment.newInstance(null, this,
                        this, ((StickerItem) item).getOpacity())).addToBackStack(StickerOpacityFragment.class.getSimpleName()).commit();
                expandTextMenu = false;
                return;
            }
            if (!(bottomMenuFragment instanceof StickerOpacityFragment)) {
                requireActivity().getSupportFragmentManager().beginTransaction().setCustomAnimations(R.anim.menu_up, R.anim.menu_down, R.anim.menu_pop_enter, R.anim.menu_pop_exit).add(R.id.container_menu_bottom, StickerOpacityFragment.newInstance(null, this,
                        this, ((StickerItem) item).getOpacity())).addToBackStack(StickerOpacityFragment.class.getSimpleName()).commit();
            }
            expandTextMenu = false;
        } else if (item instanceof TextItem) {
            // After a delete, a text menu is added right away, expanded unless needReset is true.
            // Otherwise an open sticker picker is popped and a text menu is added unless one
            // already shows.
            if (expandTextMenu) {
                TextItem textItem = (TextItem) item;
                Fragment editFragment = TextMenuFragment.newInstance(R.id.collageview_photo, this, this, this, this);
                Bundle data = new Bundle();
                data.putBoolean("EXPAND_KEY", !needReset);
                data.putFloat("TEXT_SIZE", textItem.getTextSize());
                data.putFloat("PADDING_TEXT", textItem.getPaddingText());
                editFragment.setArguments(data);

                getActivity().getSupportFragmentManager().beginTransaction().setCustomAnimations(R.anim.menu_up, R.anim.menu_down, R.anim.menu_pop_enter, R.anim.menu_pop_exit).add(R.id.container_menu_bottom, editFragment).addToBackStack(TextMenuFragment.class.getSimpleName()).commit();
                expandTextMenu = false;
                return;
            }
            if (bottomMenuFragment instanceof StickerFragment) {
                requireActivity().getSupportFragmentManager().popBackStack();
            }
            if (!(bottomMenuFragment instanceof TextMenuFragment)) {
                TextItem textItem = (TextItem) item;
                Fragment editFragment = TextMenuFragment.newInstance(R.id.collageview_photo, this, this, this, this);
                Bundle data = new Bundle();
                data.putBoolean("EXPAND_KEY", !needReset);
                data.putFloat("TEXT_SIZE", textItem.getTextSize());
                data.putFloat("PADDING_TEXT", textItem.getPaddingText());
                editFragment.setArguments(data);
                getActivity().getSupportFragmentManager().beginTransaction().setCustomAnimations(R.anim.menu_up, R.anim.menu_down, R.anim.menu_pop_enter, R.anim.menu_pop_exit).add(R.id.container_menu_bottom, editFragment).addToBackStack(TextMenuFragment.class.getSimpleName()).commit();
            }
        }
    }

    @Override
    public void onBlurSaved(Bitmap blurBitmap) {
        applyPhotoTypeVisibility();
        photoBitmap = blurBitmap;
        BitmapStore.firstBitmap = photoBitmap;
        photoView.setImageBitmap(BitmapStore.firstBitmap);
        updateCanvasLayout();
    }

    @Override
    public void onFilterApplied(Bitmap filterBitmap) {
        applyPhotoTypeVisibility();
        BitmapStore.secondBitmap = filterBitmap;
        BitmapStore.firstBitmap = photoBitmap = BitmapStore.secondBitmap;
        photoView.setImageBitmap(BitmapStore.firstBitmap);
        AppLog.log("backpress ");
        updateCanvasLayout();
    }

    /**
     * Binds the ad's asset views before setNativeAd, which is called last. A missing icon leaves
     * its space (INVISIBLE); the advertiser line is only shown when there is no star rating.
     */
    private void populateAdView(UnifiedNativeAd nativeAd, UnifiedNativeAdView adView) {
        adView.setHeadlineView(adView.findViewById(R.id.ad_headline));
        adView.setCallToActionView(adView.findViewById(R.id.ad_call_to_action));
        adView.setIconView(adView.findViewById(R.id.ad_icon));
        adView.setStarRatingView(adView.findViewById(R.id.ad_stars));
        adView.setAdvertiserView(adView.findViewById(R.id.ad_advertiser));
        ((TextView) adView.getHeadlineView()).setText(nativeAd.getHeadline());
        ((Button) adView.getCallToActionView()).setText(nativeAd.getCallToAction());
        NativeAd.Image icon = nativeAd.getIcon();
        if (icon == null) {
            adView.getIconView().setVisibility(View.INVISIBLE);
        } else {
            ((ImageView) adView.getIconView()).setImageDrawable(icon.getDrawable());
            adView.getIconView().setVisibility(View.VISIBLE);
        }
        if (nativeAd.getStarRating() == null) {
            adView.getStarRatingView().setVisibility(View.GONE);
            if (nativeAd.getAdvertiser() == null) {
                adView.getAdvertiserView().setVisibility(View.INVISIBLE);
            } else {
                ((TextView) adView.getAdvertiserView()).setText(nativeAd.getAdvertiser());
                adView.getAdvertiserView().setVisibility(View.VISIBLE);
            }
        } else {
            ((RatingBar) adView.getStarRatingView()).setRating(nativeAd.getStarRating().floatValue());
            adView.getStarRatingView().setVisibility(View.VISIBLE);
        }

        adView.setNativeAd(nativeAd);
    }

    /**
     * Returns S·M, the view matrix M followed by a uniform scale s about the origin. preScale
     * keeps M's translation (tx, ty) and scales its linear part; the added translation (tx·s − tx,
     * ty·s − ty) lifts that to (tx·s, ty·s). Example: s = 4, sticker at (100, 50) with scale 1 →
     * translation (400, 200), scale 4.
     */
    private Matrix scaleMatrix(Matrix primaryMatrix, float primaryScale) {
        Matrix scaledMatrix = new Matrix(primaryMatrix);
        float[] values = new float[9];
        primaryMatrix.getValues(values);
        float tx = values[2];
        float ty = values[5];
        scaledMatrix.preScale(primaryScale, primaryScale);
        Matrix matrix = new Matrix();
        matrix.setTranslate(tx * primaryScale - tx, ty * primaryScale - ty);
        scaledMatrix.postConcat(matrix);
        return scaledMatrix;
    }

    /**
     * The constructor creates the dialog and onPreExecute shows it; doInBackground decodes into
     * photoBitmap off the main thread; onPostExecute either shows the photo or ends the activity.
     */
    public class LoadImageTask extends AsyncTask<Void, Void, Void> {
        private Context context;

        public LoadImageTask(Context context) {
            this.context = context;
            progressDialog = LoadingDialog.createDialog(context, context.getString(R.string.Please));
        }

        @Override
        protected Void doInBackground(Void... voids) {
            // With a null path nothing is decoded, so on a first load photoBitmap stays null and
            // onPostExecute takes the error branch.
            if (imagePath != null) {
                photoBitmap = new BitmapDecoder(context).decode(imagePath, displayMetrics.widthPixels, displayMetrics.heightPixels);
            }
            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog.show();
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // The field may already be null if onPause ran while decoding.
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            // A failed decode shows an error toast and finishes the whole activity, since there is
            // no photo to edit.
            if (photoBitmap == null) {
                Toast.makeText(context, R.string.imgerror, Toast.LENGTH_SHORT).show();
                getActivity().finish();
            } else {
                showPhoto();
            }
        }
    }
}
