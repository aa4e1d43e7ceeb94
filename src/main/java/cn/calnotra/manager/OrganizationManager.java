/*
 * Downloads the organization data, parses it into the local database and keeps the stored
 * organization version. downLoadOrganization is the entry point: an AtomicBoolean flag stops a
 * second download while one runs, a server version check can skip the work, and each outcome is
 * reported by AotImCallReceiverHandle.sendBroadcast codes. mVersion is shared state: it is set
 * from the caller's version or the server check, then written by saveOrgVersion after a successful
 * parse. validateUserLogout aborts the task when the logged-in user changes midway.
 */
package cn.calnotra.manager;

import android.text.TextUtils;

import cn.calnotra.application.SimbaApplication;
import cn.calnotra.bean.CompanyBean;
import cn.calnotra.bean.DepartBean;
import cn.calnotra.bean.DepartRelationBean;
import cn.calnotra.bean.OrgVersionBean;
import cn.calnotra.cache.DepartCacheManager;
import cn.calnotra.com.EOSCom;
import cn.calnotra.com.http.HttpException;
import cn.calnotra.data.GlobalVarData;
import cn.calnotra.db.DaoFactory;
import cn.calnotra.im.com.AotImCom;
import cn.calnotra.im.com.AotImEntDepSynCom;
import cn.calnotra.receiver.AotImCallReceiverHandle;
import cn.calnotra.util.DownLoadAndParseOrgXml;
import cn.calnotra.util.FileHelper;
import cn.calnotra.util.JsonObjecthelper;
import cn.calnotra.util.SharePrefs;
import cn.calnotra.util.xml.parse.OrgXmlDocumentParse;
import cn.calnotra.util.xml.parse.OrgXmlParseException;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONException;
import org.json.JSONObject;
import org.xml.sax.InputSource;

public class OrganizationManager {

    private static final String TAG = "OrganizationManager";

    private static OrganizationManager instance = new OrganizationManager();

    /**
     * Set when a download task is queued and cleared in that task's finally block, or by
     * reSetStart.
     */
    private AtomicBoolean isLoading = new AtomicBoolean(false);

    /**
     * Version to store after the next successful parse. A value of -1 means saveOrgVersion writes
     * nothing.
     */
    private int mVersion = 0;
    
    public static OrganizationManager getInstance()
    {
        if(instance == null) instance = new OrganizationManager();
        return instance;
    }
    
    private OrganizationManager() {
        
    }
    
    public boolean isLoading()
    {
        return isLoading.get();
    }
    
    public int getVersion()
    {
        return mVersion;
    }
    
    public void downLoadOrganization(final String url , final int userid , final int version)
    {
        // A call made while loading only broadcasts code 11. The same code is sent for an empty
        // url and at the end of a finished download.
        if(isLoading.get())
        {
            AotImCallReceiverHandle.sendBroadcast(11);
            return;
        }
        
        if(url==null || "".equals(url))
        {
            AotImCallReceiverHandle.sendBroadcast(11);
        }
        else
        {
            isLoading.set(true);
            SimbaApplication.simbaThreadpool.execute(new Runnable() {
            
                @Override
                public void run() {
                
                    // The server check runs only when no forced update is pending, no explicit
                    // version (0 or less) is given and local company data is valid. Otherwise the
                    // download always runs with mVersion set to the given version. For example,
                    // downLoadOrgData passes -1: with valid data a server reply sets mVersion, and
                    // without it mVersion stays -1.
                    try {
                       
                        /*判断是否需要强制更新*/
                        if(!SharePrefs.getOrgUpdate(userid) && version<=0 && validateLocalEnterData())
                        {
                            if(!compareComEnterVer())
                            {
                                AotImCallReceiverHandle.sendBroadcast(7);
                                // This return still passes through finally, but it skips the
                                // DepartCacheManager.clear after it.
                                return;
                            }
                        }
                        else
                        {
                            mVersion = version;
                        }
                            
                        AotImCallReceiverHandle.sendBroadcast(12);
                        
                        int module ;
                        // A url containing "xml" selects module 1 and any other url selects 2.
                        if(url!=null && url.contains("xml"))
                            module = 1;
                        else 
                            module = 2;
                        InputSource inputSource = DownLoadAndParseOrgXml.download(url, module , userid);
                        
                        if(inputSource==null)
                        {
                            AotImCallReceiverHandle.sendBroadcast(6);
                            return;
                        }
                        
                        OrgXmlDocumentParse parse = new OrgXmlDocumentParse();
                        /*进行xml解析*/
                        boolean ret = parse.parseOrgXml(inputSource , userid);
                        
                        /*解析完毕后，验证用户未切换*/
                        if(ret)
                        {
                            /*及时清除updateOrg*/
                            SharePrefs.setOrgUpdate(userid, false);
                            // A changed account throws OrgXmlParseException, which the general
                            // catch reports as code 6, so the version is not saved.
                            OrganizationManager.validateUserLogout(userid);
                            /*保存组织架构版本*/
                            saveOrgVersion();
                            GlobalVarData.getInstance().updateOrging = false;
                        }
                        else
                        {
                            /*组织架构解析失败*/
                            AotImCallReceiverHandle.sendBroadcast(6);
                        }
                        
                        // Group registration and the offline message request run even after a
                        // failed parse. The user check is repeated before each of these steps.
                        OrganizationManager.validateUserLogout(userid);
                        AotImCom.getInstance().registDepartGroupList();
                        AotImEntDepSynCom.sendGetDepartOfflineMsgCmd();
                        
                        OrganizationManager.validateUserLogout(userid);
                        AotImCallReceiverHandle.sendBroadcast(16);
                        AotImCallReceiverHandle.sendBroadcast(11);
                        
                    } catch (IOException e) {
                        AotImCallReceiverHandle.sendBroadcast(6);
                    } catch (HttpException e) {
                        AotImCallReceiverHandle.sendBroadcast(6);
                    } catch(Exception e){
                        e.printStackTrace();
                        AotImCallReceiverHandle.sendBroadcast(6);
                    } finally {
                        // Finally runs on every path, including early returns and caught
                        // exceptions, so the flag is cleared when each task ends.
                        if(isLoading.get())
                        {
                            isLoading.set(false);
                        }
                        
                        deleteTempEntXmlFile();
                    }
                    
                    // 清除组织缓存
                    DepartCacheManager.getInstance().clear();
                }
            });
        }
    }
    
    /**
     * 删除entxml临时文件
     * */
    private void deleteTempEntXmlFile() {
        
        // Deletes only the files listed directly in the entry folder. A missing folder or a null
        // listing leaves nothing to do, and errors are printed, not thrown.
        try {
            File folder = FileHelper.getEntPath();

            if (folder != null && folder.exists() && folder.isDirectory()) {
                File[] fileList = folder.listFiles();

                if (fileList == null) {
                    return;
                }

                for (File file : fileList) {
                    file.delete();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    public static void validateUserLogout(int userid) throws OrgXmlParseException
    {
        // userid is the account the task started with, and a mismatch with the current one throws
        // so the caller stops.
        if(GlobalVarData.getInstance().getUserid() != userid)
        {
            throw new OrgXmlParseException("用户切换帐号");
        }
    }
    
    public void saveOrgVersion()
    {
        // Writes only when a version record already exists and mVersion is not -1. The record is
        // deleted and reinserted with the new version, keeping its other fields.
        OrgVersionBean orgVersion = DaoFactory.getInstance().getOrgVersionDao().search();
        if(orgVersion!=null && getVersion()!=-1)
        {
            orgVersion.version = getVersion();
            DaoFactory.getInstance().getOrgVersionDao().delete();
            DaoFactory.getInstance().getOrgVersionDao().insert(orgVersion);
        }
    }
    
    /**
     * true 本地企业数据有效
     * */
    public boolean validateLocalEnterData()
    {
        CompanyBean company = DaoFactory.getInstance().getCompanyDao().search();
        if(company==null || company.id ==0)
            return false;
        return true;
    }
    
    /**
     * true uncorrect ,need org download
     * */
    private boolean compareComEnterVer() throws HttpException
    {
        // A result of true requires a download, and no company or an enter_id of 0 forces one.
        // Otherwise the server's responseData.enterVersion is stored in mVersion and compared with
        // the local record. A null reply, a JSON error or no local record give false.
        // HttpException propagates.
        boolean update = false;
        CompanyBean company = DaoFactory.getInstance().getCompanyDao().search();
        if(company==null || company.enter_id ==0)
            return true;
        
        try {
            String resultStr = EOSCom.getEnterVer(company.enter_id);
            if(resultStr!=null)
            {
                JSONObject json = new JSONObject(resultStr);
                JsonObjecthelper.getInt(json, "code");
                JSONObject jsonObject = JsonObjecthelper.getJSONObject(json, "responseData");
                int netWorkVersion = jsonObject.getInt("enterVersion");
                mVersion = netWorkVersion;
                OrgVersionBean localOrgVersion = DaoFactory.getInstance().getOrgVersionDao().search();
                if(localOrgVersion!=null && localOrgVersion.version != netWorkVersion)
                {
                    update = true;
                }
            }
        } catch (JSONException e) {
        }
        
        return update;
    }
    
    public boolean saveDownLoadOrgVersion(String entid , int version , String url)
    {
        // Returns false only when the stored version is non-zero and equal to the argument: stored
        // 5 with version 5 gives false and no write, while stored 0 always gives true. The
        // argument is only compared, and the written record keeps its old version with the new
        // entid and url.
        boolean isUpdate = true;
        OrgVersionBean orgVersion = DaoFactory.getInstance().getOrgVersionDao().search();
        if(orgVersion==null)
        {
            orgVersion = new OrgVersionBean();
        }
        
        if(orgVersion.version != 0 && orgVersion.version == version)
        {
            isUpdate = false;
        }
        else
        {
            orgVersion.entid = entid;
            orgVersion.downloadurl = url;
            DaoFactory.getInstance().getOrgVersionDao().insert(orgVersion);
        }
        return isUpdate;
    }
    
    /**
     * Tells whether the current user belongs to departid or to any of its ancestors. With
     * isValidate, the company's own id matches at once, and the recursive calls pass false so only
     * the first department gets this shortcut. For example, with the user in 3 and 7's parent
     * being 3, 7 has no relation and 3 gives true.
     */
    public boolean hasDepartUser(int departid , boolean isValidate)
    {
        boolean bool = false;
        if(isValidate)
        {
            CompanyBean company = DaoFactory.getInstance().getCompanyDao().search();
            if(company!=null)
            {
                if(company.id==departid)
                {
                    return true;
                }
            }
        }
        

        DepartRelationBean dr = DaoFactory.getInstance().getDepartRelationDao().searchDepartRelation(departid, GlobalVarData.getInstance().getCurrentUserId());
        if(dr!=null && dr.departId == departid)
        {
            bool = true;
        }
        else
        {
            DepartBean depart = DaoFactory.getInstance().getDepartDao().searchDepart(departid);
            if(depart!=null && depart.parentDepartId!=0 && depart.parentDepartId!=departid)
            {
                bool = hasDepartUser(depart.parentDepartId, false);
            }
        }
        return bool;
    }
    
    public void downLoadOrgData(final int userid)
    {
        // Uses the stored url with version -1, so the version is saved only if the server check
        // sets mVersion.
        OrgVersionBean orgVersion = DaoFactory.getInstance().getOrgVersionDao().search();
        if (orgVersion!=null && !TextUtils.isEmpty(orgVersion.downloadurl)) {
            downLoadOrganization(orgVersion.downloadurl, userid , -1);
        } else {
            AotImCallReceiverHandle.sendBroadcast(11);
        }
    }
    
    /**
     * Clears the flag without stopping a running task, so a new download can start at once.
     */
    public void reSetStart()
    {
        isLoading.set(false);
    }
    
}
