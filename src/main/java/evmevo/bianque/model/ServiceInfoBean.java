/*
 * Describes one service order with doctor, patient, schedule, price and status details, plus a
 * flag for whether it may be cancelled. ServiceInfoBean adds no members and only fixes ServiceInfo
 * as the type argument of EntityBaseBean. All accessors are plain getters and setters with no
 * checks or conversion.
 */
package evmevo.bianque.model;

public class ServiceInfoBean extends EntityBaseBean<ServiceInfoBean.ServiceInfo> {
    public static class ServiceInfo {

        /**
         * An int code that ServiceStatus.getStatusName maps to a label; for example, 3 gives 已取消.
         * Nothing here ties it to EnableCancel.
         */
        private int ServiceStatus;
        /**
         * Gender is a String here, while NeedPayOrder.PayOrder stores it as an int.
         */
        private String Gender;
        private int AppointmentNum;
        private String PatientName;

        /**
         * These accessors sit above the field they use, which Java allows because instance fields
         * are visible throughout the class body.
         */
        public boolean isEnableCancel() {
            return EnableCancel;
        }

        public void setEnableCancel(boolean enableCancel) {
            EnableCancel = enableCancel;
        }

        /**
         * An int here but a String in NeedPayOrder.PayOrder and OrderModel.Order, so ids must be
         * converted when moved between those types.
         */
        private int OrderId;
        private int Age;
        private boolean EnableCancel;
        private String Hospital;
        private String DoctorHeadImage;
        /**
         * Time, date and apply time are unparsed Strings whose format is whatever was stored.
         */
        private String AppointmentTime;
        /**
         * The getter and setter repeat this field's spelling, so renaming it means renaming both
         * accessors as well.
         */
        private String AppoimtmentDate;
        private String DoctorName;
        private String OrderNumber;
        /**
         * A double, so money values are binary approximations and should not be compared with ==.
         */
        private double OrderPrice;
        private String Attending;
        private String DoctorJob;
        private String ApplyTime;

        public int getAge() {
            return Age;
        }

        public void setAge(int Age) {
            this.Age = Age;
        }

        public String getApplyTime() {
            return ApplyTime;
        }

        public void setApplyTime(String ApplyTime) {
            this.ApplyTime = ApplyTime;
        }

        public String getAppoimtmentDate() {
            return AppoimtmentDate;
        }

        public void setAppoimtmentDate(String AppoimtmentDate) {
            this.AppoimtmentDate = AppoimtmentDate;
        }

        public int getAppointmentNum() {
            return AppointmentNum;
        }

        public void setAppointmentNum(int AppointmentNum) {
            this.AppointmentNum = AppointmentNum;
        }

        public String getAppointmentTime() {
            return AppointmentTime;
        }

        public void setAppointmentTime(String AppointmentTime) {
            this.AppointmentTime = AppointmentTime;
        }

        public String getAttending() {
            return Attending;
        }

        public void setAttending(String Attending) {
            this.Attending = Attending;
        }

        public String getDoctorHeadImage() {
            return DoctorHeadImage;
        }

        public void setDoctorHeadImage(String DoctorHeadImage) {
            this.DoctorHeadImage = DoctorHeadImage;
        }

        public String getDoctorJob() {
            return DoctorJob;
        }

        public void setDoctorJob(String DoctorJob) {
            this.DoctorJob = DoctorJob;
        }

        public String getDoctorName() {
            return DoctorName;
        }

        public void setDoctorName(String DoctorName) {
            this.DoctorName = DoctorName;
        }

        public String getGender() {
            return Gender;
        }

        public void setGender(String Gender) {
            this.Gender = Gender;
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

        public String getOrderNumber() {
            return OrderNumber;
        }

        public void setOrderNumber(String OrderNumber) {
            this.OrderNumber = OrderNumber;
        }

        public double getOrderPrice() {
            return OrderPrice;
        }

        public void setOrderPrice(double OrderPrice) {
            this.OrderPrice = OrderPrice;
        }

        public String getPatientName() {
            return PatientName;
        }

        public void setPatientName(String PatientName) {
            this.PatientName = PatientName;
        }

        public int getServiceStatus() {
            return ServiceStatus;
        }

        public void setServiceStatus(int ServiceStatus) {
            this.ServiceStatus = ServiceStatus;
        }
    }
}
