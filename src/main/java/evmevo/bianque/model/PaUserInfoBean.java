package evmevo.bianque.model;

/**
 * Patient profile reply.
 */
public class PaUserInfoBean extends EntityBaseBean<PaUserInfoBean.PaUserInfo> {

    public static class PaUserInfo {

        /**
         * Spelled as the server names it (Imgae).
         */
        private String CustomerHeaderImgae;
        private String CustomerName;
        private String PhoneNumber;

        public String getCustomerHeaderImgae() {
            return CustomerHeaderImgae;
        }

        public String getCustomerName() {
            return CustomerName;
        }

        public String getPhoneNumber() {
            return PhoneNumber;
        }
    }
}
