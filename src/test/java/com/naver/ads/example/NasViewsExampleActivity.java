package com.naver.ads.example;

import android.app.Activity;
import android.os.Bundle;

import com.naver.ads.R;

/** The example host's screen: an ad's styled views (layout/naver_ads_example.xml, src/test/res). */
public class NasViewsExampleActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.naver_ads_example);
    }
}
