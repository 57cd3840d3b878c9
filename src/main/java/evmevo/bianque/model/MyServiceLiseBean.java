/*
 * Holds a list of service orders through ListBaseBean bound to MyServiceBean, each row carrying
 * order, doctor, appointment and status data plus a cancel flag. Rows are plain holders: every
 * setter stores its argument and every getter returns it, with no parsing, checks or derived
 * fields.
 */
package evmevo.bianque.model;

public class MyServiceLiseBean extends ListBaseBean<MyServiceLiseBean.MyServiceBean> {

    public static class MyServiceBean {

        private int OrderId;
        /**
         * DoctorId is a String here, while MyPrescription keeps it as an int, so comparisons
         * across the two need a conversion.
         */
        private String DoctorId;
        private String DoctorHeadImage;
        private String DoctorName;
        private String Hospital;
        private String ApplyTime;
        /**
         * AppointmentNum is also a String, unlike the int field of the same name in ClinicBean and
         * OrderListBodyEntity.
         */
        private String AppointmentNum;
        /**
         * ApplyTime, AppointmentBeginTime and AppointmentEndTime are unparsed strings, and nothing
         * orders or validates them.
         */
        private String AppointmentBeginTime;
        private String AppointmentEndTime;
        /**
         * ServiceStatus and EnableCancel are set independently, so nothing here ties the cancel
         * flag to a particular status code.
         */
        private int ServiceStatus;
        /**
         * CustomerId and OrderId read 0 when never set.
         */
        private int CustomerId;
        private boolean EnableCancel;//是否可以取消

        /**
         * The getter uses the is-prefix form isEnableCancel, and the flag reads false by default.
         */
        public boolean isEnableCancel() {
            return EnableCancel;
        }

        public void setEnableCancel(boolean enableCancel) {
            EnableCancel = enableCancel;
        }

        public int getServiceStatus() {
            return ServiceStatus;
        }

        public void setServiceStatus(int serviceStatus) {
            ServiceStatus = serviceStatus;
        }

        public String getApplyTime() {
            return ApplyTime;
        }

        public void setApplyTime(String ApplyTime) {
            this.ApplyTime = ApplyTime;
        }

        public String getAppointmentBeginTime() {
            return AppointmentBeginTime;
        }

        public void setAppointmentBeginTime(String appointmentBeginTime) {
            AppointmentBeginTime = appointmentBeginTime;
        }

        public String getAppointmentEndTime() {
            return AppointmentEndTime;
        }

        public void setAppointmentEndTime(String appointmentEndTime) {
            AppointmentEndTime = appointmentEndTime;
        }

        public String getAppointmentNum() {
            return AppointmentNum;
        }

        public void setAppointmentNum(String AppointmentNum) {
            this.AppointmentNum = AppointmentNum;
        }

        public int getCustomerId() {
            return CustomerId;
        }

        public void setCustomerId(int customerId) {
            CustomerId = customerId;
        }

        public String getDoctorHeadImage() {
            return DoctorHeadImage;
        }

        public void setDoctorHeadImage(String DoctorHeadImage) {
            this.DoctorHeadImage = DoctorHeadImage;
        }

        public String getDoctorId() {
            return DoctorId;
        }

        public void setDoctorId(String doctorId) {
            DoctorId = doctorId;
        }

        public String getDoctorName() {
            return DoctorName;
        }

        public void setDoctorName(String DoctorName) {
            this.DoctorName = DoctorName;
        }

        public String getHospital() {
            return Hospital;
        }

        public void setHospital(String Hospital) {
            this.Hospital = Hospital;
        }

        public int getOrderId() {
            return OrderId;
        }

        public void setOrderId(int OrderId) {
            this.OrderId = OrderId;
        }
    }
}
