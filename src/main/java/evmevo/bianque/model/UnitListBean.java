package evmevo.bianque.model;

/**
 * Drug unit list used when writing a prescription.
 */
public class UnitListBean extends ListBaseBean<UnitListBean.UnitBean> {

    public static class UnitBean {

        private int Id;
        private String UnitName;

        public int getId() {
            return Id;
        }

        public String getUnitName() {
            return UnitName;
        }
    }
}
