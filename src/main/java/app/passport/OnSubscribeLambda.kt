package app.passport

import io.reactivex.disposables.Disposable

/**
 * The view model reference is held but not used.
 */
internal class OnSubscribeLambda(private val viewModel: Marker) : (Disposable) -> Unit {
    override fun invoke(disposable: Disposable) {
        // Nothing to do when the subscription starts.
    }
}
