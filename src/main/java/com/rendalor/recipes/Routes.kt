package com.rendalor.recipes

// Routes: the navigation destinations and how their arguments are encoded.

object Routes {
    const val HOME = "home"

    fun recipe(id: String) = "recipe/$id"

    /** Open a *planned* recipe with its plan entry's own values — version and
     *  servings both optional. */
    fun plannedRecipe(id: String, version: String?, servings: Double?) =
        "recipe/$id?v=${version ?: ""}&s=${servings ?: -1.0}"

    /**
     * Same encoding: cook("42", null) gives "cook/42?servings=-1.0&page=0&v=".
     */
    fun cook(id: String, servings: Double?, page: Int = 0, version: String? = null) =
        "cook/$id?servings=${servings ?: -1.0}&page=$page&v=${version ?: ""}"

    fun edit(id: String) = "edit/$id"

    fun category(id: String) = "category/$id"
    fun list(id: String) = "list/$id"
    fun plan(id: String) = "plan/$id"

    /** Open a thread directly, optionally about a recipe. */
    fun chat(userId: String, recipeId: String? = null) = "chat/$userId?recipe=${recipeId ?: ""}"

    fun chef(recipeId: String?) = "chef?recipe=${recipeId ?: ""}"

    fun compose(kind: String, recipeId: String? = null) =
        "compose/$kind?recipe=${recipeId ?: ""}"

    fun live(id: String) = "live/$id"
    fun reels(postId: String) = "reels/$postId"
    fun stories(userId: String) = "stories/$userId"

    fun search(authorId: String? = null) = "search?author=${authorId ?: ""}"

    /** Start a live, optionally tied to a recipe. */
    fun startLive(recipeId: String? = null) = "start-live?recipe=${recipeId ?: ""}"

    /** The original page of a recipe. */
    fun original(recipeId: String) = "original/$recipeId"

    /** `step < 0` means the question isn't about a specific step. */
    fun ask(userId: String, recipeId: String?, step: Int?) =
        "ask/$userId?recipe=${recipeId ?: ""}&step=${step ?: -1}"

    /** One question and its replies, by id. */
    fun question(id: String) = "question/$id"
}
