/*
 * Holds one science library in a list: faceUrl, title and scienceLibraryId, which is a String
 * while ScienceHomeTypeVo and ScienceTypeVo use int ids.
 */
package com.renlario.im.vo.teach.science;

public class ScienceLibraryVo {
    private String faceUrl;
    private String scienceLibraryId;
    private String title;

    public String getFaceUrl() { return faceUrl; }
    public void setFaceUrl(String faceUrl) { this.faceUrl = faceUrl; }
    public String getScienceLibraryId() { return scienceLibraryId; }
    public void setScienceLibraryId(String scienceLibraryId) { this.scienceLibraryId = scienceLibraryId; }
    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }
}
