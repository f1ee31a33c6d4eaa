/*
 * Lists the SDK's Koin modules, building a new one-element list on each read.
 */
package rentabex.verify.sdk.utils

import app.di.SdkModules
import org.koin.core.module.Module

object KoinEnvironment {
    val modules: List<Module>
        get() = listOf(
            SdkModules.module
        )
}
