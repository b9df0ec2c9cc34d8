/*
 * Plain mutable fields with no locking and no persistence, so every value starts from these
 * defaults when the process starts. @JvmStatic lets Java callers use them as static members.
 * Nothing in this object resets them, so a flag such as pendingDetailAd stays set until some
 * caller clears it. Tests that depend on a value, such as unlockByAd, set it first.
 */
package state

/**
 * The app's shared in-memory state: one place for the flags and values that screens, presenters and
 * adapters hand to each other.
 */
object AppState {
    /** The main screen's selected tab: 0 home, 1 recommend, 2 VIP catalogue ("enjoy"), 3 my. */
    @JvmStatic var tabIndex = 0

    /** Whether the main screen shows the VIP catalogue tab. */
    @JvmStatic var enjoyEnabled = false

    /** The home tab reloads its lists on its next resume. */
    @JvmStatic var needRefresh = false
    @JvmStatic var homeNeedsResume = false

    /** The drama last opened in the player; the recommended gallery is asked for dramas like it. */
    @JvmStatic var currentVideoId = ""

    /** Whether the backend allows unlocking episodes by a reward ad. */
    @JvmStatic var unlockByAd = false

    /** The price of unlocking the following episodes, and the text shown on the locked-episode block. */
    @JvmStatic var unlockPrice = 0.0
    @JvmStatic var unlockTitle = ""

    /** The detail interstitial: its ad is loaded, and the player still owes showing it. */
    @JvmStatic var detailAdReady = false
    @JvmStatic var pendingDetailAd = false

    /** VIP screen: ads are skipped while it pays, a pay result is awaited on resume, and it is open. */
    @JvmStatic var shouldSkipAd = false
    @JvmStatic var awaitingPayResult = false
    @JvmStatic var vipPageOpen = false

    /** When the "payment cancelled" offer last showed its countdown (ms). */
    @JvmStatic var lastShowTime = 0L
}
