// Stand-in for the EaseMob chat SDK (not served by any registry): groups are not used; loading them does nothing.
package com.easemob.chat;

public class EMGroupManager {
    private static final EMGroupManager instance = new EMGroupManager();

    public static EMGroupManager getInstance() {
        return instance;
    }

    public void loadAllGroups() {
    }
}
