/*
 * Lets a developer keep a list of H5 test pages in a JSON text file under the app directory and
 * shows them in a RecyclerView. onCreate loads the file into the pages list, then setupViews
 * builds the adapter over that same list. Tapping a row opens the page in DebugWebViewActivity
 * with its title-bar and close-button flags. A long press offers edit or delete, and the title-bar
 * Add button opens WebTestEditActivity empty. Every change alters pages in place, refreshes the
 * adapter and rewrites the whole file.
 */
package com.fentalor.stock.module.debug;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.gson.reflect.TypeToken;
import com.fentalor.stock.R;
import com.fentalor.stock.utils.tip.Tip;
import com.fentalor.stock.views.TitleBar;
import com.fentalor.stock.views.itemdivider.CommonItemDivider;
import com.fentalor.stock.views.recycler.SlimAdapter;
import com.fentalor.stock.views.recycler.inject.IViewInjector;
import com.yx.basic.base.BaseActivity;
import com.yx.basic.common.Global;
import com.yx.basic.common.SingleManager;
import com.yx.basic.utils.FileUtils;
import com.yx.basic.utils.UIUtil;
import com.yx.basic.utils.log.YXLog;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import com.google.gson.annotations.SerializedName;

public class WebTestActivity extends BaseActivity {
    /**
     * One file holds the Gson-serialised list of H5TestPage; it is read on create and rewritten on
     * each change.
     */
    private static final String PAGES_FILE = Global.APP_DIR + "h5_test_pages.txt";
    private RecyclerView recyclerView;
    /**
     * Shared by reference with the adapter, so an edit here followed by notifyDataSetChanged is
     * what the list shows.
     */
    private List<H5TestPage> pages = new ArrayList<>();
    private SlimAdapter adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_h5_test);

        // Loading runs first so pages is filled before setupViews hands it to the adapter.
        loadPages();
        setupViews();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private void setupViews() {
        TitleBar titleBar = findViewById(R.id.title_bar);
        titleBar.getRightView().setVisibility(View.VISIBLE);
        titleBar.getRightView().setText("添加");
        titleBar.getRightView().setTextColor(getResources().getColor(R.color.dark_default_text_color));
        titleBar.getRightView().setPadding(UIUtil.dip2px(13.0F), 0, UIUtil.dip2px(13.0F), 0);
        titleBar.getRightView().setOnClickListener(v -> onAddClick(v));
        // recyclerview
        recyclerView = findViewById(R.id.recycler_view);
        recyclerView.addItemDecoration(new CommonItemDivider(this, RecyclerView.VERTICAL, UIUtil.dip2px(5.0F)
                , getResources().getColor(R.color.dividerColor)));
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        // Each H5TestPage item is drawn with the h5_test_page_item layout and bound through
        // bindItem.
        adapter = SlimAdapter.create().register(R.layout.h5_test_page_item, H5TestPage.class, (data, injector) -> bindItem(data, injector))
                .attachTo(recyclerView);

        adapter.updateData(pages);
    }

    private void bindItem(H5TestPage data, IViewInjector injector) {
        injector.text(R.id.id_tv, data.pageId)
                .text(R.id.name_tv, data.pageName)
                .text(R.id.url_tv, data.pageUrl)
                .text(R.id.show_close_btn_desc_tv, data.showCloseBtn ? "显示关闭按钮" : "隐藏关闭按钮")
                .text(R.id.show_titlebar_desc_tv, data.titleBarVisible ? "显示TitleBar" : "隐藏TitleBar");

        // A click opens the page. A long click returns true from onItemLongClick, so the press is
        // consumed and no click follows.
        injector.itemView().setOnClickListener(v -> onItemClick(data, v));
        injector.itemView().setOnLongClickListener(v -> onItemLongClick(data, v));
    }

    private void loadPages() {
        try {
            Global.init(getApplicationContext());
            String fileString = FileUtils.readStringFromFile(PAGES_FILE);
            Type type = new TypeToken<List<H5TestPage>>() {
            }.getType();
            // If Gson returns null, as it does for an empty string, pages stays empty. Any
            // exception is logged, and the screen still opens.
            List<H5TestPage> pageList = SingleManager.getGson().fromJson(fileString, type);
            // Cleared before adding so a reload never duplicates entries.
            pages.clear();
            if (pageList != null) {
                pages.addAll(pageList);
            }
            adapter.updateData(pages);
        } catch (Exception e) {
            YXLog.e(TAG, e);
        }
    }

    private void onAddClick(View v) {
        openEditor(null);
    }

    /**
     * A null page opens a blank editor for adding; otherwise the page's fields are sent so the
     * editor starts pre-filled.
     */
    private void openEditor(H5TestPage page) {
        Intent intent = new Intent(this, WebTestEditActivity.class);
        if (page != null) {
            intent.putExtra("key_id", page.pageId);
            intent.putExtra("key_name", page.pageName);
            intent.putExtra("key_url", page.pageUrl);
            intent.putExtra("key_close_btn_visible", page.showCloseBtn);
            intent.putExtra("key_titlebar_visible", page.titleBarVisible);

        }
        // The lambda captures page, so the result updates that same page object.
        startActivityForResult(intent, (activity, requestCode, resultCode, data) -> onEditResult(page, (WebTestActivity) activity, requestCode, resultCode, data));
    }

    /**
     * Static, so it works on the passed activity. A null page means the editor was opened from
     * Add, so a new page is appended. Otherwise the existing page is edited in place. Missing
     * boolean extras default to true, matching H5TestPage.
     */
    private static void onEditResult(H5TestPage page, WebTestActivity activity, int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK && data != null) {
            String id = data.getStringExtra("key_id");
            String name = data.getStringExtra("key_name");
            String url = data.getStringExtra("key_url");
            boolean showCloseBtn = data.getBooleanExtra("key_close_btn_visible", true);
            boolean showTitleBar = data.getBooleanExtra("key_titlebar_visible", true);
            if (page == null) {
                page = new H5TestPage();
                activity.pages.add(page);
            }

            page.pageId = id;
            page.pageName = name;
            page.pageUrl = url;
            page.showCloseBtn = showCloseBtn;
            page.titleBarVisible = showTitleBar;

            activity.adapter.notifyDataSetChanged();
            activity.savePages();
        }
    }

    /**
     * Rewrites the whole list to the file after every add, edit or delete. Write errors are
     * logged and shown to the user.
     */
    private void savePages() {
        try {
            Global.init(getApplicationContext());
            Type type = new TypeToken<List<H5TestPage>>() {
            }.getType();
            // The explicit List<H5TestPage> type keeps the output in the same shape that loadPages
            // parses back.
            String jsonString = SingleManager.getGson().toJson(pages, type);
            FileUtils.writeStringToFile(jsonString, PAGES_FILE);
        } catch (Exception e) {
            YXLog.e(TAG, e);
            Toast.makeText(this, "保存失败", Toast.LENGTH_SHORT).show();
        }
    }

    private boolean onItemLongClick(H5TestPage data, View v) {
        // Option 0 is edit and option 1 is delete, matching the switch in onItemDialogClick.
        Tip.showSingleChoiceDialog(this, data.pageName, (dialog, itemView, which, text) -> onItemDialogClick(data, dialog, itemView, which, text), "编辑", "删除");

        return true;
    }

    private void onItemDialogClick(H5TestPage data, MaterialDialog dialog, View itemView, int which, CharSequence text) {
        switch (which) {
            case 0:
                openEditor(data);
                break;
            case 1:
                // remove(Object) drops the first element equal to data. H5TestPage does not
                // override equals, so the element removed is the clicked instance.
                pages.remove(data);
                adapter.notifyDataSetChanged();
                savePages();
                break;
        }
    }

    private void onItemClick(H5TestPage data, View v) {
        // Opens the URL with this page's stored title-bar and close-button flags.
        DebugWebViewActivity.start(this, data.pageName, data.pageUrl, data.titleBarVisible, data.showCloseBtn);
    }

    /**
     * One saved test page. The SerializedName values are the JSON keys in the file, so pageId is
     * stored under the key time. Both flags start true, for new pages and for entries whose JSON
     * lacks them.
     */
    public static class H5TestPage {
        @SerializedName("time")
        String pageId;
        @SerializedName("url")
        String pageUrl;
        @SerializedName("name")
        String pageName;
        @SerializedName("titleBarVisible")
        boolean titleBarVisible = true;
        @SerializedName("showCloseBtn")
        boolean showCloseBtn = true;
    }
}
