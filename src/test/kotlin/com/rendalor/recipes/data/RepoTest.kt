/*
 * Tests `Repo` wired with `Api`, `TokenStore` and `AppDb` against a `StubServer` started for this
 * test. It checks that the outbox keeps order and sorts out failures, and that concurrent calls
 * share a single token refresh. It also checks that a refused refresh signs out and that `pull`
 * fills the data flows. Each test starts signed in: the `recipes.base` property points at the
 * server, then a code is requested and verified and the first sync is awaited. After the test the
 * server stops and the property is cleared.
 */
package com.rendalor.recipes.data

import android.app.Application
import com.rendalor.recipes.stubs.StubServer
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import kotlinx.serialization.json.putJsonObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

/** The data layer against the stand-in server, joined as RecipesApp joins it. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class RepoTest {
    /**
     * JUnit builds a new instance for each test, so each test gets its own freshly started server.
     */
    private val server = StubServer().start()
    private lateinit var tokens: TokenStore
    private lateinit var repo: Repo

    /**
     * The 10 s timeout makes a flow that never matches fail the test with a timeout instead of
     * hanging it.
     */
    private suspend fun <T> Flow<T>.awaitFirst(predicate: (T) -> Boolean) = withTimeout(10_000) { first(predicate) }

    @Before
    fun signIn() = runBlocking<Unit> {
        // Set before `Api` and `Repo` are built. The outbox test later changes it mid-test to go
        // offline and back.
        System.setProperty("recipes.base", server.url)
        val app = RuntimeEnvironment.getApplication()
        tokens = TokenStore(app)
        repo = Repo(app, Api(tokens), tokens, AppDb.build(app))
        repo.requestCode("miriam", "miriam@example.com", "en")
        // Uses the code the server made for this address.
        repo.verifyCode("miriam", "miriam@example.com", server.codeFor("miriam@example.com")!!)
        repo.firstSyncDone.awaitFirst { it }
    }

    @After
    fun stop() {
        server.stop()
        System.clearProperty("recipes.base")
    }

    @Test
    fun outboxReplaysInOrderAndSortsOutFailures() = runBlocking {
        // A 5xx leaves the op at the head for another try.
        server.failNext(1, 503)
        repo.enqueue("POST", "/posts", """{"caption":"one"}""")
        // After the single 503, the op must still be queued with one attempt and not be marked
        // failed.
        assertFalse(repo.pending.awaitFirst { it.singleOrNull()?.attempts == 1 }.single().failed)

        // Offline leaves it too.
        System.setProperty("recipes.base", "http://127.0.0.1:9")
        repo.kickOutbox()
        repo.status.awaitFirst { it == SyncStatus.Offline }
        // Restored before the next ops are queued, so the replay below reaches the server.
        System.setProperty("recipes.base", server.url)

        // A refusal is marked failed and reported; the ops around it go through in order.
        val rejected = async(start = CoroutineStart.UNDISPATCHED) { repo.rejected.first() }
        repo.enqueue("DELETE", "/posts/missing", null)
        repo.enqueue("POST", "/posts", """{"caption":"two"}""")
        // Waits until only one op remains and it is failed. By then the first post and the second
        // one have both gone through.
        val left = repo.pending.awaitFirst { ops -> ops.size == 1 && ops[0].failed }
        assertEquals("/posts/missing", left.single().path)
        assertEquals(404, withTimeout(10_000) { rejected.await() }.status)
        // The server holds the captions in send order: "one", retried from the head, comes before
        // "two", queued after the refused DELETE.
        assertEquals(listOf("one", "two"), server.all("post").values.map { it.str("caption") })
    }

    @Test
    fun expiredTokenIsRefreshedOnceForConcurrentCalls() = runBlocking {
        server.expireAccessTokens()
        val before = server.refreshCount
        (1..5).map { async(Dispatchers.IO) { repo.call("GET", "/me/devices") } }.awaitAll()
        // The server must see exactly one refresh for all five calls.
        assertEquals(before + 1, server.refreshCount)
    }

    @Test
    fun refusedRefreshSignsOut() = runBlocking {
        server.expireAccessTokens()
        server.revokeRefreshTokens()
        // With the refresh token revoked as well, the call must fail with a 401 `ApiException`.
        val e = runCatching { repo.call("GET", "/me/devices") }.exceptionOrNull() as ApiException
        assertEquals(401, e.status)
        assertFalse(tokens.signedIn.value)
    }

    @Test
    fun syncFillsTheFlowsFromTheServer() = runBlocking {
        server.put("recipe", "r_soup", buildJsonObject {
            put("owner_id", "u_david")
            // `cat_soups` is not created here. The assertion below expects the server to already
            // hold it under the English name "Soups".
            put("category_ids", kotlinx.serialization.json.JsonArray(listOf(kotlinx.serialization.json.JsonPrimitive("cat_soups"))))
            putJsonObject("published") { put("id", "v1"); put("recipe_id", "r_soup"); put("title", "Lentil soup") }
        })
        repo.pull()
        assertEquals("Miriam", repo.me.awaitFirst { it != null }!!.display_name)
        assertEquals("Lentil soup", repo.recipesById.awaitFirst { "r_soup" in it }.getValue("r_soup").current!!.title)
        assertEquals("Soups", repo.categories.awaitFirst { it.isNotEmpty() }.first { it.id == "cat_soups" }.name_en)
        assertEquals("David", repo.usersById.awaitFirst { "u_david" in it }.getValue("u_david").display_name)
    }
}
