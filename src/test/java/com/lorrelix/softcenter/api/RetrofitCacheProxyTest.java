/*
 * Tests RetrofitCacheProxy wrapped around a real Retrofit ApiService, which talks to a local JDK
 * HttpServer. The server answers every request with mBody and counts requests in mHits, so each
 * test decides whether a call was served from the cache by comparing that count. categories turns
 * a response into "result:listSize", and expireAll makes stored entries stale by clearing the
 * proxy's shared-preferences file for DIR. The tests cover replay of a fresh answer, refetch of a
 * stale one, replay of a stale answer when offline, and calls that always go to the server.
 */
package com.lorrelix.softcenter.api;

import android.content.Context;
import android.net.ConnectivityManager;

import com.lorrelix.softcenter.bean.ListBean;
import com.lorrelix.softcenter.bean.ResultBean;
import com.lorrelix.softcenter.bean.meta.CategoryMeta;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicInteger;

import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

import static com.lorrelix.softcenter.Ui2Screens.wifi;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The response cache in front of the store API: what it keeps, for how long, and what it replays offline. */
@RunWith(RobolectricTestRunner.class)
public class RetrofitCacheProxyTest {
    /**
     * DIR names the proxy's cache, and the same value ends the shared-preferences file name that
     * expireAll clears.
     */
    private static final String DIR = "cache_proxy_test";
    private final Context mApp = RuntimeEnvironment.getApplication();
    /**
     * The HttpServer handler runs on the server's own thread, so the count is kept atomically.
     */
    private final AtomicInteger mHits = new AtomicInteger();
    /**
     * Written by the test thread and read by the handler thread, hence volatile; each test sets it
     * before the first call.
     */
    private volatile String mBody;
    private HttpServer mServer;
    private ApiService mApi;

    @Before
    public void setUp() throws Exception {
        // The proxy sees an active network; the offline test later takes it away.
        wifi();
        // Port 0 asks for any free port, and the real port is read back for the base URL.
        mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        mServer.createContext("/", ex -> {
            mHits.incrementAndGet();
            byte[] body = mBody.getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(200, body.length);
            try (OutputStream out = ex.getResponseBody()) {
                out.write(body);
            }
        });
        mServer.start();
        // GsonConverterFactory and RxJavaCallAdapterFactory let the service methods return
        // Observables of parsed beans, which the tests then block on.
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl("http://127.0.0.1:" + mServer.getAddress().getPort() + "/")
                .client(new OkHttpClient())
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .build();
        // Every call in the tests goes through this proxy, never straight to the Retrofit service.
        mApi = RetrofitCacheProxy.createInstance(mApp, retrofit.create(ApiService.class), ApiService.class, DIR);
    }

    @After
    public void tearDown() {
        mServer.stop(0);
    }

    private String categories(int id) {
        // toBlocking().first() waits on the test thread for the first emission, whether it comes
        // from the cache or from the server.
        ResultBean<ListBean<CategoryMeta>> result = mApi.getListCategory(id, 1).toBlocking().first();
        // Example: result 0 with one category gives "0:1"; a failure without data gives "-1:null".
        return result.getResult() + ":" + (result.getData() == null ? null : result.getData().getList().size());
    }

    private void expireAll() {
        // commit writes synchronously, so the next call already finds every entry expired.
        mApp.getSharedPreferences("response_save_tp_shared_pref_" + DIR, Context.MODE_PRIVATE).edit().clear().commit();
    }

    @Test
    public void freshAnswerIsReplayedStaleOneRefetched() {
        mBody = "{\"result\":0,\"data\":{\"list\":[{\"category_id\":3,\"name\":\"Tools\"}]}}";
        assertEquals("0:1", categories(11));
        // The second identical call is answered from the cache, so the server has been hit only
        // once.
        assertEquals("0:1", categories(11));
        assertEquals(1, mHits.get());
        // A different category id is a different cache entry, so the server is asked again.
        categories(12);
        assertEquals("other arguments, other entry", 2, mHits.get());
        expireAll();
        // Once expired and back online, the entry is fetched again: the third hit.
        categories(11);
        assertEquals(3, mHits.get());
    }

    @Test
    public void offlineReplaysEvenStaleAnswer() {
        mBody = "{\"result\":0,\"data\":{\"list\":[{\"category_id\":3,\"name\":\"Tools\"}]}}";
        categories(11);
        expireAll();
        ConnectivityManager cm = (ConnectivityManager) mApp.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network is how the proxy sees the device as offline.
        shadowOf(cm).setActiveNetworkInfo(null);
        // The server now answers with an empty list, so the "0:1" below can only come from the
        // expired cached entry; the unchanged hit count confirms this.
        mBody = "{\"result\":0,\"data\":{\"list\":[]}}";
        assertEquals("0:1", categories(11));
        assertEquals(1, mHits.get());
    }

    @Test
    public void emptyListsFailuresAndUncachedCallsAlwaysAskTheServer() {
        mBody = "{\"result\":0,\"data\":{\"list\":[]}}";
        // An empty list is not kept, so the repeat call also reaches the server: two hits.
        categories(11);
        assertEquals("0:0", categories(11));
        assertEquals(2, mHits.get());
        mBody = "{\"result\":-1,\"message\":\"busy\"}";
        // A failed result (-1 with no data) is not kept either, making hits three and four.
        categories(13);
        assertEquals("-1:null", categories(13));
        assertEquals(4, mHits.get());
        mBody = "{\"result\":0,\"data\":{\"list\":[{\"name\":\"Ana\",\"comment\":\"Fine\",\"timestamp\":1}]}}";
        // getUserComments is not cached at all, so the two calls bring the count to six even
        // though the answer is not empty.
        mApi.getUserComments(1001, 1, 10).toBlocking().first();
        assertEquals("Fine", mApi.getUserComments(1001, 1, 10).toBlocking().first().getData().getList().get(0).getComment());
        assertEquals(6, mHits.get());
    }
}
