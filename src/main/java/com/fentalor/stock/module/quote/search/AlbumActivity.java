/*
 * Presents the device's images in a grid grouped by folder. The folder list loads off the main
 * thread, and the first folder is shown once it arrives. Tapping the title toggles a drop-down of
 * folders, and picking one swaps the grid's files and resets the counter. In choice mode a
 * selection opens GalleryActivity for preview, and its OK result sends the adapter's selected
 * files back to the caller. Otherwise a bottom bar shows the count and a confirm button that
 * returns the files directly, under the "images" key with code -1, which is Activity.RESULT_OK.
 */
package com.fentalor.stock.module.quote.search;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fentalor.stock.R;
import com.fentalor.stock.module.quote.search.adpter.AlbumAdapter;
import com.fentalor.stock.module.quote.search.view.AlbumFolderPop;
import com.fentalor.stock.utils.DensityUtils;
import com.fentalor.stock.utils.ResUtils;
import com.fentalor.stock.views.TitleBar;
import com.yx.basic.base.BaseActivity;
import com.yx.basic.common.album.MediaReader;
import com.yx.basic.common.album.data.AlbumFile;
import com.yx.basic.common.album.data.AlbumFolder;

import com.trello.rxlifecycle4.android.ActivityEvent;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.util.ArrayList;

public class AlbumActivity extends BaseActivity {

    /**
     * Read from the "choice_mode" extra in initBaseView, defaulting to true; true hides the bottom
     * bar and sends each selection through the preview screen.
     */
    public boolean choiceMode;
    public int maxSize = 1;
    /**
     * Request code for the GalleryActivity launch; onActivityResult compares against it before
     * confirming.
     */
    private final int requestCode = 100;

    private TitleBar titleBar;
    private RecyclerView recyclerView;
    private AlbumAdapter adapter;
    private TextView countView;
    private View confirmView;
    /**
     * Replaced by showFirstFolder once loading finishes; the folder popup receives whichever list
     * this holds when it is first created.
     */
    private ArrayList<AlbumFolder> albumFolders = new ArrayList<>();
    private AlbumFolderPop folderPop;

    private void bindListeners() {
        adapter.setOnSelectListener(this::onSelectedImages);
        confirmView.setOnClickListener(this::onConfirmClick);
        titleBar.getTitleView().setOnClickListener(this::onTitleClick);
    }

    private void onSelectedImages(ArrayList<AlbumFile> selectedImages) {
        if (choiceMode) {
            startActivityForResult(GalleryActivity.buildIntent(this, selectedImages), requestCode);
        } else {
            updateCount(selectedImages.size());
        }
    }

    private void onConfirmClick(View v) {
        confirmSelection();
    }

    private void onTitleClick(View v) {
        // Flips the selected state; only the change to selected opens the popup, and the popup's
        // dismiss listener clears it again.
        titleBar.getTitleView().setSelected(!titleBar.getTitleView().isSelected());
        if (titleBar.getTitleView().isSelected()) {
            showFolderPopup();
        }
    }

    private void showFolderPopup() {
        // Built on the first tap and reused on later taps.
        if (folderPop == null) {
            folderPop = new AlbumFolderPop(this, albumFolders, this::onFolderSelected);
            folderPop.setOnDismissListener(this::scheduleTitleReset);
        }
        folderPop.showAsDropDown(titleBar);
    }

    private void onFolderSelected(AlbumFolder selectedFolder) {
        // The count goes back to 0, hiding the counter and disabling confirm, before the new
        // folder's files reach the adapter.
        updateCount(0);
        titleBar.setTitle(selectedFolder.getName());
        adapter.setAlbumFiles(selectedFolder.getAlbumFiles());
        folderPop.dismiss();
    }

    private void scheduleTitleReset() {
        // The reset is posted to the title view to run 100 ms later, not applied inside the
        // dismiss callback.
        titleBar.getTitleView().postDelayed(this::clearTitleSelected, 100);
    }

    private void clearTitleSelected() {
        titleBar.getTitleView().setSelected(false);
    }

    private void confirmSelection() {
        // -1 is Activity.RESULT_OK; the list is whatever the adapter reports as selected at this
        // moment.
        setResult(-1, new Intent().putParcelableArrayListExtra("images", adapter.getSelectedFiles()));
        finish();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_album;
    }

    @Override
    protected void initBaseView() {
        super.initBaseView();
        // Both extras are read before the adapter is built, because the adapter constructor
        // receives them.
        choiceMode = getIntent().getBooleanExtra("choice_mode", true);
        maxSize = getIntent().getIntExtra("maxSize", 1);
        titleBar = findViewById(R.id.layout_title);
        titleBar.setTitle(ResUtils.getStringFromTop(R.string.common_all_photo));

        titleBar.getTitleView().setCompoundDrawablePadding(DensityUtils.dp2px(7.0F));
        ResUtils.setRightDrawableFromRes(this,
                titleBar.getTitleView(), R.drawable.selector_album_more, DensityUtils.dp2px(11.0F), DensityUtils.dp2px(6.0F));

        recyclerView = findViewById(R.id.layout_list);
        // Fixed three-column grid.
        recyclerView.setLayoutManager(new GridLayoutManager(this, 3));
        adapter = new AlbumAdapter(null, this, choiceMode, maxSize, null);
        recyclerView.setAdapter(adapter);

        countView = findViewById(R.id.tv_count);
        confirmView = findViewById(R.id.layout_confirm);

        // In choice mode confirmation comes from the preview screen, so the bottom bar with count
        // and confirm is hidden.
        findViewById(R.id.layout_bottom).setVisibility(choiceMode ? View.GONE : View.VISIBLE);
        bindListeners();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK result from the preview launched in onSelectedImages confirms; backing out of
        // the preview leaves this screen open.
        if (requestCode == this.requestCode && resultCode == Activity.RESULT_OK) {
            confirmSelection();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loadAllImages();
    }

    private void loadAllImages() {
        // defer runs the MediaReader query at subscription time on the io scheduler, not on the
        // calling thread. A null result becomes an empty stream because RxJava 3 does not allow
        // null items.
        Observable.defer(() -> {
                    ArrayList<AlbumFolder> all = new MediaReader(this,
                            null, null, null, false).getAllImage();
                    return all == null ? Observable.<ArrayList<AlbumFolder>>empty() : Observable.just(all);
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(bindUntilEvent(ActivityEvent.DESTROY))
                .filter(AlbumActivity::hasAlbums)
                .subscribe(this::showFirstFolder);
    }

    private void showFirstFolder(ArrayList<AlbumFolder> list) {
        albumFolders = list;
        titleBar.setTitle(albumFolders.get(0).getName());
        adapter.setAlbumFiles(albumFolders.get(0).getAlbumFiles());
    }

    private static boolean hasAlbums(ArrayList<AlbumFolder> list) {
        return list != null && list.size() > 0;
    }

    /**
     * For example 3 shows "3" and enables confirm; 0 hides the counter and disables confirm.
     */
    public void updateCount(int count) {
        countView.setText(String.valueOf(count));
        countView.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
        confirmView.setEnabled(count > 0);
    }
}
