/*
 * Holds one drug line as listed in a prescription: the name, unit id and unit name, count and
 * creation time, each stored and returned unchanged.
 */
package evmevo.bianque.model;

public class DrugBean {

    private String DrugName;
    /**
     * UnitId and UnitName are set separately and are not kept in step.
     */
    private int UnitId;
    private String UnitName;
    /**
     * Counts accepts any int, negatives included, and reads 0 if never set.
     */
    private int Counts;
    private String CreateTime;

    public int getCounts() {
        return Counts;
    }

    public void setCounts(int Counts) {
        this.Counts = Counts;
    }

    public String getCreateTime() {
        return CreateTime;
    }

    public void setCreateTime(String CreateTime) {
        this.CreateTime = CreateTime;
    }

    public String getDrugName() {
        return DrugName;
    }

    public void setDrugName(String DrugName) {
        this.DrugName = DrugName;
    }

    public int getUnitId() {
        return UnitId;
    }

    public void setUnitId(int UnitId) {
        this.UnitId = UnitId;
    }

    public String getUnitName() {
        return UnitName;
    }

    public void setUnitName(String UnitName) {
        this.UnitName = UnitName;
    }
}
