package com.renlario.im.vo;

import java.io.Serializable;

/**
 * One item of a baby circle (declared by the friend-circle screen, which fills none).
 */
public class BabyCircleVo implements Serializable {
	private static final long serialVersionUID = 1L;
}
