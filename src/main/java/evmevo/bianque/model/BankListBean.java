/*
 * Holds a list of bank entries through ListBaseBean bound to BankBean, each entry an id, a bank
 * name and a card number string. Both the outer class and BankBean implement Serializable, and
 * every BankBean field is an int or a String, so entries can pass through Java serialization.
 */
package evmevo.bianque.model;

import java.io.Serializable;

public class BankListBean extends ListBaseBean<BankListBean.BankBean> implements Serializable {

    public static class BankBean implements Serializable {

        private int DoctorBankId;
        private String BankName;
        private String BankCardNum;

        public int getDoctorBankId() {
            return DoctorBankId;
        }

        public void setDoctorBankId(int DoctorBankId) {
            this.DoctorBankId = DoctorBankId;
        }

        public String getBankName() {
            return BankName;
        }

        public void setBankName(String BankName) {
            this.BankName = BankName;
        }

        public String getBankCardNum() {
            return BankCardNum;
        }

        public void setBankCardNum(String BankCardNum) {
            this.BankCardNum = BankCardNum;
        }
    }
}
