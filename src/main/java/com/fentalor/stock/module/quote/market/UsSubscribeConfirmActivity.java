/*
 * Runs a confirmation screen where the user must tick eight declaration checkboxes and type a
 * signature before NewStockSubscribeActivity is opened. The subscribe button's enabled state is
 * recomputed from all eight boxes and the trimmed signature each time a box changes or the
 * signature text changes. The click handler checks the same two conditions again. On a valid click
 * it builds a signature request from the intent extras, the signature and the declaration strings,
 * posts it, and on success starts the next screen for a result. When that screen returns
 * RESULT_OK, this one finishes too. The top declaration text carries two tappable rule names that
 * open web pages.
 */
package com.fentalor.stock.module.quote.market;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import app.fcm.MessageBadgeManager;
import kotlin.Unit;

import com.fentalor.stock.R;
import com.fentalor.stock.module.user.MessageCenterActivity;
import com.fentalor.stock.module.web.CommonWebViewActivity;
import com.fentalor.stock.utils.tip.Tip;
import com.fentalor.stock.views.TitleBar;
import com.yx.basic.base.BaseActivity;
import com.yx.basic.common.SingleManager;
import com.yx.basic.common.rx.NextObserver;
import com.yx.basic.model.http.api.user.UserLoader;
import com.yx.basic.model.http.api.user.request.SigntureRequest;
import com.yx.basic.model.http.engine.base.BaseResponse;

import java.util.concurrent.TimeUnit;

import binding.ViewClicks;

/**
 * Acts as the listener for all eight checkboxes and as the signature field's TextWatcher, so every
 * box change and every text change re-runs the same button-enable check.
 */
public class UsSubscribeConfirmActivity extends BaseActivity
        implements CompoundButton.OnCheckedChangeListener, TextWatcher {

    private TitleBar titleBar;
    private TextView subscribeNow;
    private TextView declareTopText;
    private EditText signatureEdit;
    /**
     * Each checkBoxN is paired with agreementTextN; tapping the text toggles the box with the same
     * index.
     */
    private CheckBox checkBox1;
    private TextView agreementText1;
    private CheckBox checkBox2;
    private TextView agreementText2;
    private CheckBox checkBox3;
    private TextView agreementText3;
    private CheckBox checkBox4;
    private TextView agreementText4;
    private CheckBox checkBox5;
    private TextView agreementText5;
    private CheckBox checkBox6;
    private TextView agreementText6;
    private CheckBox checkBox7;
    private TextView agreementText7;
    private CheckBox checkBox8;
    private TextView agreementText8;

    /**
     * Both values come from intent extras and stay null if the launching intent lacks them; they
     * are only read when the signature request is built.
     */
    private String ipoId;
    private String stockCode;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_sub_confirm;
    }

    @Override
    protected void initBaseData() {
        Intent intent = getIntent();
        ipoId = intent.getStringExtra("ipoID");
        stockCode = intent.getStringExtra("stockCode");
    }

    @Override
    protected void initBaseView() {
        // The title bar is set up before the other views so its badge binding exists for the whole
        // activity; onDestroy unbinds the same view.
        super.initBaseView();
        initTitleBar();
        subscribeNow = findViewById(R.id.tv_subscribe_now);
        declareTopText = findViewById(R.id.mEcmDeclareTopTv);
        signatureEdit = findViewById(R.id.mSignatureEt);
        checkBox1 = findViewById(R.id.mCheckboxImage_1);
        agreementText1 = findViewById(R.id.mCheckboxAgreement_1);
        checkBox2 = findViewById(R.id.mCheckboxImage_2);
        agreementText2 = findViewById(R.id.mCheckboxAgreement_2);
        checkBox3 = findViewById(R.id.mCheckboxImage_3);
        agreementText3 = findViewById(R.id.mCheckboxAgreement_3);
        checkBox4 = findViewById(R.id.mCheckboxImage_4);
        agreementText4 = findViewById(R.id.mCheckboxAgreement_4);
        checkBox5 = findViewById(R.id.mCheckboxImage_5);
        agreementText5 = findViewById(R.id.mCheckboxAgreement_5);
        checkBox6 = findViewById(R.id.mCheckboxImage_6);
        agreementText6 = findViewById(R.id.mCheckboxAgreement_6);
        checkBox7 = findViewById(R.id.mCheckboxImage_7);
        agreementText7 = findViewById(R.id.mCheckboxAgreement_7);
        checkBox8 = findViewById(R.id.mCheckboxImage_8);
        agreementText8 = findViewById(R.id.mCheckboxAgreement_8);
        // Listeners are attached before the boxes are checked. A setChecked call that actually
        // changes a box's state then runs onCheckedChanged, which keeps the button disabled while
        // the signature is still empty.
        bindListeners();
        checkBox1.setChecked(true);
        checkBox2.setChecked(true);
        checkBox3.setChecked(true);
        checkBox4.setChecked(true);
        checkBox5.setChecked(true);
        checkBox6.setChecked(true);
        checkBox7.setChecked(true);
        checkBox8.setChecked(true);
        setSignatureHint();
    }

    /**
     * Also fills the declaration text, then sets the signature hint by formatting the hint
     * resource with the autograph from the current user info.
     */
    private void setSignatureHint() {
        setupDeclareText();
        signatureEdit.setHint(
                String.format(
                        getResources().getString(R.string.please_input_your_name_here),
                        SingleManager.getUserInfo().getUserAutograph()));
    }

    private void initTitleBar() {
        titleBar = findViewById(R.id.title_bar);
        titleBar.setRightImg(R.drawable.ic_message_black);
        MessageBadgeManager.getInstance().bindView(titleBar.getRightView());
        titleBar.getRightView().setOnClickListener(this::onMessageClick);
    }

    private void onMessageClick(View view) {
        MessageCenterActivity.openMessageCenter(this);
    }

    /**
     * Each click stream is throttled with throttleFirst: only the first tap in any 500 ms window
     * passes. A quick double tap on subscribe therefore posts the signature only once.
     */
    private void bindListeners() {
        checkBox1.setOnCheckedChangeListener(this);
        checkBox2.setOnCheckedChangeListener(this);
        checkBox3.setOnCheckedChangeListener(this);
        checkBox4.setOnCheckedChangeListener(this);
        checkBox5.setOnCheckedChangeListener(this);
        checkBox6.setOnCheckedChangeListener(this);
        checkBox7.setOnCheckedChangeListener(this);
        checkBox8.setOnCheckedChangeListener(this);
        signatureEdit.addTextChangedListener(this);
        ViewClicks.clicks(subscribeNow).throttleFirst(500, TimeUnit.MILLISECONDS)
                .subscribe(new NextObserver<Unit>() {
                    @Override
                    public void onNext(Unit clickEvent) {
                        super.onNext(clickEvent);
                        // Both the signature check and the checkbox check run again here, not just
                        // through the button's enabled state, and both failures show the same tip.
                        if (TextUtils.isEmpty(signatureEdit.getText().toString().trim())) {
                            Tip.showToastRes(R.string.ecm_risk_check);
                            return;
                        }
                        if (!(checkBox1.isChecked()
                                && checkBox2.isChecked()
                                && checkBox3.isChecked()
                                && checkBox4.isChecked()
                                && checkBox5.isChecked()
                                && checkBox6.isChecked()
                                && checkBox7.isChecked()
                                && checkBox8.isChecked())) {
                            Tip.showToastRes(R.string.ecm_risk_check);
                            return;
                        }
                        // The request is built at click time, so it carries the signature text as
                        // it stands when the tap is accepted.
                        postSignature(buildSignatureRequest());
                    }
                });

        // Tapping an agreement text toggles its checkbox
        ViewClicks.clicks(agreementText1).throttleFirst(500, TimeUnit.MILLISECONDS)
                .subscribe(new NextObserver<Unit>() {
                    @Override
                    public void onNext(Unit clickEvent) {
                        super.onNext(clickEvent);
                        // Flipping the box fires onCheckedChanged, so tapping the text also
                        // updates the subscribe button.
                        if (checkBox1.isChecked()) {
                            checkBox1.setChecked(false);
                        } else {
                            checkBox1.setChecked(true);
                        }
                    }
                });
        ViewClicks.clicks(agreementText2).throttleFirst(500, TimeUnit.MILLISECONDS)
                .subscribe(new NextObserver<Unit>() {
                    @Override
                    public void onNext(Unit clickEvent) {
                        super.onNext(clickEvent);
                        if (checkBox2.isChecked()) {
                            checkBox2.setChecked(false);
                        } else {
                            checkBox2.setChecked(true);
                        }
                    }
                });
        ViewClicks.clicks(agreementText3).throttleFirst(500, TimeUnit.MILLISECONDS)
                .subscribe(new NextObserver<Unit>() {
                    @Override
                    public void onNext(Unit clickEvent) {
                        super.onNext(clickEvent);
                        if (checkBox3.isChecked()) {
                            checkBox3.setChecked(false);
                        } else {
                            checkBox3.setChecked(true);
                        }
                    }
                });
        ViewClicks.clicks(agreementText4).throttleFirst(500, TimeUnit.MILLISECONDS)
                .subscribe(new NextObserver<Unit>() {
                    @Override
                    public void onNext(Unit clickEvent) {
                        super.onNext(clickEvent);
                        if (checkBox4.isChecked()) {
                            checkBox4.setChecked(false);
                        } else {
                            checkBox4.setChecked(true);
                        }
                    }
                });
        ViewClicks.clicks(agreementText5).throttleFirst(500, TimeUnit.MILLISECONDS)
                .subscribe(new NextObserver<Unit>() {
                    @Override
                    public void onNext(Unit clickEvent) {
                        super.onNext(clickEvent);
                        if (checkBox5.isChecked()) {
                            checkBox5.setChecked(false);
                        } else {
                            checkBox5.setChecked(true);
                        }
                    }
                });
        ViewClicks.clicks(agreementText6).throttleFirst(500, TimeUnit.MILLISECONDS)
                .subscribe(new NextObserver<Unit>() {
                    @Override
                    public void onNext(Unit clickEvent) {
                        super.onNext(clickEvent);
                        if (checkBox6.isChecked()) {
                            checkBox6.setChecked(false);
                        } else {
                            checkBox6.setChecked(true);
                        }
                    }
                });
        ViewClicks.clicks(agreementText7).throttleFirst(500, TimeUnit.MILLISECONDS)
                .subscribe(new NextObserver<Unit>() {
                    @Override
                    public void onNext(Unit clickEvent) {
                        super.onNext(clickEvent);
                        if (checkBox7.isChecked()) {
                            checkBox7.setChecked(false);
                        } else {
                            checkBox7.setChecked(true);
                        }
                    }
                });
        ViewClicks.clicks(agreementText8).throttleFirst(500, TimeUnit.MILLISECONDS)
                .subscribe(new NextObserver<Unit>() {
                    @Override
                    public void onNext(Unit clickEvent) {
                        super.onNext(clickEvent);
                        if (checkBox8.isChecked()) {
                            checkBox8.setChecked(false);
                        } else {
                            checkBox8.setChecked(true);
                        }
                    }
                });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 0x1234 is the request code passed in startNewStockSubscribe, so only a successful return
        // from that screen closes this one; any other result leaves the user here.
        if (requestCode == 0x1234 && resultCode == RESULT_OK) {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the badge binding made in initTitleBar on the same right-hand view.
        MessageBadgeManager.getInstance().unbindView(titleBar.getRightView());
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
        if (checkBox1.isChecked()
                && checkBox2.isChecked()
                && checkBox3.isChecked()
                && checkBox4.isChecked()
                && checkBox5.isChecked()
                && checkBox6.isChecked()
                && checkBox7.isChecked()
                && checkBox8.isChecked()) {
            if (TextUtils.isEmpty(signatureEdit.getText().toString().trim())) {
                subscribeNow.setEnabled(false);
            } else {
                subscribeNow.setEnabled(true);
            }
        } else {
            subscribeNow.setEnabled(false);
        }
    }

    /**
     * Forwards this screen's data URI and all its extras, including ipoID and stockCode, to the
     * subscription screen. Null intent data and null extras are skipped rather than copied.
     */
    private void startNewStockSubscribe() {
        Intent intent = new Intent(this, NewStockSubscribeActivity.class);
        Intent dataIntent = getIntent();
        if (dataIntent != null) {
            intent.setData(dataIntent.getData());
            Bundle bundle = dataIntent.getExtras();
            if (bundle != null) {
                intent.putExtras(bundle);
            }
        }
        startActivityForResult(intent, 0x1234);
    }

    /**
     * Builds the request from intent extras and the form. ipoId goes into the stock id and
     * stockCode into the stock name.
     */
    private SigntureRequest buildSignatureRequest() {
        SigntureRequest req = new SigntureRequest();
        req.setStockId(ipoId);
        // The %S conversion upper-cases both rule-name strings before they are joined with a
        // comma.
        req.setAgreementName(String.format("%S,%S",
                getResources().getString(R.string.ecm_rule_5130),
                getResources().getString(R.string.ecm_rule_5131)));
        req.setStockName(stockCode);
        // The two rule page addresses are sent as one comma-separated string, in the same order as
        // the agreement names.
        req.setAgreementUrl(String.format("%s,%s",
                "https://www.finra.org/rules-guidance/rulebooks/finra-rules/5130",
                "https://www.finra.org/rules-guidance/rulebooks/finra-rules/5131"));
        // Trimmed the same way as in the enable and click checks, so the stored signature matches
        // what was validated.
        req.setAutograph(signatureEdit.getText().toString().trim());
        // All eight declaration strings are sent as one newline-separated block in order one to
        // eight, independent of which boxes were shown.
        req.setRiskTips(String.format("%s\n%s\n%s\n%s\n%s\n%s\n%s\n%s",
                getString(R.string.ecm_declare_text_1),
                getString(R.string.ecm_declare_text_2),
                getString(R.string.ecm_declare_text_3),
                getString(R.string.ecm_declare_text_4),
                getString(R.string.ecm_declare_text_5),
                getString(R.string.ecm_declare_text_6),
                getString(R.string.ecm_declare_text_7),
                getString(R.string.ecm_declare_text_8)
        ));
        return req;
    }

    private void postSignature(SigntureRequest signatureRequest) {
        // bindToLifecycle from the base activity ties the request to this screen's lifecycle. Only
        // a response whose isSuccess is true moves on to the subscription screen; any other
        // response shows the signature error tip and leaves the form as it is.
        new UserLoader().postSignture(signatureRequest)
                .compose(bindToLifecycle())
                .subscribe(new NextObserver<BaseResponse>() {
                    @Override
                    public void onNext(BaseResponse baseResponse) {
                        super.onNext(baseResponse);
                        if (baseResponse.isSuccess()) {
                            startNewStockSubscribe();
                        } else {
                            Tip.showToastRes(R.string.ecm_signature_error);
                        }
                    }
                });
    }

    /**
     * Formats the header with the two rule names, then colours them and makes them tappable. Span
     * positions come from indexOf, which finds the first occurrence of each name. If the header
     * template already contained a rule name before its placeholder, the span would land on that
     * earlier text.
     */
    private void setupDeclareText() {
        String text = String.format(getResources().getString(R.string.ecm_declare_top_text),
                getResources().getString(R.string.ecm_rule_5130),
                getResources().getString(R.string.ecm_rule_5131));
        SpannableString spannableString = new SpannableString(text);
        // The colour comes from this span because the clickable spans below override
        // updateDrawState without calling super, so they do not apply the default link colour.
        spannableString.setSpan(new ForegroundColorSpan(
                        getResources().getColor(R.color.textColorPrimary)),
                text.indexOf(getResources().getString(R.string.ecm_rule_5130)),
                text.indexOf(getResources().getString(R.string.ecm_rule_5130))
                        + getResources().getString(R.string.ecm_rule_5130).length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new ForegroundColorSpan(
                        getResources().getColor(R.color.textColorPrimary)),
                text.indexOf(getResources().getString(R.string.ecm_rule_5131)),
                text.indexOf(getResources().getString(R.string.ecm_rule_5131))
                        + getResources().getString(R.string.ecm_rule_5131).length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        ClickableSpan ec1 = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                CommonWebViewActivity.openUrl(UsSubscribeConfirmActivity.this, "", "https://www.finra.org/rules-guidance/rulebooks/finra-rules/5130");
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                // Removes the default underline; the rule name keeps only the colour set by the
                // foreground span.
                ds.setUnderlineText(false);
            }
        };
        ClickableSpan ec2 = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                CommonWebViewActivity.openUrl(UsSubscribeConfirmActivity.this, "", "https://www.finra.org/rules-guidance/rulebooks/finra-rules/5131");
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setUnderlineText(false);
            }
        };
        // The clickable spans cover the same ranges as the colour spans, so the coloured text is
        // exactly the tappable text.
        spannableString.setSpan(ec1,
                text.indexOf(getResources().getString(R.string.ecm_rule_5130)),
                text.indexOf(getResources().getString(R.string.ecm_rule_5130))
                        + getResources().getString(R.string.ecm_rule_5130).length(),
                Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        spannableString.setSpan(ec2,
                text.indexOf(getResources().getString(R.string.ecm_rule_5131)),
                text.indexOf(getResources().getString(R.string.ecm_rule_5131))
                        + getResources().getString(R.string.ecm_rule_5131).length(),
                Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        declareTopText.setText(spannableString);
        // Without LinkMovementMethod a TextView does not pass taps to ClickableSpans, and the rule
        // names would not open their pages.
        declareTopText.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * Only afterTextChanged does any work; these two stay empty but are required by the
     * TextWatcher interface.
     */
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Repeats onCheckedChanged's logic, reading the text from the Editable passed in. Typing
        // the first non-blank character with all boxes ticked enables the button, and clearing it
        // disables the button again.
        if (checkBox1.isChecked()
                && checkBox2.isChecked()
                && checkBox3.isChecked()
                && checkBox4.isChecked()
                && checkBox5.isChecked()
                && checkBox6.isChecked()
                && checkBox7.isChecked()
                && checkBox8.isChecked()) {
            if (TextUtils.isEmpty(s.toString().trim())) {
                subscribeNow.setEnabled(false);
            } else {
                subscribeNow.setEnabled(true);
            }
        } else {
            subscribeNow.setEnabled(false);
        }
    }

}
