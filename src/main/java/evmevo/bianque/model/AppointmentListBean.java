/*
 * Models an appointment-list reply: a status code and message around a ResultEntity that pairs one
 * summary header with a list of order rows. Unlike the ListBaseBean-based beans, this class
 * declares its Message, Result and Status fields itself. Data is reached through getResult(), then
 * getOrderListTitle() for the totals and time range, or getOrderListBody() for each row. All
 * classes are plain holders, and no setter validates, copies or derives anything.
 */
package evmevo.bianque.model;

import java.util.List;

public class AppointmentListBean {

    private String Message;
    /**
     * Null until setResult is called, so both the header and the row list are unreachable before
     * then.
     */
    private ResultEntity Result;
    private int Status;
    public String getMessage() {
        return Message;
    }

    public void setMessage(String Message) {
        this.Message = Message;
    }

    public ResultEntity getResult() {
        return Result;
    }

    public void setResult(ResultEntity Result) {
        this.Result = Result;
    }

    public int getStatus() {
        return Status;
    }

    public void setStatus(int Status) {
        this.Status = Status;
    }

    public static class ResultEntity {

        private OrderListTitleEntity OrderListTitle;
        /**
         * Stores the caller's list reference as is; a null list and an empty list are both
         * possible, and readers must tell them apart.
         */
        private List<OrderListBodyEntity> OrderListBody;

        public OrderListTitleEntity getOrderListTitle() {
            return OrderListTitle;
        }

        public void setOrderListTitle(OrderListTitleEntity OrderListTitle) {
            this.OrderListTitle = OrderListTitle;
        }

        public List<OrderListBodyEntity> getOrderListBody() {
            return OrderListBody;
        }

        public void setOrderListBody(List<OrderListBodyEntity> OrderListBody) {
            this.OrderListBody = OrderListBody;
        }

        public static class OrderListTitleEntity {

            /**
             * AppointmentCount and NoTreatmentCount are set independently; nothing here keeps one
             * no larger than the other or ties either to the length of OrderListBody.
             */
            private int AppointmentCount;
            private int NoTreatmentCount;
            /**
             * The time range is kept as two unparsed strings, so any ordering or format check is
             * left to the code that reads them.
             */
            private String BeginTime;
            private String EndTime;

            public int getAppointmentCount() {
                return AppointmentCount;
            }

            public void setAppointmentCount(int AppointmentCount) {
                this.AppointmentCount = AppointmentCount;
            }

            public int getNoTreatmentCount() {
                return NoTreatmentCount;
            }

            public void setNoTreatmentCount(int NoTreatmentCount) {
                this.NoTreatmentCount = NoTreatmentCount;
            }

            public String getBeginTime() {
                return BeginTime;
            }

            public void setBeginTime(String BeginTime) {
                this.BeginTime = BeginTime;
            }

            public String getEndTime() {
                return EndTime;
            }

            public void setEndTime(String EndTime) {
                this.EndTime = EndTime;
            }
        }

        public static class OrderListBodyEntity {

            private int OrderId;
            private String HeadImage;
            private int CustomerId;
            private String PatientName;
            private int PatientAge;
            private boolean IsDiagnosis;//是否已问诊
            /**
             * Gender and ServiceStatus are raw int codes with no checks, and each reads 0 until
             * set.
             */
            private int Gender;
            /**
             * AppointmentNum is an int here, while MyServiceLiseBean keeps a field of the same
             * name as a String, so values copied between the two need conversion.
             */
            private int AppointmentNum;
            private String PhoneNumber;
            /**
             * Stored as a double and returned unchanged; no rounding is applied here.
             */
            private double PayPrice;
            private int ServiceStatus;

            /**
             * isDiagnosis/setDiagnosis and isIsDiagnosis/setIsDiagnosis both read and write the
             * same IsDiagnosis field, so a value set through either pair is visible through the
             * other.
             */
            public boolean isDiagnosis() {
                return IsDiagnosis;
            }

            public void setDiagnosis(boolean diagnosis) {
                IsDiagnosis = diagnosis;
            }

            public String getPhoneNumber() {
                return PhoneNumber;
            }

            public void setPhoneNumber(String phoneNumber) {
                PhoneNumber = phoneNumber;
            }

            public int getAppointmentNum() {
                return AppointmentNum;
            }

            public void setAppointmentNum(int AppointmentNum) {
                this.AppointmentNum = AppointmentNum;
            }

            public int getCustomerId() {
                return CustomerId;
            }

            public void setCustomerId(int CustomerId) {
                this.CustomerId = CustomerId;
            }

            public int getGender() {
                return Gender;
            }

            public void setGender(int Gender) {
                this.Gender = Gender;
            }

            public String getHeadImage() {
                return HeadImage;
            }

            public void setHeadImage(String HeadImage) {
                this.HeadImage = HeadImage;
            }

            public boolean isIsDiagnosis() {
                return IsDiagnosis;
            }

            public void setIsDiagnosis(boolean IsDiagnosis) {
                this.IsDiagnosis = IsDiagnosis;
            }

            public int getOrderId() {
                return OrderId;
            }

            public void setOrderId(int OrderId) {
                this.OrderId = OrderId;
            }

            public int getPatientAge() {
                return PatientAge;
            }

            public void setPatientAge(int PatientAge) {
                this.PatientAge = PatientAge;
            }

            public String getPatientName() {
                return PatientName;
            }

            public void setPatientName(String PatientName) {
                this.PatientName = PatientName;
            }

            public double getPayPrice() {
                return PayPrice;
            }

            public void setPayPrice(double PayPrice) {
                this.PayPrice = PayPrice;
            }

            public int getServiceStatus() {
                return ServiceStatus;
            }

            public void setServiceStatus(int ServiceStatus) {
                this.ServiceStatus = ServiceStatus;
            }
        }
    }
}
