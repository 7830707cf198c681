/*
 * Unlike the library response, data here is the list itself, with no wrapper object in between.
 */
package com.renlario.im.vo.teach.science;

import com.renlario.im.vo.BaseResponseVo;

import java.util.List;

public class ScienceTypeListResponseVo extends BaseResponseVo {
	
	private List<ScienceTypeVo> data;

	public List<ScienceTypeVo> getData() {
		return data;
	}

	public void setData(List<ScienceTypeVo> data) {
		this.data = data;
	}

	
}
