package com.renlario.im.vo.home.classhow;

import java.io.Serializable;

/**
 * One who praised a class photo.
 */
public class PraiserListVo implements Serializable {
}
