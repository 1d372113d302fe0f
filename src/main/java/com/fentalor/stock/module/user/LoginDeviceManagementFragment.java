/*
 * Lists the account's logged-in devices and shows an online count against the allowed maximum.
 * onCreateView builds the view with an empty list and a (0/0) placeholder. Each onResume fetches
 * the devices, sorts them newest first by create time, swaps the sorted list into the adapter and
 * rewrites the count. A header control opens the login history screen.
 */
package com.fentalor.stock.module.user;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fentalor.stock.R;
import com.fentalor.stock.module.user.adapter.LoginDeviceManagementAdapter;
import com.yx.basic.base.BaseFragment;
import com.yx.basic.common.rx.WithLoading;
import com.yx.basic.model.http.api.user.UserLoader;
import com.yx.basic.model.http.api.user.response.LoginDeviceInfoResponse;
import com.yx.basic.model.http.engine.base.BaseResponse;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import observer.ResponseObserver;

public class LoginDeviceManagementFragment extends BaseFragment {

    private RecyclerView recyclerView;
    private LoginDeviceManagementAdapter adapter;

    /**
     * Starts empty so the adapter has a list before the first fetch, and each response replaces it
     * wholesale.
     */
    private List<LoginDeviceInfoResponse.TokenRespV0Model> deviceList = new ArrayList<>();

    private TextView totalDeviceView;

    private UserLoader userLoader = new UserLoader();
    private LoginDeviceInfoResponse loginDeviceInfo;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_login_device_management, container, false);
        recyclerView = view.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        adapter = new LoginDeviceManagementAdapter(deviceList, getActivity());
        recyclerView.setAdapter(adapter);
        totalDeviceView = view.findViewById(R.id.total_device); //设置总的在线设备数显示,未获得网络返回值前默认为(0/0)
        totalDeviceView.setText(getString(R.string.online_device) + " (0/0)");

        view.findViewById(R.id.login_history).setOnClickListener(v -> onLoginHistoryClick(v));
        return view;
    }

    private void sortDeviceList() {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        // Uses the same rule as the history screen: descending by parsed time, null times compare
        // as equal, and an entry whose time cannot be parsed goes after a readable one.
        Collections.sort(deviceList, (o1, o2) -> {
            if (o1.getCreateTime() == null || o2.getCreateTime()==null) {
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

    private void onLoginHistoryClick(View v) {
        startActivity(new Intent(getActivity(), LoginDeviceHistoryActivity.class));
    }

    private void loadDevices() {
        userLoader.getAllLoginDevice()
                .compose(bindToLifecycle())
                .compose(new WithLoading(getActivity()))
                .subscribe(new ResponseObserver<BaseResponse<LoginDeviceInfoResponse>>() {
                    @Override
                    public void onNext(BaseResponse<LoginDeviceInfoResponse> response) {
                        super.onNext(response);
                        loginDeviceInfo = response.getData();
                        // A missing payload leaves the previous list and count on screen
                        // unchanged.
                        if (loginDeviceInfo != null) {
                            // Arrays.asList gives a fixed-size list backed by the array. Sorting
                            // still works because it only replaces elements, but nothing can add
                            // to or remove from this list afterwards.
                            deviceList = Arrays.asList(loginDeviceInfo.getTokenRespVOList());
                            sortDeviceList();
                            adapter.setData(deviceList); //放tokenRespVOList到adapter
                            adapter.notifyDataSetChanged();

                            //更新数据后更新在线设备数显示
                            getActivity().runOnUiThread(() -> {
                                // The count is the number of returned devices over the account
                                // limit. For example, two devices and a limit of three give
                                // "(2/3)" after the label.
                                totalDeviceView.setText(getString(R.string.online_device) + " (" + deviceList.size() + "/" + loginDeviceInfo.getMaxLoginCount() + ")");
                            });
                        }
                    }
                });
    }


    @Override
    public void onResume() {
        super.onResume();
        // Fetches again on every resume, so coming back from the history screen or another page
        // refreshes the list and the count.
        loadDevices();
    }
}
