/*
 * Starts the article's secondary screens (slideshow, chat room, map and the question form) from
 * the intents a reader's taps would send. Each test checks what the screen shows and what the
 * content server receives or serves back. The page helper fetches a URL the app loaded outside the
 * WebView, so the served content can be asserted. The start helper binds an intent to its activity
 * class before setup. Tests first seed the provider, the stored session or the profile, because
 * the screens build their requests and URLs from those values.
 */
package com.prirovo.leprogres;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.prirovo.leprogres.provider.NewsOMeticContract;
import com.prirovo.leprogres.utils.PrefrenceUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;


import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.ProxySelector;
import java.net.URI;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

/** The article's own screens as the reader starts them, the content server answering. */
@RunWith(RobolectricTestRunner.class)
public class PartsScreensTest extends HostTest {

    /** The page a WebView would show for a URL the app loaded. */
    static String page(String url) throws Exception {
        // The page is fetched through a plain JDK connection, because Robolectric's WebView only
        // records the URL it is given and renders nothing.
        URLConnection connection = new URL(url).openConnection();
        if (connection instanceof HttpsURLConnection) { // the JDK's TLS, not the sandbox's
            // A fresh SunJSSE context is initialised with the default key managers, trust managers
            // and randomness, and it is installed only on HTTPS connections; plain HTTP URLs skip
            // it.
            SSLContext tls = SSLContext.getInstance("TLS", "SunJSSE");
            tls.init(null, null, null);
            ((HttpsURLConnection) connection).setSSLSocketFactory(tls.getSocketFactory());
        }
        try (InputStream in = connection.getInputStream()) {
            // The whole body is read and decoded as UTF-8, and try-with-resources closes the
            // stream even when the read throws.
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    private static <T extends Activity> T start(Class<T> type, Intent intent) {
        // setClass fills in the component against the application, so callers pass bare intents
        // holding only their extras.
        return Robolectric.buildActivity(type, intent.setClass(RuntimeEnvironment.getApplication(), type)).setup().get();
    }

    @Test
    public void slideshowShowsTheArticlesGalleryAndItsCaptionFollowsThePage() throws Exception {
        // A single article row matching the edition extras is inserted for the slideshow to find.
        // The pager's adapter is only set later, so the test waits for it before counting pages.
        ContentValues row = new ContentValues();
        row.put("_id", 1);
        row.put("Edition_Index", -1);
        row.put("Edition_Id", "Edition 130");
        RuntimeEnvironment.getApplication().getContentResolver().insert(NewsOMeticContract.Articles.CONTENT_URI, row);

        final SlideshowActivity activity = start(SlideshowActivity.class, new Intent()
                .putExtra("article_index", 1).putExtra("edition_index", -1).putExtra("edition_id", "Edition 130"));
        final ViewPager pager = (ViewPager) activity.findViewById(R.id.slideShowPager);
        waitFor(() -> pager.getAdapter() != null);
        TextView caption = (TextView) activity.findViewById(R.id.txt_pic);
        // The gallery has three pictures; the caption starts on the first picture's text and then
        // follows the pager.
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals("La maman loutre et ses deux petits.", caption.getText().toString());

        // Moving to page 2 changes the caption within the call, with no wait.
        pager.setCurrentItem(2);
        assertEquals("Les élèves observent la rivière.", caption.getText().toString());
        activity.findViewById(R.id.img_close).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void chatRoomShowsTheGradesRoomAndPostsAMessageThere() throws Exception {
        // The user id, token and grade are stored before the activity starts, because the chat URL
        // asserted below carries the token and the grade, with the device fixed to android_tablet.
        PrefrenceUtils.setUserID("1");
        PrefrenceUtils.saveLoginToken("7c1e4a90-lea-34");
        PrefrenceUtils.saveGrade("34");
        ChatRoomActivity activity = start(ChatRoomActivity.class, new Intent());
        String url = shadowOf((WebView) activity.findViewById(R.id.webview)).getLastLoadedUrl();
        assertEquals("https://cache.kids-news.example/dynamicv2/content/files/chat.php?token=7c1e4a90-lea-34&device=android_tablet&grade=34", url);

        final EditText box = (EditText) activity.findViewById(R.id.chatEdit);
        // The post button is disabled while the box is empty, enabled once it holds text, and
        // disabled again after a post clears the box.
        assertFalse(activity.findViewById(R.id.post).isEnabled());
        box.setText("  Qui a vu la loutre ?  ");
        assertTrue(activity.findViewById(R.id.post).isEnabled());
        activity.findViewById(R.id.post).performClick();
        waitFor(() -> box.length() == 0);
        assertFalse(activity.findViewById(R.id.post).isEnabled());
        // The served room page holds the message under the profile's name, HTML-escaped as &#233;,
        // with the surrounding spaces trimmed.
        assertTrue(page(url).contains("<b>L&#233;a</b> : Qui a vu la loutre ?"));
    }

    @Test
    public void mapShowsTheServersMapOfTheArticle() throws Exception {
        // The map URL carries edition -1 and article 2 straight from the extras, and the page
        // served for it names the article's place.
        MapActivity activity = start(MapActivity.class, new Intent().putExtra("edition_index", -1).putExtra("article_index", 2));
        String url = shadowOf((WebView) activity.findViewById(R.id.webview)).getLastLoadedUrl();
        assertEquals("http://cache.content-service.example/dynamicv2/content/files/map.php?edition=-1&article=2", url);
        assertTrue(page(url).contains("Lieu : Toulouse"));
        activity.findViewById(R.id.img_close).performClick();
        assertTrue(activity.isFinishing());
    }

    /**
     * ShadowGeocoderWithoutTown leaves the reverse lookup without a town, so the city parameter
     * falls back to the coordinates.
     */
    @Test
    @Config(shadows = ShadowGeocoderWithoutTown.class)
    public void writeToUsSendsTheQuestionWithTheProfileAndTheCityThenShowsItWasSent() throws Exception {
        nineYearOldProfile();
        // A GPS fix is fed to the location manager before the form starts. Its coordinates reach
        // the city parameter with four decimals each: 4.84 becomes 4.8400 and 45.76 becomes
        // 45.7600.
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(45.76);
        here.setLongitude(4.84);
        here.setTime(System.currentTimeMillis());
        LocationManager locations = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locations).simulateLocation(here);
        recordRequests();
        WriteToRussActivity activity = start(WriteToRussActivity.class, new Intent().putExtra("ID", "130_2"));
        shadowOf(Looper.getMainLooper()).idle();
        ((EditText) activity.findViewById(R.id.textboxeditext)).setText(" Pourquoi la loutre nage-t-elle ? ");
        activity.findViewById(R.id.btnsend).performClick();
        // The sent confirmation is a dialog that holds an imageview, so waiting for that view to
        // appear means the request has completed.
        waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.imageview) != null);

        // Traced for the longitude: the app encodes longitude:4.8400 to longitude%3A4.8400, and
        // encoding the value again as a parameter turns % into %25, giving %253A. Form encoding
        // also turns spaces into + and é into %C3%A9. The question is trimmed before it is sent.
        URI ask = requests.get(requests.size() - 1);
        assertEquals("/dynamicv2/content/files/ask.php", ask.getPath());
        // No town: the city is the coordinates, encoded by the app, then again as a parameter.
        assertEquals("device=android_tablet&userId=L%C3%A9a&userAge=9&question=Pourquoi+la+loutre+nage-t-elle+%3F"
                + "&city=longitude%253A4.8400-lat%253A45.7600&id=130_2", ask.getRawQuery());
        // No error alert after the progress: the server took it.
        assertTrue(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog);
        // Tapping the confirmation's image closes the form.
        ShadowDialog.getLatestDialog().findViewById(R.id.imageview).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void writeToUsSendWithoutNetworkShowsTheNetworkAlertAndNotThatItWasSent() throws Exception {
        nineYearOldProfile();
        WriteToRussActivity activity = start(WriteToRussActivity.class, new Intent());
        ((EditText) activity.findViewById(R.id.textboxeditext)).setText("Pourquoi la loutre nage-t-elle ?");
        // Sending every connection through a proxy on a closed local port makes the send fail.
        // ProxySelector.setDefault changes the default for the whole JVM.
        ProxySelector.setDefault(ProxySelector.of(new InetSocketAddress("127.0.0.1", 1))); // the network drops
        activity.findViewById(R.id.btnsend).performClick();
        // Right after the click, the latest dialog is the progress dialog, and the test waits for
        // it to be dismissed.
        Dialog progress = ShadowDialog.getLatestDialog();
        waitFor(() -> !progress.isShowing());

        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.low_network_error), shadowOf(alert).getMessage().toString());
        // The network alert must still be showing and be the latest dialog, which proves the sent
        // confirmation never followed it.
        assertTrue(alert.isShowing() && ShadowDialog.getLatestDialog() == alert);
        assertFalse(activity.isFinishing());
    }
}
