package com.syvitia.android.db.common;

import com.syvitia.android.AppContext;

import java.util.List;

/**
 * Reads and writes the chat messages of the current class's groups.
 */
public class GroupsChatDbUtils {

    private GroupsChatDao mGroupsChatDao;

    public GroupsChatDbUtils() {
        mGroupsChatDao = AppContext.getInstance().mDbManager.getCommonDaoSession().getGroupsChatDao();
    }

    /**
     * Stores the chats; a stored chat with the same g_chat_id is replaced. A refused request's
     * reply has no chats (null), and nothing is stored.
     */
    public void batchInsertGroupsChat(List<GroupsChat> chats) {
        if (chats == null) {
            return;
        }
        mGroupsChatDao.insertOrReplaceInTx(chats);
    }

    /**
     * @return the newest stored chat of the group, or null when none is stored
     */
    public GroupsChat queryMaxGroupsChat(int cgroup_id) {
        List<GroupsChat> newest = mGroupsChatDao.queryBuilder()
                .where(GroupsChatDao.Properties.Cgroup_id.eq(cgroup_id))
                .orderDesc(GroupsChatDao.Properties.G_chat_id)
                .limit(1)
                .list();
        return newest.size() > 0 ? newest.get(0) : null;
    }

    /**
     * @return the g_chat_id of the group's newest stored chat, or 0 when none is stored
     */
    public int queryMaxGroupsChatId(int cgroup_id) {
        GroupsChat newest = queryMaxGroupsChat(cgroup_id);
        return newest != null ? newest.getG_chat_id().intValue() : 0;
    }
}
