package com.syvitia.android.db.common;

import com.syvitia.android.AppContext;
import com.syvitia.android.jboxipnc.IpncInfo;

import java.util.List;

/**
 * The local table of the teacher's unassigned jbox cameras, refilled from the server each time.
 */
public class BoxIpncDbUtils {

    private IpncInfoDao mIpncInfoDao;

    public BoxIpncDbUtils() {
        mIpncInfoDao = AppContext.getInstance().mDbManager.getCommonDaoSession().getIpncInfoDao();
    }

    public void clearAllDatas() {
        mIpncInfoDao.deleteAll();
    }

    public void insertIpncInfo(IpncInfo ipnc) {
        mIpncInfoDao.insert(ipnc);
    }

    /**
     * @return every stored camera; empty, never null, when there is none
     */
    public List<IpncInfo> queryAllIpncs() {
        return mIpncInfoDao.loadAll();
    }
}
