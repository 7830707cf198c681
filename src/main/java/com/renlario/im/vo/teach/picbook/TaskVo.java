package com.renlario.im.vo.teach.picbook;

import java.io.Serializable;

/**
 * The task a picture-book search is made for; the search screens only pass it on in their
 * arguments.
 */
public class TaskVo implements Serializable {
    private static final long serialVersionUID = 1L;
}
