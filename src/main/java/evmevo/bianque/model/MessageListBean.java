package evmevo.bianque.model;

import java.util.ArrayList;

/**
 * Message reply: the Result object holds the message list in MessageItems.
 */
public class MessageListBean extends EntityBaseBean<MessageListBean.MessageResult> {

    public static class MessageResult {

        private ArrayList<MessageBean> MessageItems;

        /**
         * Never null, so callers can addAll straight away.
         */
        public ArrayList<MessageBean> getMessageItems() {
            return MessageItems == null ? new ArrayList<MessageBean>() : MessageItems;
        }
    }

    public static class MessageBean {

        private String CreateTime;
        private String Content;
        private String NoticeContent;

        public String getCreateTime() {
            return CreateTime;
        }

        public String getContent() {
            return Content;
        }

        public String getNoticeContent() {
            return NoticeContent;
        }
    }
}
