/*
 * Represents one group row of the grouplist table, keyed by the int id column. Equality and
 * hashing use only id, and clone gives a shallow copy that shares the same String instances.
 */
package com.renlario.im.vo;

import java.io.Serializable;

import net.tsz.afinal.annotation.sqlite.Id;
import net.tsz.afinal.annotation.sqlite.Table;
import net.tsz.afinal.annotation.sqlite.Transient;

@Table(name = "grouplist")
public class GroupVo implements Serializable, Cloneable {

	private static final long serialVersionUID = -7995518135105261193L;

	@Id(column = "id")
	private int id;
	private String uid;
	private String groupid;
	private String groupname;
	private String groupdes;
	@Transient
	private int priority;
	private String role;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getGroupid() {
		return groupid;
	}

	public void setGroupid(String groupid) {
		this.groupid = groupid;
	}

	public String getGroupname() {
		return groupname;
	}

	public void setGroupname(String groupname) {
		this.groupname = groupname;
	}

	public String getGroupdes() {
		return groupdes;
	}

	public void setGroupdes(String groupdes) {
		this.groupdes = groupdes;
	}

	public String getRole() {
		return role;
	}

	public void setRole(String role) {
		this.role = role;
	}

	/**
	 * Depends only on id, as equals does. For id 5 it gives 31 * 1 + 5 = 36.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + id;
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		if (getClass() != obj.getClass()) {
			return false;
		}
		GroupVo other = (GroupVo) obj;
		if (id != other.id) {
			return false;
		}
		return true;
	}

	/**
	 * Returns a field-by-field copy made by Object.clone. Because the class implements Cloneable,
	 * that call does not throw, so the null result is not reached.
	 */
	@Override
	public GroupVo clone() {
		GroupVo o = null;
		try {
			o = (GroupVo) super.clone();
		} catch (CloneNotSupportedException e) {
			e.printStackTrace();
		}
		return o;
	}

	public int getPriority() {
		return priority;
	}

	public void setPriority(int priority) {
		this.priority = priority;
	}
}
