/*
 * School record mapped by the afinal ORM to the table tb_school, with compInfoId as its primary
 * key.
 */
package com.renlario.im.vo;

import java.util.List;

import net.tsz.afinal.annotation.sqlite.Id;
import net.tsz.afinal.annotation.sqlite.Table;
import net.tsz.afinal.annotation.sqlite.Transient;

@Table(name = "tb_school")
public class CompVo{
	/**
	 * Primary key, so two records with the same compInfoId map to the same row.
	 */
	@Id
	private String compInfoId;
	private String compName;
	private String pic;
	private String compLogo;
	private String compDes;
	/**
	 * Marked transient for the ORM, so the CompInfoVo list is not stored in the table and stays
	 * null after loading until it is set.
	 */
	@Transient
	private List<CompInfoVo> compInfoVos;
	
	public List<CompInfoVo> getCompInfoVos() {
		return compInfoVos;
	}

	public void setCompInfoVos(List<CompInfoVo> compInfoVos) {
		this.compInfoVos = compInfoVos;
	}

	public String getCompInfoId() {
		return compInfoId;
	}

	public void setCompInfoId(String compInfoId) {
		this.compInfoId = compInfoId;
	}

	public String getCompName() {
		return compName;
	}

	public void setCompName(String compName) {
		this.compName = compName;
	}

	public String getPic() {
		return pic;
	}

	public void setPic(String pic) {
		this.pic = pic;
	}

	public String getCompLogo() {
		return compLogo;
	}

	public void setCompLogo(String compLogo) {
		this.compLogo = compLogo;
	}

	public String getCompDes() {
		return compDes;
	}

	public void setCompDes(String compDes) {
		this.compDes = compDes;
	}
}
