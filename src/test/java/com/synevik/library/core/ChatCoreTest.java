/*
 * Drives the chat SDK through its static SyneVik entry points against CHAT, the test backend that
 * records requests, customers, events and logouts. Each call that answers through a Callback
 * becomes a blocking step: the answer is parked in an AtomicReference and polled with await, which
 * also runs queued main-looper work so the SDK's callbacks can fire. Tests wait for the READY
 * state first, then register a customer with setUser before using customer-bound calls such as
 * ping, event tracking, unread counts, connect and logout.
 */
package com.synevik.library.core;

import static com.solrivan.mobile.TestSolrivanApplication.CHAT;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.synevik.library.core.models.user.HCUser;

import java.util.Collections;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/** The chat SDK as the app's start initialises it, against the chat backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ChatCoreTest {

    /**
     * Polls the condition for up to 15 seconds, idling the main looper and sleeping 20 ms between
     * checks. On timeout the error carries the SDK state and every request CHAT has recorded,
     * which shows how far the flow got. The other SDK test files import it statically.
     */
    static void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out; SDK state " + SyneVik.getState() + ", stand-in saw " + CHAT.requests);
            // Work the SDK posts to the main thread only runs when the looper is idled here, so
            // without this step the condition could never turn true.
            ShadowLooper.idleMainLooper();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** The SDK's user as it stands after the call, once the stand-in has answered. */
    static HCUser setUser(HCUser user) {
        // Null means no answer yet, which is what the await below waits on; onError throws an
        // AssertionError instead of setting a result.
        AtomicReference<HCUser> result = new AtomicReference<>();
        SyneVik.updateUser(user, new Callback<HCUser>() {
            @Override
            public void onSuccess(HCUser updated) {
                result.set(updated);
            }

            @Override
            public void onError(String message) {
                throw new AssertionError(message);
            }
        });
        await(() -> result.get() != null);
        return result.get();
    }

    private static void logout() {
        // Starts false so await blocks until onSuccess flips it.
        AtomicReference<Boolean> done = new AtomicReference<>(false);
        SyneVik.logout(new Callback<Object>() {
            @Override
            public void onSuccess(Object result) {
                done.set(true);
            }
        });
        await(done::get);
    }

    @Test
    public void appStartLoadsTheApplicationAndItsSocket() {
        await(() -> SyneVik.getState() == SyneVik.State.READY);
        // The application with id 7 must be fetched during start-up; on failure the message lists
        // every recorded request.
        assertTrue(CHAT.requests.toString(), CHAT.requests.contains("GET /api/v2/applications/7"));
        await(() -> CHAT.socketClients() > 0);
    }

    private static HCUser registered() {
        await(() -> SyneVik.getState() == SyneVik.State.READY);
        // Waits for READY and then registers a customer through updateUser, returning the user as
        // the SDK holds it after the backend's answer, including its server id.
        return setUser(new HCUser("viewer-1", "Ada Viewer", "ada@example.org", null, null, null));
    }

    private static Integer unreadChats() {
        AtomicReference<Integer> unread = new AtomicReference<>();
        SyneVik.getUnreadChatsCount(new Callback<Integer>() {
            @Override
            public void onSuccess(Integer count) {
                unread.set(count);
            }
        });
        await(() -> unread.get() != null);
        return unread.get();
    }

    @Test
    public void registeredCustomerIsPingedAndUpdated() {
        HCUser user = registered();
        // The server id is the key CHAT stores customers under, so reading the email back proves
        // the update reached the backend.
        int customer = user.getServerId();
        assertEquals("ada@example.org", CHAT.customers.get(customer).get("email").getAsString());
        // the ping loop pings a registered customer every 30 s while the app is in front
        ShadowLooper.idleMainLooper(30, java.util.concurrent.TimeUnit.SECONDS);
        // Advancing the looper clock by 30 seconds fires the scheduled ping; await then lets the
        // request itself arrive.
        await(() -> CHAT.requests.contains("GET /api/v2/ping"));

        user.setName("Ada Lovelace");
        // The second update is read back under the same server id, so it changes the existing
        // customer record.
        setUser(user);
        assertEquals("Ada Lovelace", CHAT.customers.get(customer).get("name").getAsString());
    }

    @Test
    public void eventIsTrackedForTheCustomersDevice() {
        registered();
        SyneVik.trackEvent("watched", Collections.singletonMap("movie", "42"));
        // trackEvent takes no callback, so the test polls CHAT's recorded events until the event
        // name appears.
        await(() -> CHAT.events.toString().contains("watched"));
    }

    @Test
    public void unreadChatsAreCountedOnceTheCustomerExists() {
        await(() -> SyneVik.getState() == SyneVik.State.READY);
        assertEquals(Integer.valueOf(0), unreadChats()); // no customer yet: the SDK answers 0 without asking
        int customer = registered().getServerId();
        // Opens a chat for the new customer and posts an agent message, which the unread count
        // then reports as 1.
        CHAT.agentReply(CHAT.openChat(customer).get("id").getAsInt(), "How can we help?");
        assertEquals(Integer.valueOf(1), unreadChats());
    }

    /** Connects and waits until connect answers that the stored session is restored. */
    private static void connect() {
        AtomicReference<Boolean> restored = new AtomicReference<>(false);
        SyneVik.connect(new Callback<Object>() {
            @Override
            public void onSuccess(Object result) {
                restored.set(true);
            }
        });
        await(restored::get);
    }

    @Test
    public void connectAnswersOnceTheStoredSessionIsRestored() {
        registered();
        // The only check is that connect's onSuccess fires for a stored, registered customer.
        connect();
    }

    @Test
    public void aChatTheApplicationHidesIsReportedHidden() {
        registered();
        // CHAT is shared static state, so the finally block restores chatVisible for later tests
        // even when an assertion fails.
        CHAT.application().addProperty("chatVisible", false);
        try {
            connect();
            // the state is set right after the callback
            assertEquals(SyneVik.State.HIDDEN, SyneVik.getState());
        } finally {
            CHAT.application().addProperty("chatVisible", true);
        }
    }

    @Test
    public void logoutEndsTheCustomersSession() {
        int customer = registered().getServerId();
        logout();
        // CHAT records the ids of customers that logged out, and the SDK holds no user afterwards.
        assertTrue(CHAT.loggedOut.contains(customer));
        assertNull(SyneVik.getUser());
    }
}
