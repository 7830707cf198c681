/*
 * Holds a short article entry (id, title, content, share URL and a list of image strings) as a
 * Serializable bean, the element type of CircleInfoVo's topArticleList.
 */
package com.renlario.im.vo.circle;

import java.io.Serializable;
import java.util.List;

public class TopArticleVo implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * imgList is stored by reference and may be null; serialization succeeds only if the List
     * object stored here is Serializable too.
     */
    private List<String> imgList;
    private String title;
    private String articleId;
    private String content;
    private String shareUrl;

    public List<String> getImgList() { return imgList; }
    public void setImgList(List<String> imgList) { this.imgList = imgList; }
    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }
    public String getArticleId() { return articleId; }
    public void setArticleId(String articleId) { this.articleId = articleId; }
    public String getContent() { return content; }
    public void setContent(String content) { this.content = content; }
    public String getShareUrl() { return shareUrl; }
    public void setShareUrl(String shareUrl) { this.shareUrl = shareUrl; }
}
