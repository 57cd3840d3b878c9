/*
 * Carries one order's number, its two head image references and its id, all as Strings. Both the
 * outer class and Order implement Serializable, so an Order can itself be written by Java
 * serialization.
 */
package evmevo.bianque.model;

import java.io.Serializable;

public class OrderModel extends EntityBaseBean<OrderModel.Order> implements Serializable {
    public static class Order implements Serializable{

        private String AppointmentNum;
        private String CustomerHeaderImage;
        private String DoctorHeadImage;
        private String OrderId;

        public String getAppointmentNum() {
            return AppointmentNum;
        }

        public void setAppointmentNum(String appointmentNum) {
            AppointmentNum = appointmentNum;
        }

        public String getCustomerHeaderImage() {
            return CustomerHeaderImage;
        }

        /**
         * Parameter and field share one name, so this. is required; a bare assignment would only
         * overwrite the parameter.
         */
        public void setCustomerHeaderImage(String CustomerHeaderImage) {
            this.CustomerHeaderImage = CustomerHeaderImage;
        }

        public String getDoctorHeadImage() {
            return DoctorHeadImage;
        }

        public void setDoctorHeadImage(String DoctorHeadImage) {
            this.DoctorHeadImage = DoctorHeadImage;
        }

        public String getOrderId() {
            return OrderId;
        }

        public void setOrderId(String OrderId) {
            this.OrderId = OrderId;
        }
    }
}
