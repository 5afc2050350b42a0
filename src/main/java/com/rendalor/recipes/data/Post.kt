package com.rendalor.recipes.data

import kotlinx.serialization.Serializable

/**
 * Property names are the serialized keys as written; any field missing from input takes its
 * default, such as revision 1.
 */
@Serializable
data class Post(
    val id: String,
    val author_id: String,
    val kind: String,
    val recipe_id: String? = null,
    val version_id: String? = null,
    val caption: String? = null,
    val media: List<MediaRef> = emptyList(),
    val expires_at: String? = null,
    val created_at: String = "",
    val revision: Long = 1,
    val reactions: List<Reaction> = emptyList(),
    val comments: List<Comment> = emptyList(),
    val viewed: Boolean = false,
    val viewers: List<String> = emptyList(),
) {
    /** A post whose first media is a video: a reel, or a story filmed. */
    val isVideo: Boolean get() = media.firstOrNull()?.kind == "video"
}
