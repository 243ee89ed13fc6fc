package cn.selbelor.hongtaiyang.domain;

import java.util.List;

/**
 * Whole suggestList response: data is one page of the user's feedback.
 */
public class FeedBackItemBean {
    private DataChild data;

    public DataChild getData() {
        return data;
    }

    public static class DataChild {
        private List<RecordsChild> records;

        public List<RecordsChild> getRecords() {
            return records;
        }

        /**
         * One feedback. images is a JSON array text of {"url": ..} objects; reply is empty until
         * answered.
         */
        public static class RecordsChild {
            private String images;
            private String createTime;
            private String content;
            private String reply;

            public String getImages() {
                return images;
            }

            public String getCreateTime() {
                return createTime;
            }

            public String getContent() {
                return content;
            }

            public String getReply() {
                return reply;
            }
        }
    }
}
