/*
 * Builds one DAO per entity for a single session over the shared database. The constructor copies
 * each DaoConfig from the master's map, gives the copy an identity scope of the requested type,
 * builds the DAO on it and registers the DAO under its entity class. The getters then return those
 * fixed instances, and clear empties their scopes. All DAOs of a session share its database and
 * its transaction methods such as runInTx.
 */
package com.syvitia.android.db.common;

import android.database.sqlite.SQLiteDatabase;

import com.syvitia.android.jboxipnc.IpncInfo;

import java.util.Map;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.AbstractDaoSession;
import de.greenrobot.dao.identityscope.IdentityScopeType;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * {@inheritDoc}
 * 
 * @see de.greenrobot.dao.AbstractDaoSession
 */
public class CommonDaoSession extends AbstractDaoSession {

    /**
     * These are per-session copies of the master's configs; each holds this session's identity
     * scope, which clear() reaches through them.
     */
    private final DaoConfig albumDaoConfig;
    private final DaoConfig mediaDaoConfig;
    private final DaoConfig noticeDaoConfig;
    private final DaoConfig groupsDaoConfig;
    private final DaoConfig groupsChatDaoConfig;
    private final DaoConfig ipncInfoDaoConfig;
    private final DaoConfig kidDaoConfig;
    private final DaoConfig parentDaoConfig;
    private final DaoConfig contactsDaoConfig;

    /**
     * Each DAO is created once in the constructor and is final, so every getter returns the same
     * DAO for the life of the session.
     */
    private final AlbumDao albumDao;
    private final MediaDao mediaDao;
    private final NoticeDao noticeDao;
    private final GroupsDao groupsDao;
    private final GroupsChatDao groupsChatDao;
    private final IpncInfoDao ipncInfoDao;
    private final KidDao kidDao;
    private final ParentDao parentDao;
    private final ContactsDao contactsDao;

    public CommonDaoSession(SQLiteDatabase db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        // Cloning keeps this session's identity scope off the master's shared config, so two
        // sessions do not share cached entities. The get call returns null for a class the master
        // did not register, and calling clone on it would then throw.
        albumDaoConfig = daoConfigMap.get(AlbumDao.class).clone();
        // The type decides whether loaded entities are cached by key; with Session they are cached
        // for the life of this session.
        albumDaoConfig.initIdentityScope(type);

        mediaDaoConfig = daoConfigMap.get(MediaDao.class).clone();
        mediaDaoConfig.initIdentityScope(type);

        noticeDaoConfig = daoConfigMap.get(NoticeDao.class).clone();
        noticeDaoConfig.initIdentityScope(type);

        groupsDaoConfig = daoConfigMap.get(GroupsDao.class).clone();
        groupsDaoConfig.initIdentityScope(type);

        groupsChatDaoConfig = daoConfigMap.get(GroupsChatDao.class).clone();
        groupsChatDaoConfig.initIdentityScope(type);

        ipncInfoDaoConfig = daoConfigMap.get(IpncInfoDao.class).clone();
        ipncInfoDaoConfig.initIdentityScope(type);

        kidDaoConfig = daoConfigMap.get(KidDao.class).clone();
        kidDaoConfig.initIdentityScope(type);

        parentDaoConfig = daoConfigMap.get(ParentDao.class).clone();
        parentDaoConfig.initIdentityScope(type);

        contactsDaoConfig = daoConfigMap.get(ContactsDao.class).clone();
        contactsDaoConfig.initIdentityScope(type);

        // The DAOs are built only after all configs are ready, and each receives this session so
        // it can run inside the session's transactions.
        albumDao = new AlbumDao(albumDaoConfig, this);
        mediaDao = new MediaDao(mediaDaoConfig, this);
        noticeDao = new NoticeDao(noticeDaoConfig, this);
        groupsDao = new GroupsDao(groupsDaoConfig, this);
        groupsChatDao = new GroupsChatDao(groupsChatDaoConfig, this);
        ipncInfoDao = new IpncInfoDao(ipncInfoDaoConfig, this);
        kidDao = new KidDao(kidDaoConfig, this);
        parentDao = new ParentDao(parentDaoConfig, this);
        contactsDao = new ContactsDao(contactsDaoConfig, this);

        // registerDao maps each entity class to its DAO, so session-level calls such as
        // insert(entity) or delete(entity) find the DAO from the object's class.
        registerDao(Album.class, albumDao);
        registerDao(Media.class, mediaDao);
        registerDao(Notice.class, noticeDao);
        registerDao(Groups.class, groupsDao);
        registerDao(GroupsChat.class, groupsChatDao);
        registerDao(IpncInfo.class, ipncInfoDao);
        registerDao(Kid.class, kidDao);
        registerDao(Parent.class, parentDao);
        registerDao(Contacts.class, contactsDao);
    }
    
    /** Empties the identity scopes, e.g. after the tables were emptied without the DAOs. */
    public void clear() {
        // Only the caches are emptied: no rows are touched, and entities already handed out keep
        // their current field values.
        albumDaoConfig.getIdentityScope().clear();
        mediaDaoConfig.getIdentityScope().clear();
        noticeDaoConfig.getIdentityScope().clear();
        groupsDaoConfig.getIdentityScope().clear();
        groupsChatDaoConfig.getIdentityScope().clear();
        ipncInfoDaoConfig.getIdentityScope().clear();
        kidDaoConfig.getIdentityScope().clear();
        parentDaoConfig.getIdentityScope().clear();
        contactsDaoConfig.getIdentityScope().clear();
    }

    public AlbumDao getAlbumDao() {
        return albumDao;
    }

    public MediaDao getMediaDao() {
        return mediaDao;
    }

    public NoticeDao getNoticeDao() {
        return noticeDao;
    }

    public GroupsDao getGroupsDao() {
        return groupsDao;
    }

    public GroupsChatDao getGroupsChatDao() {
        return groupsChatDao;
    }

    public IpncInfoDao getIpncInfoDao() {
        return ipncInfoDao;
    }

    public KidDao getKidDao() {
        return kidDao;
    }

    public ParentDao getParentDao() {
        return parentDao;
    }

    public ContactsDao getContactsDao() {
        return contactsDao;
    }

}
