/*
 * Stand-in for the gateway library's PolicyReader: fetches the gateway policy of a device in the
 * background. Arguments are the gateway URI, username, password and access code; the policy is
 * asked for at "policy" under the gateway URI, with the access code as the query parameter
 * accessCode, answering the gateway's authentication challenge with the credentials. Subclasses
 * get the PolicyResult in onPostExecute.
 */
package com.roverapps.roverlink.roverlink;

import android.os.AsyncTask;

import ch.boye.httpclientandroidlib.HttpResponse;
import ch.boye.httpclientandroidlib.auth.UsernamePasswordCredentials;
import ch.boye.httpclientandroidlib.client.methods.HttpGet;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import org.apache.http.util.EntityUtils;

import java.io.IOException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

public class PolicyReader extends AsyncTask<String, Void, PolicyResult> {

    @Override
    protected PolicyResult doInBackground(String... args) {
        String gatewayUri = args[0];
        String policyUri = gatewayUri + (gatewayUri.endsWith("/") ? "" : "/") + "policy?accessCode="
                + URLEncoder.encode(args[3], StandardCharsets.UTF_8);
        try {
            RLHttpClient client = new RLHttpClient();
            client.setCredentials(new UsernamePasswordCredentials(args[1], args[2]));
            HttpResponse res = client.execute(new HttpGet(policyUri));
            int statusCode = res.getStatusLine().getStatusCode();
            if (statusCode < 200 || statusCode >= 300) {
                return new PolicyResult(res.getStatusLine().toString(), null);
            }
            String body = EntityUtils.toString(res.getEntity(), StandardCharsets.UTF_8);
            return new PolicyResult(null, new Gson().fromJson(body, PolicyContent.class));
        } catch (IOException e) {
            return new PolicyResult(e.toString(), null);
        } catch (JsonParseException e) {
            return new PolicyResult(e.toString(), null);
        }
    }
}
