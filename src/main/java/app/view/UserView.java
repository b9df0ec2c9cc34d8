package app.view;

import com.ralvemex.shortplayu.mvp.model.UserBean;

/**
 * View that shows user info, or a login prompt in its place.
 */
public interface UserView extends BaseView {
    void showUserInfo(UserBean userBean);
    void showLoginPrompt();
}
