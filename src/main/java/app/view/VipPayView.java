package app.view;

import com.ralvemex.shortplayu.mvp.model.BannerList;
import com.ralvemex.shortplayu.mvp.model.UserBean;
import com.ralvemex.shortplayu.mvp.model.VipBean;
import com.ralvemex.shortplayu.mvp.model.WxPayParamBean;

/**
 * VIP purchase screen: user, banners, products, the pay loading state, and starting payment on a
 * channel.
 */
public interface VipPayView extends BaseView {
    void showVipUser(UserBean user);
    void showVipBanners(BannerList banner);
    void showVipProducts(VipBean vipData);
    void setPayLoading(boolean show);
    void startVipPay(String payChannel, WxPayParamBean params, String enter);
}
