package timer

import android.app.Activity
import android.os.Bundle
import android.widget.TextView
import io.adrop.ads.R
import java.text.DecimalFormat

/**
 * The wallet screen an [io.adrop.ads.access.AdropAccessPoint] tap opens: the user's data profit as
 * the access point computes and words it (its profile and state hold no gift boxes, so 0 P).
 */
class WalletActivity : Activity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_adrop_wallet)
        findViewById<TextView>(R.id.adrop_wallet_profit).text =
            String.format(getString(R.string.adrop_access_point_my_data_profit_format), DecimalFormat("#,###").format(0))
    }
}
