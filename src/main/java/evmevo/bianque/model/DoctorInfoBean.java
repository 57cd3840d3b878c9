/*
 * Holds one doctor's profile through EntityBaseBean bound to DoctorInfo. DoctorInfo carries ids,
 * names, image strings, a hospital, two money figures and an untyped Code value, each behind a
 * getter and setter with no checks. Both classes implement Serializable so a profile can be
 * written with Java serialization, subject to the rule on Code.
 */
package evmevo.bianque.model;

import java.io.Serializable;

public class DoctorInfoBean extends EntityBaseBean<DoctorInfoBean.DoctorInfo> implements Serializable {

    public static class DoctorInfo implements Serializable {

        private int Id;
        private String Name;
        private String PhoneNumber;
        private String LicenceImage;
        /**
         * JobId and DepartmentId sit beside JobName and DeppartmentName; setting one of a pair
         * does not update the other.
         */
        private int JobId;
        private String JobName;
        private int DepartmentId;
        /**
         * The getter and setter names follow this field name exactly, so renaming the field means
         * renaming both to keep the property matched.
         */
        private String DeppartmentName;
        private String Hospital;
        /**
         * Balance and Income are separate doubles; neither is derived from the other, and each is
         * returned exactly as stored.
         */
        private double Balance;
        private double Income;
        private String HeadImage;
        /**
         * Typed as Object, so it can hold any value, and callers must check its type before
         * casting what getCode returns.
         */
        private Object Code;
        private String Attending;

        public String getAttending() {
            return Attending;
        }

        public void setAttending(String Attending) {
            this.Attending = Attending;
        }

        public double getBalance() {
            return Balance;
        }

        public void setBalance(double Balance) {
            this.Balance = Balance;
        }

        public Object getCode() {
            return Code;
        }

        /**
         * Because DoctorInfo is Serializable, any value stored here must itself be Serializable or
         * null, or writing the profile throws NotSerializableException.
         */
        public void setCode(Object Code) {
            this.Code = Code;
        }

        public int getDepartmentId() {
            return DepartmentId;
        }

        public void setDepartmentId(int DepartmentId) {
            this.DepartmentId = DepartmentId;
        }

        public String getDeppartmentName() {
            return DeppartmentName;
        }

        public void setDeppartmentName(String DeppartmentName) {
            this.DeppartmentName = DeppartmentName;
        }

        public String getHeadImage() {
            return HeadImage;
        }

        public void setHeadImage(String HeadImage) {
            this.HeadImage = HeadImage;
        }

        public String getHospital() {
            return Hospital;
        }

        public void setHospital(String Hospital) {
            this.Hospital = Hospital;
        }

        public int getId() {
            return Id;
        }

        public void setId(int Id) {
            this.Id = Id;
        }

        public double getIncome() {
            return Income;
        }

        public void setIncome(double Income) {
            this.Income = Income;
        }

        public int getJobId() {
            return JobId;
        }

        public void setJobId(int JobId) {
            this.JobId = JobId;
        }

        public String getJobName() {
            return JobName;
        }

        public void setJobName(String JobName) {
            this.JobName = JobName;
        }

        public String getLicenceImage() {
            return LicenceImage;
        }

        public void setLicenceImage(String LicenceImage) {
            this.LicenceImage = LicenceImage;
        }

        public String getName() {
            return Name;
        }

        public void setName(String Name) {
            this.Name = Name;
        }

        public String getPhoneNumber() {
            return PhoneNumber;
        }

        public void setPhoneNumber(String PhoneNumber) {
            this.PhoneNumber = PhoneNumber;
        }
    }
}
