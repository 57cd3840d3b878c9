/*
 * Wraps a doctor price through EntityBaseBean bound to Price, which keeps both the price and the
 * doctor id as strings, so callers must parse them before doing arithmetic.
 */
package evmevo.bianque.model;

public class DoctorPrice extends EntityBaseBean<DoctorPrice.Price> {


    public static class Price {

        private String Price;
        private String DoctorId;

        public String getDoctorId() {
            return DoctorId;
        }

        public void setDoctorId(String doctorId) {
            DoctorId = doctorId;
        }

        public String getPrice() {
            return Price;
        }

        public void setPrice(String price) {
            Price = price;
        }
    }
}
