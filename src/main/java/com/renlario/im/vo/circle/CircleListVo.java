/*
 * Holds two lists of the same OtherCircleVo element type, under otherCircle and myCircle, so both
 * can be handled by one item type. Both lists are returned as stored and stay null until set.
 */
package com.renlario.im.vo.circle;

import java.io.Serializable;
import java.util.List;

public class CircleListVo implements Serializable{

    private static final long serialVersionUID = -1L;

    private List<OtherCircleVo> otherCircle;
    private List<OtherCircleVo> myCircle;

    public List<OtherCircleVo> getOtherCircle() {
        return otherCircle;
    }

    public void setOtherCircle(List<OtherCircleVo> otherCircle) {
        this.otherCircle = otherCircle;
    }

    public List<OtherCircleVo> getMyCircle() {
        return myCircle;
    }

    public void setMyCircle(List<OtherCircleVo> myCircle) {
        this.myCircle = myCircle;
    }
}
