/*
 * Holds one prescription line: drug name, unit label, unit id and count. All four are set together
 * by the only constructor, and there is no no-argument form.
 */
package evmevo.bianque.model;

public class PrescriptionModel {
    private String DrugName;
    private String unit;
    private int UnitId;
    /**
     * The count is a String, so nothing here ensures it holds a number. Nothing keeps unit and
     * UnitId consistent with each other either.
     */
    private String Counts;

    public PrescriptionModel(String drugName, String unit, int unitId, String counts) {
        DrugName = drugName;
        this.unit = unit;
        UnitId = unitId;
        Counts = counts;
    }

    public String getDrugName() {
        return DrugName;
    }

    public void setDrugName(String drugName) {
        DrugName = drugName;
    }

    public String getUnit() {
        return unit;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    public int getUnitId() {
        return UnitId;
    }

    public void setUnitId(int unitId) {
        UnitId = unitId;
    }

    public String getCounts() {
        return Counts;
    }

    public void setCounts(String counts) {
        Counts = counts;
    }
}
