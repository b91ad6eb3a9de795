package dev.landarex.ui

import android.net.Uri
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** Store the picked photo on the IO dispatcher, then report whether it was
 * kept. */
internal class SetCarPhotoAction(
  private val model: MainViewModel,
  private val uri: Uri,
  private val done: (Boolean) -> Unit,
) {
  suspend fun run() {
    // setPhoto runs on IO. done runs back on the caller's context after it returns.
    val kept = withContext(Dispatchers.IO) { model.cars.setPhoto(uri) }
    done(kept)
  }
}
