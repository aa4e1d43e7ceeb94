/*
 * Holds one share-space entry, a file or folder, built from a JSON object with its size, path,
 * state, download link and owning clan. The constructor copies fields with org.json's opt methods,
 * so absent keys become 0 or empty strings. It also formats the creation time for display and
 * starts a background lookup that can replace departName and set grouptype. Equality and hashing
 * use f_id alone, so entries with the same f_id count as one in sets and maps.
 */
package cn.calnotra.lib.httpinterface.sharespace;

import cn.calnotra.application.SimbaApplication;
import cn.calnotra.bean.CompanyBean;
import cn.calnotra.bean.DepartBean;
import cn.calnotra.bean.GroupBean;
import cn.calnotra.cache.GroupCacheManager;
import cn.calnotra.db.DaoFactory;
import cn.calnotra.util.TimeUtils;

import java.io.Serializable;

import org.json.JSONObject;

public class Clanroom implements Serializable {
    public int f_id;
    public String objname;
    public long objsize;
    public long create_time;
    public String path;
    public String objstate;
    public String createaccnbr;
    public String fileType;
    public int enter_id;
    public int clan_id;
    public int auth_num;
    public String downUrl;
    public String parent_id;
    public String clanName;
    public String objRealName;
    public String user_name;
    public String memo;

    /**
     * departName starts as clanName from the JSON and can be overwritten by the lookup in
     * initDapart. grouptype stays 0 unless that lookup finds a match.
     */
    public String departName = "";
    public String showTime = "";
    public int grouptype = 0;


    /**
     * A null json leaves every field at its default and starts no lookup.
     */
    public Clanroom(JSONObject json) {
        if (json != null) {
            f_id = json.optInt("f_id");
            objname = json.optString("objname");
            objsize = json.optLong("objsize");

            // createDate is a nested object whose time field is read as a long. Without it,
            // create_time stays 0 and showTime stays empty.
            JSONObject jsonObject = json.optJSONObject("createDate");
            if (jsonObject != null) {
                create_time = jsonObject.optLong("time");
                showTime = TimeUtils.parseDate(TimeUtils.getDate(create_time), 2);
            }

            path = json.optString("path");
            objstate = json.optString("objstate");
            createaccnbr = json.optString("createaccnbr");
            fileType = json.optString("fileType");
            enter_id = json.optInt("enter_id");
            clan_id = json.optInt("clan_id");
            auth_num = json.optInt("auth_num");
            downUrl = json.optString("downUrl");
            parent_id = json.optString("parent_id");
            objRealName = json.optString("objRealName");
            user_name = json.optString("user_name");
            memo = json.optString("memo");
            departName = json.optString("clanName");

            // resolve departName and grouptype from company, depart or group data
            initDapart();
        }
    }

    /**
     * Any fileType other than exactly "1", including null or empty, counts as a directory.
     */
    public boolean isDir() {
        return fileType == null || !fileType.equals("1");
    }

    /**
     * Only an objstate of exactly "1" counts as existing.
     */
    public boolean isExist() {
        return objstate != null && objstate.equals("1");
    }

    /**
     * Runs on the shared thread pool, so departName and grouptype change some time after
     * construction, and code reading them at once may still see the JSON clanName and 0. The
     * company is checked first, then the department, then the group. A company or department match
     * gives grouptype 4, group type 0 gives 2, group type 1 gives 3, and any other group type
     * leaves grouptype unchanged.
     */
    public void initDapart() {
        SimbaApplication.simbaThreadpool.execute(new Runnable() {

            @Override
            public void run() {
                CompanyBean companyBean = DaoFactory.getInstance().getCompanyDao().search();
                if (companyBean != null && companyBean.id == clan_id) {
                    departName = companyBean.getName();
                    grouptype = 4;
                } else {
                    DepartBean depart = DaoFactory.getInstance().getDepartDao().searchDepart(clan_id);
                    if (depart != null && depart.departId == clan_id) {
                        departName = depart.departName;
                        grouptype = 4;
                    } else {
                        GroupBean group = GroupCacheManager.getInstance().getGroup(clan_id);
                        if (group.gid == clan_id) {
                            departName = group.groupName;
                            if (group.type == 0) {
                                grouptype = 2;
                            } else if (group.type == 1) {
                                grouptype = 3;
                            }
                        }
                    }
                }
            }
        });
    }

    @Override
    public boolean equals(Object o) {
        boolean result = false;
        if (o instanceof Clanroom) {
            Clanroom c = (Clanroom) o;
            if (c.f_id == f_id) {
                result = true;
            }
        }
        return result;
    }

    @Override
    public int hashCode() {
        return f_id;
    }

}
