/*
 * Carries a like count kept as a String, and the isPubLike flag, which is false until set.
 */
package com.renlario.im.vo.circle;

import java.io.Serializable;

public class PubLikeVo implements Serializable{
    private static final long serialVersionUID = -1L;

    private String likeNum;
    private boolean isPubLike;

    public String getLikeNum() {
        return likeNum;
    }

    public void setLikeNum(String likeNum) {
        this.likeNum = likeNum;
    }

    public boolean getIsPubLike() {
        return isPubLike;
    }

    public void setIsPubLike(boolean isPubLike) {
        this.isPubLike = isPubLike;
    }
}
