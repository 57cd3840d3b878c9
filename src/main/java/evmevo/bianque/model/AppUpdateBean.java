/*
 * Holds an app-update reply as a status code, a message and a nested AppUpdateData record, each
 * read and written through plain getters and setters with no checks. The nested record is a static
 * class, so it can be built and read without an outer instance. Unset int fields read as 0, the
 * boolean as false and the object fields as null.
 */
package evmevo.bianque.model;

public class AppUpdateBean {

    private int Status;
    private String Message;
    /**
     * Null until setResult is called, so callers chaining getResult() into an AppUpdateData getter
     * must handle that case.
     */
    private AppUpdateData Result;

    public int getStatus() {
        return Status;
    }

    public void setStatus(int Status) {
        this.Status = Status;
    }

    public String getMessage() {
        return Message;
    }

    public void setMessage(String Message) {
        this.Message = Message;
    }

    public AppUpdateData getResult() {
        return Result;
    }

    public void setResult(AppUpdateData Result) {
        this.Result = Result;
    }

    public static class AppUpdateData {

        private int Id;
        private int DevictType;
        private int VersionCode;
        private String VersionName;
        private String MessageContent;
        private String UrlAddress;
        /**
         * Defaults to false, so a record built without setting it reads false from
         * isIsMandatoryupgrade.
         */
        private boolean IsMandatoryupgrade;

        public int getVersionCode() {
            return VersionCode;
        }

        /**
         * Assigns through the bare field name; the parameter differs in case, so no this. prefix
         * is needed.
         */
        public void setVersionCode(int versionCode) {
            VersionCode = versionCode;
        }

        public int getId() {
            return Id;
        }

        public void setId(int Id) {
            this.Id = Id;
        }

        public int getDevictType() {
            return DevictType;
        }

        public void setDevictType(int DevictType) {
            this.DevictType = DevictType;
        }

        public String getVersionName() {
            return VersionName;
        }

        public void setVersionName(String VersionName) {
            this.VersionName = VersionName;
        }

        public String getMessageContent() {
            return MessageContent;
        }

        public void setMessageContent(String MessageContent) {
            this.MessageContent = MessageContent;
        }

        public String getUrlAddress() {
            return UrlAddress;
        }

        public void setUrlAddress(String UrlAddress) {
            this.UrlAddress = UrlAddress;
        }

        public boolean isIsMandatoryupgrade() {
            return IsMandatoryupgrade;
        }

        public void setIsMandatoryupgrade(boolean IsMandatoryupgrade) {
            this.IsMandatoryupgrade = IsMandatoryupgrade;
        }
    }
}
