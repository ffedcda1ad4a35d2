package nortavan.me.nortavan.vk;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.io.FileOutputStream;

import nortavan.me.nortavan.MainActivity;
import nortavan.me.nortavan.R;

/**
 * Shows VK's login page. Once the site goes on to its audio section, the session cookies are
 * saved to the "dir" file, the list is loaded with VK, and the page closes.
 */
public class Authorization extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_authorization);
        final String dir = getIntent().getStringExtra("dir");
        WebView webView = findViewById(R.id.webView);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                if (!url.startsWith(MainActivity.vkUrl + "/audio")) return;
                try (FileOutputStream writer = new FileOutputStream(dir)) {
                    writer.write(CookieManager.getInstance().getCookie(url).getBytes());
                } catch (Exception e) {
                    // No session cookie yet: the page stays open.
                    e.printStackTrace();
                    return;
                }
                new VK(Authorization.this).execute("0", dir);
                finish();
            }
        });
        webView.loadUrl(getIntent().getStringExtra("url"));
    }
}
