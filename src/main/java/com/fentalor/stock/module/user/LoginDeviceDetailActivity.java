/*
 * Shows one logged-in device with its login history and lets the user log it out or rename it. The
 * device model comes from the DEVICE_MODE extra in initBaseData. The history is fetched on every
 * resume, sorted newest first and turned into one row per record. Logout reports RESULT_OK to the
 * caller and closes the screen.
 */
package com.fentalor.stock.module.user;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fentalor.stock.R;
import com.fentalor.stock.utils.tip.Tip;
import com.yx.basic.base.BaseActivity;
import com.yx.basic.common.rx.WithLoading;
import com.yx.basic.model.http.api.user.UserLoader;
import com.yx.basic.model.http.api.user.response.DeviceLoginBlogResponse;
import com.yx.basic.model.http.api.user.response.LoginDeviceInfoResponse;
import com.yx.basic.model.http.engine.base.BaseResponse;
import com.yx.basic.utils.AppUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import observer.ResponseObserver;

public class LoginDeviceDetailActivity extends BaseActivity {

    private ImageView arrowIcon;
    private TextView deviceNameText;
    private TextView deviceModelText;
    private LinearLayout historyLayout;

    /**
     * Replaced wholesale by each history response, then sorted in place before rendering.
     */
    private List<DeviceLoginBlogResponse.DeviceLoginDetailModel> records = new ArrayList<>();
    private UserLoader userLoader=new UserLoader();
    private LoginDeviceInfoResponse.TokenRespV0Model device;


    /**
     * Comparing b to a puts later times first, so a 10:00 record comes before a 09:00 record on
     * the same day. A null time on either record makes the pair equal; if a's time cannot be
     * parsed it returns 1, and if only b's cannot it returns -1.
     */
    private static int compareByCreateTime(SimpleDateFormat sdf, DeviceLoginBlogResponse.DeviceLoginDetailModel a,
            DeviceLoginBlogResponse.DeviceLoginDetailModel b) {
        if (a.getCreateTime() == null || b.getCreateTime() == null) {
            return 0;
        }
        Date bTime;
        Date aTime;
        try {
            aTime = sdf.parse(a.getCreateTime());
        } catch (ParseException e) {
            return 1;
        }
        try {
            bTime = sdf.parse(b.getCreateTime());
        } catch (ParseException e) {
            return -1;
        }
        return bTime.compareTo(aTime);
    }

    private void sortLoginRecords() {
        // The pattern must match the createTime strings; a record in another format falls into the
        // parse-failure cases.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Collections.sort(records, (a, b) -> compareByCreateTime(sdf, a, b));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_device_detail);
        historyLayout=findViewById(R.id.login_history);
        deviceNameText = findViewById(R.id.name);
        deviceModelText = findViewById(R.id.model);
        arrowIcon = findViewById(R.id.arrow_iv);
        // device is read here, so it must already have been set from the intent extra by this
        // point.
        deviceNameText.setText(device.getDeviceName());
        deviceModelText.setText(device.getDeviceInfo());
        // The arrow appears only on the device this app runs on, the same check that gates
        // renaming in onClick.
        arrowIcon.setVisibility(isCurrentDevice(device.getDeviceID()) ? View.VISIBLE : View.GONE);
    }

    public void onClick(View v) {
        if (v.getId() == R.id.logout_this_device) {
            showLogoutDialog();
        } else if (v.getId() == R.id.name) {
            // Only the current device can be renamed; a tap on another device's name does nothing.
            if (!isCurrentDevice(device.getDeviceID())) {
                return;
            }
            Intent intent = new Intent(this, DeviceNameModificationActivity.class);
            intent.putExtra("device_id", device.getDeviceID());
            intent.putExtra("device_name", deviceNameText.getText().toString());
            startActivityForResult(intent, this::onDeviceNameResult);
        }
    }

    private void showLogoutDialog() {
        Tip.showBasicDialog(
                this,
                "",
                getString(R.string.logout_device_name_confirmation),
                getString(R.string.confirm),
                new Tip.ConfirmCallback() {
                    @Override
                    public void onConfirm() {
                        // On success the caller gets RESULT_OK and this screen closes. Otherwise
                        // the server message is shown in a dismiss-only dialog.
                        userLoader.kickoutToken(device.getDeviceID())
                                .compose(new WithLoading<>(LoginDeviceDetailActivity.this))
                                .subscribe(new ResponseObserver<BaseResponse>() {
                                    @Override
                                    public void onNext(BaseResponse response) {
                                        super.onNext(response);
                                        if (response.isSuccess()) {
                                            setResult(RESULT_OK);
                                            finish();
                                        } else {
                                            Tip.showBasicDialog(LoginDeviceDetailActivity.this,
                                                    "",
                                                    response.getMsg(),
                                                    getString(R.string.i_know),
                                                    null,
                                                    null,
                                                    null,
                                                    true);
                                        }
                                    }
                                });
                    }
                },
                getString(R.string.cancel),
                null,
                false
        );
    }

    private boolean isCurrentDevice(String deviceId) {
        // Compares against the local device id, so a null deviceId gives false.
        return AppUtils.getDeviceId(this).equals(deviceId);
    }

    private void onDeviceNameResult(BaseActivity activity, int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            // Only RESULT_OK updates the model and the label; a cancelled rename leaves both
            // unchanged.
            device.setDeviceName(data.getStringExtra("device_name"));
            deviceNameText.setText(device.getDeviceName());
        }
    }

    private void initView() {
        // Clears the old rows first so a reload on resume does not stack duplicates.
        historyLayout.removeAllViews();
        for (int i = 0; i < records.size(); i++) {
            DeviceLoginBlogResponse.DeviceLoginDetailModel model = records.get(i);
            // Only the final row hides its divider. For example, with 3 records the row at index 2
            // hides it.
            historyLayout.addView(createRecordView(i == records.size() - 1, model.getCreateTime(), model.getIpDetails()));
        }
    }

    /**
     * The response data is cast to DeviceLoginBlogResponse, and its list replaces records before
     * sorting and rendering.
     */
    private void loadLoginLog() {
        userLoader.getListLoginLog(device.getDeviceID())
                .compose(bindToLifecycle())
                .compose(new WithLoading<>(this))
                .subscribe(new ResponseObserver<BaseResponse>() {
                    @Override
                    public void onNext(BaseResponse response) {
                        super.onNext(response);
                        records = ((DeviceLoginBlogResponse) response.getData()).getList();
                        sortLoginRecords();
                        initView();
                    }
                });
    }

    private View createRecordView(boolean isLast, String time, String place) {
        // Every row shows the record block; the divider is removed only for the last entry.
        View view = getLayoutInflater().inflate(R.layout.login_device_detail_item, null);
        if (isLast) {
            view.findViewById(R.id.other_record_divider).setVisibility(View.GONE);
        }
        view.findViewById(R.id.other_record).setVisibility(View.VISIBLE);
        ((TextView) view.findViewById(R.id.other_record_time)).setText(time);
        ((TextView) view.findViewById(R.id.other_record_place)).setText(place);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloading on each resume means the history is fetched when the screen first shows and
        // again after returning from another screen.
        loadLoginLog();

    }

    @Override
    protected void initBaseData() {
        super.initBaseData();
        // The device model is read from the DEVICE_MODE parcelable extra; onCreate, onClick and
        // the loaders all use this instance.
        device=getIntent().getParcelableExtra("DEVICE_MODE");
    }
}
