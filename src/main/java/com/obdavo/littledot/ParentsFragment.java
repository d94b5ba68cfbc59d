/*
 * Runs the parents screen. Its buttons open a mail chooser, the store listing for this package or
 * in-app web pages, and a form subscribes an email address by HTTP POST. Submitting validates the
 * address, disables the field and shows a spinner; SubmitEmailWorker then posts in the background,
 * and onPostExecute restores the UI and shows success text or a toast. Web pages open in
 * WebFragment, added over the activity content under the back stack name "web". That fragment
 * keeps this screen as its target so its back button can call closeWeb to pop the entry.
 */
package com.obdavo.littledot;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

public class ParentsFragment extends Fragment implements OnClickListener {
    public static final String TAG = "ParentsFragment";
    private static final boolean DEBUG = false;

    private static final String URL_WEB = "http://www.brand.example";
    private static final String URL_FACEBOOK = "https://www.facebook.com/examplepage";
    private static final String URL_PRIVACY = "http://www.brand.example/privacy";

    private static final String URL_SUBSCRIBE = "http://www.company.example/admin/appEmailCapture";
    private static final String APP_ID = "APP_ID_PLACEHOLDER";

    private static final String MAILTO_EMAIL = "mailto:support@company.example";

    /**
     * One client per fragment instance, reused by every submit.
     */
    private HttpClient mHttpClient = new DefaultHttpClient();

    private EditText mInputEmail;
    private TextView mTvSuccess;
    private ProgressBar mProgress;

    private SubmitEmailWorker mWorker;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_parents, container, false);
        root.findViewById(R.id.btnBack).setOnClickListener(this);
        root.findViewById(R.id.btnRate).setOnClickListener(this);
        root.findViewById(R.id.btnTell).setOnClickListener(this);
        root.findViewById(R.id.btnEmail).setOnClickListener(this);
        root.findViewById(R.id.btnWebsite).setOnClickListener(this);
        root.findViewById(R.id.btnFb).setOnClickListener(this);
        root.findViewById(R.id.privacy).setOnClickListener(this);
        root.findViewById(R.id.btnSubscribe).setOnClickListener(this);
        mInputEmail = (EditText)root.findViewById(R.id.inputEmail);
        mTvSuccess = (TextView)root.findViewById(R.id.tvSuccess);
        mProgress = (ProgressBar)root.findViewById(R.id.progress);

        return root;
    }

    @Override
    public void onClick(View v) {
        switch(v.getId()) {
        case R.id.btnBack:
            getFragmentManager().popBackStack();
            break;
        // The email and tell-a-friend buttons open the same support mail chooser.
        case R.id.btnEmail:
            launchEmail();
            break;
        case R.id.btnTell:
            launchEmail();
            break;
        case R.id.btnRate:
            // Opens the store details page for this app's own package name.
            startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("market://details?id=" + getActivity().getPackageName())));
            break;
        case R.id.btnSubscribe:
            submitEmail();
            break;
        case R.id.btnWebsite:
            openWeb(URL_WEB);
            break;
        case R.id.btnFb:
            openWeb(URL_FACEBOOK);
            break;
        case R.id.privacy:
            openWeb(URL_PRIVACY);
            break;
        }
    }

    private void launchEmail() {
        // ACTION_SENDTO with a mailto URI limits the chooser to mail apps and fills in the
        // address.
        Intent emailIntent = new Intent(Intent.ACTION_SENDTO);
        emailIntent.setData(Uri.parse(MAILTO_EMAIL));
        startActivity(Intent.createChooser(emailIntent, getString(R.string.send_email)));
    }

    private void submitEmail() {
        final String email = mInputEmail.getText().toString();
        // Empty text, or anything the platform email pattern rejects, shows an error on the field
        // and sends nothing.
        if (TextUtils.isEmpty(email) || !Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
            mInputEmail.setError(getString(R.string.err_subscribe_invalid));
        } else {
            // The field stays disabled and the spinner visible until onPostExecute, so the address
            // cannot be edited mid-request.
            mInputEmail.setEnabled(false);
            mProgress.setVisibility(View.VISIBLE);
            mWorker = (SubmitEmailWorker)new SubmitEmailWorker().execute(email);
        }
    }

    protected void openWeb(String url) {
        final WebFragment frag = WebFragment.newInstance(this, url);
        final FragmentManager fm = getFragmentManager();
        final FragmentTransaction ft = fm.beginTransaction();
        // The named entry lets closeWeb pop exactly this page; adding it to android.R.id.content
        // draws it over the whole activity.
        ft.add(android.R.id.content, frag).addToBackStack("web").commit();
    }

    protected void closeWeb() {
        final FragmentManager fm = getFragmentManager();
        // POP_BACK_STACK_INCLUSIVE removes the "web" entry itself as well as anything above it.
        fm.popBackStack("web", FragmentManager.POP_BACK_STACK_INCLUSIVE);
    }

    private class SubmitEmailWorker extends AsyncTask<String, Void, Boolean> {

        /**
         * Set by doInBackground on failure and read on the UI thread in onPostExecute.
         */
        Exception exception;

        @Override
        protected Boolean doInBackground(String... params) {
            boolean success = false;

            // Only the first parameter is used; submitEmail passes exactly one address.
            final String email = params[0];
            try {
                // The littledot.subscribe_url system property points the sign-up at another server.
                HttpPost httppost = new HttpPost(System.getProperty("littledot.subscribe_url", URL_SUBSCRIBE));

                List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
                // Form-encoded body fields: the app id, the address and a fixed msg value.
                nameValuePairs.add(new BasicNameValuePair("app_id", APP_ID));
                nameValuePairs.add(new BasicNameValuePair("email", email));
                nameValuePairs.add(new BasicNameValuePair("msg", "test"));
                httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));

                // Execute HTTP Post Request
                HttpResponse response = mHttpClient.execute(httppost);
                StatusLine statLine = response.getStatusLine();
                int status = statLine.getStatusCode();
                // Closing the body stream releases the connection so the shared client can serve
                // the next request.
                response.getEntity().getContent().close();
                // Only status 200 counts; any other code, such as 201 or 500, yields false with no
                // exception recorded.
                success = status == 200;
            } catch (Exception e) {
                // Any failure, from encoding to network, leaves success false and is kept for
                // onPostExecute.
                exception = e;
            }
            return success;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            if (isCancelled())
                return;

            // Runs on the UI thread; the input is re-enabled and the spinner hidden in both
            // outcomes.
            mInputEmail.setEnabled(true);
            mProgress.setVisibility(View.GONE);
            // Success swaps the field for the success text; otherwise the field stays filled so
            // the user can retry.
            if (exception == null && result) {
                mInputEmail.setText("");
                mInputEmail.setVisibility(View.GONE);
                mTvSuccess.setVisibility(View.VISIBLE);
            } else {
                Toast.makeText(getActivity(), R.string.err_subscribe_problem, Toast.LENGTH_SHORT).show();
            }
        }

    }

    public static class WebFragment extends Fragment {

        ProgressBar mProgressBar;
        private WebView mWebView;
        /**
         * Shows the progress bar while a page loads and keeps followed links inside this WebView.
         */
        private WebViewClient mWebViewClient = new WebViewClient() {

            @Override
            public void onPageFinished(WebView view, String url) {
                mProgressBar.setVisibility(View.GONE);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                mProgressBar.setVisibility(View.VISIBLE);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Each followed link is loaded in this same view.
                view.loadUrl(url);
                return false;
            }
        };

        /**
         * Stores the URL in the arguments bundle and sets the source as target fragment; the back
         * button later casts that target to ParentsFragment.
         */
        public static WebFragment newInstance(ParentsFragment source, String url) {
            WebFragment frag = new WebFragment();
            Bundle args = new Bundle();
            args.putString("url", url);
            frag.setArguments(args);

            frag.setTargetFragment(source, 0);
            return frag;
        }

        @SuppressLint("SetJavaScriptEnabled")
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View v = inflater.inflate(R.layout.fragment_web, container, false);
            v.findViewById(R.id.btnBack).setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    ((ParentsFragment)getTargetFragment()).closeWeb();
                }

            });
            mProgressBar = (ProgressBar)v.findViewById(R.id.progressBar);
            mWebView = (WebView)v.findViewById(R.id.webView);
            mWebView.setWebViewClient(mWebViewClient);
            mWebView.getSettings().setJavaScriptEnabled(true);
            // The URL comes from the arguments set in newInstance.
            mWebView.loadUrl(getArguments().getString("url"));
            return v;
        }

    }
}
