/*
 * Holds one appointment order awaiting payment as a flat record of doctor, patient, schedule,
 * price and status fields, each read and written through a getter and setter pair. NeedPayOrder
 * adds no members of its own and only fixes PayOrder as the type argument of EntityBaseBean. No
 * setter checks or converts its input, so every getter returns exactly what was last stored.
 * Fields that were never set read as 0, 0.0, false or null according to their type.
 */
package evmevo.bianque.model;

public class NeedPayOrder extends EntityBaseBean<NeedPayOrder.PayOrder> {
    /**
     * Static nested class, so a PayOrder can be created on its own without an enclosing
     * NeedPayOrder instance.
     */
    public static class PayOrder {
        /**
         * DoctorId            //医生ID
         * CustomerId          //客户ID
         * Gender              //性别
         * PatientAge          //病人年龄
         * RemainingSeconds    //剩余支付时间
         * OrderId              //预约订单ID
         * ServiceStatus       // 服务状态
         * DoctorName         //医生姓名
         * DoctorHeaderImage        //医生头像
         * AppointmentDate         //预约日期
         * AppointmentTime
         * AppointmentBeginTime
         * AppointmentEndTime
         * PayPrice            //支付金额
         * CreateTime
         * UpdateTime
         * HeadImage       // 病人头像
         * PhoneNumber     //联系电话
         * AppointmentNum  // 预约号
         * PatientName    //病人姓名
         * IsDiagnosis    //是否诊断
         */

        private int DoctorId;
        /**
         * Field names start with a capital while the setter parameters start lower-case, so the
         * setters below can assign without this. and still reach the field.
         */
        private int CustomerId;
        private int Gender;
        private int PatientAge;
        /**
         * A plain snapshot value: nothing in this class counts it down, so it keeps the number it
         * was given until it is set again.
         */
        private int RemainingSeconds;
        /**
         * A String here, whereas ServiceInfoBean.ServiceInfo stores its OrderId as an int, so
         * moving an id between the two needs an explicit conversion.
         */
        private String OrderId;
        /**
         * Integer code that ServiceStatus.getStatusName can turn into a label: for example, 2
         * gives 已完成, and any code outside 0 to 4 gives an empty string.
         */
        private int ServiceStatus;
        private String DoctorName;
        private String DoctorHeaderImage;
        /**
         * Dates and times are kept as raw Strings with no parsing, so their format is whatever the
         * caller stored.
         */
        private String AppointmentDate;
        private String AppointmentTime;
        private String AppointmentBeginTime;
        private String AppointmentEndTime;
        /**
         * Held as a binary double, so amounts such as 0.1 are not exact and sums should not be
         * compared with ==.
         */
        private double PayPrice;
        private String CreateTime;
        private String UpdateTime;
        private String HeadImage;
        private String PhoneNumber;
        /**
         * An int here but a String in OrderModel.Order, so the same number can only pass between
         * those types through a conversion.
         */
        private int AppointmentNum;
        private String PatientName;
        private boolean IsDiagnosis;

        public String getOrderId() {
            return OrderId;
        }

        public void setOrderId(String orderId) {
            OrderId = orderId;
        }

        public String getDoctorName() {
            return DoctorName;
        }

        public void setDoctorName(String doctorName) {
            DoctorName = doctorName;
        }

        public String getDoctorHeaderImage() {
            return DoctorHeaderImage;
        }

        public void setDoctorHeaderImage(String doctorHeaderImage) {
            DoctorHeaderImage = doctorHeaderImage;
        }

        public int getDoctorId() {
            return DoctorId;
        }

        public void setDoctorId(int doctorId) {
            DoctorId = doctorId;
        }

        public String getAppointmentDate() {
            return AppointmentDate;
        }

        public void setAppointmentDate(String appointmentDate) {
            AppointmentDate = appointmentDate;
        }

        public String getAppointmentTime() {
            return AppointmentTime;
        }

        public void setAppointmentTime(String appointmentTime) {
            AppointmentTime = appointmentTime;
        }

        public double getPayPrice() {
            return PayPrice;
        }

        public void setPayPrice(double payPrice) {
            PayPrice = payPrice;
        }

        public int getCustomerId() {
            return CustomerId;
        }

        public void setCustomerId(int customerId) {
            CustomerId = customerId;
        }

        public String getHeadImage() {
            return HeadImage;
        }

        public void setHeadImage(String headImage) {
            HeadImage = headImage;
        }

        public int getAppointmentNum() {
            return AppointmentNum;
        }

        public void setAppointmentNum(int appointmentNum) {
            AppointmentNum = appointmentNum;
        }

        public String getPatientName() {
            return PatientName;
        }

        public void setPatientName(String patientName) {
            PatientName = patientName;
        }

        public int getPatientAge() {
            return PatientAge;
        }

        public void setPatientAge(int patientAge) {
            PatientAge = patientAge;
        }

        public int getGender() {
            return Gender;
        }

        public void setGender(int gender) {
            Gender = gender;
        }

        public int getServiceStatus() {
            return ServiceStatus;
        }

        public void setServiceStatus(int serviceStatus) {
            ServiceStatus = serviceStatus;
        }

        /**
         * The getter name puts the is prefix in front of the field name IsDiagnosis, giving the
         * doubled form. Any code or tooling that looks the property up by name must use it as
         * spelled.
         */
        public boolean isIsDiagnosis() {
            return IsDiagnosis;
        }

        public void setIsDiagnosis(boolean isDiagnosis) {
            IsDiagnosis = isDiagnosis;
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

        public String getUpdateTime() {
            return UpdateTime;
        }

        public void setUpdateTime(String updateTime) {
            UpdateTime = updateTime;
        }

        public String getCreateTime() {
            return CreateTime;
        }

        public void setCreateTime(String createTime) {
            CreateTime = createTime;
        }

        public int getRemainingSeconds() {
            return RemainingSeconds;
        }

        public void setRemainingSeconds(int remainingSeconds) {
            RemainingSeconds = remainingSeconds;
        }

        public String getPhoneNumber() {
            return PhoneNumber;
        }

        public void setPhoneNumber(String phoneNumber) {
            PhoneNumber = phoneNumber;
        }
    }
}
