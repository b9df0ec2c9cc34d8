/*
 * Collects a refund request and sends it through a RefundPresenter. initView attaches the
 * presenter as this AccountView, builds the four question labels and wires the buttons; onDestroy
 * detaches the presenter. One onClick handles every button. A reason tap stores that button's text
 * and checks only that button. Submit validates the contact field and the reason before calling
 * submitRefund. The presenter reports back through showMessage and onRefundAccepted.
 */
package com.ralvemex.shortplayu.ui.activitys

import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.RadioButton
import android.widget.TextView
import androidx.core.content.ContextCompat
import presenter.RefundPresenter
import app.view.AccountView
import com.ralvemex.shortplayu.MintsApplication
import com.ralvemex.shortplayu.R
import com.ralvemex.shortplayu.ui.activitys.base.BaseActivity
import com.ralvemex.shortplayu.utils.SpanUtils
import com.ralvemex.shortplayu.utils.ToastUtils

/**
 *申请退款
 */
class Backcash2Activity : BaseActivity(), AccountView, View.OnClickListener {

    /**
     * Created on first use, which is the attachView call in initView.
     */
    private val presenter: RefundPresenter by lazy { RefundPresenter() }
    /**
     * Stays empty until a reason button is tapped. While it is empty, submission is blocked.
     */
    private var refundReason: String = ""

    override fun getLayoutId(): Int = R.layout.activity_backcash2

    override fun shouldSetBackground(): Boolean = false

    override fun initView() {
        presenter.attachView(this)
        findViewById<TextView>(R.id.tv_title).text = "申请退款"
        findViewById<ImageView>(R.id.iv_left_icon).visibility = View.VISIBLE
        findViewById<ImageView>(R.id.iv_left_icon).setImageResource(R.mipmap.ic_arrow_back)
        findViewById<ImageView>(R.id.iv_left_icon).setOnClickListener {
            finish()
        }
        // In each SpanUtils chain, the color set after an append applies to that piece. Only the
        // required contact and reason labels get the red asterisk.
        findViewById<TextView>(R.id.tv_order_nickname).text = SpanUtils()
            .append("1.您的称呼").setForegroundColor(ContextCompat.getColor(this, R.color.black)).create()
        findViewById<TextView>(R.id.tv_order_mobile).text = SpanUtils()
            .append("* ").setForegroundColor(ContextCompat.getColor(this, R.color.red))
            .append("2.您的联系方式").setForegroundColor(ContextCompat.getColor(this, R.color.black)).create()
        findViewById<TextView>(R.id.tv_order_cause).text = SpanUtils()
            .append("* ").setForegroundColor(ContextCompat.getColor(this, R.color.red))
            .append("3.退款原因").setForegroundColor(ContextCompat.getColor(this, R.color.black)).create()
        findViewById<TextView>(R.id.tv_order_suggest).text = SpanUtils()
            .append("4.建议").setForegroundColor(ContextCompat.getColor(this, R.color.black)).create()

        findViewById<RadioButton>(R.id.rb_1).setOnClickListener(this)
        findViewById<RadioButton>(R.id.rb_2).setOnClickListener(this)
        findViewById<RadioButton>(R.id.rb_3).setOnClickListener(this)
        findViewById<RadioButton>(R.id.rb_4).setOnClickListener(this)
        findViewById<Button>(R.id.btn_submit).setOnClickListener(this)

    }

    /**
     * Checking isFinishing first stops a late callback from showing a toast once the page is
     * closing. The application context is used for the toast.
     */
    override fun showMessage(message: String) {
        if (isFinishing) return
        ToastUtils.showLongToast(MintsApplication.getContext(), message)
    }

    /**
     * The refund request was accepted: it confirms the refund, then closes
     * the page 400 ms later.
     */
    override fun onRefundAccepted() {
        if (isFinishing) return
        ToastUtils.showLongToast(MintsApplication.getContext(), "退款发起成功!")
        // The delayed block checks isFinishing again, because the page may already be closing
        // within that delay.
        val handler = Handler(Looper.getMainLooper())
        handler.postDelayed({
            if (isFinishing) return@postDelayed
            finish()
        }, 400)
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.rb_1 -> {
                // The reason sent is the button's visible text, so editing a label in the layout
                // changes what submitRefund receives.
                refundReason = findViewById<RadioButton>(R.id.rb_1).text.toString()
                selectRadio(1)
            }

            R.id.rb_2 -> {
                refundReason = findViewById<RadioButton>(R.id.rb_2).text.toString()
                selectRadio(2)
            }

            R.id.rb_3 -> {
                refundReason = findViewById<RadioButton>(R.id.rb_3).text.toString()
                selectRadio(3)
            }

            R.id.rb_4 -> {
                refundReason = findViewById<RadioButton>(R.id.rb_4).text.toString()
                selectRadio(4)
            }

            R.id.btn_submit -> {
                // Contact is checked before reason, so with both missing only the contact error is
                // shown. Nickname and suggestion may be empty.
                if (TextUtils.isEmpty(findViewById<EditText>(R.id.et_order_mobile).text)) {
                    showError("联系方式不能为空")
                } else if (TextUtils.isEmpty(refundReason)) {
                    showError("退款原因不能为空")
                } else {
                    // Arguments go in the order contact, reason, suggestion, nickname. This
                    // differs from the on-screen numbering, where nickname is 1 and suggestion is
                    // 4.
                    presenter.submitRefund(
                        findViewById<EditText>(R.id.et_order_mobile).text.toString(),
                        refundReason,
                        findViewById<EditText>(R.id.et_order_suggest).text.toString(),
                        findViewById<EditText>(R.id.et_order_nickname).text.toString(),
                    )
                }
            }
        }
    }

    /**
     * Sets all four buttons explicitly, checking the one at position 1 to 4 and clearing the rest,
     * so exactly one stays checked. Any other position leaves them unchanged.
     */
    private fun selectRadio(position: Int) {
        when (position) {
            1 -> {
                findViewById<RadioButton>(R.id.rb_1).isChecked = true
                findViewById<RadioButton>(R.id.rb_2).isChecked = false
                findViewById<RadioButton>(R.id.rb_3).isChecked = false
                findViewById<RadioButton>(R.id.rb_4).isChecked = false
            }

            2 -> {
                findViewById<RadioButton>(R.id.rb_1).isChecked = false
                findViewById<RadioButton>(R.id.rb_2).isChecked = true
                findViewById<RadioButton>(R.id.rb_3).isChecked = false
                findViewById<RadioButton>(R.id.rb_4).isChecked = false
            }

            3 -> {
                findViewById<RadioButton>(R.id.rb_1).isChecked = false
                findViewById<RadioButton>(R.id.rb_2).isChecked = false
                findViewById<RadioButton>(R.id.rb_3).isChecked = true
                findViewById<RadioButton>(R.id.rb_4).isChecked = false
            }

            4 -> {
                findViewById<RadioButton>(R.id.rb_1).isChecked = false
                findViewById<RadioButton>(R.id.rb_2).isChecked = false
                findViewById<RadioButton>(R.id.rb_3).isChecked = false
                findViewById<RadioButton>(R.id.rb_4).isChecked = true
            }
        }
    }

    /**
     * Releases the view attached in initView.
     */
    override fun onDestroy() {
        super.onDestroy()
        presenter.detachView()
    }
}
