package app.viewmodel

import androidx.lifecycle.Observer

/** An Observer of any result, calling [onResultChanged]; a FunctionObserver under its caller's name. */
class ResultObserver(onResultChanged: (Any?) -> Unit) : Observer<Any?> by FunctionObserver(onResultChanged)
