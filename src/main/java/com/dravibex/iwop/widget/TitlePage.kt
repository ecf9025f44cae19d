/*
 * A title bar view that inflates a layout holding back, close and notify buttons, a title, a badge
 * and a bottom line, and passes each button click to one OnNavigationBtnClickListener. Its look is
 * driven by a TitlePageConfig: updateConfig calls overrideBy on the held config and then, on a
 * posted runnable, reapplies the title, the transparent or opaque mode, the foreground mode, the
 * background colour and the button visibility. Light and dark foreground modes are told apart by
 * whether the back icon currently carries a tint list, so each switch acts only when the mode
 * really changes. setFit enlarges the view by the status bar height and pads its top, keeping the
 * earlier height so the change can be undone.
 */
package com.dravibex.iwop.widget

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.support.v4.widget.ImageViewCompat
import android.text.TextUtils
import android.util.AttributeSet
import android.util.StateSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import com.generallibrary.utils.DifWindowUtils
import com.generallibrary.utils.Logger
import com.dravibex.iwop.R

class TitlePage : FrameLayout {
    /**
     * 各自基础操作
     * 设置各个按钮的显示 / 隐藏
     * 设置背景色
     * 设置是否透明化
     *
     */
    private var mIvBack: ImageView? = null

    private var mIvClose: ImageView? = null

    private lateinit var mFlayoutNotifyItem: View

    private lateinit var mTvBadge: TextView

    private var mViewBottomLine: View? = null

    private var mTvTitle: TextView? = null

    /**
     * Layout height saved by setFit before the status bar height is added, and restored when fit
     * is turned off; it stays 0 until the first fit.
     */
    private var mOriginHeight = 0

    /**
     * Built in init and applied to the back icon in dark mode; whether the icon holds a tint list
     * is the only record of the current mode.
     */
    private var mDarkTint: ColorStateList? = null

    private var mOnNavigationStatusChangeListener: OnNavigationStatusChangeListener? = null

    private var mNavigationClickListener: OnNavigationBtnClickListener? = null

    var config: TitlePageConfig? = null


    /**
     * setLightMode acts here only if the inflated back icon already carries a tint list.
     */
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        init(context, attrs)
        setLightMode()
    }

    /**
     * setDarkMode sets a tint list on the back icon and setLightMode clears it, so no separate
     * mode field is kept.
     */
    private val isDarkTinted: Boolean
        get() = mIvBack!!.imageTintList != null

    private fun init(context: Context, attrs: AttributeSet?) {
        config = TitlePageConfig()
        config!!.init()
        // Inflating with this as the root attaches the children, so the findViewById calls below
        // can find them.
        LayoutInflater.from(context).inflate(R.layout.layout_title_page, this)
        if (layoutParams != null) Logger.i(1, "height:" + layoutParams.height) else Logger.i(1, "layoutParams null")
        // 初始化成员
        // 设置成员监听器：监听有没有点击什么
        // 配置当前title page
        mViewBottomLine = findViewById(R.id.view_title_bottom_line)
        mIvBack = findViewById(R.id.f_layout_back)
        mIvBack!!.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                if (mNavigationClickListener != null) {
                    mNavigationClickListener!!.onBackClick(v)
                }
            }
        })
        mIvClose = findViewById(R.id.iv_close)
        mIvClose!!.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                if (mNavigationClickListener != null) {
                    mNavigationClickListener!!.onCloseClick(v)
                }
            }
        })
        mFlayoutNotifyItem = findViewById(R.id.f_layout_title_item)
        mFlayoutNotifyItem.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                if (mNavigationClickListener != null) {
                    mNavigationClickListener!!.onNotifyClick(v)
                }
            }
        })
        mTvBadge = findViewById(R.id.tv_notify_badge)
        mTvTitle = findViewById(R.id.tv_title_bar_title)
        // setBgColor reads config!!.mStyle, so the config must be created above before this call.
        setBgColor(Color.WHITE)
        // Enabled and wildcard states both map to white, so the tint is white whatever the
        // button's state.
        val states = arrayOf(intArrayOf(android.R.attr.state_enabled), StateSet.WILD_CARD)
        val colors = intArrayOf(Color.parseColor("#ffffff"), Color.parseColor("#ffffff"))
        mDarkTint = ColorStateList(states, colors)
    }

    /**
     * The title is also stored in the config, so a later invalidateByConfig shows it again instead
     * of clearing it.
     */
    fun setTitle(title: String = "") {
        mTvTitle!!.text = title
        config!!.mTitle = title
    }

    /**
     * Zero or a negative count hides the badge with GONE, so it takes no space; for example, 3
     * shows "3" and 0 hides it. The text is set even when hidden.
     */
    fun setBadge(badge: Int) {
        mTvBadge.text = badge.toString()
        mTvBadge.visibility = if (badge <= 0) GONE else VISIBLE
    }

    /**
     * View.post waits until the view is attached, so setTransMode(false) can read layoutParams
     * from the parent.
     */
    fun updateConfig(config: TitlePageConfig) {
        this.config!!.overrideBy(config)
        post(object : Runnable {
            override fun run() {
                invalidateByConfig()
            }
        })
    }

    /**
     * Style is applied before the background colour, and setBgColor discards colours while the
     * style is "translate"; unknown style or foreground values leave the current mode as it is.
     */
    private fun invalidateByConfig() {
        setTitle(config!!.mTitle)
        when (config!!.mStyle) {
            "translate" -> {
                setTransMode(true)
            }
            "default" -> {
                setTransMode(false)
            }
        }
        if (config!!.mForegroundColor == "white") setDarkMode()
        if (config!!.mForegroundColor == "black") setLightMode()
        if (!TextUtils.isEmpty(config!!.mBackgroundColor)) {
            // A colour that Color.parseColor cannot parse falls back to white.
            val color: Int = try { Color.parseColor(config!!.mBackgroundColor) } catch (e: IllegalArgumentException) { Color.WHITE }
            setBgColor(color)
        }
        // Any button style other than "empty" or "noBack" shows all three buttons.
        when (config!!.mButtonStyle) {
            "default" -> {
                showAllBtn()
            }
            "empty" -> {
                hideAllBtn()
            }
            "noBack" -> {
                hideBackBtn()
            }
            else -> {
                showAllBtn()
            }
        }
    }

    fun disableBottomLine() {
        mViewBottomLine!!.visibility = GONE
    }

    /**
     * Clears the tint and switches the close and notify icons and the title colour to their dark
     * variants; the guard makes repeated calls do nothing.
     */
    private fun setLightMode() {
        if (isDarkTinted) {
            ImageViewCompat.setImageTintList(mIvBack!!, null)
            mIvClose!!.setImageResource(R.drawable.shape_page_close_dark)
            mTvTitle!!.setTextColor(Color.parseColor("#373737"))
            val ivNotify = mFlayoutNotifyItem.findViewById<ImageView>(R.id.iv_notify)
            ivNotify.setImageResource(R.drawable.ic_notify_dark)
        }
    }

    private fun setDarkMode() {
        if (!isDarkTinted) {
            ImageViewCompat.setImageTintList(mIvBack!!, mDarkTint)
            mIvClose?.setImageResource(R.drawable.shape_page_close_light)
            mTvTitle?.setTextColor(Color.WHITE)
            val ivNotify = mFlayoutNotifyItem.findViewById<ImageView>(R.id.iv_notify)
            ivNotify.setImageResource(R.drawable.ic_notify_light)
        }
    }

    /**
     * The height reported to the status listener and returned is 0 when transparent and the layout
     * height otherwise; for example, opaque with lp.height 120 reports 120. Only the opaque branch
     * shows the bottom line again.
     */
    private fun setTransMode(isTrans: Boolean): Int {
        var height: Int = 0
        if (isTrans) {
            setBgColor(Color.TRANSPARENT)
            disableBottomLine()
        } else {
            var color: Int
            if (TextUtils.isEmpty(config?.mBackgroundColor))
                color = Color.WHITE
            else {
                color = try { Color.parseColor(config?.mBackgroundColor) } catch (e: IllegalArgumentException) { Color.WHITE }
            }
            setBgColor(color)
            val lp = layoutParams
            mViewBottomLine!!.visibility = VISIBLE
            height = lp.height
        }
        if (mOnNavigationStatusChangeListener != null) {
            mOnNavigationStatusChangeListener!!.onAreaHeightChange(this, height)
        }
        return height
    }

    /**
     * While the config style is "translate", every colour passed in is replaced by transparent.
     */
    private fun setBgColor(color: Int) {
        if (config!!.mStyle == "translate") {
            setBackgroundColor(Color.TRANSPARENT)
            return
        } else
            setBackgroundColor(color)
    }

    private fun showAllBtn() {
        mIvBack!!.visibility = VISIBLE
        mIvClose!!.visibility = VISIBLE
        mFlayoutNotifyItem.visibility = VISIBLE
    }

    /**
     * INVISIBLE keeps the back button's space, so the other views do not move, unlike
     * hideNotifyBtn, which uses GONE.
     */
    private fun hideBackBtn() {
        mIvBack!!.visibility = View.INVISIBLE
        mIvClose!!.visibility = VISIBLE
        mFlayoutNotifyItem.visibility = VISIBLE
    }

    private fun hideAllBtn() {
        mIvBack!!.visibility = View.INVISIBLE
        mIvClose!!.visibility = View.INVISIBLE
        mFlayoutNotifyItem.visibility = View.INVISIBLE
    }

    fun hideNotifyBtn() {
        mFlayoutNotifyItem.visibility = View.GONE
    }

    fun setOnNavigationBtnClickListener(listener: OnNavigationBtnClickListener) {
        mNavigationClickListener = listener
    }

    interface OnNavigationBtnClickListener {
        fun onBackClick(v: View)
        fun onCloseClick(v: View)
        fun onNotifyClick(v: View)
    }

    interface OnNavigationStatusChangeListener {
        fun onAreaHeightChange(v: View, height: Int)
    }

    fun setOnStatusChangeListener(listener: OnNavigationStatusChangeListener) {
        mOnNavigationStatusChangeListener = listener
    }

    /**
     * The top padding serves as the guard, so repeated calls do not stack: with height 150 and a
     * status bar of 60, fitting gives height 210 and top padding 60, and unfitting returns to 150
     * and zero padding. Any non-zero top padding set elsewhere also blocks fitting.
     */
    fun setFit(isFit: Boolean) {
        val statusBarHeight = DifWindowUtils.getStatusBarHeight(context.applicationContext)
        val lp = layoutParams
        if (isFit) {
            if (paddingTop == 0) {
                mOriginHeight = lp.height
                lp.height = lp.height + statusBarHeight
                layoutParams = lp
                setPadding(0, statusBarHeight, 0, 0)
            }
        } else {
            if (paddingTop != 0) {
                lp.height = mOriginHeight
                layoutParams = lp
                setPadding(0, 0, 0, 0)
            }
        }
    }
}
