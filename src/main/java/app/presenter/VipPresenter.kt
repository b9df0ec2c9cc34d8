/*
 * Every request goes through BasePresenter.load, so each view call runs only for a 200 reply. The
 * order id from createOrder is kept in the presenter for queryOrderStatus, and VIP is stored only
 * when the order query's data says paid is true.
 */
package app.presenter

import app.bootstrap.UserManager
import app.view.VipPayView

/**
 * The VIP screen: the user, the banners and products, creating an order, and asking the backend
 * whether the order was paid. Only the backend's answer makes the user VIP.
 */
class VipPresenter : BasePresenter<VipPayView>() {

    /** The order created last; the pay-result check asks about it. */
    private var orderId = ""

    fun loadUserVip(alipayInstalled: Boolean) {
        load(ApiRequests.userInfo(HashMap())) {
            UserManager.getInstance().saveUser(it)
            view.showVipUser(it)
        }
        // The products load alongside the user request rather than after it, so either one can
        // show first.
        loadGuestVip(alipayInstalled)
    }

    fun loadGuestVip(alipayInstalled: Boolean) =
        load(ApiRequests.vipProducts(hashMapOf("isInstallAlipay" to alipayInstalled))) { view.showVipProducts(it) }

    fun loadBanners() = load(ApiRequests.recommendList()) { view.showVipBanners(it) }

    fun createOrder(payChannel: String, pid: String, alipayInstalled: Boolean, enter: String) {
        val params = hashMapOf<String, Any>("payChannel" to payChannel, "pid" to pid, "isInstallAlipay" to alipayInstalled)
        load(ApiRequests.createOrder(params)) {
            // The order id is stored before the pay screen starts, so a later queryOrderStatus
            // asks about this order.
            orderId = it.tid
            view.startVipPay(payChannel, it, enter)
        }
    }

    /**
     * The reply's data is ignored; only a failure reaches the view, through showError.
     */
    fun reportError(code: Int) = load(ApiRequests.reportCode(hashMapOf("code" to code))) {}

    /** What the pay SDK said about order tid goes to the backend, which answers whether it is paid. */
    fun reportPayResult(tid: String, paid: Boolean) = queryOrder(hashMapOf("tid" to tid, "paid" to paid))

    fun queryOrderStatus() = queryOrder(hashMapOf("tid" to orderId))

    private fun queryOrder(params: HashMap<String, Any>) = load(ApiRequests.setFavorite(params)) {
        // The data is read as a map. Data that isn't a map, or has no paid key, or has paid set to
        // anything but true, counts as unpaid. For example, {"paid": true} stores VIP and calls
        // setPayLoading(true).
        val paid = (it as? Map<*, *>)?.get("paid") == true
        if (paid) UserManager.getInstance().setVip(true)
        view.setPayLoading(paid)
    }
}
