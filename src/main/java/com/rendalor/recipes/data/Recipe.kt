/*
 * Holds one recipe as a serializable record, combining its published and draft versions, source
 * details, the viewer's own notes and flags, social lists, access entries and comments, and
 * derives read-only views from those fields.
 */
package com.rendalor.recipes.data

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonElement

/**
 * Property names are the JSON keys as they stand, and any key absent from the input takes the
 * default shown, so a bare id and owner_id decode; source_ref stays raw JSON.
 */
@Serializable
data class Recipe(
    val id: String,
    val owner_id: String,
    val status: String = "active",
    val source_kind: String = "manual",
    val source_ref: JsonElement? = null,
    val forked_from_recipe_id: String? = null,
    val original_media_ids: List<String> = emptyList(),
    val source_url: String? = null,
    val needs_review: Boolean = false,
    val revision: Long = 1,
    val created_at: String? = null,
    val updated_at: String? = null,
    val published: Version? = null,
    val draft: Version? = null,
    val category_ids: List<String> = emptyList(),
    val my_note: String? = null,
    val saved: Boolean = false,
    val want_to_try: Boolean = false,
    val my_attempts: List<Attempt> = emptyList(),
    val made_it_count: Int = 0,
    val made_it_by: List<String> = emptyList(),
    val liked_by: List<String> = emptyList(),
    val my_role: String = "member",
    val can_publish: Boolean = false,
    val access: List<Access> = emptyList(),
    val draft_comments: List<DraftComment> = emptyList(),
    val comments: List<RecipeComment> = emptyList(),
) {
    /** The published version if there is one, otherwise the draft. */
    val current: Version? get() = published ?: draft

    /**
     * A recipe with only a draft counts as unpublished, even though current then returns that
     * draft.
     */
    val isPublished: Boolean get() = published != null

    /**
     * Exact, case-sensitive match, so the default "member" role cannot edit.
     */
    val canEdit: Boolean get() = my_role == "owner" || my_role == "editor"
}
