/*
 * Shows one of six notification lists, chosen by an integer notice type in the launching intent.
 * The type indexes the parallel TITLES and APIS arrays, so it picks both the bar title and the
 * endpoint. The inherited list machinery posts the current user's uid to that endpoint, reads
 * items from the "list" key and keeps a local copy. The right bar button empties the list.
 */
package com.bririrex.xiaokebao;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.bririrex.adapter.ListDataAdapter;
import com.bririrex.adapter.NoticeAdapter;
import com.bririrex.data.UserAccount;
import com.bririrex.views.NavigationBar;

import java.util.HashMap;
import java.util.Map;

public class NotificationListActivity extends ListDataActivity {
	public static final String EXTRA_NOTICE_TYPE = "notice_type";
	public static final String EXTRA_NOTICE_POSITION_ID = "notice_position_id";
	
	/**
	 * Each type is an index into TITLES and APIS, so both arrays must keep this order, and a type
	 * outside 0 to 5 makes the lookups throw.
	 */
	public static final int NOTICE_TYPE_LIKE_POSITION_USERS = 0;
	public static final int NOTICE_TYPE_VIEW_POSITION_USERS = 1;
	public static final int NOTICE_TYPE_MATCH_POSITION_USERS = 2;
	
	public static final int NOTICE_TYPE_LIKE_PROFILE_USERS = 3;
	public static final int NOTICE_TYPE_VIEW_PROFILE_USERS = 4;
	public static final int NOTICE_TYPE_MATCH_PROFILE_USERS = 5;

	public static void launch(Context context, int noticeType) {
		Intent intent = new Intent(context, NotificationListActivity.class);
		intent.putExtra(EXTRA_NOTICE_TYPE, noticeType);
		context.startActivity(intent);
	}
	
	public static void launch(Context context, int noticeType, int positionId) {
		Intent intent = new Intent(context, NotificationListActivity.class);
		intent.putExtra(EXTRA_NOTICE_TYPE, noticeType);
		intent.putExtra(EXTRA_NOTICE_POSITION_ID, positionId);
		context.startActivity(intent);
	}

	/**
	 * Same order as APIS: type 3, for example, gives the fourth title here and
	 * "/like/profile/users" as its endpoint.
	 */
	public static final String[] TITLES = {"对我的职位感兴趣",
			"看过我的职位",
			"新发布的职位",
			"对我的简历感兴趣",
			"看过你的简历",
			"新加入的人才" };

	static final String[] APIS = new String[] { "/like/position/users",
			"/show/position/users", 
			"/match/position/list",

			"/like/profile/users",
			"/show/profile/users", 
			"/match/profile/list" };

	@Override
	protected CharSequence getNavigationTitle() {
		// An intent without the extra falls back to type 0, which gives the first title.
		return TITLES[getIntent().getIntExtra(EXTRA_NOTICE_TYPE, 0)];
	}
	
	@Override
	public int getLayoutRes() {
		return R.layout.activity_list;
	}

	@Override
	public String getAPI() {
		return APIS[getIntent().getIntExtra(EXTRA_NOTICE_TYPE, 0)];
	}
	
	@Override
	public ListDataAdapter getDataAdapter() {
		return new NoticeAdapter();
	}

	@Override
	public Map<String, Object> getPostBody() {
		Map<String, Object> params = new HashMap<>();
		params.put("uid", UserAccount.account.uid);
		return params;
	}
	
	@Override
	protected boolean usePost() {
		return true;
	}

	@Override
	public String getListKey() {
		return "list";
	}

	@Override
	protected boolean useLocalStorage() {
		return true;
	}

	@Override
	public Object ask(String question, Object params) {
		if ("noticeType".equals(question)) {
			return getIntent().getIntExtra(EXTRA_NOTICE_TYPE, 0);
		} else {
			return super.ask(question, params);
		}
	}

    @Override
    protected void onInitNavigationBar(NavigationBar navigationBar) {
        super.onInitNavigationBar(navigationBar);
        navigationBar.setLeftImage(R.drawable.navi_back);
        navigationBar.setCenterText(getNavigationTitle());
        navigationBar.setRightText("清空");
        navigationBar.setOnNavigationBarClickListener(new NavigationBar.OnNavigationBarClickListener() {
            @Override
            public void onLeftClick(View navi) {
                finish();
            }

            @Override
            public void onRightClick(View navi) {
                clearList();
            }

            @Override
            public void onCenterClick(View navi) {

            }
        });
    }

    /**
     * Deletes every item from the data model and overwrites the local copy with an empty string,
     * so the old items are not read back from storage. It then notifies the adapter so the rows
     * disappear. Only local data changes here, and no request is sent.
     */
    void clearList() {
        listViewHelper.getDataModel().deleteAll();
        listViewHelper.getDataModel().saveDataToLocalStorage("");
        listViewHelper.getAdapter().notifyDataSetChanged();
    }
}
