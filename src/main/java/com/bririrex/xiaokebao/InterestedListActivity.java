/*
 * Configures the shared list screen to show what the current user has liked: role ROLE_BOSS lists
 * profiles, and any other role lists positions. The request is a POST whose body carries the
 * user's uid, and results are kept in local storage, which clearCache empties.
 */
package com.bririrex.xiaokebao;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.bririrex.adapter.InterestedAdapter;
import com.bririrex.adapter.ListDataAdapter;
import com.bririrex.data.MD5;
import com.bririrex.data.UserAccount;
import com.bririrex.data.YSConstants;

import java.util.HashMap;
import java.util.Map;

public class InterestedListActivity extends ListDataActivity {
    @Override
    public String getAPI() {
        return UserAccount.account.role == YSConstants.ROLE_BOSS ? "/like/profile/list" : "/like/position/list";
    }

    @Override
    protected CharSequence getNavigationTitle() {
        return UserAccount.account.role == YSConstants.ROLE_BOSS ? "感兴趣的人才" : "感兴趣的工作";
    }

    @Override
    public ListDataAdapter getDataAdapter() {
        return new InterestedAdapter();
    }

    @Override
    public Map<String, Object> getPostBody() {
        Map<String, Object> body = new HashMap<String, Object>();
        body.put("uid", UserAccount.account.uid);
        return body;
    }

    @Override
    protected boolean usePost() {
        return true;
    }
    @Override
    protected boolean useLocalStorage() {
        return true;
    }

    @Override
    public String getListKey() {
        return "list";
    }

    /**
     * Rebuilds the storage key from the same role-based path as getAPI, as "local_" + uid + the
     * MD5 of that path. It then blanks the entry under key + "_data" and zeroes the entry under
     * the bare key; commit writes synchronously.
     */
    public static void clearCache() {
        String api = UserAccount.account.role == YSConstants.ROLE_BOSS ? "/like/profile/list" : "/like/position/list";
        String key = "local_" + UserAccount.account.uid + MD5.getMD5(api);
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(MyApplication.instance).edit();
        editor.putString(key + "_data", "");
        editor.putLong(key, 0);
        editor.commit();
    }
}
