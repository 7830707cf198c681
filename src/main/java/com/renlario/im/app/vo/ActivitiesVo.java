/*
 * Carries one activity between server data and the older screens. Every property is a String,
 * including costs, counts and dates, so callers parse or format them themselves; nothing here
 * checks or converts a value. Unset properties stay null, and being Serializable the whole object
 * can be put into an Intent extra or Bundle.
 */
package com.renlario.im.app.vo;

import java.io.Serializable;
import java.util.List;

/** Value object of the older screens, with the properties their code reads and writes. */
public class ActivitiesVo implements Serializable {
    /**
     * Price as text; no currency or number format is enforced here, and originalcost is kept the
     * same way.
     */
    private String cost;
    /**
     * Status code as text; statusName holds the display text, and nothing here keeps the two in
     * step.
     */
    private String status;
    /**
     * Date text in whatever format the data carries; activityDate, endDate and createDate are
     * never parsed here.
     */
    private String activityDate;
    private String endDate;
    /**
     * A count kept as text, as partakeNum is, so comparing two with compareTo goes by characters,
     * not numbers: "9" sorts after "10".
     */
    private String totals;
    private String type;
    private String activityName;
    private String originalcost;
    private String partakeNum;
    private String activityId;
    private String createDate;
    private String head;
    /**
     * One String for all pictures; any splitting into several addresses is left to callers.
     */
    private String pics;
    private String trueName;
    /**
     * Flag kept as text, so any test against it must compare strings, not booleans.
     */
    private String concernFlag;
    private String statusName;
    public String getCost() { return cost; }
    public void setCost(String cost) { this.cost = cost; }
    public String getStatus() { return status; }
    public void setStatus(String status) { this.status = status; }
    public String getActivityDate() { return activityDate; }
    public void setActivityDate(String activityDate) { this.activityDate = activityDate; }
    public String getEndDate() { return endDate; }
    public void setEndDate(String endDate) { this.endDate = endDate; }
    public String getTotals() { return totals; }
    public void setTotals(String totals) { this.totals = totals; }
    public String getType() { return type; }
    public void setType(String type) { this.type = type; }
    public String getActivityName() { return activityName; }
    public void setActivityName(String activityName) { this.activityName = activityName; }
    public String getOriginalcost() { return originalcost; }
    public void setOriginalcost(String originalcost) { this.originalcost = originalcost; }
    public String getPartakeNum() { return partakeNum; }
    public void setPartakeNum(String partakeNum) { this.partakeNum = partakeNum; }
    public String getActivityId() { return activityId; }
    public void setActivityId(String activityId) { this.activityId = activityId; }
    public String getCreateDate() { return createDate; }
    public void setCreateDate(String createDate) { this.createDate = createDate; }
    public String getHead() { return head; }
    public void setHead(String head) { this.head = head; }
    public String getPics() { return pics; }
    public void setPics(String pics) { this.pics = pics; }
    public String getTrueName() { return trueName; }
    public void setTrueName(String trueName) { this.trueName = trueName; }
    public String getConcernFlag() { return concernFlag; }
    public void setConcernFlag(String concernFlag) { this.concernFlag = concernFlag; }
    public String getStatusName() { return statusName; }
    public void setStatusName(String statusName) { this.statusName = statusName; }
}
