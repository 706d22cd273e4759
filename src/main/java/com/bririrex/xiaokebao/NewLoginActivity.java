/*
 * Login screen that only supplies its layout resource to BaseActivity.
 */
package com.bririrex.xiaokebao;

public class NewLoginActivity extends BaseActivity {

    @Override
    protected int getLayoutRes() {
        return R.layout.login;
    }
}
