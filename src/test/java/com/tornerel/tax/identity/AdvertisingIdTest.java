/*
 * Tests how IdentityCache and AdvertisingInfoLoader get an advertising id from a bound provider
 * service. Robolectric's bindService hooks hand back a Binder that answers every transaction. Off
 * the main thread an AIDL-style fetcher is used and its result is cached in IdentityCache.cached.
 * On the main thread a plain fetcher is used. When the provider cannot be bound there is no id and
 * nothing is cached. transactions records each call's code and which fetcher made it.
 */
package com.tornerel.tax.identity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.os.Binder;
import android.os.Parcel;

import com.tornerel.tax.StringDecoder;
import com.tornerel.tax.util.AdvertisingInfoLoader;
import com.tornerel.tax.util.oaid.AdIdInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class AdvertisingIdTest {
    private final Application app = RuntimeEnvironment.getApplication();
    // The provider's component: the fetchers name it with the same hidden calls.
    private final ComponentName provider = new ComponentName(
            StringDecoder.decode(new byte[]{}, new byte[]{}), StringDecoder.decode(new byte[]{}, new byte[]{}));
    private final List<String> transactions = new ArrayList<>();

    /** The device's id provider service: it answers every id transaction with the id it is given. */
    private Binder providerAnswering(String id) {
        // Replies in the usual AIDL layout: the no-exception marker first, then the id string.
        return new Binder() {
            @Override
            protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) {
                // The AIDL fetcher sends the caller's package and signature; the plain one sends nothing.
                transactions.add(code + (data.dataSize() > 0 ? " aidl" : " plain"));
                reply.writeNoException();
                reply.writeString(id);
                return true;
            }
        };
    }

    @Before
    public void clearCache() {
        // The cache is cleared so each test loads afresh. onServiceConnected is then called inside
        // bindService, so binding completes before bindService returns.
        IdentityCache.cached = null;
        shadowOf(app).setBindServiceCallsOnServiceConnectedDirectly(true);
    }

    @Test
    public void aidlProviderAnswersOffTheMainThreadAndIsLoadedOnce() throws Exception {
        shadowOf(app).setComponentNameAndServiceForBindService(provider, providerAnswering("oaid-1"));
        AtomicReference<AdIdInfo> info = new AtomicReference<>();
        // Loading on a separate thread takes the off-main-thread path, and join waits for it to
        // finish.
        Thread worker = new Thread(() -> info.set(IdentityCache.loadInfo(app)));
        worker.start();
        worker.join();

        assertEquals("oaid-1", info.get().id);
        // The result is marked as not limiting ad tracking.
        assertFalse(info.get().limitAdTracking);
        assertEquals(Arrays.asList("1 aidl"), transactions);

        shadowOf(app).setComponentNameAndServiceForBindService(provider, providerAnswering("oaid-2"));
        // The provider now answers "oaid-2", but the cached "oaid-1" comes back and no new
        // transaction is recorded.
        assertEquals("oaid-1", AdvertisingInfoLoader.getAdvertisingId(app));
        assertEquals(Arrays.asList("1 aidl"), transactions);
    }

    @Test
    public void onTheMainThreadThePlainServiceAnswers() {
        shadowOf(app).setComponentNameAndServiceForBindService(provider, providerAnswering("oaid-svc"));
        // On the main thread, with the cache empty, the id comes through a single plain
        // transaction.
        assertEquals("oaid-svc", AdvertisingInfoLoader.getAdvertisingId(app));
        assertFalse(AdvertisingInfoLoader.isLimitAdTrackingEnabled(app));
        assertEquals(Arrays.asList("1 plain"), transactions);
    }

    @Test
    public void withoutProviderThereIsNoIdAndNothingIsCached() {
        // The provider cannot be bound, so loadInfo gives null, the cache stays empty, and
        // getAdvertisingId returns "" instead of null.
        shadowOf(app).declareComponentUnbindable(provider);
        assertNull(IdentityCache.loadInfo(app));
        assertNull(IdentityCache.cached);
        assertEquals("", AdvertisingInfoLoader.getAdvertisingId(app));
    }
}
