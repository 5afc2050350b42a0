/*
 * Holds two composable lambdas for a notice shown when a recipe being edited was saved from
 * another phone. Each one renders a single Text built from a Hebrew string and an English string
 * passed to t.
 */
package com.rendalor.recipes.ui.screens

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import com.rendalor.recipes.ui.common.t
import com.rendalor.recipes.ui.theme.Type

// Title and body of the editor's conflict notice.
object EditorConflictNotice {

    /**
     * The heading uses Type.heading, while the body below uses Type.body.
     */
    internal val title: @Composable () -> Unit = {
        Text(t("המתכון השתנה בטלפון אחר", "The recipe changed on another phone"), style = Type.heading)
    }

    /**
     * Tells the user that their edits are kept, then names the two ways forward: save over the
     * other version, or open the newer one and add the changes to it.
     */
    internal val text: @Composable () -> Unit = {
        Text(t("מישהי שמרה שינוי בזמן שערכת. מה שכתבת עדיין כאן. אפשר לשמור את הגרסה שלך במקום שלה, או לפתוח את החדשה ולהוסיף לה את השינויים.", "Someone saved a change while you were editing. What you wrote is still here. You can save yours over it, or open the new one and add your changes."), style = Type.body)
    }
}
