package com.syvitia.android.db.common;

import com.syvitia.android.AppContext;

import java.util.List;

/**
 * Reads and writes the chat groups of the current class.
 */
public class GroupDbUtils {

    private GroupsDao mGroupsDao;

    public GroupDbUtils() {
        mGroupsDao = AppContext.getInstance().mDbManager.getCommonDaoSession().getGroupsDao();
    }

    public List<Groups> queryAllDatas() {
        return mGroupsDao.loadAll();
    }

    /**
     * @return the groups whose local_unread is above 0, or null when there is none
     */
    public List<Groups> queryHasUnreadChatGroups() {
        List<Groups> groups = mGroupsDao.queryBuilder()
                .where(GroupsDao.Properties.Local_unread.gt(0))
                .list();
        return groups.size() > 0 ? groups : null;
    }

    /**
     * Stores the groups of a server reply; a stored group with the same g_cgroup_id is replaced,
     * and the server's unread count becomes the local_unread the group list shows.
     */
    public void branchInsert(final List<Groups> groups) {
        mGroupsDao.getSession().runInTx(new Runnable() {
            @Override
            public void run() {
                for (Groups group : groups) {
                    insertGroup(group);
                }
            }
        });
    }

    /**
     * Stores one group as branchInsert does.
     */
    public void insertGroup(Groups group) {
        group.setLocal_unread(group.getUnread());
        mGroupsDao.insertOrReplace(group);
    }
}
