/*
 * Wraps one symptom description through EntityBaseBean bound to DescribeEntity: an order id, free
 * text and two lists of PhotoModel entries.
 */
package evmevo.bianque.model;

import java.util.ArrayList;

public class DescribeBean extends EntityBaseBean<DescribeBean.DescribeEntity> {

    public static class DescribeEntity {

        /**
         * OrderId is a String here, unlike the int OrderId in the appointment beans.
         */
        private String OrderId;
        private String SymptomDescribe;
        /**
         * The lists are typed as ArrayList, not List, so the setters accept only ArrayList
         * instances and the getters hand back the stored list itself.
         */
        private ArrayList<PhotoModel> TongueImageList;
        private ArrayList<PhotoModel> SymptomImageList;

        public String getOrderId() {
            return OrderId;
        }

        public void setOrderId(String orderId) {
            OrderId = orderId;
        }

        public String getSymptomDescribe() {
            return SymptomDescribe;
        }

        public void setSymptomDescribe(String symptomDescribe) {
            SymptomDescribe = symptomDescribe;
        }

        public ArrayList<PhotoModel> getTongueImageList() {
            return TongueImageList;
        }

        public void setTongueImageList(ArrayList<PhotoModel> tongueImageList) {
            TongueImageList = tongueImageList;
        }

        public ArrayList<PhotoModel> getSymptomImageList() {
            return SymptomImageList;
        }

        public void setSymptomImageList(ArrayList<PhotoModel> symptomImageList) {
            SymptomImageList = symptomImageList;
        }
    }
}
