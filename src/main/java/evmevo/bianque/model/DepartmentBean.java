package evmevo.bianque.model;

/**
 * Department list (also used for the bank list): each entry is an Id with its Name.
 */
public class DepartmentBean extends ListBaseBean<DepartmentBean.IdName> {

    public static class IdName {

        private int Id;
        private String Name;

        public int getId() {
            return Id;
        }

        public String getName() {
            return Name;
        }
    }
}
