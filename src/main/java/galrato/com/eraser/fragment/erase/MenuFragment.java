/*
 * Shows a row of six tool buttons above a sub menu panel (R.id.sub_menu) whose child fragment it
 * swaps as the user picks a tool. A tool press recolors the icons and labels so only the chosen
 * tool uses the pressed color. If a ToolActionListener is set, the press also reports the tool and
 * replaces the panel with an EraserMenuFragment or a ThresholdFragment built from the stored size
 * or threshold listener. The reset button asks for confirmation in a dialog before calling
 * onResetAll. onViewCreated binds the views and then selects the eraser tool, and every highlight
 * method depends on the views bound there.
 */
package galrato.com.eraser.fragment.erase;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import galrato.android.eraser.R;
import galrato.com.eraser.callback.ToolActionListener;
import galrato.com.eraser.fragment.BaseFragment;
import galrato.com.eraser.image.AppLog;

/**
 * Registered in bindViews as the click listener of all six buttons, so one onClick serves every
 * button and dispatches on the view id.
 */
public class MenuFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Icon and label views per tool, cached by bindViews and null until onViewCreated has run.
     */
    private ImageView imgEraser, imgAuto, imgLasso, imgRestore, imgZoom, imgReset;
    private TextView tvEraser, tvAuto, tvLasso, tvRestore, tvZoom, tvReset;

    /**
     * sizeListener, thresholdListener and actions are set only through newInstance and setActions, never
     * through fragment arguments. An instance the framework recreates with the no-arg constructor
     * therefore has all three null.
     */
    private EraserMenuFragment.SizeListener sizeListener = null;
    private ThresholdFragment.ThresholdListener thresholdListener = null;
    private ToolActionListener actions= null;

    @Override
    public void onClick(View v) {
        // The clicked view's id picks the branch; an id other than the six buttons matches no case
        // and does nothing.
        switch (v.getId()){
            case R.id.btn_eraser:
                // The highlight is applied even when actions is null, but the tool callback and
                // the sub menu swap are then skipped, so the panel keeps whatever fragment it
                // already showed.
                highlightEraser();
                if (actions != null) {
                    actions.onEraserTool();
                    // Eraser passes true, true to EraserMenuFragment.newInstance, the same pair
                    // that restore uses, while lasso passes false, true and zoom passes false,
                    // false.
                    getChildFragmentManager().beginTransaction()
                            .replace(R.id.sub_menu,EraserMenuFragment.newInstance(sizeListener, true, true)).commit();
                }
                break;
            case R.id.btn_auto:
                highlightAuto();
                if (actions != null) {
                    actions.onAutoTool();
                    // Auto is the only tool whose panel is a ThresholdFragment rather than the
                    // size menu; it receives the threshold listener so that releases of its seek
                    // bar reach it.
                    getChildFragmentManager().beginTransaction()
                            .replace(R.id.sub_menu, ThresholdFragment.newInstance(thresholdListener)).commit();
                }
                break;
            case R.id.btn_lasso:
                highlightLasso();
                if (actions != null) {
                    actions.onLassoTool();
                    // Lasso differs from eraser only in its first flag, which is false here.
                    getChildFragmentManager().beginTransaction()
                            .replace(R.id.sub_menu, EraserMenuFragment.newInstance(sizeListener, false, true)).commit();
                }
                break;
            case R.id.btn_restore:
                highlightRestore();
                if (actions!=null) {
                    actions.onRestoreTool();
                    // Restore installs the same sub menu configuration as eraser, with both flags
                    // true.
                    getChildFragmentManager().beginTransaction()
                            .replace(R.id.sub_menu, EraserMenuFragment.newInstance(sizeListener, true, true)).commit();
                }
                break;
            case R.id.btn_zoom:
                highlightZoom();
                if (actions != null) {
                    actions.onZoomTool();
                    // Zoom passes false for both flags, unlike every other tool.
                    getChildFragmentManager().beginTransaction()
                            .replace(R.id.sub_menu, EraserMenuFragment.newInstance(sizeListener, false, false)).commit();
                }
                break;
            // Reset is not a selectable tool: it calls no highlight method and replaces no sub
            // menu, so the tool that was highlighted before stays marked.
            case R.id.btn_reset:
                // Flashes the label in the pressed color as press feedback; the icon resource set
                // here is the same one the delayed runnable sets again.
                tvReset.setTextColor(ContextCompat.getColor(requireContext(),R.color.txtPressEraser));
                imgReset.setImageResource(R.drawable.ic_reset_all);

                // Only the listener given before getString(R.string.yes) reaches actions. Dismissing with
                // the other button changes nothing.
                showAlertDialog(getString(R.string.confirm), getString(R.string.reset_dialog), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // actions is read when the confirm button is tapped, not when the dialog
                        // was opened, so a null at that moment makes the tap do nothing.
                        if (actions != null)
                            actions.onResetAll();
                    }
                }, getString(R.string.yes), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The negative choice only closes the dialog.
                        dialog.dismiss();
                    }
                }, getString(R.string.no));
                // Return the reset button to its normal look shortly after the press
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // The no-arg Handler posts to the looper of the thread that built it, and
                        // onClick runs on the main thread, so this runs on the main thread 150 ms
                        // after the press.
                        imgReset.setImageResource(R.drawable.ic_reset_all);
                        tvReset.setTextColor(ContextCompat.getColor(requireContext(),R.color.txtColorEraser));
                    }
                }, 150);
                break;
        }
    }

    /**
     * Stores both listeners straight into fields. The ToolActionListener comes separately through
     * setActions, which must be called before the view is created, or the initial eraser selection
     * in onViewCreated is neither reported nor given its sub menu.
     */
    public static MenuFragment newInstance(EraserMenuFragment.SizeListener listener, ThresholdFragment.ThresholdListener thresholdListener) {
        MenuFragment fragment = new MenuFragment();
        fragment.sizeListener = listener ;
        fragment.thresholdListener = thresholdListener;
        return fragment;
    }

    /**
     * Returns this so it can be chained, for example MenuFragment.newInstance(size,
     * threshold).setActions(actions).
     */
    public MenuFragment setActions(ToolActionListener actions) {
        this.actions = actions;
        return this;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager itself adds the returned view to
        // container.
        return inflater.inflate(R.layout.fragment_menu, container, false);
    }

    /**
     * Called only from onViewCreated, where getView already returns the inflated layout. It must
     * run before any highlight method or tool press, because these use the cached views.
     */
    private void bindViews() {
        getView().findViewById(R.id.btn_eraser).setOnClickListener(this);
        getView().findViewById(R.id.btn_auto).setOnClickListener(this);
        getView().findViewById(R.id.btn_lasso).setOnClickListener(this);
        getView().findViewById(R.id.btn_restore).setOnClickListener(this);
        getView().findViewById(R.id.btn_zoom).setOnClickListener(this);
        getView().findViewById(R.id.btn_reset).setOnClickListener(this);

        imgEraser = getView().findViewById(R.id.img_eraser);
        imgAuto = getView().findViewById(R.id.img_auto);
        imgLasso = getView().findViewById(R.id.img_lasso);
        imgRestore = getView().findViewById(R.id.img_restore);
        imgZoom = getView().findViewById(R.id.img_zoom);
        imgReset = getView().findViewById(R.id.img_reset);

        tvEraser = getView().findViewById(R.id.tv_eraser);
        tvAuto = getView().findViewById(R.id.tv_auto);
        tvLasso = getView().findViewById(R.id.tv_lasso);
        tvRestore = getView().findViewById(R.id.tv_restore);
        tvZoom = getView().findViewById(R.id.tv_zoom);
        tvReset = getView().findViewById(R.id.tv_reset);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // bindViews has to come before highlightEraser, which dereferences the views it caches.
        bindViews();
        // Eraser is the default tool. A new view shows it highlighted and, when actions is set,
        // reports it and installs the eraser sub menu just as a press on btn_eraser would.
        highlightEraser();
        if (actions != null) {
            AppLog.logWithTag("menueraser","menueraser "+actions+"_"+sizeListener);
            actions.onEraserTool();
            getChildFragmentManager().beginTransaction()
                    .replace(R.id.sub_menu,EraserMenuFragment.newInstance(sizeListener, true, true)).commit();
        } else {
            // Without actions, a plain EraserMenuFragment is installed, which looks for its size
            // listener among its parent fragments, so the screen still has a sub menu.
            getChildFragmentManager().beginTransaction()
                    .replace(R.id.sub_menu, new EraserMenuFragment()).commit();
        }
    }

    @Override
    public void handleBack() {
    }

    /**
     * Each highlight method gives its own tool's icon and label the pressed color and the other
     * five, reset included, the normal color. After any of them exactly one of these tools looks
     * selected.
     */
    private void highlightEraser() {
        imgEraser.setColorFilter(ContextCompat.getColor(requireContext(),R.color.txtPressEraser));
        imgAuto.setColorFilter(ContextCompat.getColor(requireContext(),R.color.txtColorEraser));
        imgLasso.setColorFilter(ContextCompat.getColor(requireContext(),R.color.txtColorEraser));
        imgRestore.setColorFilter(ContextCompat.getColor(requireContext(),R.color.txtColorEraser));
        imgZoom.setColorFilter(ContextCompat.getColor(requireContext(),R.color.txtColorEraser));
        imgReset.setColorFilter(ContextCompat.getColor(requireContext(),R.color.txtColorEraser));

        tvEraser.setTextColor(ContextCompat.getColor(requireContext(),R.color.txtPressEraser));
        tvAuto.setTextColor(ContextCompat.getColor(requireContext(),R.color.txtColorEraser));
        tvLasso.setTextColor(ContextCompat.getColor(requireContext(),R.color.txtColorEraser));
        tvRestore.setTextColor(ContextCompat.getColor(requireContext(),R.color.txtColorEraser));
        tvZoom.setTextColor(ContextCompat.getColor(requireContext(),R.color.txtColorEraser));
        tvReset.setTextColor(ContextCompat.getColor(requireContext(),R.color.txtColorEraser));
    }

    /**
     * Same pattern as highlightEraser, with auto as the marked tool.
     */
    private void highlightAuto() {
        imgEraser.setColorFilter(ContextCompat.getColor(requireContext(),R.color.txtColorEraser));
        imgAuto.setColorFilter(ContextCompat.getColor(requireContext(),R.color.txtPressEraser));
        imgLasso.setColorFilter(ContextCompat.getColor(requireContext(),R.color.txtColorEraser));
        imgRestore.setColorFilter(ContextCompat.getColor(requireContext(),R.color.txtColorEraser));
        imgZoom.setColorFilter(ContextCompat.getColor(requireContext(),R.color.txtColorEraser));
        imgReset.setColorFilter(ContextCompat.getColor(requireContext(),R.color.txtColorEraser));

        tvEraser.setTextColor(ContextCompat.getColor(requireContext(),R.color.txtColorEraser));
        tvAuto.setTextColor(ContextCompat.getColor(requireContext(),R.color.txtPressEraser));
        tvLasso.setTextColor(ContextCompat.getColor(requireContext(),R.color.txtColorEraser));
        tvRestore.setTextColor(ContextCompat.getColor(requireContext(),R.color.txtColorEraser));
        tvZoom.setTextColor(ContextCompat.getColor(requireContext(),R.color.txtColorEraser));
        tvReset.setTextColor(ContextCompat.getColor(requireContext(),R.color.txtColorEraser));
    }

    /**
     * Same pattern, with lasso as the marked tool.
     */
    private void highlightLasso() {
        imgEraser.setColorFilter(ContextCompat.getColor(requireContext(),R.color.txtColorEraser));
        imgAuto.setColorFilter(ContextCompat.getColor(requireContext(),R.color.txtColorEraser));
        imgLasso.setColorFilter(ContextCompat.getColor(requireContext(),R.color.txtPressEraser));
        imgRestore.setColorFilter(ContextCompat.getColor(requireContext(),R.color.txtColorEraser));
        imgZoom.setColorFilter(ContextCompat.getColor(requireContext(),R.color.txtColorEraser));
        imgReset.setColorFilter(ContextCompat.getColor(requireContext(),R.color.txtColorEraser));

        tvEraser.setTextColor(ContextCompat.getColor(requireContext(),R.color.txtColorEraser));
        tvAuto.setTextColor(ContextCompat.getColor(requireContext(),R.color.txtColorEraser));
        tvLasso.setTextColor(ContextCompat.getColor(requireContext(),R.color.txtPressEraser));
        tvRestore.setTextColor(ContextCompat.getColor(requireContext(),R.color.txtColorEraser));
        tvZoom.setTextColor(ContextCompat.getColor(requireContext(),R.color.txtColorEraser));
        tvReset.setTextColor(ContextCompat.getColor(requireContext(),R.color.txtColorEraser));
    }

    /**
     * Same pattern, with restore as the marked tool.
     */
    private void highlightRestore() {
        imgEraser.setColorFilter(ContextCompat.getColor(requireContext(),R.color.txtColorEraser));
        imgAuto.setColorFilter(ContextCompat.getColor(requireContext(),R.color.txtColorEraser));
        imgLasso.setColorFilter(ContextCompat.getColor(requireContext(),R.color.txtColorEraser));
        imgRestore.setColorFilter(ContextCompat.getColor(requireContext(),R.color.txtPressEraser));
        imgZoom.setColorFilter(ContextCompat.getColor(requireContext(),R.color.txtColorEraser));
        imgReset.setColorFilter(ContextCompat.getColor(requireContext(),R.color.txtColorEraser));

        tvEraser.setTextColor(ContextCompat.getColor(requireContext(),R.color.txtColorEraser));
        tvAuto.setTextColor(ContextCompat.getColor(requireContext(),R.color.txtColorEraser));
        tvLasso.setTextColor(ContextCompat.getColor(requireContext(),R.color.txtColorEraser));
        tvRestore.setTextColor(ContextCompat.getColor(requireContext(),R.color.txtPressEraser));
        tvZoom.setTextColor(ContextCompat.getColor(requireContext(),R.color.txtColorEraser));
        tvReset.setTextColor(ContextCompat.getColor(requireContext(),R.color.txtColorEraser));
    }

    /**
     * Same pattern, with zoom as the marked tool.
     */
    private void highlightZoom() {
        imgEraser.setColorFilter(ContextCompat.getColor(requireContext(),R.color.txtColorEraser));
        imgAuto.setColorFilter(ContextCompat.getColor(requireContext(),R.color.txtColorEraser));
        imgLasso.setColorFilter(ContextCompat.getColor(requireContext(),R.color.txtColorEraser));
        imgRestore.setColorFilter(ContextCompat.getColor(requireContext(),R.color.txtColorEraser));
        imgZoom.setColorFilter(ContextCompat.getColor(requireContext(),R.color.txtPressEraser));
        imgReset.setColorFilter(ContextCompat.getColor(requireContext(),R.color.txtColorEraser));

        tvEraser.setTextColor(ContextCompat.getColor(requireContext(),R.color.txtColorEraser));
        tvAuto.setTextColor(ContextCompat.getColor(requireContext(),R.color.txtColorEraser));
        tvLasso.setTextColor(ContextCompat.getColor(requireContext(),R.color.txtColorEraser));
        tvRestore.setTextColor(ContextCompat.getColor(requireContext(),R.color.txtColorEraser));
        tvZoom.setTextColor(ContextCompat.getColor(requireContext(),R.color.txtPressEraser));
        tvReset.setTextColor(ContextCompat.getColor(requireContext(),R.color.txtColorEraser));
    }
}
