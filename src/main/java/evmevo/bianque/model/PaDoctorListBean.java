/*
 * Describes one doctor entry with identity, hospital, pricing, order-count and image fields, each
 * exposed through a getter and setter pair with no checks. PaDoctorListBean adds no members and
 * only fixes PaDoctorEntity as the type argument of ListBaseBean. Every setter parameter has the
 * same name as its field, so the this. qualifier in each assignment is what makes it write the
 * field.
 */
package evmevo.bianque.model;

public class PaDoctorListBean extends ListBaseBean<PaDoctorListBean.PaDoctorEntity> {
    public static class PaDoctorEntity {

        /**
         * A String with no parsing, so any ordering or arithmetic on this time needs the caller to
         * parse it first.
         */
        private String AppointmentBeginTime;
        private int Id;
        private String Name;
        /**
         * IdentityState, JobAuditing and ImageState are bare int codes; nothing in this class
         * interprets or limits their values.
         */
        private int IdentityState;
        private String HeadImage;
        private String Hospital;
        /**
         * The two counts are stored independently; nothing keeps ServicedOrderCount at or below
         * ApplyOrderCount.
         */
        private int ApplyOrderCount;
        private int ServicedOrderCount;
        /**
         * A double, so prices are binary approximations and are not exact for values such as 0.1.
         */
        private double Price;
        private String PhoneNumber;
        private int JobAuditing;
        /**
         * The getter and setter repeat this field's spelling, so renaming the field means renaming
         * both accessors too.
         */
        private String DeppartmentName;
        private int PagedNumber;
        private String Attending;
        /**
         * Typed as Object, so callers get no compile-time type and must check with instanceof
         * before casting what getLicenceImage returns.
         */
        private Object LicenceImage;
        private String JobName;
        private int ImageState;
        /**
         * Kept separately from HeadImage; setting one never changes the other.
         */
        private String EditHeadImage;

        public int getApplyOrderCount() {
            return ApplyOrderCount;
        }

        public void setApplyOrderCount(int ApplyOrderCount) {
            this.ApplyOrderCount = ApplyOrderCount;
        }

        public String getAppointmentBeginTime() {
            return AppointmentBeginTime;
        }

        public void setAppointmentBeginTime(String AppointmentBeginTime) {
            this.AppointmentBeginTime = AppointmentBeginTime;
        }

        public String getAttending() {
            return Attending;
        }

        public void setAttending(String Attending) {
            this.Attending = Attending;
        }

        public String getDeppartmentName() {
            return DeppartmentName;
        }

        public void setDeppartmentName(String DeppartmentName) {
            this.DeppartmentName = DeppartmentName;
        }

        public String getEditHeadImage() {
            return EditHeadImage;
        }

        public void setEditHeadImage(String EditHeadImage) {
            this.EditHeadImage = EditHeadImage;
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

        public int getIdentityState() {
            return IdentityState;
        }

        public void setIdentityState(int IdentityState) {
            this.IdentityState = IdentityState;
        }

        public int getImageState() {
            return ImageState;
        }

        public void setImageState(int ImageState) {
            this.ImageState = ImageState;
        }

        public int getJobAuditing() {
            return JobAuditing;
        }

        public void setJobAuditing(int JobAuditing) {
            this.JobAuditing = JobAuditing;
        }

        public String getJobName() {
            return JobName;
        }

        public void setJobName(String JobName) {
            this.JobName = JobName;
        }

        public Object getLicenceImage() {
            return LicenceImage;
        }

        public void setLicenceImage(Object LicenceImage) {
            this.LicenceImage = LicenceImage;
        }

        public String getName() {
            return Name;
        }

        public void setName(String Name) {
            this.Name = Name;
        }

        public int getPagedNumber() {
            return PagedNumber;
        }

        public void setPagedNumber(int PagedNumber) {
            this.PagedNumber = PagedNumber;
        }

        public String getPhoneNumber() {
            return PhoneNumber;
        }

        public void setPhoneNumber(String PhoneNumber) {
            this.PhoneNumber = PhoneNumber;
        }

        public double getPrice() {
            return Price;
        }

        public void setPrice(double Price) {
            this.Price = Price;
        }

        public int getServicedOrderCount() {
            return ServicedOrderCount;
        }

        public void setServicedOrderCount(int ServicedOrderCount) {
            this.ServicedOrderCount = ServicedOrderCount;
        }
    }
}
