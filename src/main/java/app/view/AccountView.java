package app.view;

/**
 * View for account screens that can show a message or log out.
 */
public interface AccountView extends BaseView{
    void showMessage(String message);

    void logout();
}
