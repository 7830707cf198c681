/*
 * Pairs an itemName with a boolean selete flag, read through isSelete, that defaults to false.
 */
package com.renlario.im.vo.circle;

public class ReportReasonVo {
    private boolean selete;
    private String itemName;

    public boolean isSelete() { return selete; }
    public void setSelete(boolean selete) { this.selete = selete; }
    public String getItemName() { return itemName; }
    public void setItemName(String itemName) { this.itemName = itemName; }
}
