package com.renlario.im.vo.teach.live;

import java.io.Serializable;

/**
 * One entry of a live room's history record list (RecordVo.getList()); no caller reads its fields.
 */
public class HisRecordVo implements Serializable {
    private static final long serialVersionUID = 1L;
}
