/*
 * Pairs a user ID and name, both starting as empty strings.
 */
package com.aldemex.eba.Model;

public class UserItem {
	public String UserID = "";
	public String UserName = "";
}
