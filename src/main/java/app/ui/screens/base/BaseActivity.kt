/*
 * Overriding getKoin makes injections in subclasses resolve from SyneVik.koinApp instead of Koin's
 * global context.
 */
package app.ui.screens.base

import androidx.appcompat.app.AppCompatActivity
import com.synevik.library.core.SyneVik
import org.koin.core.component.KoinComponent

/**
 * An SDK screen hosted in its own activity: its view models come from the SDK's Koin application,
 * as BaseFragment's do.
 */
abstract class BaseActivity : AppCompatActivity(), KoinComponent {
    override fun getKoin() = SyneVik.koinApp.koin
}
