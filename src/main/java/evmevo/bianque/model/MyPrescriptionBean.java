/*
 * Wraps one prescription through EntityBaseBean bound to MyPrescription, which joins order,
 * patient, appointment and doctor details with a list of DrugBean items. Data reaches each
 * DrugBean from MyPrescription through getPrescriptionsItems, and neither class computes or checks
 * values.
 */
package evmevo.bianque.model;

import java.util.List;

public class MyPrescriptionBean extends EntityBaseBean<MyPrescriptionBean.MyPrescription> {

    public static class MyPrescription {

        private int OrderId;
        private String PatientName;
        /**
         * The appointment date and time are kept as two separate unparsed strings.
         */
        private String AppointmentDate;
        private String AppointmentTime;
        /**
         * DoctorId is an int here but a String in DoctorPrice.Price and MyServiceBean, so ids
         * moved between these beans need conversion.
         */
        private int DoctorId;
        private String DoctorJob;
        private String DoctorName;
        /**
         * Stores the caller's list reference without copying; it is null until set, and an empty
         * list means no drug rows.
         */
        private List<DrugBean> PrescriptionsItems;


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

        public int getDoctorId() {
            return DoctorId;
        }

        public void setDoctorId(int doctorId) {
            DoctorId = doctorId;
        }

        public String getDoctorJob() {
            return DoctorJob;
        }

        public void setDoctorJob(String doctorJob) {
            DoctorJob = doctorJob;
        }

        public String getDoctorName() {
            return DoctorName;
        }

        public void setDoctorName(String doctorName) {
            DoctorName = doctorName;
        }

        public int getOrderId() {
            return OrderId;
        }

        public void setOrderId(int orderId) {
            OrderId = orderId;
        }

        public String getPatientName() {
            return PatientName;
        }

        public void setPatientName(String patientName) {
            PatientName = patientName;
        }

        public List<DrugBean> getPrescriptionsItems() {
            return PrescriptionsItems;
        }

        public void setPrescriptionsItems(List<DrugBean> prescriptionsItems) {
            PrescriptionsItems = prescriptionsItems;
        }
    }
}
