/*
 * Plain JUnit tests that call small library classes directly and check their output. The classes
 * covered are the key-value pair, the exception context text, PEM output, the Retrofit notifiers
 * and the header interceptor. pair() builds a pair that supplies only its two values, so
 * comparison and equality come from KeyValuePair itself. lengths() turns PEM body lines into their
 * lengths for one comparison.
 */
package com.obroria.vpn;

import org.bouncycastle.util.encoders.Base64;
import org.bouncycastle.util.io.pem.PemHeader;
import org.bouncycastle.util.io.pem.PemObject;
import org.junit.Test;

import java.io.IOException;
import java.io.StringWriter;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import app.network.HeaderInterceptor;
import collections.pair.KeyValuePair;
import exception.context.ExceptionContext;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;
import retrofit.callbacks.FailureNotifier;
import retrofit.callbacks.ResponseNotifier;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Retrofit;
import retrofit2.converter.scalars.ScalarsConverterFactory;
import retrofit2.http.GET;
import security.pem.PemWriter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/** The first commit's library pieces, each doing its job when called. */
public class LibraryPiecesTest {

    @Test
    public void pairsCompareLeftThenRightAndEqualAnyEntryWithSameKeyAndValue() {
        // The left value decides first: "a" is before "b" even though "z" is after "a".
        assertTrue(pair("a", "z").compareTo(pair("b", "a")) < 0);
        assertTrue(pair("b", "a").compareTo(pair("a", "z")) > 0);
        // With equal left values, the right value decides.
        assertTrue(pair("a", "b").compareTo(pair("a", "c")) < 0);
        assertEquals(0, pair("a", "b").compareTo(pair("a", "b")));

        Map.Entry<String, Object> entry = new AbstractMap.SimpleEntry<>("k", "v");
        // Equality holds in both directions, and the hash codes match, as the Map.Entry contract
        // requires; so a pair and a plain entry count as the same key in a hash set.
        assertTrue(pair("k", "v").equals(entry));
        assertTrue(entry.equals(pair("k", "v")));
        assertEquals(entry.hashCode(), pair("k", "v").hashCode());
        assertNotEquals(pair("k", "v"), new AbstractMap.SimpleEntry<>("k", "w"));
        assertNotEquals(pair("k", "v"), new AbstractMap.SimpleEntry<>("j", "v"));
    }

    @Test
    public void exceptionContextNumbersEntriesUnderTheMessage() {
        ExceptionContext context = new ExceptionContext();
        // With no entries, format returns the message unchanged.
        assertEquals("Failed", context.format("Failed"));

        context.entries.add(pair("user", "bob"));
        // A null value is written as "null".
        context.entries.add(pair("id", null));
        // A value whose toString throws must not stop the formatting; the exception text appears
        // in place of the value.
        context.entries.add(pair("bad", new Object() {
            @Override
            public String toString() {
                throw new IllegalStateException("no text");
            }
        }));
        String text = context.format("Failed");

        // Entries are numbered from 1, each on its own tab-indented line in brackets, under an
        // "Exception Context:" heading below the message.
        assertTrue(text, text.startsWith("Failed\nException Context:\n\t[1:user=bob]\n\t[2:id=null]\n"
                + "\t[3:bad=Exception thrown on toString(): java.lang.IllegalStateException: no text"));
        assertTrue(text, text.endsWith("]\n---------------------------------"));
        // With a null message the text starts at the heading itself.
        assertTrue(context.format(null).startsWith("Exception Context:\n\t[1:"));
    }

    @Test
    public void pemWriterPutsCertificateBetweenBoundariesInLinesOfAtMost64() throws IOException {
        byte[] content = new byte[200];
        // i * 7 cast to byte wraps above 127, so the content covers many different byte values.
        for (int i = 0; i < content.length; i++) content[i] = (byte) (i * 7);
        StringWriter out = new StringWriter();
        try (PemWriter writer = new PemWriter(out)) {
            writer.writeCertificate(new PemObject("CERTIFICATE",
                    Collections.singletonList(new PemHeader("Proc-Type", "4,CRL")), content));
        }

        // Splitting on any line break accepts both \n and \r\n endings.
        List<String> lines = Arrays.asList(out.toString().split("\\R"));
        assertEquals("-----BEGIN CERTIFICATE-----", lines.get(0));
        // The header line is followed by a blank line that separates it from the Base64 body.
        assertEquals(Arrays.asList("Proc-Type: 4,CRL", ""), lines.subList(1, 3));
        assertEquals("-----END CERTIFICATE-----", lines.get(lines.size() - 1));
        List<String> body = lines.subList(3, lines.size() - 1);
        // 200 bytes are 268 Base64 characters: four full lines and one of 12.
        assertEquals(Arrays.asList(64, 64, 64, 64, 12), lengths(body));
        // Joining the body lines and decoding them must give back the original bytes.
        assertTrue(Arrays.equals(content, Base64.decode(String.join("", body))));
    }

    @Test
    public void responseIsDeliveredUnlessCancelledAndFailureAlways() {
        // The call is never executed; the notifiers are run by hand with the call and callback.
        Call<String> call = new Retrofit.Builder().baseUrl("http://127.0.0.1/")
                .addConverterFactory(ScalarsConverterFactory.create()).build().create(Api.class).get();
        List<Object> delivered = new ArrayList<>();
        Callback<String> callback = new Callback<String>() {
            @Override
            public void onResponse(Call<String> c, retrofit2.Response<String> response) {
                assertSame(call, c);
                delivered.add(response);
            }

            @Override
            public void onFailure(Call<String> c, Throwable t) {
                assertSame(call, c);
                delivered.add(t);
            }
        };
        retrofit2.Response<String> response = retrofit2.Response.success("body");
        IllegalStateException failure = new IllegalStateException("down");

        // Before cancel, each notifier passes its own object to the matching callback.
        new ResponseNotifier<>(call, callback, response).run();
        new FailureNotifier<>(call, callback, failure).run();
        assertEquals(Arrays.asList(response, failure), delivered);

        delivered.clear();
        // After cancel, ResponseNotifier reports an IOException with the message "Canceled"
        // through onFailure instead of the response. FailureNotifier still passes on the original
        // failure.
        call.cancel();
        new ResponseNotifier<>(call, callback, response).run();
        new FailureNotifier<>(call, callback, failure).run();
        assertEquals(2, delivered.size());
        assertEquals("Canceled", ((IOException) delivered.get(0)).getMessage());
        assertSame(failure, delivered.get(1));
    }

    @Test
    public void headerInterceptorAddsEachNonNullHeader() throws IOException {
        Map<String, String> headers = new LinkedHashMap<>();
        // Insertion order is kept, and X-Missing has a null value.
        headers.put("X-Token", "t1");
        headers.put("X-Missing", null);
        headers.put("X-App", "vpn");
        List<Request> seen = new ArrayList<>();
        // The last interceptor answers in place of the network.
        OkHttpClient client = new OkHttpClient.Builder()
                .addInterceptor(new HeaderInterceptor(headers))
                .addInterceptor(chain -> {
                    // Records the request as it looks after HeaderInterceptor has run.
                    seen.add(chain.request());
                    return new Response.Builder().request(chain.request()).protocol(Protocol.HTTP_1_1)
                            .code(200).message("OK").body(ResponseBody.create(new byte[0], (MediaType) null)).build();
                }).build();

        // The request already carries X-Token "t0".
        client.newCall(new Request.Builder().url("http://127.0.0.1/").header("X-Token", "t0").build()).execute().close();

        Request sent = seen.get(0);
        // The interceptor adds headers rather than replacing them, so both values are sent, the
        // original first.
        assertEquals(Arrays.asList("t0", "t1"), sent.headers("X-Token"));
        assertEquals("vpn", sent.header("X-App"));
        // A header whose value is null is not added.
        assertNull(sent.header("X-Missing"));
    }

    interface Api {
        /**
         * One GET method gives Retrofit something to build a Call from; it is never sent.
         */
        @GET("list")
        Call<String> get();
    }

    private static KeyValuePair<String, Object> pair(String left, Object right) {
        // Supplies only left, right and a setValue that refuses changes.
        return new KeyValuePair<String, Object>() {
            @Override
            public String left() {
                return left;
            }

            @Override
            public Object right() {
                return right;
            }

            @Override
            public Object setValue(Object value) {
                throw new UnsupportedOperationException();
            }
        };
    }

    private static List<Integer> lengths(List<String> lines) {
        List<Integer> lengths = new ArrayList<>();
        for (String line : lines) lengths.add(line.length());
        return lengths;
    }
}
