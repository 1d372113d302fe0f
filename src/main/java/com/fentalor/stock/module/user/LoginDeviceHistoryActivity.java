/*
 * Shows the signed-in user's login history as a list grouped by day. On each resume it fetches the
 * log, sorts the entries newest first by create time, marks the first entry of each calendar day
 * so the adapter can draw a date header, and then hands the list to the adapter. Sorting must run
 * before marking, because the marks only group correctly when entries of the same day sit next to
 * each other.
 */
package com.fentalor.stock.module.user;

import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fentalor.stock.R;
import com.fentalor.stock.module.user.adapter.LoginDeviceHistoryAdapter;
import com.yx.basic.base.BaseActivity;
import com.yx.basic.common.rx.WithLoading;
import com.yx.basic.model.http.api.user.UserLoader;
import com.yx.basic.model.http.api.user.response.DeviceLoginBlogResponse;
import com.yx.basic.model.http.engine.base.BaseResponse;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import observer.ResponseObserver;

public class LoginDeviceHistoryActivity extends BaseActivity {

    private RecyclerView recyclerView;
    private LoginDeviceHistoryAdapter historyAdapter;

    private List<DeviceLoginBlogResponse.DeviceLoginDetailModel> loginList = new ArrayList<>();
    private UserLoader userLoader = new UserLoader();


    /**
     * Walks the list in its current order and sets showDateTitle only on the first entry whose
     * yyyy/MM/dd day has not been seen yet. For example, two entries on one day followed by one on
     * the previous day get the flags true, false, true. A null or unparseable create time counts
     * as the day "--", so only the first such entry gets a title.
     */
    private void markDateTitles() {
        //找出日期不同的元素标记“显示日期标题”
        Set<String> dateSet = new HashSet<String>();
        for (int i = 0; i < loginList.size(); i++) {
            String fmtDate = null;
            try {
                Date date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(loginList.get(i).getCreateTime());
                fmtDate = new SimpleDateFormat("yyyy/MM/dd").format(date);
            } catch (ParseException | NullPointerException e) {
                e.printStackTrace();
                fmtDate = "--";
            }

            if (dateSet.add(fmtDate)) {
                loginList.get(i).setShowDateTitle(true);
            } else {
                loginList.get(i).setShowDateTitle(false);
            }
        }
    }


    private void initView() {
        recyclerView = findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        historyAdapter = new LoginDeviceHistoryAdapter(this, loginList);
        recyclerView.setAdapter(historyAdapter);
    }

    private void loadLoginHistory() {
        userLoader.getListLoginLog("")
                .compose(bindToLifecycle())
                .compose(new WithLoading(this))
                .subscribe(new ResponseObserver<BaseResponse<DeviceLoginBlogResponse>>() {
                    @Override
                    public void onNext(BaseResponse<DeviceLoginBlogResponse> response) {
                        super.onNext(response);
                        DeviceLoginBlogResponse rsp = response.getData();
                        // The response list replaces the field, so it has to be pushed into the
                        // adapter with setData; the list given to the adapter in initView is no
                        // longer the one in use.
                        loginList = rsp.getList();
                        sortLoginList();
                        markDateTitles();
                        historyAdapter.setData(loginList);
                        historyAdapter.notifyDataSetChanged();
                    }
                });
    }

    private void sortLoginList() {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        // Orders entries newest first. A pair where either time is null compares as equal. An
        // unparseable first time sorts after the other entry and an unparseable second time sorts
        // before it, which pushes unreadable entries toward the end.
        Collections.sort(loginList, (o1, o2) -> {
            if (o1.getCreateTime() == null || o2.getCreateTime() == null) {
                return 0;
            }

            //降序
            Date date1 = null;
            Date date2 = null;
            try {
                date1 = sdf.parse(o1.getCreateTime());
            } catch (ParseException e) {
                return 1;
            }
            try {
                date2 = sdf.parse(o2.getCreateTime());
            } catch (ParseException e) {
                return -1;
            }

            return date2.compareTo(date1);
        });
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_device_history);

        initView();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Loading here rather than in onCreate fetches the history again each time the screen
        // comes back to the foreground.
        loadLoginHistory();
    }

}
