/*
 * A content provider whose only job is its creation hook: when the system creates it, it starts
 * Koin with the SDK modules, or adds those modules to a Koin the host already started. None of its
 * data methods serve any data.
 */
package rentabex.verify.sdk

import android.content.ContentProvider
import android.content.ContentValues
import android.database.Cursor
import android.net.Uri
import rentabex.verify.sdk.utils.KoinEnvironment
import org.koin.android.ext.koin.androidContext
import org.koin.core.context.GlobalContext
import org.koin.core.context.loadKoinModules
import org.koin.core.context.startKoin

class VerifySDKInitProvider : ContentProvider() {

    override fun onCreate(): Boolean {
        // Koin needs an Android context, so without one the provider reports a failed start by
        // returning false.
        val context = context?.applicationContext ?: return false
        val modules = KoinEnvironment.modules
        // Koin rejects a second startKoin call, so a host app that already started Koin only gets
        // the SDK modules loaded into it.
        if (GlobalContext.getOrNull() == null) {
            startKoin {
                androidContext(context)
                modules(modules)
            }
        } else {
            loadKoinModules(modules)
        }

        return true
    }

    /**
     * Every data operation is a no-op: query, getType and insert return null, and delete and
     * update report zero rows.
     */
    override fun query(
        uri: Uri,
        projection: Array<out String>?,
        selection: String?,
        selectionArgs: Array<out String>?,
        sortOrder: String?
    ): Cursor? = null

    override fun getType(uri: Uri): String? = null

    override fun insert(uri: Uri, values: ContentValues?): Uri? = null

    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<out String>?): Int = 0

    override fun update(
        uri: Uri,
        values: ContentValues?,
        selection: String?,
        selectionArgs: Array<out String>?
    ): Int = 0
}
