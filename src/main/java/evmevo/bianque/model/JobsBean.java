package evmevo.bianque.model;

/**
 * Job title list: each entry is an Id with its JobName.
 */
public class JobsBean extends ListBaseBean<JobsBean.IdName> {

    public static class IdName {

        private int Id;
        private String JobName;

        public int getId() {
            return Id;
        }

        public String getJobName() {
            return JobName;
        }
    }
}
