package com.talnorio.androidclient;
public class ScratchPin extends androidx.appcompat.app.AppCompatActivity {
    @Override protected void onCreate(android.os.Bundle b) {
        super.onCreate(b);
        setContentView(R.layout.pin_login_activity);
        ((android.widget.TextView) findViewById(R.id.pin_login_business)).setText("Corner Cafe");
        ((android.widget.TextView) findViewById(R.id.pin_login_datetime)).setText("Wednesday, December 16");
    }
}
