/*
 * Pairs an int region id with its name; toString returns the name, so it returns null until
 * setAreaName is called.
 */
package com.renlario.im.vo.me.points.addr;

public class RegionVo {
    private int areaId;
    private String areaName;

    public int getAreaId() { return areaId; }
    public void setAreaId(int areaId) { this.areaId = areaId; }
    public String getAreaName() { return areaName; }
    public void setAreaName(String areaName) { this.areaName = areaName; }
    /** The picker shows a region by its name. */
    @Override public String toString() { return areaName; }
}
