/*
 * On creation, starts an OConnect on a fixed address with a listener that shows each string it
 * receives as a toast.
 */
package com.lormevio.xiucheche.debug

import android.os.Bundle

import com.lormevio.xiucheche.ToolbarActivity
import com.lormevio.xiucheche.utils.OConnect

class DebugHttpActivity:ToolbarActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        OConnect("http://www.app.example",OConnect.PostGetInfoListener {
            toast(it)
        }).start()
    }

    override fun onResume() {
        super.onResume()
    }
}
