/*
 * Horizontal row of sticker editing tools from ToolAdapter, with each tool action relayed to an
 * outside MenuActionListener. The fragment registers itself as the adapter's listener. Each
 * onSticker call it receives is passed on unchanged to editorListener when one is set and dropped
 * otherwise. Like the other tabs, it repositions itself above the tab bar after layout and reports
 * TAB_EVENT when its expand button is pressed.
 */
package galrato.com.eraser.textedit.tabs;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import galrato.android.eraser.R;
import galrato.com.eraser.background.SpacingDecoration;
import galrato.com.eraser.background.ToolAdapter;
import galrato.com.eraser.callback.MenuActionListener;

public class TextEditorFragment extends TextTabFragment implements MenuActionListener {
    /**
     * Target for forwarded tool actions; while null, every action is ignored.
     */
    private MenuActionListener editorListener;

    @Override
    public void onStickerZoomIn() {
        if (editorListener != null)
            editorListener.onStickerZoomIn();
    }

    @Override
    public void onStickerMoveDown() {
        if (editorListener != null)
            editorListener.onStickerMoveDown();
    }

    @Override
    public void onStickerMoveRight() {
        if (editorListener != null)
            editorListener.onStickerMoveRight();
    }

    @Override
    public void onStickerMoveUp() {
        if (editorListener != null)
            editorListener.onStickerMoveUp();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_tab_event_text, container, false);
    }

    @Override
    public void onStickerRotateLeft() {
        if (editorListener != null)
            editorListener.onStickerRotateLeft();
    }

    @Override
    public void onStickerMoveLeft() {
        if (editorListener != null)
            editorListener.onStickerMoveLeft();
    }

    @Override
    public void onStickerOpacity() {
        if (editorListener != null)
            editorListener.onStickerOpacity();
    }

    @Override
    public void onStickerZoomOut() {
        if (editorListener != null)
            editorListener.onStickerZoomOut();
    }

    @Override
    public void onStickerRotateRight() {
        if (editorListener != null)
            editorListener.onStickerRotateRight();
    }

    @Override
    public void onViewCreated(final View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ToolAdapter toolAdapter = new ToolAdapter(getActivity());
        // Tool taps come back into this fragment's onSticker overrides, which forward them to
        // editorListener.
        toolAdapter.setListener(this);

        RecyclerView recyclerView = getView().findViewById(R.id.listTextEditor);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL,
            false));
        recyclerView.setAdapter(toolAdapter);
        // item spacing
        recyclerView.addItemDecoration(new SpacingDecoration(35));

        view.findViewById(R.id.ivExpand)
            .setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (tabListener != null) {
                        // Reports TAB_EVENT, value 3.
                        tabListener.onTabSelected(TAB_EVENT);
                    }
                }
            });
        // Runs after layout so both heights are measured. Expects arguments carrying
        // EXTRA_TAB_LAYOUT_HEIGHT; getFloat returns 0 when the key is absent, which puts the panel
        // flush with the bottom of content_main.
        view.post(new Runnable() {
            @Override
            public void run() {
                float posY = requireActivity().findViewById(R.id.content_main)
                    .getHeight() - view.getHeight() - getArguments().getFloat(
                    "EXTRA_TAB_LAYOUT_HEIGHT");
                view.setTranslationY(posY);
            }
        });
        // prevent clicking through the view
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // on nothing
            }
        });
    }

    /**
     * Returns this type, so chain it before setTabListener, which returns the base
     * TextTabFragment.
     */
    public TextEditorFragment setEditorListener(MenuActionListener editorListener) {
        this.editorListener = editorListener;
        return this;
    }
}
