/*
 * Renames one device, identified by the device_id and device_name extras, and returns the new name
 * to the caller. initBaseData reads the extras, and onCreate fills the input with the current
 * name; the device_name extra is required because trim() is called on it. A TextWatcher keeps
 * nameEmpty and the colour of the title bar action in step with whether the trimmed text is empty,
 * and the title bar action saves. On failure the server message appears in a dialog and the screen
 * stays open.
 */
package com.fentalor.stock.module.user;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.fentalor.stock.R;
import com.fentalor.stock.utils.tip.Tip;
import com.fentalor.stock.views.TitleBar;
import com.tencent.cos.xml.utils.SharePreferenceUtils;
import com.yx.basic.base.BaseActivity;
import com.yx.basic.common.rx.WithLoading;
import com.yx.basic.model.http.api.user.UserLoader;
import com.yx.basic.model.http.engine.base.BaseResponse;
import com.yx.basic.utils.AppUtils;

import observer.ResponseObserver;

public class DeviceNameModificationActivity extends BaseActivity {
    private EditText nameEt;
    /**
     * Save does nothing while this is true. It is set from the initial name in onCreate, then by the TextWatcher and setNameEmpty.
     */
    private boolean nameEmpty = true;
    private TitleBar titleBar;
    private UserLoader userLoader = new UserLoader();
    private String deviceId;
    private String deviceName;
    private TextWatcher textWatcher;


    @Override
    protected void initBaseData() {
        super.initBaseData();
        this.deviceId = getIntent().getStringExtra("device_id");
        this.deviceName = getIntent().getStringExtra("device_name");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_name_modification);
        this.nameEt = findViewById(R.id.device_name_input);
        nameEt.setText(deviceName);
        titleBar = findViewById(R.id.title_bar);
        // The initial state must match the prefilled text, because the watcher runs only on later
        // edits.
        nameEmpty = deviceName.trim().isEmpty();
        titleBar.setRightIvTextColorResId(deviceName.trim().isEmpty() ? R.color.dialogCancelBtnTextColor : R.color.textColorPrimary);
        titleBar.setRightViewOnClickListener(v -> onSaveClick(v));
        textWatcher = new TextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                // Uses the trimmed text, so a name made only of spaces counts as empty. The action
                // then shows the cancel shade when empty and the primary shade otherwise.
                nameEmpty = nameEt.getText().toString().trim().isEmpty();
                runOnUiThread(() -> refreshTitleColor());
            }

            private void refreshTitleColor() {
                titleBar.setRightIvTextColorResId(nameEmpty ? R.color.dialogCancelBtnTextColor : R.color.textColorPrimary);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }
        };
        nameEt.addTextChangedListener(textWatcher);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Detaches the watcher that onCreate registered.
        nameEt.removeTextChangedListener(textWatcher);
    }

    private void onSaveClick(View v) {
        submitName();

    }

    private void submitName() {
        // When nameEmpty is true, the save is dropped without a message. The name is sent as
        // typed, not trimmed.
        if (nameEmpty) return;
        userLoader.modifyDeviceName(deviceId, nameEt.getText().toString())
                .compose(bindToLifecycle())
                .compose(new WithLoading<>(this))
                .subscribe(new ResponseObserver<BaseResponse>() {
                    @Override
                    public void onNext(BaseResponse baseResponse) {
                        super.onNext(baseResponse);
                        if (baseResponse.isSuccess()) {
                            // Only when the renamed device is the one running the app is the
                            // stored X-Dev-Name value updated; the new name is returned for any device.
                            final String newName = nameEt.getText().toString();
                            if (AppUtils.getDeviceId(DeviceNameModificationActivity.this).equals(deviceId)) {
                                SharePreferenceUtils.instance(DeviceNameModificationActivity.this).updateValue("X-Dev-Name", newName);
                            }
                            // The result uses the same device_name key this screen reads its input
                            // from.
                            setResult(RESULT_OK, new Intent().putExtra("device_name", newName));
                            finish();
                        } else {
                            Tip.showBasicDialog(DeviceNameModificationActivity.this, "", baseResponse.getMsg(), getString(R.string.i_know), null, null, null, true);
                        }


                    }
                });
    }

    /**
     * Package-level static accessors. setNameEmpty changes the save guard without touching the
     * text or the title colour.
     */
    static EditText getNameEt(DeviceNameModificationActivity activity) {
        return activity.nameEt;
    }

    static TitleBar getTitleBar(DeviceNameModificationActivity activity) {
        return activity.titleBar;
    }

    static String getDeviceId(DeviceNameModificationActivity activity) {
        return activity.deviceId;
    }

    static boolean isNameEmpty(DeviceNameModificationActivity activity) {
        return activity.nameEmpty;
    }

    static void setNameEmpty(DeviceNameModificationActivity activity, boolean isEmpty) {
        activity.nameEmpty = isEmpty;
    }


    /**
     * 用户点击了任何能够触发输入框清除焦距，应该使输入框清空焦距的地方
     */
    private void clearInputFocus(View v) {
        nameEt.clearFocus();
        // The keyboard is hidden using the clicked view's window token.
        InputMethodManager imm = (InputMethodManager) getSystemService(
                Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(v.getWindowToken(), 0); //隐藏输入法
    }

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.close_iv:
                // Clearing the text fires the watcher, so nameEmpty becomes true and saving does
                // nothing until new text is typed.
                nameEt.setText("");
                clearInputFocus(v);
                break;
            // A tap on the input itself keeps its focus; any other handled view drops focus and
            // hides the keyboard.
            case R.id.device_name_input:
                break;
            default:
                clearInputFocus(v);
                break;
        }
    }

}
