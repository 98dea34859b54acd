package com.pridatra.wineratings;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Launcher and push-notification target: hands over to MainActivity with any extras.
 */
public class SplashActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = new Intent(this, MainActivity.class);
        if (getIntent().getExtras() != null) intent.putExtras(getIntent().getExtras());
        startActivity(intent);
        finish();
    }
}
