/*
 * Shows a horizontal list of square backgrounds and lets the user move from the top-level list
 * into one of eight pattern folders. showSquares rebuilds the RecyclerView's adapter each time it
 * is called. onViewCreated calls it first over AdLoader.backgroundList with isDefault true, and
 * onBorderClick calls it again over the file names of the chosen folder with isDefault false. The
 * adapter gets this fragment as its border-click listener, so border clicks come back to
 * onBorderClick, and it also gets the host's OnBackgroundSelectedListener directly. Save, close
 * and the choice of no background are reported through SquareBgListener.
 */
package galrato.com.eraser.effect.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import app.data.StickerRepository;
import galrato.android.eraser.R;
import galrato.com.eraser.image.AdLoader;
import galrato.com.eraser.border.BackgroundAdapter;
import galrato.com.eraser.ui.border.item.SquareBgItem;

public class SquareBgFragment extends Fragment implements BackgroundAdapter.OnBorderClickListener, View.OnClickListener {
    private RecyclerView recyclerView;
    private SquareBgListener listener;
    private BackgroundAdapter.OnBackgroundSelectedListener squareSource;

    private SquareBgItem squareBgItem;
    /**
     * Public so the host can read it. It becomes true on any border click other than index 0 and
     * is never reset in this class.
     */
    public boolean hasChanged = false;

    public SquareBgFragment() {
        // Required empty public constructor
    }


    public static SquareBgFragment newInstance(BackgroundAdapter.OnBackgroundSelectedListener source, SquareBgListener squareListener, SquareBgItem squareItem) {
        SquareBgFragment fragment = new SquareBgFragment();
        fragment.squareSource = source;
        fragment.listener = squareListener;
        fragment.squareBgItem = squareItem;

        return fragment;
    }


    private void initViews() {
        recyclerView = getView().findViewById(R.id.recycler_square_bg);

        getView().findViewById(R.id.btn_save_sbg).setOnClickListener(this);
        getView().findViewById(R.id.btn_close).setOnClickListener(this);
    }


    /**
     * Index 0 tells the host to use no background and leaves the current list in place. Indexes 1
     * to 8 replace the list with the files of folder pattern1 to pattern8, so index 3, for
     * example, copies every name stored under the key pattern3. Any other index falls to default,
     * leaves name_ empty and shows an empty list.
     */
    @Override
    public void onBorderClick(int borderIndex) {
        // Set before the switch, so it also turns true for an index outside 1 to 8.
        if (borderIndex != 0)
            hasChanged = true;
        List<String> imagePath = new ArrayList<>();

        ArrayList<String> name_ = new ArrayList<>();

        switch (borderIndex) {
            case 0://No background

                if (null != listener) {
                    listener.onDefaultSelected();
                }
                // Returns early, so showSquares is not called and the list on screen stays as it
                // was.
                return;

            case 1:
                imagePath.clear();
                name_.clear();
                // Requires StickerRepository.folderFiles to hold an entry for this key. get
                // returns null for a missing key, and size() would then throw a
                // NullPointerException.
                List<String> stickerNameList = StickerRepository.folderFiles.get("pattern1");
                for (int i = 0; i < stickerNameList.size(); i++) {
                    name_.add(stickerNameList.get(i));
                }
                break;
            case 2:
                imagePath.clear();
                name_.clear();
                stickerNameList = StickerRepository.folderFiles.get("pattern2");
                for (int i = 0; i < stickerNameList.size(); i++) {
                    name_.add(stickerNameList.get(i));
                }
                break;
            case 3:
                imagePath.clear();
                name_.clear();
                stickerNameList = StickerRepository.folderFiles.get("pattern3");
                for (int i = 0; i < stickerNameList.size(); i++) {
                    name_.add(stickerNameList.get(i));
                }
                break;
            case 4:
                imagePath.clear();
                name_.clear();
                stickerNameList = StickerRepository.folderFiles.get("pattern4");
                for (int i = 0; i < stickerNameList.size(); i++) {
                    name_.add(stickerNameList.get(i));
                }
                break;
            case 5:
                imagePath.clear();
                name_.clear();
                stickerNameList = StickerRepository.folderFiles.get("pattern5");
                for (int i = 0; i < stickerNameList.size(); i++) {
                    name_.add(stickerNameList.get(i));
                }
                break;
            case 6:
                imagePath.clear();
                name_.clear();
                stickerNameList = StickerRepository.folderFiles.get("pattern6");
                for (int i = 0; i < stickerNameList.size(); i++) {
                    name_.add(stickerNameList.get(i));
                }
                break;
            case 7:
                imagePath.clear();
                name_.clear();
                stickerNameList = StickerRepository.folderFiles.get("pattern7");
                for (int i = 0; i < stickerNameList.size(); i++) {
                    name_.add(stickerNameList.get(i));
                }
                break;
            case 8:
                imagePath.clear();
                name_.clear();
                stickerNameList = StickerRepository.folderFiles.get("pattern8");
                for (int i = 0; i < stickerNameList.size(); i++) {
                    name_.add(stickerNameList.get(i));
                }
                break;

            default:
                break;
        }
        // Passes isDefault false, unlike the first call in onViewCreated, and replaces the
        // top-level list with the folder's names.
        showSquares(name_, false);

    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onClick(View v) {

        // Close reports onBackgroundClosed and save reports onSaveClicked; neither touches
        // hasChanged.
        switch (v.getId()) {
            case R.id.btn_save_sbg:
                if (null != listener) {
                    listener.onSaveClicked();
                }
                break;

            case R.id.btn_close:
                if (null != listener) {
                    listener.onBackgroundClosed();
                }
                break;

            default:
                break;
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_sbackgroud, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs before showSquares reads AdLoader.backgroundList. initViews must also come first,
        // because showSquares uses recyclerView.
        AdLoader.prepareBackgrounds();
        initViews();
        showSquares(AdLoader.backgroundList, true);
    }



    /**
     * Creates a new layout manager and adapter on every call instead of updating the old adapter,
     * so any state held by the previous adapter is dropped. It uses recyclerView, so it cannot be
     * called before onViewCreated has run initViews.
     */
    public void showSquares(ArrayList<String> paths, boolean isDefault) {
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        recyclerView.setLayoutManager(layoutManager);
        BackgroundAdapter adapter = new BackgroundAdapter(getActivity(), paths, isDefault).setListeners(this, squareSource);
        recyclerView.setAdapter(adapter);
    }


    public interface SquareBgListener {
        void onSaveClicked();

        void onDefaultSelected();

        void onBackgroundClosed();
    }
}
