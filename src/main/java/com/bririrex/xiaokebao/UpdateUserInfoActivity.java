/*
 * Shows a single-field edit screen prefilled from the caller's value and returns the edited text
 * to the calling activity as an activity result. A caller starts it through one of the launch
 * methods, which pass a title, the current value and, optionally, a length limit. When a positive
 * limit is given, a text watcher keeps textCount and a "count/limit" label in step with each edit.
 * The save handler reads textCount to block saving when the text is over the limit.
 */
package com.bririrex.xiaokebao;

import android.app.Activity;
import android.content.Intent;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.bririrex.views.CustomToast;

public class UpdateUserInfoActivity extends BaseActivity implements View.OnClickListener {
    public static final String EXTRA_TITLE = "title";
    public static final String EXTRA_TIPS = "tips";
    public static final String EXTRA_ATTR = "attr";
    public static final String EXTRA_MAX_LENGTH = "max_length";

    /**
     * textCount holds the length last measured by the watcher, so onClick can check the limit
     * without measuring the text again.
     */
    EditText contentEditText;
    TextView countTextView;

    int maxLength;
    int textCount = 0;

    /**
     * This overload sets no length limit, so onInitView reads maxLength as 0, hides the counter
     * and lets any length be saved.
     */
    public static void launch(Activity context, String title, String attr, int requestCode) {
        Intent intent = new Intent(context, UpdateUserInfoActivity.class);
        intent.putExtra(EXTRA_TITLE, title);
        intent.putExtra(EXTRA_ATTR, attr);
        context.startActivityForResult(intent, requestCode);
    }

    public static void launch(Activity context, String title, String attr, int requestCode, int maxLength){
        Intent intent = new Intent(context, UpdateUserInfoActivity.class);
        intent.putExtra(EXTRA_TITLE, title);
        intent.putExtra(EXTRA_ATTR, attr);
        intent.putExtra(EXTRA_MAX_LENGTH, maxLength);
        context.startActivityForResult(intent, requestCode);
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.activity_update_user_info;
    }

    @Override
    protected CharSequence getNavigationTitle() {
        return getIntent().getStringExtra(EXTRA_TITLE);
    }

    @Override
    protected void onInitView() {
        contentEditText = (EditText)findViewById(R.id.info_et);
        countTextView = (TextView)findViewById(R.id.count_tv);

        String attr = getIntent().getStringExtra(EXTRA_ATTR);
        // A missing extra gives 0, which this screen treats as "no limit".
        maxLength = getIntent().getIntExtra(EXTRA_MAX_LENGTH, 0);
        if(!TextUtils.isEmpty(attr)){
            contentEditText.setText(attr);
            // Places the cursor after the prefilled text so typing appends to it.
            contentEditText.setSelection(attr.length());
        }
        if(maxLength == 0){
            countTextView.setVisibility(View.GONE);
        }else{
            // countChar turns a null attr into 0, so the label starts at "0/limit" when there is
            // no prefilled value.
            textCount = countChar(attr);
            countTextView.setText(textCount + "/" + maxLength);

            contentEditText.addTextChangedListener(new TextWatcher() {
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {}

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

                @Override
                public void afterTextChanged(Editable s) {
                    int count = countChar(s);
                    // For example, with a limit of 10 and 12 characters typed, the label shows
                    // "12/10" in red; deleting back to 10 turns it blue again.
                    if(count > maxLength){
                        countTextView.setTextColor(getResources().getColor(R.color.theme_red));
                    }else{
                        countTextView.setTextColor(getResources().getColor(R.color.theme_blue));
                    }
                    textCount = count;
                    countTextView.setText(count + "/" + maxLength);
                }
            });
        }

        findViewById(R.id.save_btn).setOnClickListener(this);
        String tips = getIntent().getStringExtra(EXTRA_TIPS);
        if(!TextUtils.isEmpty(tips)){
            TextView tipsTextView = (TextView)findViewById(R.id.tips_tv);
            tipsTextView.setVisibility(View.VISIBLE);
            tipsTextView.setText(tips);
        }
    }

    /**
     * Counts UTF-16 chars through length(), so a character stored as a surrogate pair counts as
     * two.
     */
    int countChar(CharSequence s){
        return (s != null) ? s.length() : 0;
    }

    @Override
    public void onClick(View v) {
        // The maxLength > 0 test keeps the unlimited mode from ever blocking the save.
        if(maxLength > 0 && textCount > maxLength){
            CustomToast.showToast("内容已超过最长限制", false, false);
        }else{
            Intent data = new Intent();
            // Trims the text and strips every newline before returning it under the same key the
            // caller passed the original value in.
            data.putExtra(EXTRA_ATTR, contentEditText.getText().toString().trim().replaceAll("\n", ""));
            setResult(RESULT_OK, data);
            finish();
        }
    }
}
