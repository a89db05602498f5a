/*
 * Carries one city's name data: a name, its full and short pinyin forms, a package ID and a list
 * of offline package entries. Every field is public, so callers can read it directly or through
 * the matching getter; getters and setters pass values through with no checks.
 */
package com.aldemex.eba.Model;

import java.util.List;

public class CitynameInfo {
	public String cityname;		//中文名称
	public String Pingyinname;	//全拼
	public String PinyinShort;	//简拼
	public String mFileID;		//在线包ID
	public String getmFileID() {
		return mFileID;
	}
	public void setmFileID(String mFileID) {
		this.mFileID = mFileID;
	}
	public String getCityname() {
		return cityname;
	}
	public void setCityname(String cityname) {
		this.cityname = cityname;
	}
	public String getPingyinname() {
		return Pingyinname;
	}
	public void setPingyinname(String pingyinname) {
		Pingyinname = pingyinname;
	}
	public String getPinyinShort() {
		return PinyinShort;
	}
	public void setPinyinShort(String pinyinShort) {
		PinyinShort = pinyinShort;
	}
	
	public List<OfflinePackageModel.PackageInfor> PackageInfors;

	public List<OfflinePackageModel.PackageInfor> getPackageInfors() {
		return PackageInfors;
	}
	public void setPackageInfors(List<OfflinePackageModel.PackageInfor> packageInfors) {
		PackageInfors = packageInfors;
	}
}
