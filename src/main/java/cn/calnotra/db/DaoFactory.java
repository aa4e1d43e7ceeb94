/*
 * Hands out one shared data-access object per kind of record for the whole process. A single
 * factory is built when the class loads and is reached through getInstance. Each getter creates
 * its implementation the first time it is asked for and keeps it in a field, so later calls return
 * that same object. The getters share no state with one another and may be called in any order,
 * and nothing here clears a cached field, so each implementation lives as long as the factory.
 */
package cn.calnotra.db;

import cn.calnotra.db.dao.AccountDao;
import cn.calnotra.db.dao.AttachmentDao;
import cn.calnotra.db.dao.CallRecordDao;
import cn.calnotra.db.dao.ChannelDao;
import cn.calnotra.db.dao.ChatContactDao;
import cn.calnotra.db.dao.ChatMsgKeyDao;
import cn.calnotra.db.dao.ChatMsgKeyIntervalDao;
import cn.calnotra.db.dao.CompanyDao;
import cn.calnotra.db.dao.DepartDao;
import cn.calnotra.db.dao.DepartRelationDao;
import cn.calnotra.db.dao.FriendGroupDao;
import cn.calnotra.db.dao.FriendRelationDao;
import cn.calnotra.db.dao.FriendSysMsgDao;
import cn.calnotra.db.dao.GroupDao;
import cn.calnotra.db.dao.GroupReceiveMsgDao;
import cn.calnotra.db.dao.GroupRelationDao;
import cn.calnotra.db.dao.GroupSysMsgDao;
import cn.calnotra.db.dao.LocationDao;
import cn.calnotra.db.dao.NoticeDao;
import cn.calnotra.db.dao.OfflineFileDao;
import cn.calnotra.db.dao.OrgVersionDao;
import cn.calnotra.db.dao.PushMessageDao;
import cn.calnotra.db.dao.SimbaChatMessageDao;
import cn.calnotra.db.dao.SysMessageDao;
import cn.calnotra.db.dao.TmContactRecordDao;
import cn.calnotra.db.dao.TreeNodeDao;
import cn.calnotra.db.dao.UaceViewDepartmentDao;
import cn.calnotra.db.dao.UnitUserInfoDao;
import cn.calnotra.db.dao.UserImageDao;
import cn.calnotra.db.dao.UserInfoDao;
import cn.calnotra.db.dao.VideoMsgBodyDao;
import cn.calnotra.db.dao.VoipCallRecordDao;
import cn.calnotra.db.dao.impl.AccountDaoImpl;
import cn.calnotra.db.dao.impl.AttachmentDaoImpl;
import cn.calnotra.db.dao.impl.CallRecordDaoImpl;
import cn.calnotra.db.dao.impl.ChannelDaoImpl;
import cn.calnotra.db.dao.impl.ChatContactDaoImpl;
import cn.calnotra.db.dao.impl.ChatMsgKeyDaoImpl;
import cn.calnotra.db.dao.impl.CompanyDaoImpl;
import cn.calnotra.db.dao.impl.DepartDaoImpl;
import cn.calnotra.db.dao.impl.DepartReationDaoImpl;
import cn.calnotra.db.dao.impl.FriendGroupDaoImpl;
import cn.calnotra.db.dao.impl.FriendRelationDaoImpl;
import cn.calnotra.db.dao.impl.FriendSysMsgDaoImpl;
import cn.calnotra.db.dao.impl.GroupDaoImpl;
import cn.calnotra.db.dao.impl.GroupReceiveMsgDaoImpl;
import cn.calnotra.db.dao.impl.GroupRelationDaoImpl;
import cn.calnotra.db.dao.impl.GroupSysMsgDaoImpl;
import cn.calnotra.db.dao.impl.LocationDaoImpl;
import cn.calnotra.db.dao.impl.NoticeDaoImpl;
import cn.calnotra.db.dao.impl.OfflineFileDaoImpl;
import cn.calnotra.db.dao.impl.OrgVersionDaoImpl;
import cn.calnotra.db.dao.impl.PushMessageDaoImpl;
import cn.calnotra.db.dao.impl.SimbaChatMessageDaoImpl;
import cn.calnotra.db.dao.impl.SysMessageDaoImpl;
import cn.calnotra.db.dao.impl.TmContactRecordDaoImpl;
import cn.calnotra.db.dao.impl.TreeNodeDaoImpl;
import cn.calnotra.db.dao.impl.UaceViewDepartmentDaoImpl;
import cn.calnotra.db.dao.impl.UnitUserInfoDaoImpl;
import cn.calnotra.db.dao.impl.UserImageDaoImpl;
import cn.calnotra.db.dao.impl.UserInfoDaoImpl;
import cn.calnotra.db.dao.impl.VideoMsgBodyDaoImpl;
import cn.calnotra.db.dao.impl.VoipCallRecordDaoImpl;

/**
 * Each getter follows one pattern: if its field is still null, construct the matching Impl class,
 * store it in the field, then return the stored field.
 */
public class DaoFactory {
	/**
	 * Created eagerly during class initialization, so getInstance never returns null and needs no
	 * check or lock of its own.
	 */
	private static DaoFactory instance = new DaoFactory();

	/**
	 * Returns the one factory, so every caller sees the same set of cached DAO fields through it.
	 */
	public static DaoFactory getInstance() {
		return instance;
	}

	/**
	 * Private so that no second factory, with its own separate set of DAO objects, can be made
	 * from outside this class.
	 */
	private DaoFactory() {

	}

	/**
	 * These fields start as null and are set only by their getters; code in this class that read a
	 * field directly, instead of calling its getter, could see null before the first call.
	 */
	private CompanyDao mCompanyDao;

	private DepartDao mDepartDao;
	private DepartRelationDao mDepartRelationDao;
	private TreeNodeDao mTreeNodeDao;
	private UserInfoDao mUserInfoDao;
	private UserImageDao mUserImageDao;
	private UaceViewDepartmentDao mUaceViewDepartmentDao;

	private FriendRelationDao mFriendRelationDao;
	private FriendGroupDao mFriendGroupDao;

	private GroupRelationDao mGroupRelationDao;
	private GroupReceiveMsgDao mGroupReceiveMsgDao;
	private GroupDao mGroupDao;

	/**
	 * Cached behind getChatRecordDao, which builds a SimbaChatMessageDaoImpl into it.
	 */
	private SimbaChatMessageDao mChatRecordDao;
	private ChatContactDao mChatContactDao;
	private ChatMsgKeyDao mChatMsgKeyDao;
	private ChatMsgKeyIntervalDao mChatMsgKeyIntervalDao;

	private OrgVersionDao mOrgVersionDao;

	private UnitUserInfoDao mUnitUserInfoDao;

	private VoipCallRecordDao mVoipCallRecordDao;

	private CallRecordDao mCallRecordDao;
	private AccountDao mAccountDao;

	// 系统消息表
	private SysMessageDao mSysMessageDao;
	private FriendSysMsgDao mFriendSysMsgDao;
	private GroupSysMsgDao mGroupSysMsgDao;

	private LocationDao mLocationDao;

	/** 通知DAO */
	private NoticeDao mNoticeDao;
	/** 公告附件DAO */
	private AttachmentDao mAttachmentDao;

	/** 离线文件消息DAO */
	private OfflineFileDao mOfflineFileDao;
	
	private TmContactRecordDao mTmContactRecordDao;

	private ChannelDao mChannelDao;

	private PushMessageDao mPushMessageDao;
	
	private VideoMsgBodyDao mVideoMsgBodyDao;//视频消息图片地址表


	/**
	 * The null check and assignment run without any lock, so getting exactly one object per field
	 * depends on first calls not overlapping between threads; the same holds for every getter in
	 * this class.
	 */
	public ChatMsgKeyDao getChatMsgKeyDao() {
		if (mChatMsgKeyDao == null)
			mChatMsgKeyDao = new ChatMsgKeyDaoImpl();
		return mChatMsgKeyDao;
	}

	public UaceViewDepartmentDao getUaceViewDepartmentDao() {
		if (mUaceViewDepartmentDao == null)
			mUaceViewDepartmentDao = new UaceViewDepartmentDaoImpl();
		return mUaceViewDepartmentDao;
	}

	public VoipCallRecordDao getVoipCallRecordDao() {
		if (mVoipCallRecordDao == null)
			mVoipCallRecordDao = new VoipCallRecordDaoImpl();
		return mVoipCallRecordDao;
	}

	public UnitUserInfoDao getUnitUserInfoDao() {
		if (mUnitUserInfoDao == null)
			mUnitUserInfoDao = new UnitUserInfoDaoImpl();
		return mUnitUserInfoDao;
	}

	public OrgVersionDao getOrgVersionDao() {
		if (mOrgVersionDao == null)
			mOrgVersionDao = new OrgVersionDaoImpl();
		return mOrgVersionDao;
	}

	public ChatContactDao getChatContactDao() {
		if (mChatContactDao == null)
			mChatContactDao = new ChatContactDaoImpl();
		return mChatContactDao;
	}

	/**
	 * Example: the first call finds mChatRecordDao null and stores a new SimbaChatMessageDaoImpl;
	 * a second call finds it non-null and returns that same object without building another.
	 */
	public SimbaChatMessageDao getChatRecordDao() {
		if (mChatRecordDao == null)
			mChatRecordDao = new SimbaChatMessageDaoImpl();
		return mChatRecordDao;
	}

	public UserImageDao getUserImageDao() {
		if (mUserImageDao == null)
			mUserImageDao = new UserImageDaoImpl();
		return mUserImageDao;
	}

	public GroupDao getGroupDao() {
		if (mGroupDao == null)
			mGroupDao = new GroupDaoImpl();
		return mGroupDao;
	}

	/**
	 * Every caller shares the single UserInfoDaoImpl built on the first call.
	 */
	public UserInfoDao getUserInfoDao() {
		if (mUserInfoDao == null)
			mUserInfoDao = new UserInfoDaoImpl();
		return mUserInfoDao;
	}

	public FriendGroupDao getFriendGroupDao() {
		if (mFriendGroupDao == null)
			mFriendGroupDao = new FriendGroupDaoImpl();
		return mFriendGroupDao;
	}

	public FriendRelationDao getFriendRelationDao() {
		if (mFriendRelationDao == null)
			mFriendRelationDao = new FriendRelationDaoImpl();
		return mFriendRelationDao;
	}

	public DepartDao getDepartDao() {
		if (mDepartDao == null)
			mDepartDao = new DepartDaoImpl();
		return mDepartDao;
	}

	public CompanyDao getCompanyDao() {
		if (mCompanyDao == null)
			mCompanyDao = new CompanyDaoImpl();
		return mCompanyDao;
	}

	/**
	 * Builds DepartReationDaoImpl, the implementation class imported for the DepartRelationDao
	 * interface, and caches it as that interface type.
	 */
	public DepartRelationDao getDepartRelationDao() {
		if (mDepartRelationDao == null)
			mDepartRelationDao = new DepartReationDaoImpl();
		return mDepartRelationDao;
	}

	public TreeNodeDao getTreeNodeDao() {
		if (mTreeNodeDao == null)
			mTreeNodeDao = new TreeNodeDaoImpl();
		return mTreeNodeDao;
	}

	public CallRecordDao getCallRecordDao() {
		if (mCallRecordDao == null)
			mCallRecordDao = new CallRecordDaoImpl();
		return mCallRecordDao;
	}

	/**
	 * Every caller gets the same AccountDaoImpl built on the first call, since the field is never
	 * reset or replaced.
	 */
	public AccountDao getAccountDao() {
		if (mAccountDao == null)
			mAccountDao = new AccountDaoImpl();
		return mAccountDao;
	}

	/**
	 * Callers reach the group relation DAO only through this method name; it caches a
	 * GroupRelationDaoImpl in the same lazy way.
	 */
	public GroupRelationDao getGroupRelarionDao() {
		if (mGroupRelationDao == null)
			mGroupRelationDao = new GroupRelationDaoImpl();
		return mGroupRelationDao;
	}

	public GroupReceiveMsgDao getGroupReceiveMsgDao() {
		if (mGroupReceiveMsgDao == null)
			mGroupReceiveMsgDao = new GroupReceiveMsgDaoImpl();
		return mGroupReceiveMsgDao;
	}
	
	/**
	 * Cached in mSysMessageDao; friend and group system messages each have their own DAO field and
	 * getter below, and building one never builds the others.
	 */
	public SysMessageDao getSysMsgDao(){
		if (mSysMessageDao == null)
			mSysMessageDao = new SysMessageDaoImpl();
		return mSysMessageDao;
	}

	public FriendSysMsgDao getFriendSysMsgDao(){
		if (mFriendSysMsgDao == null)
			mFriendSysMsgDao = new FriendSysMsgDaoImpl();
		return mFriendSysMsgDao;
	}

	public GroupSysMsgDao getGroupSysMsgDao(){
		if (mGroupSysMsgDao == null)
			mGroupSysMsgDao = new GroupSysMsgDaoImpl();
		return mGroupSysMsgDao;
	}

	/**
	 * Lazily builds and caches a LocationDaoImpl, following the same create-on-first-call rule as
	 * the getters above.
	 */
	public LocationDao getLocationDao() {
		if (mLocationDao == null)
			mLocationDao = new LocationDaoImpl();
		return mLocationDao;
	}

	/**
	 * 通知DAO
	 */
	public NoticeDao getNoticeDao() {
		if (mNoticeDao == null)
			mNoticeDao = new NoticeDaoImpl();
		return mNoticeDao;
	}

	/**
	 * 通知公告附件DAO
	 */
	public AttachmentDao getAttachmentDao() {
		// Kept separate from getNoticeDao; each getter builds and caches its own object, so asking
		// for attachments never creates the notice DAO.
		if (mAttachmentDao == null)
			mAttachmentDao = new AttachmentDaoImpl();
		return mAttachmentDao;
	}

	/**
	 * 离线文件消息DAO
	 */
	public OfflineFileDao getOfflineFileDao() {
		if (mOfflineFileDao == null)
			mOfflineFileDao = new OfflineFileDaoImpl();
		return mOfflineFileDao;
	}

	/**
	 * Reached through the name getmTmContactRecordDao; it caches a TmContactRecordDaoImpl in the
	 * same lazy way as the others, with braces around the assignment.
	 */
	public TmContactRecordDao getmTmContactRecordDao() {
		if (mTmContactRecordDao == null) {
			mTmContactRecordDao = new TmContactRecordDaoImpl();
		}
		return mTmContactRecordDao;
	}

	/**
	 * 频道DAO
	 */
	public ChannelDao getChannelDao() {
		if (mChannelDao == null)
			mChannelDao = new ChannelDaoImpl();
		return mChannelDao;
	}

	/**
	 * The first call stores a PushMessageDaoImpl, and every later call returns that stored
	 * instance.
	 */
	public PushMessageDao getPushMessageDao() {
		if (mPushMessageDao == null)
			mPushMessageDao = new PushMessageDaoImpl();
		return mPushMessageDao;
	}

	/**
	 * 视频消息图片DAO
	 */
	public VideoMsgBodyDao getVideoMsgBodyDao() {
		// A new kind of record added to this factory needs an import of its interface and Impl, a
		// private field, and a getter following this same null-check pattern.
		if (mVideoMsgBodyDao == null)
			mVideoMsgBodyDao = new VideoMsgBodyDaoImpl();
		return mVideoMsgBodyDao;
	}
	
}
