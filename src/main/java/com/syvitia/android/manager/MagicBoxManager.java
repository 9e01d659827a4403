/*
 * Maps a magic item's type string to the activity it opens, then starts that activity. Group items
 * also get group details as intent extras. A single eagerly created instance holds the map, which
 * the constructor fills with the settings and groups entries.
 */
package com.syvitia.android.manager;

import android.content.Context;
import android.content.Intent;

import com.syvitia.android.bean.MagicItem;
import com.syvitia.android.db.common.Groups;
import com.syvitia.android.ui.GroupsChatActivity;
import com.syvitia.android.ui.SettingActivity;

import java.util.HashMap;
import java.util.Map;

public class MagicBoxManager {

    private Map<String, Class> handlerClassDatas = new HashMap<>();

    /**
     * Created when the class loads. The constructor fills the map, so getInstance always returns
     * an instance whose map is filled.
     */
    private static MagicBoxManager instance = new MagicBoxManager();
    
    public static MagicBoxManager getInstance(){
    	return instance;
    }

    private MagicBoxManager(){
    	initClassDatas();
    }

    private void initClassDatas(){
        handlerClassDatas.put("settings", SettingActivity.class);
        handlerClassDatas.put("groups",GroupsChatActivity.class);
    }
    
    public void startMagicItemActivity(Context mContext, MagicItem item){
        // The lookup matches the type exactly, while the "groups" check below ignores case; an
        // unmapped type opens nothing.
        Class target = handlerClassDatas.get(item.itemType);
        if (target == null) {
            return;
        }
        Intent intent = new Intent(mContext, target);
        if(flag){
            
            if (item.itemType.equalsIgnoreCase("groups")) {
                // For group items, data must hold a Groups object. Its group id, title and p2p
                // value are passed to the chat screen as extras.
                Groups group = (Groups) item.data;
                intent.putExtra("group_id",group.getG_cgroup_id().intValue());
                intent.putExtra("group_name",group.getTitle());
                intent.putExtra("group_p2p",group.getP2p());
            }
        }else{
            if(flag){
                
            }
        }
        // Settings items start with no extras.
        mContext.startActivity(intent);
    }
    private boolean flag = true;
}
