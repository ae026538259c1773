package tools;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import connectivity.GoToHyperlink;

public class LinkClickHandler extends WebViewClient {

    private Context context;
    private String token, dictionaries;

    public LinkClickHandler(Context context, String token, String dictionaries) {
        this.context = context;
        this.token = token;
        this.dictionaries = dictionaries;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url){
        view.stopLoading();

        String word = url.replace("http://base/online-dictionary/", "");
        //Para darle el valor de al destinationSourceID el valor por defecto, para que ninguno
        int destinationSourceID = 0;

        // Everything after the first "=" is read as the source ID, so "casa?s=3" gives ID 3 and
        // word "casa".
        if(word.contains("?s=")) {
            //Para extraer el destinationSourceID de la url
            destinationSourceID = Integer.parseInt(word.substring(word.indexOf("=")+1, word.length()));
            //Para extraer la palabra a buscar
            word = word.substring(0, word.indexOf('?'));
        }

        GoToHyperlink goToHyperlink = new GoToHyperlink(context, dictionaries, token, destinationSourceID);
        // The WebView hands the link over percent-encoded; the search wants the plain word.
        goToHyperlink.execute(Uri.decode(word));

        // The link is handled here, so the WebView keeps the entry instead of loading the URL.
        return true;
    }

    public void onPageFinished(WebView view, String url){
        super.onPageFinished(view, url);

        // Sent after every finished page load.
        Intent intent = new Intent("LOADED");
        context.sendBroadcast(intent);
    }
}
