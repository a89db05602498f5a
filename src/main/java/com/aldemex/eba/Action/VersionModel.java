/*
 * Holds the version block of a reply; OrderListResult and ReceiveResult fill it with fastjson's
 * JSON.parseObject. fastjson matches reply keys such as "Major" to these getter/setter pairs,
 * every value is kept as a string, and a key missing from the reply leaves its property null.
 */
package com.aldemex.eba.Action;

public class VersionModel {
	private String Build;
	private String Language;
	private String Major;
	private String MajorRevision;
	private String Minor;
	private String MinorRevision;
	private String Revision;
	public String getMajor() {
		return Major;
	}
	public void setMajor(String major) {
		Major = major;
	}
	public String getMinor() {
		return Minor;
	}
	public void setMinor(String minor) {
		Minor = minor;
	}
	public String getBuild() {
		return Build;
	}
	public void setBuild(String build) {
		Build = build;
	}
	public String getRevision() {
		return Revision;
	}
	public void setRevision(String revision) {
		Revision = revision;
	}
	public String getMajorRevision() {
		return MajorRevision;
	}
	public void setMajorRevision(String majorRevision) {
		MajorRevision = majorRevision;
	}
	public String getMinorRevision() {
		return MinorRevision;
	}
	public void setMinorRevision(String minorRevision) {
		MinorRevision = minorRevision;
	}
	public String getLanguage() {
		return Language;
	}
	public void setLanguage(String language) {
		Language = language;
	}

}
