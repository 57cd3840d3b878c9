/*
 * Holds clinic order rows through ListBaseBean bound to ClinicBean, one row per order with patient
 * details, appointment times, price and status. ClinicBean carries much the same per-order fields
 * as AppointmentListBean's OrderListBodyEntity, plus its own AppointmentBeginTime,
 * AppointmentEndTime and AppointmentTime strings. Every member is a plain getter or setter that
 * stores or returns the field unchanged.
 */
package evmevo.bianque.model;

public class ClinicListBean extends ListBaseBean<ClinicListBean.ClinicBean> {

    public static class ClinicBean {

        /**
         * OrderId and CustomerId are ints with no checks; a row built without them reads 0 for
         * both.
         */
        private int OrderId;
        private String HeadImage;
        private int CustomerId;
        private String PatientName;
        /**
         * Gender, PatientAge and AppointmentNum default to 0 and accept any int, negatives
         * included.
         */
        private int Gender;
        private int PatientAge;
        private int AppointmentNum;
        /**
         * The three appointment time fields are separate unparsed strings; setting one neither
         * updates nor checks the others.
         */
        private String AppointmentBeginTime;
        private String AppointmentEndTime;
        /**
         * Kept as a double and returned as stored, with no rounding.
         */
        private double PayPrice;
        private String AppointmentTime;
        private int ServiceStatus;
        private boolean IsDiagnosis;//是否已问诊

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

        public int getAppointmentNum() {
            return AppointmentNum;
        }

        public void setAppointmentNum(int appointmentNum) {
            AppointmentNum = appointmentNum;
        }

        public String getAppointmentTime() {
            return AppointmentTime;
        }

        public void setAppointmentTime(String appointmentTime) {
            AppointmentTime = appointmentTime;
        }

        public int getCustomerId() {
            return CustomerId;
        }

        public void setCustomerId(int customerId) {
            CustomerId = customerId;
        }

        public int getGender() {
            return Gender;
        }

        public void setGender(int gender) {
            Gender = gender;
        }

        public String getHeadImage() {
            return HeadImage;
        }

        public void setHeadImage(String headImage) {
            HeadImage = headImage;
        }

        public boolean isIsDiagnosis() {
            return IsDiagnosis;
        }

        /**
         * Unlike OrderListBodyEntity, only the isIsDiagnosis/setIsDiagnosis pair exists here, so
         * code moving values between the two beans must use that name.
         */
        public void setIsDiagnosis(boolean diagnosis) {
            IsDiagnosis = diagnosis;
        }

        public int getOrderId() {
            return OrderId;
        }

        public void setOrderId(int orderId) {
            OrderId = orderId;
        }

        public int getPatientAge() {
            return PatientAge;
        }

        public void setPatientAge(int patientAge) {
            PatientAge = patientAge;
        }

        public String getPatientName() {
            return PatientName;
        }

        public void setPatientName(String patientName) {
            PatientName = patientName;
        }

        public double getPayPrice() {
            return PayPrice;
        }

        public void setPayPrice(double payPrice) {
            PayPrice = payPrice;
        }

        public int getServiceStatus() {
            return ServiceStatus;
        }

        public void setServiceStatus(int serviceStatus) {
            ServiceStatus = serviceStatus;
        }
    }
}
