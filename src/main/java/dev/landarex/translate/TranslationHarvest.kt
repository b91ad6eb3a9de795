package dev.landarex.translate

import android.content.Context
import android.util.Log
import java.io.File
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * The English labels the overlay read and could not translate, per package (spec 12 R-TR10):
 * the guaranteed source, written to translation-strings.txt for the support bundle.
 */
class TranslationHarvest(context: Context, private val scope: CoroutineScope) {
    private val file = File(File(context.filesDir, "support"), FILE_NAME)
    private val lock = Any()
    private val writeLock = Any()
    private val byPackage = LinkedHashMap<String, LinkedHashSet<String>>()

    /** Notes [strings] read in [packageName]; writes the file in the background when any is new. */
    fun note(packageName: String, strings: Collection<String>) {
        val changed = synchronized(lock) {
            byPackage.getOrPut(packageName) { LinkedHashSet() }.let { set -> strings.count { set.add(it) } > 0 }
        }
        if (changed) scope.launch(Dispatchers.IO) {
            runCatching {
                synchronized(writeLock) {
                    file.parentFile?.mkdirs()
                    file.writeText(render())
                }
            }.onFailure { Log.w(TAG, "could not write the translation strings", it) }
        }
    }

    /** How many distinct strings were noted. */
    fun strings(): Int = synchronized(lock) { byPackage.values.sumOf { it.size } }

    /** The packages the strings came from. */
    fun packages(): Set<String> = synchronized(lock) { byPackage.keys.toSet() }

    private fun render(): String = synchronized(lock) {
        buildString {
            byPackage.forEach { (pkg, strings) ->
                append("[").append(pkg).append("]\n")
                strings.forEach { append(it).append('\n') }
            }
        }
    }

    private companion object {
        const val TAG = "LandaRex.translate"
        const val FILE_NAME = "translation-strings.txt"
    }
}
