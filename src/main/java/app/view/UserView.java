package app.view;

import com.ralvemex.shortplayu.mvp.model.UserBean;

/**
 * View that shows user info, and hears when a reward ad watched for the wheel was counted.
 */
public interface UserView extends BaseView {
    void showUserInfo(UserBean userBean);
    void onAdRewardCounted();
}
