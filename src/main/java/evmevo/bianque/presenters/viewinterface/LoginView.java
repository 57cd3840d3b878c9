package evmevo.bianque.presenters.viewinterface;

/**
 * The login screen as LoginHelper sees it.
 */
public interface LoginView {
    void loginSuccess();

    void loginFail();
}
