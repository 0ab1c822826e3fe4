package io.adrop.ads.example;

import android.app.Activity;
import android.os.Bundle;

import io.adrop.ads.R;

/**
 * The example host's screen, the next activity of its splash screen (values/adrop_example.xml):
 * the access point, a banner from XML, a native ad's views and a place for a splash ad view
 * (layout/adrop_example.xml, src/test/res).
 */
public class AdropExampleActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.adrop_example);
    }
}
