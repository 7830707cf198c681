package com.renlario.im.vo;

import java.io.Serializable;

/**
 * ModelVo
 */
public class ModelVo implements Serializable {
	private static final long serialVersionUID = 1L;
	private String url;
	private String modelDesc;
	private String modelId;

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getModelDesc() {
		return modelDesc;
	}

	public void setModelDesc(String modelDesc) {
		this.modelDesc = modelDesc;
	}

	public String getModelId() {
		return modelId;
	}

	public void setModelId(String modelId) {
		this.modelId = modelId;
	}
}
