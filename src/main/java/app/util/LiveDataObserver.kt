package app.util

import androidx.lifecycle.Observer
import app.viewmodel.FunctionObserver

/** An Observer calling [function]; a FunctionObserver under its caller's name. */
class LiveDataObserver<T>(function: (T) -> Unit) : Observer<T> by FunctionObserver(function)
