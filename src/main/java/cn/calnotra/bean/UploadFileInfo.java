package cn.calnotra.bean;

import android.os.Parcel;
import android.os.Parcelable;


/**
 * 待发送（转发）的文件
 * 
 * A local file (filePath, fileType 1) or a file already on the server (fileUrl, fileid). Passed to
 * ForwardActivity in intent extras, alone or in an ArrayList.
 */
public class UploadFileInfo implements Parcelable {
	public String fileName;// 文件名
	public String filePath;// 本地文件路径
	public String fileUrl;// 文件下载地址
	public long fileSize;// 文件大小
	public int fileType;// 1:本地真实文件
	public String requestid;// 离线文件请求id
	public long fileid;// 离线文件id

	public UploadFileInfo() {
	}

	protected UploadFileInfo(Parcel in) {
		fileName = in.readString();
		filePath = in.readString();
		fileUrl = in.readString();
		fileSize = in.readLong();
		fileType = in.readInt();
		requestid = in.readString();
		fileid = in.readLong();
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(fileName);
		dest.writeString(filePath);
		dest.writeString(fileUrl);
		dest.writeLong(fileSize);
		dest.writeInt(fileType);
		dest.writeString(requestid);
		dest.writeLong(fileid);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public static final Creator<UploadFileInfo> CREATOR = new Creator<UploadFileInfo>() {
		@Override
		public UploadFileInfo createFromParcel(Parcel in) {
			return new UploadFileInfo(in);
		}

		@Override
		public UploadFileInfo[] newArray(int size) {
			return new UploadFileInfo[size];
		}
	};
}
