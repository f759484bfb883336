/*
 * Shows the collage editing menu and routes all its buttons to one View.OnClickListener. That
 * listener is either passed to newInstance or, failing that, found as the CollageFragment in
 * onAttach. onViewCreated uses the collage type argument to choose which buttons appear, and
 * checks the fragment in content_main to decide whether btn_edit is shown. When the arguments set
 * EXTRA_EDITORING_VIEW_STATE, it also clears the collage selection on the CollageFragment in
 * content_main.
 */
package galrato.com.eraser.fragment.editor;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import galrato.android.eraser.R;
import galrato.com.eraser.fragment.BaseFragment;
import galrato.com.eraser.fragment.CollageFragment;
import galrato.com.eraser.textedit.tabs.BackgroundTintFragment;
import galrato.com.eraser.textedit.tabs.TextEditorFragment;
import galrato.com.eraser.textedit.tabs.TextSizeFragment;
import galrato.com.eraser.textedit.tabs.TextStyleFragment;

public class MenuParentFragment extends BaseFragment {

    /**
     * Kept only in this field and not in the arguments. An instance rebuilt from its arguments
     * alone takes the collage screen back in onAttach.
     */
    View.OnClickListener clickListener = null;


    /**
     * Builds fresh arguments holding only the type.
     */
    public static MenuParentFragment newInstance(int type, View.OnClickListener listener) {
        MenuParentFragment fragment = new MenuParentFragment();
        Bundle args = new Bundle();

        args.putInt("EXTRA_COLLAGE_TYPE", type);
        fragment.setArguments(args);
        fragment.clickListener = listener;
        return fragment;
    }

    /**
     * Writes the type into the caller's bundle itself, so that bundle is changed and any existing
     * type in it is overwritten; a null bundle throws.
     */
    public static MenuParentFragment newInstance(int type, Bundle args, View.OnClickListener listener) {
        MenuParentFragment fragment = new MenuParentFragment();

        args.putInt("EXTRA_COLLAGE_TYPE", type);
        fragment.setArguments(args);
        fragment.clickListener = listener;
        return fragment;
    }


    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // Fills the field only when newInstance left it null, so a listener passed in wins; it
        // runs before onViewCreated hands the field to the buttons.
        if (clickListener == null) clickListener = findListener(this, CollageFragment.class);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_menu_parent, container, false);
    }


    @Override
    public void handleBack() {

    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Stays -1 without arguments; that matches neither 18 nor 19, so button visibility stays
        // as the layout sets it and btn_edit is shown in the text-editor branch.
        int editType = -1;
        if (getArguments() != null) {

            // Defaults to false, so the selection is cleared only when a caller sets this flag.
            boolean hadPreviousMode = getArguments().getBoolean("EXTRA_EDITORING_VIEW_STATE", false);
            if (hadPreviousMode) {
                if (getActivity().getSupportFragmentManager().findFragmentById(R.id.content_main) instanceof CollageFragment) {
                    CollageFragment collageFragment = (CollageFragment) getActivity().getSupportFragmentManager().findFragmentById(R.id.content_main);
                    collageFragment.clearCollageSelection();
                }
            }
            // Bundle.getInt returns 0 when the key is missing, which takes the else branch below.
            editType = getArguments().getInt("EXTRA_COLLAGE_TYPE");
            // Type 19 swaps the template and sticker buttons for the two background buttons; any
            // other type shows the opposite pair.
            if (editType == 19) {
                view.findViewById(R.id.btn_template).setVisibility(View.GONE);
                view.findViewById(R.id.btn_collage_sticker).setVisibility(View.GONE);

                view.findViewById(R.id.btn_bg_gallery).setVisibility(View.VISIBLE);
                view.findViewById(R.id.btn_bg_editor).setVisibility(View.VISIBLE);
            } else {
                view.findViewById(R.id.btn_template).setVisibility(View.VISIBLE);
                view.findViewById(R.id.btn_collage_sticker).setVisibility(View.VISIBLE);

                view.findViewById(R.id.btn_bg_gallery).setVisibility(View.GONE);
                view.findViewById(R.id.btn_bg_editor).setVisibility(View.GONE);
            }
        }
        // Set on all five buttons, hidden ones included; a null clickListener leaves them with no
        // click handling.
        view.findViewById(R.id.btn_template).setOnClickListener(clickListener);
        view.findViewById(R.id.btn_collage_text).setOnClickListener(clickListener);
        view.findViewById(R.id.btn_collage_sticker).setOnClickListener(clickListener);
        view.findViewById(R.id.btn_bg_gallery).setOnClickListener(clickListener);
        view.findViewById(R.id.btn_bg_editor).setOnClickListener(clickListener);
        // btn_edit depends on the screen in content_main: the collage screen, one of four
        // text-editor tabs, or anything else, which always shows it.
        if (getActivity().getSupportFragmentManager().findFragmentById(R.id.content_main) instanceof CollageFragment) {
            CollageFragment fragment =
                    (CollageFragment) getActivity().getSupportFragmentManager()
                            .findFragmentById(R.id.content_main);
            // A magazine template (type 8466) hides the edit button. A null template shows it.
            if (fragment.getTemplateModel() != null && fragment.getTemplateModel().getType() == 8466) {
                view.findViewById(R.id.btn_edit).setVisibility(View.GONE);
            } else {
                view.findViewById(R.id.btn_edit).setVisibility(View.VISIBLE);
                view.findViewById(R.id.btn_edit).setOnClickListener(clickListener);
            }
        } else if (getActivity().getSupportFragmentManager().findFragmentById(R.id.content_main) instanceof TextStyleFragment ||
                getActivity().getSupportFragmentManager().findFragmentById(R.id.content_main) instanceof BackgroundTintFragment ||
                getActivity().getSupportFragmentManager().findFragmentById(R.id.content_main) instanceof TextSizeFragment ||
                getActivity().getSupportFragmentManager().findFragmentById(R.id.content_main) instanceof TextEditorFragment) {
            // In the text-editor branch, type 18 hides btn_edit; every other type, including -1,
            // shows it and wires it.
            if (editType == 18) {
                view.findViewById(R.id.btn_edit).setVisibility(View.GONE);
            } else {
                view.findViewById(R.id.btn_edit).setVisibility(View.VISIBLE);
                view.findViewById(R.id.btn_edit).setOnClickListener(clickListener);
            }
        } else {
            view.findViewById(R.id.btn_edit).setVisibility(View.VISIBLE);
            view.findViewById(R.id.btn_edit).setOnClickListener(clickListener);
        }
    }


}
