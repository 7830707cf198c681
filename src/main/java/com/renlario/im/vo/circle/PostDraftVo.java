/*
 * Saves an unfinished post as a row of tb_post_draft through xUtils annotations, keyed by draftId
 * and tagged with userId. The circle and the content list are kept only as byte array columns.
 * setCircleInfo and setContentList turn the objects into bytes with Utilities.serialize, and
 * getCircleInfo and getContentList turn the stored bytes back into objects with
 * Utilities.deserialize. The raw byte getters and setters are what the database columns map to.
 */
package com.renlario.im.vo.circle;

import com.torvalio.common.Utilities;

import java.io.Serializable;
import java.util.List;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

@Table(name = "tb_post_draft")
public class PostDraftVo implements Serializable {
    /**
     * Column names are public constants, so queries can filter with the same strings the
     * annotations use.
     */
    public static final String DRAFT_ID = "draft_id";
    public static final String USER_ID = "user_id";

    private static final long serialVersionUID = 1L;

    @Column(name = DRAFT_ID, isId = true)
    private int draftId;
    @Column(name = USER_ID)
    private String userId;
    @Column(name = "cirlce_info")
    private byte[] postCircleInfo;//发表圈子对象
    @Column(name = "post_title")
    private String title;
    @Column(name = "post_content_list")
    private byte[] postContentList;//发表内容列表对象

    public int getDraftId() {
        return draftId;
    }
    public void setDraftId(int draftId) {
        this.draftId = draftId;
    }
    public String getUserId() {
        return userId;
    }
    public void setUserId(String userId) {
        this.userId = userId;
    }
    public byte[] getPostCircleInfo() {
        return postCircleInfo;
    }
    public void setPostCircleInfo(byte[] postCircleInfo) {
        this.postCircleInfo = postCircleInfo;
    }
    /**
     * Rebuilt from the stored bytes, so edits to the returned circle are not saved until
     * setCircleInfo writes it back; bytes holding another type make the cast throw
     * ClassCastException.
     */
    public OtherCircleVo getCircleInfo() {
        return (OtherCircleVo) Utilities.deserialize(postCircleInfo);
    }
    public void setCircleInfo(OtherCircleVo vo) {
        this.setPostCircleInfo(Utilities.serialize(vo));
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public byte[] getPostContentList() {
        return postContentList;
    }

    public void setPostContentList(byte[] postContentList) {
        this.postContentList = postContentList;
    }

    public List<PostingVo> getContentList() {
        // The unchecked cast does not check element types, so a wrong element type only fails
        // later, when an element is used as a PostingVo.
        return (List<PostingVo>) Utilities.deserialize(postContentList);
    }

    public void setContentList(List<PostingVo> list) {
        // The list itself is cast to Serializable, so the List implementation passed in must be
        // serializable, as ArrayList is; otherwise the cast throws ClassCastException.
        this.setPostContentList(Utilities.serialize((Serializable) list));
    }

    @Override
    public String toString() {
        return "PostDraftVo [draftId=" + draftId + ", userId=" + userId + ", title=" + title + "]";
    }

}
