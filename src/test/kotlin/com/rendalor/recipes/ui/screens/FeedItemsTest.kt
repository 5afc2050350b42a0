/*
 * Checks `feedItems`, which turns posts and recipes into a keyed list for a tab, an order, a
 * number argument and a limit. Only the keys are compared. A key names the kind and the id,
 * followed by `#` and the round it falls in. `round#n` marks the start of each later round.
 */
package com.rendalor.recipes.ui.screens

import com.rendalor.recipes.data.MediaRef
import com.rendalor.recipes.data.Post
import com.rendalor.recipes.data.Recipe
import com.rendalor.recipes.data.Version
import org.junit.Assert.assertEquals
import org.junit.Test

/** How the feed lays out its parts: rounds, order, the limit, and the recipe groups with memories. */
class FeedItemsTest {
    /**
     * Every post gets one media ref. `created_at` strings are ISO dates, so newest-first order
     * follows their text.
     */
    private fun post(id: String, at: String, kind: String = "made_it", recipe: String? = null) =
        Post(id, "u_david", kind, recipe_id = recipe, media = listOf(MediaRef("m_$id")), created_at = at)

    private fun recipe(id: String, at: String) =
        Recipe(id, "u_noa", published = Version("v_$id", id, title = id, published_at = at))

    @Test
    fun theKitchenGoesRoundItsPostsNewestFirstUpToTheLimit() {
        // Three posts, one of them a story. The story never shows in the Kitchen keys below.
        val posts = listOf(post("old", "2026-01-01"), post("story", "2026-03-01", "story"), post("new", "2026-02-01"))
        val keys = feedItems(FeedTab.Kitchen, posts, emptyList(), FeedOrder.Latest, 1, 20).map { it.key }
        // Each round lists the newest post first. With a limit of 20 the list still ends after the
        // third round, so for this input rounds stop at three: six post items and two markers.
        assertEquals(listOf("p:new#0", "p:old#0", "round#1", "p:new#1", "p:old#1", "round#2", "p:new#2", "p:old#2"), keys)
        // A limit of 3 cuts after the first round marker, so markers count toward the limit.
        assertEquals(listOf("p:new#0", "p:old#0", "round#1"), feedItems(FeedTab.Kitchen, posts, emptyList(), FeedOrder.Latest, 1, 3).map { it.key })
        // Mixed keeps every post once a round.
        val mixed = feedItems(FeedTab.Kitchen, posts, emptyList(), FeedOrder.Mixed, 7, 20).map { it.key }
        // The Mixed order may reorder items, but it must yield the same keys as Latest.
        assertEquals(keys.sorted(), mixed.sorted())
        // When only a story is left, nothing is shown at all, not even round markers.
        assertEquals(emptyList<FeedItem>(), feedItems(FeedTab.Kitchen, listOf(posts[1]), emptyList(), FeedOrder.Latest, 1, 20))
    }

    @Test
    fun recipesComeAsAFeatureAndAPairWithAMemoryInTheFirstRoundOnly() {
        // Recipe a is the newest published and d the oldest. The "draft" recipe has no published
        // version and is expected to be left out.
        val recipes = listOf("a", "b", "c", "d").mapIndexed { i, id -> recipe(id, "2026-0${4 - i}-01") } + Recipe("draft", "u_noa")
        val made = listOf(post("m", "2026-01-01", recipe = "c"))
        // Expected: a alone as the feature, then b and c as a pair. Next comes the memory post for
        // c, shown only in round 0, then d. Each later round repeats the recipes without the
        // memory.
        val keys = feedItems(FeedTab.Recipes, made, recipes, FeedOrder.Latest, 1, 20).map { it.key }
        assertEquals(
            listOf("r:a#0", "rp:b:c#0", "mem:c", "r:d#0", "round#1", "r:a#1", "rp:b:c#1", "r:d#1", "round#2", "r:a#2", "rp:b:c#2", "r:d#2"),
            keys,
        )
    }
}
