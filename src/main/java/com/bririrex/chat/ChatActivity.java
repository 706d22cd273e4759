package com.bririrex.chat;

import android.content.Context;
import android.content.Intent;

import com.bririrex.xiaokebao.BaseActivity;
import com.bririrex.xiaokebao.R;

public class ChatActivity extends BaseActivity {

    public static void launch(Context context, String name, String uid, String avatar, int role, String extra) {
        launch(context, name, uid, avatar, role, role == 2 ? "" : extra, role == 2 ? extra : "");
    }

    public static void launch(Context context, String name, String uid, String avatar, int role, String position,
                              String companyName) {
        Intent intent = new Intent(context, ChatActivity.class);
        intent.putExtra("name", name);
        intent.putExtra("uid", uid);
        intent.putExtra("avatar", avatar);
        intent.putExtra("role", role);
        intent.putExtra("position", position);
        intent.putExtra("companyName", companyName);
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.activity_chat;
    }
}
