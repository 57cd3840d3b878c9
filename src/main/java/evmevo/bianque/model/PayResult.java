package evmevo.bianque.model;

/**
 * Payment status of an order as the server knows it.
 */
public class PayResult extends EntityBaseBean<PayResult.PayState> {

    public static class PayState {

        private boolean IsPay;

        public boolean isPay() {
            return IsPay;
        }
    }
}
