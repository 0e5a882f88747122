package com.selmetec.name.ringtone.maker

import android.app.Application
import android.app.NotificationChannel
import android.app.NotificationManager
import android.os.Build
import androidx.work.Configuration
import com.selmetec.name.ringtone.maker.helpers.AdsManager
import java.util.Locale

/**
 * The application: creates the push notification channel and hands WorkManager its configuration.
 */
class MyApplication : Application(), Configuration.Provider {

    override fun onCreate() {
        super.onCreate()
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val channel = NotificationChannel(
                AdsManager.notificationChannelId,
                getString(R.string.app_name),
                NotificationManager.IMPORTANCE_DEFAULT
            )
            getSystemService(NotificationManager::class.java).createNotificationChannel(channel)
        }
    }

    override fun getWorkManagerConfiguration(): Configuration {
        return Configuration.Builder().build()
    }

    companion object {
        /**
         * Maps a name of R.array.language_list, such as "French", to its Locale. An unknown name
         * gives the default locale.
         */
        fun getLocale(language: String): Locale {
            for (locale in Locale.getAvailableLocales()) {
                if (locale.getDisplayLanguage(Locale.ENGLISH).equals(language, true)) {
                    return Locale(locale.language)
                }
            }
            return Locale.getDefault()
        }
    }
}
