package timer

import android.app.Activity

/** The wallet screen an [io.adrop.ads.access.AdropAccessPoint] tap opens. */
class WalletActivity : Activity()
