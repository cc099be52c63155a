/*
 * Application subclass that calls AnGuo.init with itself once the inherited onCreate has run.
 */
package com.norbelia.light.screen

import com.norbelia.total.AnGuo
import unnamed.InjectableMyApp

class MyApp : InjectableMyApp(){
    override fun onCreate() {
        super.onCreate()
        AnGuo.init(this)
    }
}
