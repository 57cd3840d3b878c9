package evmevo.bianque.model;

/**
 * The server's signed data for a WeChat app payment request.
 */
public class WxPayMode extends EntityBaseBean<WxPayMode.WxPayData> {

    public static class WxPayData {

        private String prepayid;
        private String noncestr;
        private String timestamp;
        private String sign;

        public String getPrepayid() {
            return prepayid;
        }

        public String getNoncestr() {
            return noncestr;
        }

        public String getTimestamp() {
            return timestamp;
        }

        public String getSign() {
            return sign;
        }
    }
}
