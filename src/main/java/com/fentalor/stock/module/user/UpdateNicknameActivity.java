/*
 * Lets the user edit their nickname and save it to the server. The field starts with the stored
 * nickname. Every text change recomputes whether the clear icon shows and whether saving is
 * allowed, then trims the text to a width budget of 20 units. Saving sends only the nickname and
 * returns RESULT_OK on success. Two specific server error codes are shown as length and format
 * dialogs.
 */
package com.fentalor.stock.module.user;

import android.content.Intent;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.fentalor.stock.R;
import com.fentalor.stock.utils.tip.Tip;
import com.fentalor.stock.views.SimpleTextWatcher;
import com.yx.basic.base.BaseActivity;
import com.yx.basic.base.OnActivityResultListener;
import com.yx.basic.common.SingleManager;
import com.yx.basic.common.rx.WithLoading;
import com.yx.basic.model.http.api.user.UserLoader;
import com.yx.basic.model.http.api.user.request.UpdateBaseUserInfoRequestBody;
import com.yx.basic.model.http.engine.base.BaseResponse;

import java.util.concurrent.TimeUnit;

import observer.ResponseObserver;

import kotlin.Unit;

import binding.ViewClicks;

import com.trello.rxlifecycle4.android.ActivityEvent;

public class UpdateNicknameActivity extends BaseActivity {
    /**
     * Nickname read from SingleManager when the view is built. Saving stays disabled while the
     * input equals this value.
     */
    private String originalNickname;
    private Button saveButton;
    private EditText nicknameInput;
    private ImageView clearButton;
    private UserLoader userLoader = new UserLoader();

    @Override
    protected int getLayoutId() {
        return R.layout.activity_update_nickname;
    }

    /**
     * nickname and emptyInput mirror the field's text. The text watcher writes them before
     * refreshSaveState reads them.
     */
    private String nickname;
    private boolean emptyInput = true;

    public static void start(BaseActivity activity, OnActivityResultListener callback) {
        Intent intent = new Intent(activity, UpdateNicknameActivity.class);
        activity.startActivityForResult(intent, callback);
    }


    @Override
    protected void initBaseView() {
        originalNickname = SingleManager.getUserInfo().getNickname();
        nicknameInput = findViewById(R.id.nickname_et);
        clearButton = findViewById(R.id.clear_nickname_iv);
        saveButton = findViewById(R.id.save_btn);
        ViewClicks.clicks(saveButton)
                .throttleFirst(2L, TimeUnit.SECONDS)
                .subscribe(new ResponseObserver<Unit>() {
                    @Override
                    public void onNext(Unit v) {
                        saveNickname();
                    }
                });
        saveButton.setOnClickListener(this::onSaveClick);
        clearButton.setOnClickListener(this::onClearClick);
        nicknameInput.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The watcher updates state and the save button before enforcing the limit.
                // limitNicknameLength may call setText, which runs this watcher again with the cut
                // text; that text is at most 20 units and is therefore not cut a second time.
                emptyInput = TextUtils.isEmpty(s);
                nickname = s.toString();
                refreshSaveState();
                limitNicknameLength(s, start, count);
            }
        });
        // Filling in the original nickname also goes through the watcher. As a result, saving
        // starts disabled and the length filter is set from that text.
        resetToOriginal();
    }

    private void saveNickname() {
        UpdateBaseUserInfoRequestBody body = new UpdateBaseUserInfoRequestBody();
        // Sends the untrimmed nickname. Only a value made entirely of whitespace is blocked, and
        // refreshSaveState is what blocks it.
        body.setNickname(nickname);
        userLoader.updateBaseUserInfo(body)
                .compose(bindUntilEvent(ActivityEvent.DESTROY))
                .compose(new WithLoading<>(this))
                .subscribe(new ResponseObserver<BaseResponse>() {
                    @Override
                    public void onNext(BaseResponse response) {
                        super.onNext(response);
                        if (response.isSuccess()) {
                            Tip.showErrorToast(getString(R.string.save_success));
                            // On success, the listener passed to start receives RESULT_OK.
                            setResult(RESULT_OK);
                            finish();
                        } else if (response.getCode() == 300104) {
                            Tip.showResMessageDialog(UpdateNicknameActivity.this,
                                    R.string.nickname_length_error,
                                    UpdateNicknameActivity.this::onLengthErrorConfirm);
                        } else if (response.getCode() == 300105) {
                            Tip.showResMessageDialog(UpdateNicknameActivity.this,
                                    R.string.nickname_format_error,
                                    UpdateNicknameActivity.this::onFormatErrorConfirm);
                        } else {
                            Tip.showErrorToast(response.getMsg());
                        }
                    }
                });
    }

    private void onFormatErrorConfirm() {

    }

    private void onLengthErrorConfirm() {

    }

    private void refreshSaveState() {
        if (emptyInput) {
            clearButton.setVisibility(View.INVISIBLE);
            saveButton.setEnabled(false);
        } else {
            clearButton.setVisibility(View.VISIBLE);
            // Saving needs text that differs from the original and is not only whitespace. For
            // example, two spaces keep the button disabled even though the clear icon shows.
            saveButton.setEnabled(

                !nickname.equals(originalNickname) && !TextUtils.isEmpty(nickname.trim()));
        }

    }

    private void onClearClick(View v) {
        // Clearing goes through the watcher, which hides the icon and disables saving.
        nicknameInput.setText("");
    }

    private void onSaveClick(View v) {
        saveNickname();
    }

    private void resetToOriginal() {
        nicknameInput.setText(originalNickname);
        // The cursor is placed at the end and the field takes focus, so typing continues after the
        // existing name.
        nicknameInput.setSelection(nicknameInput.getText().length());
        nicknameInput.requestFocus();
    }

    // CJK characters count as two units, all others as one; the nickname is cut at 20 units
    private void limitNicknameLength(CharSequence s, int start, int count) {

        final int maxLength = 20;

        int charWidth = 2;
        int charCount = 0;
        int maxCount = 0;

        // The scan stores in maxCount how many characters fit in 20 units. A two-unit character
        // that would bring the total to 21 is left out. For example, 19 Latin letters followed by
        // one CJK character give charCount 21 and maxCount 19.
        for (int index = 0; index < s.length(); index++) {
            char c = s.charAt(index);

            if ('\u4e00' <= c && c < '\u9fa5') {
                charCount += charWidth;
                if (charCount == maxLength) {
                    maxCount = index + 1;
                } else if (charCount == maxLength + 1) {
                    maxCount = index;
                }
            } else {
                charCount += 1;
                if (charCount == maxLength) {
                    maxCount = index + 1;
                }
            }
        }


        // At exactly 20 units the filter is pinned to the current length, so nothing more can be
        // typed. Under 20 units the filter goes back to 20 characters.
        if (charCount == maxLength) {
            nicknameInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(s.length())});
        } else if (charCount > maxLength) {

            // Over the limit, the filter is capped at maxCount and the text is rebuilt. The
            // characters before and after the edit are kept, along with only as many inserted
            // characters as still fit.
            nicknameInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxCount)});

            StringBuilder afterText = new StringBuilder();
            // When start equals maxCount, the extra text was typed at the end, so the text is
            // simply cut to maxCount characters and the cursor is placed after them.
            if (start == maxCount) {
                afterText.append(s.subSequence(0, maxCount));
                nicknameInput.setText(afterText.toString());
                nicknameInput.setSelection(maxCount);
            } else {
                // Otherwise the inserted text is trimmed. For example, 18 letters with "abc"
                // pasted at start 5 give length 21, maxCount 20 and tempMaxCount 20 - (21 - 3) =
                // 2. Two of the three pasted letters are kept, and the cursor lands at 7.
                int tempMaxCount = maxCount - (s.length() - count);
                afterText.append(s.subSequence(0, start)).append(s.subSequence(start, start + tempMaxCount))
                        .append(s.subSequence(start + count, s.length()));
                nicknameInput.setText(afterText.toString());
                nicknameInput.setSelection(start + tempMaxCount);
            }

        } else {
            nicknameInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});
        }

    }
}
