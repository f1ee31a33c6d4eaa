/*
 * Looks up an NfcViewModel in the owner component's Koin scope on each call, passing no parameters
 * and no qualifier.
 */
package app.callbacks

import android.content.ComponentCallbacks
import app.viewmodel.NfcViewModel
import org.koin.android.ext.android.getKoinScope

class KoinNfcViewModelLambda(private val owner: ComponentCallbacks) : Function0<NfcViewModel> {
    override fun invoke(): NfcViewModel = owner.getKoinScope().get(
        clazz = NfcViewModel::class,
        parameters = null,
        qualifier = null
    )
}
