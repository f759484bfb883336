/*
 * Shows the saved images in ShareHelper.galleryImages as a three-column grid, and lets the user
 * select, share or delete them or open one in a preview. Selection state lives on each ImageItem
 * in that shared static list, not in this fragment. The adapter reports changes through the
 * SelectionListener callbacks, and updateTitle recounts the selected items to switch the title and
 * the share, delete and select-all buttons. onCreateView must bind the views before onViewCreated
 * calls reloadGrid, because reloadGrid and updateTitle use those fields. A preview opened from the
 * grid reports back through onActivityResult with request code 69.
 */
package galrato.com.eraser.fragment;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.galrato.core.BannerAdHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import galrato.android.eraser.R;
import galrato.com.eraser.activity.FunctionActivity;
import galrato.com.eraser.adapter.MyStudioAdapter;
import galrato.com.eraser.image.ShareHelper;
import galrato.com.eraser.model.ImageItem;

public class StudioFragment extends BaseFragment implements MyStudioAdapter.SelectionListener, View.OnClickListener, PreviewFragment.PreviewCloseListener {
    private RecyclerView recyclerView = null;
    private LinearLayoutCompat createNewButton;
    private LinearLayoutCompat shareButton;
    private LinearLayoutCompat deleteButton;
    private LinearLayoutCompat selectAllButton;
    private TextView titleView;
    private MyStudioAdapter adapter = null;
    /**
     * Toggle state of the select-all button. onSelectionChanged and onSelectionCleared keep it in
     * step with the items, so the next press flips to the opposite of what is shown.
     */
    private boolean allSelected;
    /**
     * Set by newInstance and passed to each preview. In handleBack it chooses between popping the
     * back stack and finishing the activity.
     */
    public boolean showBackButton = false;
    private FrameLayout adsContainer;
    /**
     * Recomputed from the items' selected flags on each handleBack call.
     */
    private boolean hasSelection = false;

    /**
     * Removes every selected item from both the media store and the shared list. An empty list or
     * a list with no selection does nothing.
     */
    private void deleteSelectedItems() {
        List<ImageItem> images = ShareHelper.galleryImages;
        Iterator<ImageItem> it = images.iterator();
        while (it.hasNext()) {
            ImageItem item = it.next();
            if (item.isSelected()) {
                ShareHelper.deleteImageFromMediaStore(getActivity().getContentResolver(), item.getPath());
                // Removing through the iterator rather than the list avoids the
                // ConcurrentModificationException a list removal would cause during iteration.
                it.remove();
            }
        }
    }

    /**
     * Reloads the shared list from the content resolver, then replaces the adapter with a new one
     * over that list, so the grid shows the reloaded items and the old adapter is dropped.
     */
    private void reloadGrid() {
        ShareHelper.loadBackgroundImages(getActivity().getContentResolver());
        createNewButton.setVisibility(View.GONE);
        adapter = new MyStudioAdapter(getActivity(), ShareHelper.galleryImages).setSelectionListener(this);
        adapter.setOnItemClickListener(new MyStudioAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // The clicked grid position is an index into ShareHelper.galleryImages. The
                // preview receives it together with showBackButton.
                PreviewFragment fragment = PreviewFragment.newInstance(position, showBackButton);
                fragment.setCloseListener(StudioFragment.this);
                // 69 is the request code checked in onActivityResult below; the two must stay
                // equal.
                fragment.setTargetFragment(StudioFragment.this, 69);
                // Added over content_main rather than replacing it, so this fragment stays
                // underneath and comes back when the back stack entry is popped.
                requireActivity().getSupportFragmentManager()
                        .beginTransaction()
                        .add(R.id.content_main, fragment)
                        .addToBackStack("PreViewFragment")
                        .commit();
                clearLightStatusBar(requireActivity());
            }
        });

        // Three columns per row.
        GridLayoutManager manager = new GridLayoutManager(getActivity(), 3);
        recyclerView.setLayoutManager(manager);
        recyclerView.setAdapter(adapter);

    }

    private void hideActionButtons() {
        shareButton.setVisibility(View.GONE);
        deleteButton.setVisibility(View.GONE);
        selectAllButton.setVisibility(View.GONE);
    }

    /**
     * Collects a File for each selected item's path, in list order, and passes them all to one
     * share call. With nothing selected, the list passed is empty.
     */
    private void shareSelectedItems() {
        List<File> files = new ArrayList<>();
        for (int i = 0; i < ShareHelper.galleryImages.size(); i++) {
            if (ShareHelper.galleryImages.get(i).isSelected()) {
                File file = new File(ShareHelper.galleryImages.get(i).getPath());
                files.add(file);
            }
        }
        ShareHelper.shareFiles(files, getActivity());
    }

    /**
     * The flag is set directly on the instance field, not stored in the arguments bundle.
     */
    public static StudioFragment newInstance(boolean showBackButton) {
        StudioFragment fragment = new StudioFragment();
        fragment.showBackButton = showBackButton;
        return fragment;
    }

    /**
     * Counts the selected items and switches the header. For example, 3 selected shows "3 " plus
     * the items string and the action buttons. With 0 selected it restores the studio title, hides
     * the buttons and turns off the adapter's selection mode. It needs adapter to be set, so it
     * can only run after reloadGrid.
     */
    private void updateTitle() {
        int selectedSize = 0;
        for (int i = 0; i < ShareHelper.galleryImages.size(); i++) {
            if (ShareHelper.galleryImages.get(i).isSelected()) {
                selectedSize++;
            }
        }
        if (selectedSize > 0) {
            showActionButtons();
            String selectedItem = selectedSize + " " + getString(R.string.title_items);
            titleView.setText(selectedItem);
        } else {
            hideActionButtons();
            titleView.setText(getString(R.string.my_studio));
            adapter.selectionMode = false;
        }
    }

    private void showActionButtons() {
        shareButton.setVisibility(View.VISIBLE);
        deleteButton.setVisibility(View.VISIBLE);
        selectAllButton.setVisibility(View.VISIBLE);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onClose() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            getActivity();
        }
    }

    /**
     * Runs for the exit button. If any item is still selected, it puts a new StudioFragment in
     * content_main on the back stack; that instance has showBackButton false, since it is not
     * built through newInstance. Otherwise it leaves the studio, popping the back stack when
     * showBackButton is set and finishing the activity when it is not.
     */
    @Override
    public void handleBack() {
        hasSelection = false;
        for (int i = 0; i < ShareHelper.galleryImages.size(); i++) {
            if (ShareHelper.galleryImages.get(i).isSelected()) {
                hasSelection = true;
            }
        }
        if (hasSelection) {
            requireActivity().getSupportFragmentManager()
                    .beginTransaction()
                    .replace(R.id.content_main, new StudioFragment())
                    .addToBackStack("StudioFragment")
                    .commit();
        } else {
            if (showBackButton) {
                requireActivity().getSupportFragmentManager().popBackStack();
            } else
                getActivity().finish();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_studio_exit:
                handleBack();
                break;
            case R.id.btn_create_new:
                // Opens FunctionActivity in its blend mode to create a new image.
                Intent intent = new Intent(getActivity(), FunctionActivity.class);
                intent.putExtra(FunctionActivity.KEY_ACTIVITY_TYPE, FunctionActivity.MODE_BLEND);
                startActivity(intent);
                break;
            case R.id.btn_studio_share:
                shareSelectedItems();
                break;
            case R.id.btn_studio_delete:
                // Deletion runs only on the positive button. After deleting, reloadGrid rebuilds
                // the list and adapter from the content resolver.
                showAlertDialog(getString(R.string.Confirm), getString(R.string.delete_image), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        deleteSelectedItems();
                        titleView.setText(getString(R.string.my_studio));
                        hideActionButtons();
                        reloadGrid();
                        Toast.makeText(getActivity(), getString(R.string.delete_photo_success), Toast.LENGTH_SHORT).show();
                    }
                }, getString(R.string.yes), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }, getString(R.string.no));

                break;
            case R.id.btn_studio_select_all:
                // Each press flips allSelected and applies it to every item. For example, pressing
                // while all three of three items are selected clears all three, and updateTitle
                // then hides the buttons.
                allSelected = !allSelected;
                for (int i = 0; i < ShareHelper.galleryImages.size(); i++) {
                    if (allSelected) {
                        ShareHelper.galleryImages.get(i).setSelected(true);
                    } else {
                        ShareHelper.galleryImages.get(i).setSelected(false);
                    }
                }
                updateTitle();

                // Set after updateTitle. When deselecting all, this repeats the false that
                // updateTitle already set; when selecting all, it turns selection mode on.
                adapter.selectionMode = allSelected;
                adapter.refresh();

                break;
        }
    }

    /**
     * Header and buttons follow the new selected count through updateTitle.
     */
    @Override
    public void onItemLongPressed(ImageItem item) {
        updateTitle();
    }

    @Override
    public void onItemDeselected(ImageItem item) {
        updateTitle();
    }

    /**
     * Clears every item's flag first, so updateTitle counts zero, hides the buttons and ends
     * selection mode.
     */
    @Override
    public void onSelectionCleared() {
        for (int i = 0; i < ShareHelper.galleryImages.size(); i++) {
            ShareHelper.galleryImages.get(i).setSelected(false);
        }
        updateTitle();
        allSelected = false;
        adapter.refresh();
    }

    /**
     * Stops at the first unselected item; with an empty list, selectedAll stays true. The result
     * syncs allSelected, so the select-all button toggles the right way on its next press.
     */
    @Override
    public void onSelectionChanged() {
        int i = 0;
        boolean selectedAll = true;
        for (; i < ShareHelper.galleryImages.size(); i++) {
            if (!ShareHelper.galleryImages.get(i).isSelected()) {
                selectedAll = false;
                break;
            }
        }
        updateTitle();
        allSelected = selectedAll;
    }

    /**
     * The banner container is shown only once an ad loads, and hidden if loading fails.
     */
    private void setupAds(View view) {
        adsContainer = view.findViewById(R.id.container_ads_banner);
        BannerAdHelper.with(requireActivity(), adsContainer)
                .setListener(new BannerAdHelper.AdListener() {
                    @Override
                    public void onAdLoaded() {
                        adsContainer.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onAdFailed(int errorCode) {
                        adsContainer.setVisibility(View.GONE);
                    }
                })
                .setAdUnitId(getString(R.string.admob_banner_ad))
                .load();
    }

    /**
     * Every button routes to onClick, which switches on the view id.
     */
    private void bindViews(View view) {
        recyclerView = view.findViewById(R.id.rc_studio);

        createNewButton = view.findViewById(R.id.btn_create_new);
        shareButton = view.findViewById(R.id.btn_studio_share);
        deleteButton = view.findViewById(R.id.btn_studio_delete);
        selectAllButton = view.findViewById(R.id.btn_studio_select_all);
        titleView = view.findViewById(R.id.tv_studio);

        view.findViewById(R.id.btn_studio_exit).setOnClickListener(this);
        createNewButton.setOnClickListener(this);
        shareButton.setOnClickListener(this);
        deleteButton.setOnClickListener(this);
        selectAllButton.setOnClickListener(this);
    }

    /**
     * Binds views and starts the banner load before returning, so the fields are set when
     * onViewCreated runs. The soft keyboard is kept hidden on this screen.
     */
    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_studio, container, false);
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        setHasOptionsMenu(true);
        bindViews(view);
        setupAds(view);
        return view;
    }


    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        titleView.setText(getString(R.string.my_studio));
        reloadGrid();
    }

    /**
     * Handles the preview result. The list is reloaded whenever the code is 69. On RESULT_OK,
     * every selection flag is also cleared and the title reset.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 69) {
            reloadGrid();
            if (resultCode == Activity.RESULT_OK) {
                for (int j = 0; j < ShareHelper.galleryImages.size(); j++) {
                    ShareHelper.galleryImages.get(j).setSelected(false);
                }
                titleView.setText(getString(R.string.my_studio));
                adapter.refresh();

            }
            ShareHelper.galleryImages.isEmpty();
        }
    }
}
