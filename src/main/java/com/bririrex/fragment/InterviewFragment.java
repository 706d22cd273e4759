/*
 * Interview list that posts one status filter to /interview/list, taken from the fragment
 * arguments under EXTRA_STATUS.
 */
package com.bririrex.fragment;

import com.bririrex.adapter.InterviewAdapter;
import com.bririrex.adapter.ListDataAdapter;

import java.util.HashMap;
import java.util.Map;

public class InterviewFragment extends ListDataFragment {
    public static final String EXTRA_STATUS = "type";
    /**
     * 0:已发送
     * 1:已接受
     * 2:已拒绝
     * 3:已取消
     * 4:已完成
     */
    public static final int STATUS_SENT = 0;
    public static final int STATUS_ACCEPTED = 1;
    public static final int STATUS_REJECTED = 2;
    public static final int STATUS_CANCELLED = 3;
    public static final int STATUS_DONE = 4;



    @Override
    public String getAPI() {
        return "/interview/list";
    }

    @Override
    public ListDataAdapter getDataAdapter() {
        return new InterviewAdapter();
    }


    @Override
    protected boolean usePost() {
        return true;
    }

    @Override
    public Map<String, Object> getPostBody() {
        // Called while the base class builds its list helper, so the arguments must already be
        // set. A missing EXTRA_STATUS key reads as 0, which is STATUS_SENT.
        Map<String, Object> body = new HashMap<>();
        body.put("status", getArguments().getInt(EXTRA_STATUS));
        return body;
    }


}
