/*
 * Collects a feedback category and text and passes them to a FeedbackPresenter, which is attached
 * in initView and detached in onDestroy. The RadioGroup keeps opinionType in step with the chosen
 * category. A TextWatcher cuts long input and updates the counter. The submit tap checks the
 * trimmed text against minLength and maxLength before calling submitFeedback. resetState shows a
 * success message and empties the box.
 */
package com.ralvemex.shortplayu.ui.activitys

import android.annotation.SuppressLint
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.RadioGroup
import android.widget.TextView
import presenter.FeedbackPresenter
import app.view.ResettableView
import com.ralvemex.shortplayu.R
import com.ralvemex.shortplayu.ui.activitys.base.BaseActivity
import click.ClickGuard

/**
 * 意见反馈
 */
class FeedbackActivity : BaseActivity(), View.OnClickListener, ResettableView {
    private val presenter: FeedbackPresenter by lazy { FeedbackPresenter() }
    /**
     * Starts with the same value that btn_opinion_type_1 sets, so a submit made before any
     * category change still carries a category.
     */
    private var opinionType = "界面"

    /**
     * Both limits are compared with the trimmed text: 150 characters passes, and 151 is cut back
     * while typing.
     */
    private val maxLength = 150 // 长度不超过150字
    private val minLength = 5

    override fun getLayoutId(): Int = R.layout.activity_feekback

    override fun shouldSetBackground(): Boolean = false

    override fun resetState() {
        showError("提交成功")
        findViewById<EditText>(R.id.etFeedbackContent).setText("")
    }

    override fun initView() {

        // 设置标题
        findViewById<TextView>(R.id.tv_title).text = "意见反馈"

        // 设置返回按钮
        findViewById<ImageView>(R.id.iv_left_icon).visibility = View.VISIBLE
        findViewById<ImageView>(R.id.iv_left_icon).setImageResource(R.mipmap.ic_arrow_back)

        findViewById<EditText>(R.id.etFeedbackContent).isFocusable = true
        findViewById<EditText>(R.id.etFeedbackContent).isFocusableInTouchMode = true
        findViewById<EditText>(R.id.etFeedbackContent).requestFocus()
        initListeners()
        presenter.attachView(this)
    }


    private fun initListeners() {

        findViewById<ImageView>(R.id.iv_left_icon).setOnClickListener(this)
        findViewById<Button>(R.id.btn_feedback_next).setOnClickListener(this)

        // An id other than the four category buttons leaves opinionType unchanged.
        findViewById<RadioGroup>(R.id.radioGroup).setOnCheckedChangeListener { _, checkedId ->
            when (checkedId) {
                R.id.btn_opinion_type_1 -> opinionType = "界面"
                R.id.btn_opinion_type_2 -> opinionType = "体验"
                R.id.btn_opinion_type_3 -> opinionType = "功能"
                R.id.btn_opinion_type_4 -> opinionType = "其他"
            }
        }

        findViewById<EditText>(R.id.etFeedbackContent).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}

            @SuppressLint("SetTextI18n")
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                // Trimming drops every character at or below a space before the length test.
                val mTrimmedString = s.toString().trim { it <= ' ' }
                if (mTrimmedString.length > maxLength) {
                    // setText fires this watcher again, and that second pass finds the shortened
                    // text within range. The cursor is then moved to the end.
                    findViewById<EditText>(R.id.etFeedbackContent).setText(s.toString().substring(0, maxLength))
                    findViewById<EditText>(R.id.etFeedbackContent).setSelection(maxLength)
                    showError("您最多能输入150个字")
                }

                // The counter shows the raw length with spaces included, for example 42/150.
                findViewById<TextView>(R.id.tvFeedbackCount).text = "${findViewById<EditText>(R.id.etFeedbackContent).text.toString().length}/${maxLength}"
            }

            override fun afterTextChanged(s: Editable) {}
        })

    }

    override fun onClick(v: View?) {
        if (ClickGuard.isFastClick(v?.id)) return
        when (v?.id) {
            R.id.iv_left_icon -> finish()

            R.id.btn_feedback_next -> {
                val mTrimmedString = findViewById<EditText>(R.id.etFeedbackContent).text.toString().trim { it <= ' ' }
                // The checks run in order: empty, too short, too long. A valid text is submitted
                // and the method returns, skipping showError. For example, "  hi  " trims to 2
                // characters and gets the too-short message.
                val errorText = when {
                    TextUtils.isEmpty(mTrimmedString) -> {
                        "请输入反馈内容"
                    }

                    mTrimmedString.length < minLength -> {
                        "字数太少"
                    }

                    mTrimmedString.length > maxLength -> {
                        "字数太多"
                    }

                    else -> {
                        presenter.submitFeedback(opinionType, mTrimmedString)
                        return
                    }
                }
                showError(errorText)
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        presenter.detachView()
    }
}
