/*
 * Holds a project's ID and name; each getter returns "无" instead of the text "null" in any letter
 * case, and each setter stores its value unchanged.
 */
package com.aldemex.eba.Model;

public class ProjectResultModel {
	/**
	 * 项目ID
	 */
	private String ProjectID;
	/**
	 * 项目名称
	 */
	private String ProjectName;
	public String getProjectID() {
		return ProjectID.equalsIgnoreCase("null")?"无":ProjectID;
	}
	public void setProjectID(String projectID) {
		ProjectID =projectID;
	}
	public String getProjectName() {
		return ProjectName.equalsIgnoreCase("null")?"无":ProjectName;
	}
	public void setProjectName(String projectName) {
		ProjectName = projectName;
	}
}
