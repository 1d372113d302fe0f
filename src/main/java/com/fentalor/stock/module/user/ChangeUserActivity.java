/*
 * Lists the accounts held by the user manager and lets the user switch to one or, in edit mode,
 * select and delete several. Edit mode starts from the intent_key_is_edit extra that initBaseData
 * reads, which initBaseView relies on, and the title bar's right view flips it. Every change
 * re-reads the list from SingleManager.getUserManager() into userList and passes it to the adapter
 * with setData. Adding an account, or switching to one that is logged out, opens LoginActivity,
 * and its result comes back to onLoginResult.
 */
package com.fentalor.stock.module.user;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.h6ah4i.android.widget.advrecyclerview.decoration.SimpleListDividerDecorator;
import com.fentalor.stock.R;
import com.fentalor.stock.module.user.adapter.UserListAdapter;
import com.fentalor.stock.utils.ResourceUtil;
import com.fentalor.stock.utils.UserUtil;
import com.fentalor.stock.utils.tip.Tip;
import com.fentalor.stock.views.TitleBar;
import com.yx.basic.base.BaseActivity;
import com.yx.basic.common.SingleManager;
import com.yx.basic.common.UserInfo;
import com.yx.basic.common.rx.WithLoading;
import com.yx.basic.model.http.api.user.UserLoader;
import com.yx.basic.model.http.api.user.response.UserInfoResponse;
import com.yx.basic.model.http.engine.base.BaseResponse;

import java.util.ArrayList;
import java.util.List;

import observer.ResponseObserver;

/**
 * Description: 切换账号页面
 */
public class ChangeUserActivity extends BaseActivity implements View.OnClickListener {
    private TitleBar titleBar;
    private RelativeLayout editLayout;
    private RecyclerView userRecyclerView;
    private UserListAdapter adapter;
    /**
     * Holds the latest list reference from the user manager. It is replaced, not edited, after
     * each login, switch or delete.
     */
    List userList = new ArrayList<>();

    //是否编辑状态
    private boolean isEditMode;
    private TextView deleteTv;
    private LinearLayout addUserLayout;
    private CheckBox selectAllCb;

    /**
     * Flips the mode, then applies it to the title text, the edit bar and the adapter.
     */
    private void toggleEditMode(View v) {
        isEditMode = !isEditMode;
        refreshEditMode();
    }

    /**
     * Changes the whole selection at once and then recomputes the delete label. It also runs when
     * deleteSelectedUsers unchecks the box, if the box was checked.
     */
    private void onSelectAllChanged(CompoundButton buttonView, boolean isChecked) {
        if (isChecked) {
            adapter.selectAll();
        } else {
            adapter.clearSelection();
        }
        updateDeleteButton();

    }

    /**
     * Keeps the title text, the edit bar's visibility and the adapter's mode in step with
     * isEditMode. initBaseView sets the first two the same way before the adapter exists.
     */
    private void refreshEditMode() {
        if (isEditMode) {
            titleBar.getRightView().setText(R.string.complete);
            editLayout.setVisibility(View.VISIBLE);
        } else {
            titleBar.getRightView().setText(R.string.edit);
            editLayout.setVisibility(View.GONE);
        }
        adapter.setEditMode(isEditMode);
    }

    private void onItemClick(int position) {
        if (position == 0) {
//无效，不处理
            return;
        }
        // In edit mode a click only refreshes the delete button from the adapter's current
        // selection; otherwise it switches account.
        if (isEditMode) {
            updateDeleteButton();
        } else {
            switchUser(position);
        }
    }

    public static void start(BaseActivity baseActivity, boolean isEdit) {
        Intent intent = new Intent(baseActivity, ChangeUserActivity.class);
        intent.putExtra("intent_key_is_edit", isEdit);
        baseActivity.startActivity(intent);
    }

    /**
     * 显示确认删除的弹出框
     */
    private void showDeleteConfirm() {
        // Accounts are deleted only from the confirm callback; cancelling calls doNothing.
        Tip.showConfirmDialog(this, ResourceUtil.getStringFromTop(R.string.confirm_delete_account),
                () -> deleteSelectedUsers(), () -> doNothing());
    }

    private static void doNothing() {

    }

    private void openLogin(String areaCode, String phoneNumber) {
        LoginActivity.startForPhoneLogin(this, areaCode, phoneNumber, (baseActivity, requestCode, resultCode, data) -> onLoginResult(baseActivity, requestCode, resultCode, data));
    }

    /**
     * On RESULT_OK the list is reloaded so a newly logged-in account shows up. Whatever the
     * result, the screen closes if no current user is logged in.
     */
    private void onLoginResult(BaseActivity baseActivity, int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            userList = SingleManager.getUserManager().getUserList();
            adapter.setData(userList);
        }
        if (!SingleManager.getUserInfo().isLogin()) {
            finish();
        }
    }

    private void switchUser(int position) {
        // Returns without doing anything when the list is null or the position is past its end.
        if (SingleManager.getUserManager().getUserList() == null || position >= SingleManager.getUserManager().getUserList().size()) {
            return;
        }
        UserInfo userInfo = SingleManager.getUserManager().getUserList().get(position);
        // A stored account that is not logged in is not made current. Instead, phone login opens
        // with its area code and number filled in.
        if (!userInfo.isLogin()) {
            openLogin(userInfo.getAreaCode(), userInfo.getPhoneNumber());
            return;
        }
        // The flag is set before login and cleared in both onNext and onError, so it stays true
        // only while the info request is pending.
        userInfo.setNotCheckToken(true);
        SingleManager.getUserManager().login(userInfo);

        UserLoader userLoader = new UserLoader();
        // The account is made current first, then its aggregated info is fetched.
        // UserUtil.onUserChanged runs only when that request succeeds.
        userLoader.getUserInfoAggregation()
                .compose(bindToLifecycle())
                .compose(new WithLoading<>(this))
                .subscribe(new ResponseObserver<BaseResponse<UserInfoResponse>>() {
                    @Override
                    public void onNext(BaseResponse<UserInfoResponse> baseResponse) {
                        super.onNext(baseResponse);
                        userInfo.setNotCheckToken(false);
                        if (baseResponse.isSuccess()) {
                            SingleManager.getUserInfo().saveUserInfo(baseResponse.getData());
                            userList = SingleManager.getUserManager().getUserList();
                            adapter.setData(userList);
                            UserUtil.onUserChanged();
                        } else {
                            // For code 300101 the account's stored info is cleared and login
                            // reopens for the same number. Any other failure posts the UserInfo on
                            // the RxBus and reloads the list.
                            if (300101 == baseResponse.getCode()) {
                                userInfo.clearUserInfo();
                                startLoginFor(ChangeUserActivity.this,userInfo.getAreaCode(),userInfo.getPhoneNumber());
                            } else {
                                SingleManager.getRxBus().post(userInfo);
                                userList = SingleManager.getUserManager().getUserList();
                                adapter.setData(userList);
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        userInfo.setNotCheckToken(false);
                        // A failed request is handled the same way as a failure response with any
                        // code other than 300101.
                        SingleManager.getRxBus().post(userInfo);
                        userList = SingleManager.getUserManager().getUserList();
                        adapter.setData(userList);
                    }
                });
    }

    private void deleteSelectedUsers() {
        // Positions arrive as strings and are parsed with Integer.valueOf. A null selection or a
        // null list returns before the loading dialog appears.
        List<String> deletedItem = adapter.getSelectedPositions();
        if (deletedItem == null) return;
        if (SingleManager.getUserManager().getUserList() == null) return;
        Tip.createLoadingDialog(this, false);
        int count = deletedItem.size();
        // Walks the selections from last to first, so when they are in ascending order each delete
        // leaves the earlier indexes unchanged. For example, selections 1 and 3 delete row 3 and
        // then row 1. Indexes past the current list size are skipped.
        for (int i = count - 1; i >= 0; i--) {
            int index = Integer.valueOf(deletedItem.get(i));
            if (index < SingleManager.getUserManager().getUserList().size()) {
                SingleManager.getUserManager().delete(SingleManager.getUserManager().getUserList().get(index));
            }
        }
        // After the deletes, the list is reloaded and the selection, the select-all box and the
        // delete label are all reset.
        userList = SingleManager.getUserManager().getUserList();
        adapter.setData(userList);
        adapter.clearSelection();
        selectAllCb.setChecked(false);
        updateDeleteButton();
        Tip.dismissLoading();
    }

    private void updateDeleteButton() {
        List<String> deletedItem = adapter.getSelectedPositions();
        // A null selection counts as zero. With zero selected, the label is plain and disabled.
        // Otherwise the count is filled in, so 3 selected fills delete_with_count with 3, and the
        // label is enabled.
        int selectedCount = deletedItem == null ? 0 : deletedItem.size();
        if (selectedCount == 0) {
            deleteTv.setText(R.string.delete);
            deleteTv.setEnabled(false);
            deleteTv.setTextColor(ResourceUtil.getColorFromTop(R.color.textColorSecond));
        } else {
            deleteTv.setText(String.format(ResourceUtil.getStringFromTop(R.string.delete_with_count), selectedCount));
            deleteTv.setEnabled(true);
            deleteTv.setTextColor(ResourceUtil.getColorFromTop(R.color.textColorDefault));
        }
    }


    @Override
    protected int getLayoutId() {
        return R.layout.activity_change_user;
    }

    @Override
    protected void initBaseData() {
        isEditMode = getIntent().getBooleanExtra("intent_key_is_edit", false);
    }

    @Override
    protected void initBaseView() {
        titleBar = findViewById(R.id.title_bar);
        editLayout = findViewById(R.id.layout_edit);
        userRecyclerView = findViewById(R.id.rv_user);
        selectAllCb = findViewById(R.id.cb_all_select);
        addUserLayout = findViewById(R.id.layout_add_user);
        deleteTv = findViewById(R.id.tv_delete);
        addUserLayout.setOnClickListener(this);
        deleteTv.setOnClickListener(this);


        if (isEditMode) {
            titleBar.getRightView().setText(R.string.complete);
            editLayout.setVisibility(View.VISIBLE);
        } else {
            titleBar.getRightView().setText(R.string.edit);
            editLayout.setVisibility(View.GONE);
        }
        titleBar.getRightView().setOnClickListener(v -> toggleEditMode(v));

        // The adapter is created with the starting mode, so refreshEditMode is not needed here.
        adapter = new UserListAdapter(this, isEditMode);
        userRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        userRecyclerView.addItemDecoration(new SimpleListDividerDecorator(ResourceUtil.getDrawable(this,
                R.drawable.line_divider), true));
        userRecyclerView.setAdapter(adapter);
        userList = SingleManager.getUserManager().getUserList();
        adapter.setData(userList);
        adapter.setOnItemClickListener((position) -> onItemClick(position));

        selectAllCb.setOnCheckedChangeListener((buttonView, isChecked) -> onSelectAllChanged(buttonView, isChecked));
        updateDeleteButton();

    }

    /**
     * Deleting goes through a confirmation dialog. Adding an account opens login with an empty
     * area code and phone.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.layout_add_user:
                openLogin("", "");
                break;
            case R.id.tv_delete:
                showDeleteConfirm();
                break;
        }
    }

    /**
     * Lets the anonymous response observer in switchUser reach the private openLogin.
     */
    private static void startLoginFor(ChangeUserActivity activity, String areaCode, String phoneNumber) {
        activity.openLogin(areaCode,phoneNumber);
    }
}
