/*
 * Base for fragments that inflate a layout by id and then set themselves up through three hooks,
 * always in the order initView, initData, initListeners, once the view exists. Subclasses can
 * change when that happens by overriding initPage. As a BaseView, it turns errors into a short
 * toast, and passes loading show and hide to the host activity only when that activity is a
 * BaseView itself; otherwise those calls are dropped.
 */
package com.ralvemex.shortplayu.ui.fragment.base

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import app.view.BaseView
import com.ralvemex.shortplayu.MintsApplication
import com.ralvemex.shortplayu.utils.ToastUtils

/**
 * Inflates [getLayoutId], then runs [initView], [initData] and [initListeners] once the view exists.
 * The loading and error calls go to the host activity when it is a [BaseView].
 */
abstract class BaseFragment : Fragment(), BaseView {

    abstract fun getLayoutId(): Int

    open fun initView() {}

    open fun initData() {}

    open fun initListeners() {}

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(getLayoutId(), container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initPage()
    }

    protected open fun initPage() {
        initView()
        initData()
        initListeners()
    }

    fun openActivity(cls: Class<*>) = openActivity(cls, null)

    fun openActivity(cls: Class<*>, bundle: Bundle?) {
        val intent = Intent(requireContext(), cls)
        // With a null bundle the activity starts with no extras.
        bundle?.let { intent.putExtras(it) }
        startActivity(intent)
    }

    override fun showError(msg: String?) {
        // A null or empty message shows nothing.
        if (!msg.isNullOrEmpty()) ToastUtils.showShortToast(MintsApplication.getContext(), msg)
    }

    override fun showLoading(msg: String?) {
        (activity as? BaseView)?.showLoading(msg)
    }

    override fun hideLoading() {
        (activity as? BaseView)?.hideLoading()
    }

    /**
     * requireActivity throws when the fragment is not attached, so this works only while it is.
     */
    override fun getMintsApplication(): MintsApplication = requireActivity().application as MintsApplication
}
