/*
 * One row of a monthly reward list, mixing string month and dateTime with int id, point, total and
 * type.
 */
package com.renlario.im.vo.me.points.reward;

public class RewardListVo {
    private String month;
    private String dateTime;
    private int id;
    /**
     * point and total are ints, so unset values read as 0, and a caller summing them wraps past
     * 2147483647; the class itself does no arithmetic.
     */
    private int point;
    private String title;
    private int total;
    private int type;

    public String getMonth() { return month; }
    public void setMonth(String month) { this.month = month; }
    public String getDateTime() { return dateTime; }
    public void setDateTime(String dateTime) { this.dateTime = dateTime; }
    public int getId() { return id; }
    public void setId(int id) { this.id = id; }
    public int getPoint() { return point; }
    public void setPoint(int point) { this.point = point; }
    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }
    public int getTotal() { return total; }
    public void setTotal(int total) { this.total = total; }
    public int getType() { return type; }
    public void setType(int type) { this.type = type; }
}
