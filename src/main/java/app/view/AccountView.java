package app.view;

/**
 * View for the refund request: a message, or the request accepted.
 */
public interface AccountView extends BaseView{
    void showMessage(String message);

    void onRefundAccepted();
}
