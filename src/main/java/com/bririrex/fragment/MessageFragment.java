package com.bririrex.fragment;

import com.alibaba.fastjson.JSONObject;
import com.easemob.chat.EMMessage;
import com.bririrex.xiaokebao.R;

import java.util.HashMap;
import java.util.Map;

public class MessageFragment extends BaseFragment {
    public static Map<String, JSONObject> userInfo = new HashMap<String, JSONObject>();

    @Override
    protected int getLayoutRes() {
        return R.layout.fragment_message;
    }

    public static int getSystemMessageType(EMMessage message) {
        return message.getIntAttribute("type", 0);
    }

    public void safeIncreaseSystemMessageCount(EMMessage message) {
    }

    public void refreshData(String userName) {
    }
}
