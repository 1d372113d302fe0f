/*
 * Dialog with four checkboxes, all ticked at start, that writes the outcome into an icon and a
 * text view owned by the caller when confirm is pressed. Those two views reach the dialog only
 * through setmCheckIv and setmAgreementTv, so both must be set before confirm is tapped, since its
 * listener uses them directly. Cancel just dismisses.
 */
package com.fentalor.stock.module.user;

import android.app.Activity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.fentalor.stock.R;
import com.fentalor.stock.utils.ResourceUtil;
import com.fentalor.stock.views.dialog.YXDialog;

/**
 * 隐私授权选择的弹窗.
 */

public class PrivacySelectDialog extends YXDialog {
    private CheckBox mPhoneCb;
    private CheckBox mMessageCb;
    private CheckBox mEmailCb;
    private CheckBox mMailCb;
    private TextView mCancelTv, mConfirmTv;
    /**
     * Stays null until setmCheckIv is called.
     */
    private ImageView mCheckIv;
    private TextView mAgreementTv;
    private PrivacyCallBackView mIPrivacyCallBackView;

    public PrivacySelectDialog(Builder builder) {
        super(builder);
        initView();
    }
    public static Builder newBuilder(Activity activity) {
        return new Builder(activity);
    }

    private void initView() {
        mPhoneCb = findViewById(R.id.mPhoneCb);
        mMessageCb = findViewById(R.id.mMessageCb);
        mEmailCb = findViewById(R.id.mEmailCb);
        mMailCb = findViewById(R.id.mMailCb);
        mConfirmTv = findViewById(R.id.tv_confirm);
        mCancelTv = findViewById(R.id.tv_cancel);

        mCancelTv.setOnClickListener(view -> {
            dismiss();
        });

        mConfirmTv.setOnClickListener(view -> {
            // One ticked box is enough to count as consent: the caller's icon is unselected and
            // hidden, and the agree text is shown. With none ticked, the icon is selected and the
            // not-agree text is shown. Both texts fill in the app name.
            if (mPhoneCb.isChecked() || mMessageCb.isChecked() || mEmailCb.isChecked() || mMailCb.isChecked()) {
                mCheckIv.setSelected(false);
                mCheckIv.setVisibility(View.GONE);
                mAgreementTv.setText(getContext().getResources().getString(R.string.privacy_agree_tips_pattern, ResourceUtil.getAppName()));
            } else {
                mCheckIv.setSelected(true);
                mAgreementTv.setText(getContext().getResources().getString(R.string.privacy_not_agree_tips_pattern, ResourceUtil.getAppName()));
            }
            dismiss();
        });

        // The boxes start ticked, so confirming without changes takes the consent branch.
        mPhoneCb.setChecked(true);
        mMessageCb.setChecked(true);
        mEmailCb.setChecked(true);
        mMailCb.setChecked(true);
    }


    public void setmIPrivacyCallBackView(PrivacyCallBackView IPrivacyCallBackView) {
    }

    public interface PrivacyCallBackView{}

    public static class Builder extends YXDialog.Builder {

        public Builder(Activity context) {
            super(context);
            // create returns a PrivacySelectDialog over this layout, whose ids initView looks up.
            layout(R.layout.dialog_privacy_select);
        }
        @Override
        public YXDialog create() {
            return new PrivacySelectDialog(this);
        }
    }

    public void setmCheckIv(ImageView mCheckIv) {
        this.mCheckIv = mCheckIv;
    }

    public void setmAgreementTv(TextView mAgreementTv) {
        this.mAgreementTv = mAgreementTv;
    }
}
