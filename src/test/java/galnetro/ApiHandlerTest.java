/*
 * Drives IoTApiHandler's entity, device and generic GET/POST calls against the local server that
 * CloudTestBase starts before each test, blocking on each answer through ok and failure. It checks
 * that results, error codes and concurrent answers reach the right callbacks. Type numbers are
 * passed as given; the server's store starts empty in every test.
 */
package galnetro;

import com.google.gson.JsonObject;

import org.junit.Test;

import java.util.Collection;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class ApiHandlerTest extends CloudTestBase {

    @Test
    public void entityJobsForEachType() throws Exception {
        signIn(USER, PASSWORD);
        for (int type : new int[]{2, 3, 5, 11, 12, 13}) {
            Named added = ok(a -> api.callApiAddEntity("{\"name\":\"first\"}", type, Named.class, a));
            // An explicit Answer<Named> parameter type is needed because the result is used in a
            // member access with no target type, so Java cannot infer T otherwise.
            assertEquals("first", ok((Answer<Named> a) -> api.callApiGetEntity(added.uuid, type, Named.class, a)).name);
            Named updated = ok(a -> api.callApiUpdateEntity("{\"uuid\":\"" + added.uuid + "\",\"name\":\"second\"}", type, Named.class, a));
            assertEquals("second", updated.name);
            Collection<Named> all = ok(a -> api.callApiGetEntities(type, Named.class, a));
            // Only one entity per type exists at this point, so the first element of the list is
            // the one just renamed to "second".
            assertEquals("second", all.iterator().next().name);
            assertEquals(added.uuid, ok((Answer<Named> a) -> api.callApiDeleteEntity("{\"uuid\":\"" + added.uuid + "\"}", type, Named.class, a)).uuid);
            // After the delete, reading the same uuid must give 404 rather than the old entity.
            assertEquals(404, failure((Answer<Named> a) -> api.callApiGetEntity(added.uuid, type, Named.class, a)));
        }
        assertTrue(ok((Answer<Collection<Named>> a) -> api.callApiGetEntities(9, Named.class, a)).isEmpty());
        assertEquals(404, failure((Answer<Named> a) -> api.callApiDeleteEntity("{\"uuid\":\"none\"}", 9, Named.class, a)));
    }

    @Test
    public void deviceAddThenGetById() throws Exception {
        signIn(USER, PASSWORD);
        Named device = ok(a -> api.callApiAddDevice("endpoint-1", "{\"name\":\"lamp\"}", 0, Named.class, a));
        assertEquals("endpoint-1", device.endpoint);
        Named read = ok(a -> api.callApiGetEntity(device.uuid, 1, Named.class, a));
        assertEquals("lamp", read.name);
        assertEquals("endpoint-1", read.endpoint);
    }

    @Test
    public void concurrentCallsAreAnsweredToTheirOwnCallers() throws Exception {
        signIn(USER, PASSWORD);
        Named location = ok(a -> api.callApiAddEntity("{\"name\":\"home\"}", 3, Named.class, a));
        Answer<Collection<Named>> locations = new Answer<>();
        Answer<Collection<Named>> groups = new Answer<>();
        // Both calls are in flight before either answer is awaited, so a mix-up between them would
        // show as the wrong list or the wrong count.
        api.callApiGetEntities(3, Named.class, locations);
        api.callApiGetEntities(2, Named.class, groups);
        assertEquals(location.uuid, locations.get(10, TimeUnit.SECONDS).iterator().next().uuid);
        assertTrue(groups.get(10, TimeUnit.SECONDS).isEmpty());
        // The pause gives a second, late delivery time to arrive before the counters are read,
        // since Answer.complete would silently ignore it.
        Thread.sleep(200);
        assertEquals(1, locations.calls.get());
        assertEquals(1, groups.calls.get());
    }

    @Test
    public void genericGetAndPost() throws Exception {
        signIn(USER, PASSWORD);
        String key = auth.getAuthApiKey();
        // The URL templates take the API key through String.format; after one post, the sync
        // counts report one entry under "group".
        JsonObject posted = ok(a -> api.callApiPost(String.format(ApiUrls.groupAddUrl, key), "{\"name\":\"g\"}", JsonObject.class, a));
        assertEquals("g", posted.get("name").getAsString());
        JsonObject counts = ok(a -> api.callApiGet(String.format(ApiUrls.syncInfoGetUrl, key), JsonObject.class, a));
        assertEquals(1, counts.get("group").getAsInt());
    }

    @Test
    public void cloudConfigNeedsOnlyTheAppKey() throws Exception {
        // Runs without any sign-in, so success shows that fetching the cloud config needs no
        // access token.
        JsonObject config = ok(a -> api.callApiGetCloudConfig("authen/none", AuthUrls.appKeyUrl, JsonObject.class, a));
        assertEquals("appkey", config.get("appKey").getAsString());
        assertEquals(404, failure((Answer<JsonObject> a) -> api.callApiGetCloudConfig("authen/none", null, JsonObject.class, a)));
    }

    @Test
    public void failuresReachTheCallback() throws Exception {
        assertEquals(401, failure((Answer<Collection<Named>> a) -> api.callApiGetEntities(3, Named.class, a)));
        // Rebuilding the cloud with the wrong app secret makes password sign-in fail with 401.
        cloud("wrong");
        assertEquals(401, failure((Answer<Void> a) -> auth.signIn(USER, PASSWORD, null, null, a)));
    }
}
