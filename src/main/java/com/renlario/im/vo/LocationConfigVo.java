package com.renlario.im.vo;

import java.io.Serializable;

/**
 * LocationConfigVo: base of the location settings (FindPartnerLocationConfigVo adds its own)
 */
public class LocationConfigVo implements Serializable {
	private static final long serialVersionUID = 1L;
}
