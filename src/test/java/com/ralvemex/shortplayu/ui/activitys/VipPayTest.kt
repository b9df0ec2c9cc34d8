/*
 * Exercises VIP purchase against the StandInBackend rule: products and banners, the agreement
 * gate, paying, the pay-result check, the order list with auto-renew cancellation, and the refund
 * form. An order becomes paid only when a test calls markPaid on the backend. paidOrder does this
 * for an order it creates through the API, and the auto-renew test does it for the tid the screen
 * sent out. vipScreen signs in a visitor and waits until the product list has an adapter. laidOut
 * forces a 1080-pixel-wide layout so list rows exist before they are looked up.
 */
package com.ralvemex.shortplayu.ui.activitys

import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.ComponentName
import android.net.Uri
import android.os.Looper.getMainLooper
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.bootstrap.UserManager
import click.ClickGuard
import com.google.gson.Gson
import com.ralvemex.shortplayu.MintsApplication
import com.ralvemex.shortplayu.R
import com.ralvemex.shortplayu.mvp.model.BannerList
import com.ralvemex.shortplayu.ui.widgets.CancelOrderDialog
import com.ralvemex.shortplayu.ui.widgets.CustomDialogAgreement
import com.ralvemex.shortplayu.ui.widgets.PayAgreementDialog
import com.ralvemex.shortplayu.ui.widgets.RuleAgreementDialog
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.android.controller.ActivityController
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import server.StandInBackend
import java.time.Duration

/** VIP purchase: products and banners, the agreement, paying (never paid here), the pay-result check, orders, refunds. */
@RunWith(RobolectricTestRunner::class)
class VipPayTest {
    @get:Rule val backend = StandInBackend()

    /**
     * A getter, so each use reads apiService from the current application instance instead of
     * holding one from an earlier test.
     */
    private val api get() = MintsApplication.getInstance().apiService

    /** Robolectric's clock starts again with each test, so a tap an earlier test made may still look recent. */
    @Before fun forgetEarlierTaps() = ClickGuard::class.java.getDeclaredField("lastId").run {
        // set with a null receiver works because lastId is a static field; clearing it lets this
        // test's first tap through ClickGuard.
        isAccessible = true
        set(null, null)
    }

    private fun toasted(text: String) = StandInBackend.await { (ShadowToast.getLatestToast()?.view as? TextView)?.text?.toString() == text }

    private fun vipScreen(): ActivityController<VipActivity> {
        backend.visitor()
        val screen = Robolectric.buildActivity(VipActivity::class.java).setup()
        StandInBackend.await { screen.get().findViewById<RecyclerView>(R.id.rvVip).adapter != null }
        return screen
    }

    private fun laidOut(list: RecyclerView) = list.apply {
        // Width is fixed at exactly 1080 px and height is left unspecified, so rows are laid out
        // without a height limit and getChildAt can reach them.
        measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.UNSPECIFIED)
        layout(0, 0, 1080, measuredHeight)
    }

    private fun paidOrder(pid: String): String {
        // Creates an order for pid through the API, has the backend mark it paid and returns its
        // tid.
        val tid = api.getVipPayParams(hashMapOf<String, Any>("payChannel" to "ALIPAY", "pid" to pid)).toBlocking().first().data.tid
        backend.server.markPaid(tid)
        return tid
    }

    @Test fun listsTheStandInsProductsAndBanners() {
        val vip = vipScreen().get()
        val list = laidOut(vip.findViewById(R.id.rvVip))
        assertEquals(2, list.adapter!!.itemCount)
        assertEquals("周卡", list.getChildAt(0).findViewById<TextView>(R.id.tvVipItemTitle).text.toString())
        StandInBackend.await { vip.findViewById<TextView>(R.id.tv_banner_title).text.startsWith("《") }
        val title = vip.findViewById<TextView>(R.id.tv_banner_title).text.toString()
        // An empty banner list must leave the banner title that is already shown unchanged.
        vip.showVipBanners(Gson().fromJson("""{"list":[]}""", BannerList::class.java))
        assertEquals(title, vip.findViewById<TextView>(R.id.tv_banner_title).text.toString())
    }

    @Test fun payingWithTheAgreementUntickedAsksForItFirst() {
        val vip = vipScreen().get()
        assertFalse(vip.findViewById<CheckBox>(R.id.cbVipAgreement).isChecked)
        vip.findViewById<View>(R.id.tvVipPay).performClick()
        assertTrue(ShadowDialog.getLatestDialog() is CustomDialogAgreement)
        // Without the tick, the agreement dialog appears and no pay-params request reaches the
        // backend.
        assertNull(backend.server.lastParams("api/vip/getVipPayParams"))
    }

    @Test fun payingCreatesAnOrderThatStaysUnpaid() {
        val vip = vipScreen().get()
        vip.findViewById<CheckBox>(R.id.cbVipAgreement).performClick()
        vip.findViewById<View>(R.id.tvVipPay).performClick()
        StandInBackend.await { backend.server.lastParams("api/vip/payError") != null }
        assertEquals("vip_week", backend.server.lastParams("api/vip/getVipPayParams")!!.get("pid").asString)
        // The unpaid order does not appear in the order list, and VIP stays off.
        assertTrue(api.getOrderList().toBlocking().first().data.records.isEmpty())
        assertFalse(UserManager.getInstance().isVip)
    }

    @Test fun theAutoRenewPlanTurnsVipOnOnlyOnceTheStandInSaysItIsPaid() {
        val alipay = ComponentName("com.eg.android.AlipayGphone", "Pay")
        // Registers an activity for ACTION_VIEW with the alipays scheme so the payment intent the
        // screen starts has a handler to resolve to.
        shadowOf(RuntimeEnvironment.getApplication().packageManager).apply {
            addActivityIfNotPresent(alipay)
            addIntentFilterForActivity(alipay, IntentFilter(Intent.ACTION_VIEW).apply {
                addDataScheme("alipays")
                addCategory(Intent.CATEGORY_DEFAULT)
            })
        }
        val screen = vipScreen()
        val vip = screen.get()
        // Picks the second product row, the auto-renew plan, which brings up the pay agreement
        // dialog and then the rule agreement dialog.
        laidOut(vip.findViewById(R.id.rvVip)).getChildAt(1).findViewById<View>(R.id.rlVipItemRoot).performClick()
        vip.findViewById<CheckBox>(R.id.cbVipAgreement).performClick()
        vip.findViewById<View>(R.id.tvVipPay).performClick()
        (ShadowDialog.getLatestDialog() as PayAgreementDialog).findViewById<View>(R.id.tv_agreement_next).performClick()
        val next = (ShadowDialog.getLatestDialog() as RuleAgreementDialog).findViewById<View>(R.id.tv_agreement_next)
        // The rule dialog's button starts disabled and is enabled after five seconds of
        // main-looper time.
        assertFalse(next.isEnabled)
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(5))
        assertTrue(next.isEnabled)
        next.performClick()
        StandInBackend.await { shadowOf(vip).peekNextStartedActivity() != null }
        // The order's tid is read from the query of the started intent's URI, and the backend
        // marks that tid paid later on.
        val tid = Uri.parse(shadowOf(vip).nextStartedActivity.dataString).getQueryParameter("tid")!!
        // After a pause and resume, six seconds of looper time bring the unpaid toast while the
        // order is still unpaid.
        screen.pause().resume()
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(6))
        toasted("订单未支付")
        assertFalse(UserManager.getInstance().isVip)

        // Once the backend marks the order paid, further looper time turns VIP on and shows the
        // success toast.
        backend.server.markPaid(tid)
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(4))
        StandInBackend.await { UserManager.getInstance().isVip }
        toasted("支付成功")
    }

    @Test fun theOrderListShowsThePaidOrderAndAutoRenewCanBeCancelled() {
        backend.visitor()
        val tid = paidOrder("vip_month_auto")
        val orders = Robolectric.buildActivity(OrderRecordActivity::class.java).setup().get()
        val list = orders.findViewById<RecyclerView>(R.id.recy_drawcash)
        // laidOut runs inside the condition, so rows are laid out and searched again after each
        // idle until the copy button exists.
        StandInBackend.await { laidOut(list).findViewById<View>(R.id.tv_orderrecord_copy) != null }
        list.findViewById<View>(R.id.tv_orderrecord_copy).performClick()
        val clipboard = orders.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        // The copy button puts the order's tid on the clipboard.
        assertEquals(tid, clipboard.primaryClip!!.getItemAt(0).text.toString())

        orders.findViewById<View>(R.id.tv_right).performClick()
        val intent = shadowOf(orders).nextStartedActivity
        val manage = Robolectric.buildActivity(ManageOrderActivity::class.java, intent).setup().get()
        // A paid auto-renew order shows the signed state; confirming the cancel dialog sends
        // unSign, finishes the screen and removes the agreement from the order list.
        assertEquals("已开通连续包月", manage.findViewById<TextView>(R.id.tv_1).text.toString())
        manage.findViewById<View>(R.id.tv_cancel).performClick()
        (ShadowDialog.getLatestDialog() as CancelOrderDialog).findViewById<View>(R.id.dialog_btn_right).performClick()
        StandInBackend.await { manage.isFinishing }
        assertTrue(backend.server.lastParams("api/vip/unSign") != null)
        assertNull(api.getOrderList().toBlocking().first().data.agreement)
    }

    @Test fun aRefundNeedsAPhoneNumberAndThenReachesTheStandIn() {
        backend.visitor()
        paidOrder("vip_week")
        val form = Robolectric.buildActivity(Backcash2Activity::class.java).setup().get()
        // rb_2 picks a reason, and submitting with an empty phone field is refused with no refund
        // request sent.
        form.findViewById<View>(R.id.rb_2).performClick()
        form.findViewById<View>(R.id.btn_submit).performClick()
        toasted("联系方式不能为空")
        assertNull(backend.server.lastParams("api/vip/reqfundV1"))

        form.findViewById<EditText>(R.id.et_order_mobile).setText("13812345678")
        form.findViewById<View>(R.id.btn_submit).performClick()
        toasted("退款发起成功!")
        val sent = backend.server.lastParams("api/vip/reqfundV1")!!
        assertEquals("13812345678", sent.get("mobile").asString)
        // The reason sent is the text bound to the rb_2 choice.
        assertEquals("内容不喜欢", sent.get("reason").asString)
    }
}
