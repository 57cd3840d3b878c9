/*
 * Holds one user's account data: id, name, phone, image, identity and step codes, a timestamp, a
 * Qcloud TLS sign string and a nested DoctorInfoBean.DoctorInfo. UserBean only fixes User as the
 * type argument of EntityBaseBean. Both classes implement Serializable, so a User can be written
 * by Java serialization.
 */
package evmevo.bianque.model;

import java.io.Serializable;

public class UserBean extends EntityBaseBean<UserBean.User> implements Serializable {

    public static class User implements Serializable{

        /**
         * StepState, IdentityType, Recst and IdentityState are bare int codes that this class
         * stores without interpreting.
         */
        private int StepState;
        /**
         * A String, not a number, so any time arithmetic on it needs parsing first.
         */
        private String GenerateTimeStamp;
        private String Name;
        private String HeadImage;
        private String QcloudTlsSign;
        /**
         * Java serialization of a User also writes this object when it is non-null, and throws
         * NotSerializableException unless DoctorInfoBean.DoctorInfo is itself Serializable.
         */
        private DoctorInfoBean.DoctorInfo doctorInfo;
        private int Id;
        /**
         * phone and doctorInfo start lower-case, unlike the other fields, so anything that maps
         * fields by name sees them with that spelling.
         */
        private String phone;
        private int IdentityType;
        private int Recst;
        private int IdentityState;

        public String getGenerateTimeStamp() {
            return GenerateTimeStamp;
        }

        public void setGenerateTimeStamp(String generateTimeStamp) {
            GenerateTimeStamp = generateTimeStamp;
        }

        public int getStepState() {
            return StepState;
        }

        public void setStepState(int stepState) {
            StepState = stepState;
        }

        public String getName() {
            return Name;
        }

        public void setName(String name) {
            Name = name;
        }

        public String getHeadImage() {
            return HeadImage;
        }

        public void setHeadImage(String headImage) {
            HeadImage = headImage;
        }

        public String getQcloudTlsSign() {
            return QcloudTlsSign;
        }

        public void setQcloudTlsSign(String qcloudTlsSign) {
            QcloudTlsSign = qcloudTlsSign;
        }

        public DoctorInfoBean.DoctorInfo getDoctorInfo() {
            return doctorInfo;
        }

        public void setDoctorInfo(DoctorInfoBean.DoctorInfo doctorInfo) {
            this.doctorInfo = doctorInfo;
        }

        public int getId() {
            return Id;
        }

        public void setId(int id) {
            Id = id;
        }

        public int getIdentityType() {
            return IdentityType;
        }

        public void setIdentityType(int identityType) {
            IdentityType = identityType;
        }

        public int getRecst() {
            return Recst;
        }

        public void setRecst(int recst) {
            Recst = recst;
        }

        public int getIdentityState() {
            return IdentityState;
        }

        public void setIdentityState(int identityState) {
            IdentityState = identityState;
        }

        public String getPhone() {
            return phone;
        }

        public void setPhone(String phone) {
            this.phone = phone;
        }
    }


}
