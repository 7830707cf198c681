/*
 * Bundles two search result lists, circles and articles, each stored and returned by reference
 * with no copy or default. A list that was never set stays null, so callers must check before
 * iterating.
 */
package com.renlario.im.vo.circle;

import java.io.Serializable;
import java.util.List;

public class SearchListVo implements Serializable{
    private static final long serialVersionUID = -1L;

    private List<SearchCircleVo> circleList;
    private List<SearchArticleVo> articleList;

    public List<SearchCircleVo> getCircleList() {
        return circleList;
    }

    public void setCircleList(List<SearchCircleVo> circleList) {
        this.circleList = circleList;
    }

    public List<SearchArticleVo> getArticleList() {
        return articleList;
    }

    public void setArticleList(List<SearchArticleVo> articleList) {
        this.articleList = articleList;
    }
}
