package evmevo.bianque.model;

/**
 * Common head of every server reply: Status 0 means success, otherwise Message says why.
 */
public class BaseBean {

    private int Status;
    private String Message;

    public int getStatus() {
        return Status;
    }

    public String getMessage() {
        return Message;
    }
}
