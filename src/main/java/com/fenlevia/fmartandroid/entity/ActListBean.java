package com.fenlevia.fmartandroid.entity;

import java.util.List;

/**
 * One page of the activity list (Fog getActMsg), read with Gson: data holds the activities and
 * currentPage the page number.
 */
public class ActListBean {

    private List<DataBean> data;
    private int currentPage;

    public List<DataBean> getData() {
        return data;
    }

    public void setData(List<DataBean> data) {
        this.data = data;
    }

    public int getCurrentPage() {
        return currentPage;
    }

    public void setCurrentPage(int currentPage) {
        this.currentPage = currentPage;
    }

    /**
     * Static, so Gson can create each list element on its own; Gson fills the fields directly.
     * id is appended to Configuration.ACT_DETAIL to open the activity page.
     */
    public static class DataBean {
        private String id;
        private String title;
        private String thumbnail;
        private String createdAt;

        public String getId() {
            return id;
        }

        public String getTitle() {
            return title;
        }

        public String getThumbnail() {
            return thumbnail;
        }

        public String getCreatedAt() {
            return createdAt;
        }
    }
}
