package com.beldavio.app

import android.app.Application
import com.beldavio.app.push.createPriceAlertsChannel

class BuldukApp : Application() {

    /**
     * Reading this before onCreate throws UninitializedPropertyAccessException.
     */
    lateinit var container: AppContainer
        private set

    override fun onCreate() {
        super.onCreate()
        // Built once here with the application context, so it lives as long as the process.
        container = AppContainer(this)
        // Sign in and register for push in the background from the moment the process starts.
        container.warmUp()
        // Channels must be registered before a push can ever be displayed on them.
        createPriceAlertsChannel(this)
    }
}
