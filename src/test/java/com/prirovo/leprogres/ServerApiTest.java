/*
 * Sends real requests through the app's API layer and checks what comes back. Each helper builds
 * an ordered parameter map and passes the shared APIExecutor four things: the endpoint URL, a
 * handler built for the same endpoint type, the map and GET or POST. It then casts the returned
 * object to that handler's response class and pulls out one value. The tests cover edition
 * parsing, the forgot-password and login replies, the login password staying out of the recorded
 * requests, and a non-OK status surfacing as APIHandlingException. Expected strings and counts
 * depend on what the content server answers for these fixed inputs.
 */
package com.prirovo.leprogres;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;

import com.prirovo.leprogres.api.APIConstants.NewsApiTypes;
import com.prirovo.leprogres.api.APIExecutor;
import com.prirovo.leprogres.api.APIHandlingException;
import com.prirovo.leprogres.api.EditionHandler;
import com.prirovo.leprogres.api.EditionResponse;
import com.prirovo.leprogres.api.EmailAuthHandler;
import com.prirovo.leprogres.api.EmailResponse;
import com.prirovo.leprogres.api.LoginAuthHandler;
import com.prirovo.leprogres.api.LoginResponse;
import com.prirovo.leprogres.model.Edition;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.LinkedHashMap;
import java.util.Map;

/** The app's API layer against the content server: GET over http, POST over https. */
@RunWith(RobolectricTestRunner.class)
public class ServerApiTest extends HostTest {

    /**
     * JUnit 4 makes a new test instance for every test method, so each test gets its own executor.
     */
    private final APIExecutor api = new APIExecutor(NewsOMeticApplication.getInstance());

    /**
     * Reads the varargs as key, value, key, value. LinkedHashMap keeps the parameters in the order
     * they are written. An odd count throws ArrayIndexOutOfBoundsException: params("device") reads
     * pairs[1] of a one-element array. A repeated key keeps its last value.
     */
    private static Map<String, String> params(String... pairs) {
        Map<String, String> map = new LinkedHashMap<>();
        for (int i = 0; i < pairs.length; i += 2) {
            map.put(pairs[i], pairs[i + 1]);
        }
        return map;
    }

    /**
     * The same type supplies both the URL and the handler, so the request and its parsing target
     * one endpoint. If any class other than EditionResponse comes back, the cast throws
     * ClassCastException before any assertion runs.
     */
    private Edition edition(NewsApiTypes type, Map<String, String> params) throws Exception {
        return ((EditionResponse) api.executeAndGet(type.url, params,
                new EditionHandler(NewsOMeticApplication.getInstance(), type), APIExecutor.RequestType.GET)).getEdition();
    }

    @Test
    public void currentAndPastEditionsParseWithFiveArticles() throws Exception {
        Edition current = edition(NewsApiTypes.CURRENT_EDITION, params("device", "android_tablet"));
        // The past edition is picked by number, on top of the same device parameter as the current
        // one.
        Edition past = edition(NewsApiTypes.OLD_EDITION, params("device", "android_tablet", "edition", "3"));
        assertEquals(5, current.articleList.size());
        assertEquals(5, past.articleList.size());
        // The current edition must carry a strictly larger timestamp than edition 3.
        assertEquals(true, current.timestamp > past.timestamp);
    }

    private String forgotPassword(String email) throws Exception {
        return ((EmailResponse) api.executeAndGet(NewsApiTypes.EMAIL_AUTH_URL.url, params("email", email),
                new EmailAuthHandler(NewsOMeticApplication.getInstance(), NewsApiTypes.EMAIL_AUTH_URL),
                APIExecutor.RequestType.POST)).getEmailStatus().status;
    }

    @Test
    public void postOverHttpsLooksTheAddressUp() throws Exception {
        // A known address and an unknown one must give the two different status strings.
        assertEquals("Email sent", forgotPassword("lea@ecole-des-tilleuls.example"));
        assertEquals("Email not found", forgotPassword("personne@nulle-part.example"));
    }

    private String login(String user, String password) throws Exception {
        return ((LoginResponse) api.executeAndGet(NewsApiTypes.LOGIN_AUTH_URL.url,
                params("username", user, "password", password),
                new LoginAuthHandler(NewsOMeticApplication.getInstance(), NewsApiTypes.LOGIN_AUTH_URL),
                APIExecutor.RequestType.POST)).getLoginValues().authentication;
    }

    @Test
    public void loginChecksThePassword() throws Exception {
        // Turned on before both logins so that both requests are captured.
        recordRequests();
        assertEquals("true", login("lea", "soleil34"));
        assertEquals("false", login("lea", "lune"));
        // The password goes in the form body alone, not in the address.
        assertFalse(requests.isEmpty());
        // The isEmpty check before this stops it from passing just because nothing was recorded.
        // The text searched is the toString of all recorded requests, for the password that was
        // accepted.
        assertFalse(requests.toString().contains("soleil34"));
    }

    @Test
    public void nonOkAnswerBecomesApiHandlingExceptionWithItsStatus() throws Exception {
        try {
            // Edition 10 is expected to be missing on the server, which answers 404.
            edition(NewsApiTypes.OLD_EDITION, params("device", "android_tablet", "edition", "10"));
            // Reached only if no exception was thrown.
            fail();
        } catch (APIHandlingException e) {
            assertEquals(404, e.getStatusCode());
        }
    }
}
