/*
 * Holds one city of the offline package catalogue, its id and name plus its list of PackageInfor
 * entries; every value is a string or a list filled through setters, with no checks.
 */
package com.aldemex.eba.Model;

import java.util.List;

/**
 * 离线包: one city of the back end's package catalogue and its packages.
 */
public class OfflinePackageModel {

	private String cityID;
	private String cityName;
	/**
	 * Null until setPackageInfor runs; the getter hands out this same list object, so edits made
	 * through it change the model.
	 */
	private List<PackageInfor> packageInfors;

	public String getCityID() {
		return cityID;
	}

	public void setCityID(String cityID) {
		this.cityID = cityID;
	}

	public String getCityName() {
		return cityName;
	}

	public void setCityName(String cityName) {
		this.cityName = cityName;
	}

	public List<PackageInfor> getPackageInfors() {
		return packageInfors;
	}

	public void setPackageInfor(List<PackageInfor> packageInfors) {
		this.packageInfors = packageInfors;
	}

	/**
	 * One package file; FileType "0" user-defined dictionary, "1" device information, "2"
	 * maintenance points.
	 */
	public class PackageInfor {
		/**
		 * As a non-static inner class, every PackageInfor needs an enclosing OfflinePackageModel
		 * instance to be created.
		 */
		private String fileID;
		private String fileType;
		private String filePath;
		/**
		 * Kept as text; nothing here compares versions.
		 */
		private String version;
		private String lastUpdateTime;

		public String getFileID() {
			return fileID;
		}

		public void setFileID(String fileID) {
			this.fileID = fileID;
		}

		public String getFileType() {
			return fileType;
		}

		public void setFileType(String fileType) {
			this.fileType = fileType;
		}

		public String getFilePath() {
			return filePath;
		}

		public void setFilePath(String filePath) {
			this.filePath = filePath;
		}

		public String getVersion() {
			return version;
		}

		public void setVersion(String version) {
			this.version = version;
		}

		public void setLastUpdateTime(String lastUpdateTime) {
			this.lastUpdateTime = lastUpdateTime;
		}
	}
}
