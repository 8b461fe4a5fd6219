/*
 * Centres a Baidu map on a fixed coordinate. onCreate sets the layout and then calls initView,
 * which finds the MapView, stores its BaiduMap, centres it through setMapLocation and passes a
 * name with a list of three identical image URLs to addMaker. Because baiduMap is lateinit,
 * setMapLocation works only after initView has assigned it.
 */
package com.lormevio.xiucheche.debug

import android.os.Bundle
import android.view.View

import com.baidu.mapapi.map.BaiduMap
import com.baidu.mapapi.map.MapStatus
import com.baidu.mapapi.map.MapStatusUpdateFactory
import com.baidu.mapapi.map.MapView
import com.baidu.mapapi.model.LatLng
import com.lormevio.xiucheche.BaseActivity
import com.lormevio.xiucheche.R

import java.util.ArrayList

class DebugActivity : BaseActivity(), View.OnClickListener {
    companion object {
        private const val TAG = "DebugActivity"
    }

    private var mapView: MapView? = null
    internal lateinit var baiduMap: BaiduMap
    /**
     * Default centre used by initView, given to LatLng as latitude first and longitude second.
     */
    internal var lat = 27.797141
    internal var lng = 120.655578

    private fun initView() {
        mapView = findViewById<View>(R.id.map) as MapView
        baiduMap = mapView!!.map
        setMapLocation(lat,lng)
        var lists= arrayListOf<String>()
        lists.add("http://images.example/upload/attach/201905/1_XVGGFKZWTBPQZAR.png")
        lists.add("http://images.example/upload/attach/201905/1_XVGGFKZWTBPQZAR.png")
        lists.add("http://images.example/upload/attach/201905/1_XVGGFKZWTBPQZAR.png")
        addMaker("测试",lists)
    }

    private fun addMaker(name: String, urllist: ArrayList<String>) {
    }

    private fun setMapLocation(lat: Double, lng: Double) {
        val ll = LatLng(lat, lng)
        val msu = MapStatusUpdateFactory.newMapStatus(MapStatus.Builder().target(ll).build())
        baiduMap.setMapStatus(msu)
    }

    override fun onClick(v: View) {
        when (v.id) {
            else -> {
            }
        }
    }

    fun toast1(text: String) {
        // Wrapping the toast in runOnUiThread lets toast1 be called from any thread, and the text
        // shown is prefixed with "toast:".
        runOnUiThread {
            toast("toast:$text")
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The layout must be set before initView, because initView looks up R.id.map in it.
        setContentView(R.layout.xdebug_tts)
        initView()
    }
}
