package dev.landarex.cluster

import android.content.Context
import android.net.Uri
import android.util.Log
import android.webkit.ConsoleMessage
import android.webkit.RenderProcessGoneDetail
import android.webkit.WebChromeClient
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import dev.landarex.core.cluster.RuntimeCalls
import java.io.ByteArrayInputStream

/**
 * The WebView the cluster screens run in.
 *
 * Everything that makes the cluster page safe to run sits on this one class, so
 * there is exactly one place to harden or to audit.
 */
object ClusterWebView {

  private const val TAG = "LandaRex.dashboard"

  /** The assets it is allowed to load from — and nothing else. */
  const val ASSET_ROOT = "file:///android_asset/cluster/"

  private const val ASSET_PATH = "/android_asset/cluster/"
  private const val REFUSED = 403
  private const val RUNTIME = "runtime.html"
  private const val THEMES_DIR = "cluster/themes"

  interface Events {
    /** The page did not load — it stays blank. */
    fun onPageFailed(message: String)

    /** The renderer process died, and took the page with it. */
    fun onRendererGone(crashed: Boolean)
  }

  /**
   * Build a WebView configured to the dashboard's contract.
   *
   * Returns null — never throws — if the system has no usable WebView.
   */
  fun create(context: Context, events: Events): WebView? {
    val view =
      try {
        WebView(context)
      } catch (t: Throwable) {
        Log.w(TAG, "no WebView on this head unit", t)
        return null
      }

    with(view.settings) {
      // The page animates the needles and reads the wheel.
      javaScriptEnabled = true
      // Pinned so a change of webview package cannot loosen it unnoticed.
      javaScriptCanOpenWindowsAutomatically = false
      setSupportMultipleWindows(false)
      mediaPlaybackRequiresUserGesture = true

      // It reads the APK's own assets; what it must not do is read anyone else's.
      @Suppress("DEPRECATION")
      allowFileAccess = false
      allowContentAccess = false
      allowFileAccessFromFileURLs = false
      allowUniversalAccessFromFileURLs = false
      // The head unit has no network requirement and must never reach out of it.
      blockNetworkLoads = true
      blockNetworkImage = true

      // Nothing of value accrues in here; do not leave any behind.
      @Suppress("DEPRECATION")
      run {
        domStorageEnabled = false
        databaseEnabled = false
      }
      setGeolocationEnabled(false)
      cacheMode = WebSettings.LOAD_NO_CACHE

      @Suppress("DEPRECATION")
      setSafeBrowsingEnabled(false)

      // A glance must not open up: the page sets its own size and has no
      // controls.
      setSupportZoom(false)
      builtInZoomControls = false
      displayZoomControls = false
      // The view is already the element's true size — never zoom out to fit.
      setUseWideViewPort(false)
      setLoadWithOverviewMode(false)
      // Keep no form data at all.
      @Suppress("DEPRECATION")
      saveFormData = false

    }

    // Paint nothing but our own pixels: no scroll bars, no edge effects
    // that would cut into the cluster, no focus, no long press.
    with(view) {
      setBackgroundColor(0x00000000)
      isVerticalScrollBarEnabled = false
      isHorizontalScrollBarEnabled = false
      overScrollMode = WebView.OVER_SCROLL_NEVER
      isFocusable = false
      isFocusableInTouchMode = false
      isLongClickable = false
      isHapticFeedbackEnabled = false

      webViewClient = Client(events)
      webChromeClient = object : WebChromeClient() {
        override fun onConsoleMessage(message: ConsoleMessage): Boolean {
          Log.i(TAG, "page: ${message.message()} (${message.sourceId()}:${message.lineNumber()})")
          return true
        }
      }
    }
    return view
  }

  /**
   * Whether a URL points at our own assets.
   *
   * This rule decides what the page may load.
   */
  fun isOwnAsset(url: String): Boolean {
    val uri = Uri.parse(url)
    val path = uri.path ?: ""
    return uri.scheme == "file" && path.startsWith(ASSET_PATH) && !path.contains("..")
  }

  /**
   * The URL that loads `page` out of the APK's own assets.
   *
   * The installed theme names go in the URL's query, so the page needs
   * nothing loaded first to know them.
   */
  fun runtimeUrl(context: Context, page: String = RUNTIME): String =
    ASSET_ROOT + page + "?themes=" +
      Uri.encode(RuntimeCalls.themeQuery(themeFiles(context)))

  /** The file names of the skins bundled with this APK. */
  fun themeFiles(context: Context): List<String> =
    try {
      context.assets.list(THEMES_DIR)?.toList() ?: emptyList()
    } catch (t: Throwable) {
      // An unreadable theme directory means no bundled themes.
      emptyList()
    }

  class Client(private val events: Events) : WebViewClient() {

    override fun shouldInterceptRequest(
      view: WebView,
      request: WebResourceRequest,
    ): WebResourceResponse? {
      val url = request.url.toString()
      if (isOwnAsset(url)) return null  // the default handling reads the APK
      Log.w(TAG, "refused a request outside the dashboard's assets: $url")
      return WebResourceResponse(
        "text/plain",
        "utf-8",
        REFUSED,
        "Refused",
        emptyMap(),
        ByteArrayInputStream(ByteArray(0)),
      )
    }

    override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean =
      true // the page navigates nowhere

    override fun onReceivedError(
      view: WebView,
      request: WebResourceRequest,
      error: WebResourceError,
    ) {
      // Only the page itself, not anything it asked for.
      if (!request.isForMainFrame) return
      events.onPageFailed(
        "the page ${request.url.lastPathSegment} did not load: " +
          "${error.errorCode} ${error.description}",
      )
    }

    override fun onRenderProcessGone(view: WebView, detail: RenderProcessGoneDetail): Boolean {
      events.onRendererGone(detail.didCrash())
      // true: our own process stays alive; the owner of `view` must replace it.
      return true
    }
  }
}
