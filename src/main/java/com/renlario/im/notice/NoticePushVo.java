/*
 * Carries one push notice: the top-level user and student ids, title, content, an integer type
 * that picks the destination screen, and an optional ExtVo with the ids that screen needs.
 * AppNoticeMessageHandler reads the type to choose a branch, copies the top-level ids onto the
 * index intent, and reads only the ExtVo fields its chosen branch uses.
 */
package com.renlario.im.notice;

public class NoticePushVo {
    /**
     * Copied onto the index intent as KEY_EXTRA_NOTICE_USER_ID, with studentId below as
     * KEY_EXTRA_NOTICE_STUDENT_ID; these are separate from the same-named ExtVo fields.
     */
    private String userId;
    private String studentId;
    /**
     * Shown by the content-detail screen for types 44, 1 and 42; the tray notification uses the
     * title and message passed to the handler instead.
     */
    private String title;

    private String content;
    /**
     * Defaults to 0 when unset, which matches no handler branch.
     */
    private int noticeType;
    /**
     * May be null; the handler substitutes an empty ExtVo.
     */
    private ExtVo ext;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public int getNoticeType() {
        return noticeType;
    }

    public void setNoticeType(int noticeType) {
        this.noticeType = noticeType;
    }

    public String getStudentId() {
        return studentId;
    }

    public void setStudentId(String studentId) {
        this.studentId = studentId;
    }

    public ExtVo getExt() {
        return ext;
    }

    public void setExt(ExtVo ext) {
        this.ext = ext;
    }

    @Override
    public String toString() {
        // The handler logs this string for every push, so ext appears through ExtVo.toString or as
        // null.
        return "NoticePushVo{" +
                "userId='" + userId + '\'' +
                ", studentId='" + studentId + '\'' +
                ", title='" + title + '\'' +
                ", content='" + content + '\'' +
                ", noticeType=" + noticeType +
                ", ext=" + ext +
                '}';
    }

    /**
     * Per-type target ids; each field is read only by the handler branches noted beside it, and
     * any field left unset reaches its screen as null.
     */
    public static class ExtVo {
        /**
         * Not read by the handler; the top-level userId is the one forwarded.
         */
        private String userId;
        /**
         * Web page for types 46, 201, 23, 102, 208, 209, 218 and 219.
         */
        private String url;
        /**
         * Alert detail for type 51.
         */
        private String chargedId;
        /**
         * Used by types 21, 206, 207 and 28.
         */
        private String studentId;
        /**
         * Weekly recipes for type 21, together with studentId.
         */
        private String compInfoId;
        /**
         * Album for type 203.
         */
        private String albumId;
        /**
         * Article for type 205.
         */
        private String articleId;
        /**
         * Payment detail for type 202.
         */
        private String payId;
        /**
         * Detail for type 204.
         */
        private String momentId;
        /**
         * Homework for type 206, with studentId, and for type 215 without it.
         */
        private String workId;
        /**
         * Used by types 212 and 213, which differ only in the library kind passed, "2" or "3".
         */
        private String scienceLibraryId;
        /**
         * DIY detail for type 211.
         */
        private String goodsId;
        /**
         * Search text for type 210.
         */
        private String searchVal;
        /**
         * Picture-book album for type 214.
         */
        private String paintAlbumId;

        public String getUserId() {
            return userId;
        }

        public void setUserId(String userId) {
            this.userId = userId;
        }

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public String getChargedId() {
            return chargedId;
        }

        public void setChargedId(String chargedId) {
            this.chargedId = chargedId;
        }

        public String getStudentId() {
            return studentId;
        }

        public void setStudentId(String studentId) {
            this.studentId = studentId;
        }

        public String getCompInfoId() {
            return compInfoId;
        }

        public void setCompInfoId(String compInfoId) {
            this.compInfoId = compInfoId;
        }

        public String getAlbumId() {
            return albumId;
        }

        public void setAlbumId(String albumId) {
            this.albumId = albumId;
        }

        public String getArticleId() {
            return articleId;
        }

        public void setArticleId(String articleId) {
            this.articleId = articleId;
        }

        public String getWorkId() {
            return workId;
        }

        public void setWorkId(String workId) {
            this.workId = workId;
        }

        public String getScienceLibraryId() {
            return scienceLibraryId;
        }

        public void setScienceLibraryId(String scienceLibraryId) {
            this.scienceLibraryId = scienceLibraryId;
        }

        public String getGoodsId() {
            return goodsId;
        }

        public void setGoodsId(String goodsId) {
            this.goodsId = goodsId;
        }

        public String getPaintAlbumId() {
            return paintAlbumId;
        }

        public void setPaintAlbumId(String paintAlbumId) {
            this.paintAlbumId = paintAlbumId;
        }

        public String getPayId() {
            return payId;
        }

        public void setPayId(String payId) {
            this.payId = payId;
        }

        public String getMomentId() {
            return momentId;
        }

        public void setMomentId(String momentId) {
            this.momentId = momentId;
        }

        public String getSearchVal() {
            return searchVal;
        }

        public void setSearchVal(String searchVal) {
            this.searchVal = searchVal;
        }

        @Override
        public String toString() {
            return "ExtVo{" +
                    "userId='" + userId + '\'' +
                    ", url='" + url + '\'' +
                    ", chargedId='" + chargedId + '\'' +
                    ", studentId='" + studentId + '\'' +
                    ", compInfoId='" + compInfoId + '\'' +
                    ", albumId='" + albumId + '\'' +
                    ", articleId='" + articleId + '\'' +
                    ", payId='" + payId + '\'' +
                    ", momentId='" + momentId + '\'' +
                    ", workId='" + workId + '\'' +
                    ", scienceLibraryId='" + scienceLibraryId + '\'' +
                    ", goodsId='" + goodsId + '\'' +
                    ", searchVal='" + searchVal + '\'' +
                    ", paintAlbumId='" + paintAlbumId + '\'' +
                    '}';
        }
    }
}
