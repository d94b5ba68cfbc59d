/*
 * Opens the parents screen over the home activity and checks each of its actions: mail choosers,
 * web pages stacked over it, the store link, and the email sign-up run against a local
 * SignupServer. The sign-up address is passed through a system property. The After hook stops any
 * server and clears that property after every test, so it never reaches later tests in the same
 * JVM.
 */
package com.obdavo.littledot;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;

import java.util.Arrays;
import java.util.Collections;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import signup.SignupServer;

@RunWith(RobolectricTestRunner.class)
public class ParentsFragmentTest {
    private HomeActivity mHome;
    private SignupServer mServer;

    private void openParents() {
        mHome = Robolectric.buildActivity(HomeActivity.class).setup().get();
        mHome.findViewById(R.id.btnParents).performClick();
        shadowOf(getMainLooper()).idle();
    }

    /** Opens the parents' screen with the sign-up pointed at the server. */
    private void openParents(SignupServer server) {
        // Set before the screen opens, so the sign-up sees the server's address.
        System.setProperty("littledot.subscribe_url", server.getUrl());
        openParents();
    }

    private View topView(int id) {
        // Looks only inside the fragment now on top of the content. The parents screen stays
        // beneath an opened page, and an activity-wide search could reach its views.
        return mHome.getSupportFragmentManager().findFragmentById(android.R.id.content).getView().findViewById(id);
    }

    @After
    public void stopServer() {
        // Only the sign-up tests start a server; the others leave this null.
        if (mServer != null) {
            mServer.stop();
        }
        System.clearProperty("littledot.subscribe_url");
    }

    @Test
    public void emailAndTellAFriendOpenAMailChooser() {
        openParents();
        for (int id : new int[] {R.id.btnEmail, R.id.btnTell}) {
            mHome.findViewById(id).performClick();
            Intent chooser = shadowOf(mHome).getNextStartedActivity();
            assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
            // The chooser carries the actual mail intent as its extra.
            Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
            assertEquals(Intent.ACTION_SENDTO, mail.getAction());
            assertEquals("mailto:support@company.example", mail.getDataString());
        }
    }

    @Test
    public void webPagesOpenOverTheScreenAndTheirBackClosesJustThePage() {
        openParents();
        String[] urls = {"http://www.brand.example", "https://www.facebook.com/examplepage",
                "http://www.brand.example/privacy"};
        int[] buttons = {R.id.btnWebsite, R.id.btnFb, R.id.privacy};
        // Each button's expected page sits at the same index in urls.
        for (int i = 0; i < buttons.length; i++) {
            topView(buttons[i]).performClick();
            shadowOf(getMainLooper()).idle();
            WebView web = (WebView) topView(R.id.webView);
            assertEquals(urls[i], shadowOf(web).getLastLoadedUrl());

            topView(R.id.btnBack).performClick();
            shadowOf(getMainLooper()).idle();
            // Back on a page removes only that page, so the parents screen and its rate button
            // remain.
            assertNull(mHome.findViewById(R.id.webView));
            assertNotNull(topView(R.id.btnRate));
        }
        // With no page open, back leaves the parents screen and shows home again.
        topView(R.id.btnBack).performClick();
        shadowOf(getMainLooper()).idle();
        assertNull(mHome.findViewById(R.id.btnRate));
        assertTrue(mHome.findViewById(R.id.btnParents).isShown());
    }

    @Test
    public void rateOpensTheStorePage() {
        openParents();
        mHome.findViewById(R.id.btnRate).performClick();
        Intent store = shadowOf(mHome).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        // The store link names the app's own package.
        assertEquals("market://details?id=com.obdavo.littledot", store.getDataString());
    }

    /** Types the address, taps sign-up and waits for the reply to reach the screen. */
    private void signUp(String email) throws InterruptedException {
        EditText input = (EditText) mHome.findViewById(R.id.inputEmail);
        input.setText(email);
        mHome.findViewById(R.id.btnSubscribe).performClick();
        // Waits while the input is disabled, polling up to 200 times 25 ms (about five seconds).
        // Each round idles the looper so that a reply posted back to the main thread can run. If
        // the input was never disabled, as with a refused address, the loop ends at once.
        for (int i = 0; i < 200 && !input.isEnabled(); i++) {
            Thread.sleep(25);
            shadowOf(getMainLooper()).idle();
        }
        // A hidden progress view shows that the request, if one was made, has finished.
        assertEquals(View.GONE, mHome.findViewById(R.id.progress).getVisibility());
    }

    @Test
    public void signUpReachesTheServerAndShowsSuccess() throws Exception {
        mServer = new SignupServer(0);
        openParents(mServer);
        View success = mHome.findViewById(R.id.tvSuccess);
        assertEquals(View.GONE, success.getVisibility());
        signUp("parent@example.com");
        // Exactly one address reached the server.
        assertEquals(Arrays.asList("parent@example.com"), mServer.getEmails());
        assertEquals(View.VISIBLE, success.getVisibility());
        // On success the input is hidden and the success text shows.
        assertEquals(View.GONE, mHome.findViewById(R.id.inputEmail).getVisibility());
    }

    @Test
    public void anEmptyOrMalformedAddressShowsAnErrorAndSendsNothing() throws Exception {
        mServer = new SignupServer(0);
        openParents(mServer);
        EditText input = (EditText) mHome.findViewById(R.id.inputEmail);
        for (String email : new String[] {"", "parent@", "not an address"}) {
            // Clears the previous error, so the check below sees only this attempt's error.
            input.setError(null);
            signUp(email);
            // Empty, half and space-filled addresses all get the same invalid-address message.
            assertEquals(mHome.getString(R.string.err_subscribe_invalid), String.valueOf(input.getError()));
        }
        // Gives any stray request time to arrive before checking that the server received none.
        Thread.sleep(100);
        assertEquals(Collections.emptyList(), mServer.getEmails());
        assertEquals(View.GONE, mHome.findViewById(R.id.tvSuccess).getVisibility());
    }

    @Test
    public void aFailedPostShowsTheProblem() throws Exception {
        SignupServer gone = new SignupServer(0);
        // A stopped server makes the post fail.
        gone.stop();
        openParents(gone);
        signUp("parent@example.com");
        assertEquals(mHome.getString(R.string.err_subscribe_problem), ShadowToast.getTextOfLatestToast());
        // After a failure the form stays up and no success text shows.
        assertTrue(mHome.findViewById(R.id.inputEmail).isShown());
        assertFalse(mHome.findViewById(R.id.tvSuccess).isShown());
    }
}
