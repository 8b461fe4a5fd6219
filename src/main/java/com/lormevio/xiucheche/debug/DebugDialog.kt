/*
 * Builds and shows a debug console dialog. show fills a PreferenceView with a header, six switches
 * keyed by BaseConfig field names and a download link, then wraps it in a ScrollView so the list
 * can scroll. It shows the result in an AlertDialog, followed by a long toast.
 */
package com.lormevio.xiucheche.debug

import android.content.Context
import android.support.v7.app.AlertDialog
import android.widget.FrameLayout
import android.widget.ScrollView
import android.widget.Toast

import com.lormevio.xiucheche.BaseConfig
import com.lormevio.xiucheche.view.PreferenceView

object DebugDialog {
    fun show(context: Context) {
        var contentView = PreferenceView(context)
        var scrollView = ScrollView(context)
        // A ScrollView takes a single direct child, so every row is added to contentView rather
        // than to the ScrollView itself.
        scrollView.addView(contentView, FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT)
        contentView.addHead("调试控制台v1.0")
        // Each switch is stored under the fully qualified name of its BaseConfig field
        contentView.addSwitch("悬浮显示log", "在屏幕上显示调试信息，需要悬浮窗权限", "${BaseConfig::class.qualifiedName}.${BaseConfig::isShowLog.name}")
        contentView.addSwitch("开启修理端听单调试", "修理端听单时在屏幕上输出联网信息", "${BaseConfig::class.qualifiedName}.${BaseConfig::isOpenSocketLog.name}")
        contentView.addSwitch("输出网络数据", "log输出获取到的网络数据", "${BaseConfig::class.qualifiedName}.${BaseConfig::isShowConnect.name}")
        contentView.addSwitch("开启虚拟定位", "车主端主页长按标题定位", "${BaseConfig::class.qualifiedName}.${BaseConfig::isOpenVirtualPositioning.name}")
        contentView.addSwitch("加载地图即时刷新", "车主端移动地图之后，刷新修理厂图标", "${BaseConfig::class.qualifiedName}.${BaseConfig::isRefreshMap.name}")
        contentView.addSwitch("显示activity名字", "在启动一个新界面时显示它的名字", "${BaseConfig::class.qualifiedName}.${BaseConfig::showActivity.name}")
        contentView.addUrl("测试版本地址", "点击下载最新的测试版本", "https://download.example/beta")
        AlertDialog.Builder(context)
            .setView(scrollView)
            .setCancelable(false)
            .setNegativeButton("返回") { _, _ -> }
            .create()
            .show()
        // AlertDialog.show does not block, so this toast appears while the dialog is still on
        // screen.
        Toast.makeText(context, "本功能只出现在测试版中，正式版将移除", Toast.LENGTH_LONG).show()
    }
}
