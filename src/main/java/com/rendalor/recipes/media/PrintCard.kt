/*
 * Builds a self-contained HTML recipe card from a Version and prints it through an offscreen
 * WebView. The html function arranges ingredient groups, numbered steps, notes and a metadata line
 * into a two-column page, escaping recipe text as it goes. The print function loads that HTML into
 * a new WebView. It starts an A4 print job only once the page has finished loading, holding the
 * WebView in keep until then.
 */
package com.rendalor.recipes.media

import android.content.Context
import android.print.PrintAttributes
import android.print.PrintManager
import android.webkit.WebView
import android.webkit.WebViewClient

import com.rendalor.recipes.data.Version

/** Renders a printable recipe card (RTL Hebrew / LTR English) via Android Print. */
object PrintCard {
    /**
     * Holds the most recent WebView strongly so it is not collected before onPageFinished fires
     * and the print job starts; the job's adapter holds it from then on.
     */
    private var keep: WebView? = null

    /**
     * The ampersand is replaced first; doing it last would turn the "&lt;" just produced into
     * "&amp;lt;".
     */
    private fun esc(s: String) = s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")

    /**
     * Text direction and section headings follow the recipe's own language, while lang only
     * chooses the metadata labels. So a Hebrew recipe printed with lang "en" is laid out
     * right-to-left with English prep and cook labels.
     */
    fun html(v: Version, author: String?, lang: String): String {
        val dir = if (v.language == "he") "rtl" else "ltr"
        // Null parts are dropped and the rest are joined with a spaced dot, and the whole line is
        // escaped when inserted. Yield text wins over servings text, which wins over the servings
        // quantity. For example, prep 10, cook 20 to 30, and a quantity whose text is "4.0" in
        // English give "Prep 10 min  ·  Cook 20–30 min  ·  Serves 4". If every part is null, the
        // meta box is still emitted but empty.
        val meta = listOfNotNull(
            v.prep_min?.let { if (lang == "he") "הכנה $it דק'" else "Prep $it min" },
            v.cook_min?.let { "${if (lang == "he") "בישול " else "Cook "}$it${v.cook_max?.let { x -> "–$x" } ?: ""}${if (lang == "he") " דק'" else " min"}" },
            v.yield_text ?: v.servings_text ?: v.servings_qty?.let { "${if (lang == "he") "מנות: " else "Serves "}${it.toString().removeSuffix(".0")}" },
            v.oven_temp?.let { "${it}°${v.oven_unit ?: ""}" },
        ).joinToString("  ·  ")
        val ing = v.groups.joinToString("") { g ->
            "${g.title?.let { "<h3>${esc(it)}</h3>" } ?: ""}<ul>" +
                g.lines.joinToString("") { "<li>${esc(it.text)}</li>" } + "</ul>"
        }
        // Step numbers are written into a span starting at 1, because the list style hides the
        // ordered list's own markers.
        val stp = v.steps.withIndex().joinToString("") { (i, s) ->
            "<li><span class='n'>${i + 1}</span><p>${esc(s.text)}</p></li>"
        }
        // With no notes, the notes block is omitted entirely rather than left empty.
        val notes = if (v.notes.isEmpty()) "" else "<div class='notes'>" +
            v.notes.joinToString("") { "<p>${esc(it)}</p>" } + "</div>"
        // Null author, alternate title and attribution each drop their element; a null author also
        // drops the separator after "Recipes".
        return """<!doctype html><html dir="$dir"><head><meta charset="utf-8"><style>
            @page { margin: 18mm 16mm; }
            body { font-family: 'Frank Ruhl Libre', Georgia, serif; color: #1E1A16; }
            .eyebrow { font: 600 9pt sans-serif; letter-spacing: .25em; color: #5F6640; text-transform: uppercase; }
            h1 { font-weight: 500; font-size: 26pt; margin: 6pt 0 4pt; }
            .alt { color: #5E554B; font-size: 13pt; margin: 0 0 8pt; }
            .meta { font: 9.5pt sans-serif; color: #5E554B; border-top: .6pt solid #D9D1C4; border-bottom: .6pt solid #D9D1C4; padding: 6pt 0; margin: 10pt 0 16pt; }
            .cols { display: flex; gap: 22pt; }
            .ing { flex: 0 0 38%; } .method { flex: 1; }
            h2 { font-weight: 500; font-size: 14pt; margin: 0 0 8pt; color: #A64A29; }
            h3 { font: 600 8.5pt sans-serif; letter-spacing: .15em; text-transform: uppercase; color: #5F6640; margin: 10pt 0 4pt; }
            ul { list-style: none; padding: 0; margin: 0; } ul li { font: 10.5pt/1.5 sans-serif; padding: 2pt 0; border-bottom: .4pt solid #EEE6D8; }
            ol { list-style: none; padding: 0; margin: 0; } ol li { display: flex; gap: 10pt; margin-bottom: 8pt; }
            .n { font-size: 18pt; color: #A64A29; min-width: 18pt; line-height: 1; } ol p { margin: 0; font: 10.5pt/1.6 sans-serif; }
            .notes { margin-top: 14pt; font: italic 10pt/1.6 sans-serif; color: #5E554B; }
            .foot { margin-top: 18pt; font: 8pt sans-serif; color: #5E554B; }
            </style></head><body>
            <div class="eyebrow">Recipes${if (author != null) " · ${esc(author)}" else ""}</div>
            <h1>${esc(v.title)}</h1>${v.title_alt?.let { "<p class='alt'>${esc(it)}</p>" } ?: ""}
            <div class="meta">${esc(meta)}</div>
            <div class="cols"><div class="ing"><h2>${if (v.language == "he") "רכיבים" else "Ingredients"}</h2>$ing</div>
            <div class="method"><h2>${if (v.language == "he") "אופן ההכנה" else "Method"}</h2><ol>$stp</ol>$notes</div></div>
            ${v.attribution?.let { "<div class='foot'>${esc(it)}</div>" } ?: ""}
            </body></html>"""
    }

    /**
     * Must be called on the UI thread, since it creates and drives a WebView.
     */
    fun print(context: Context, v: Version, author: String?, lang: String) {
        val wv = WebView(context)
        keep = wv
        wv.webViewClient = object : WebViewClient() {
            override fun onPageFinished(view: WebView, url: String) {
                val pm = context.getSystemService(Context.PRINT_SERVICE) as PrintManager
                // The recipe title names both the print job and the generated document, and A4 is
                // preselected.
                pm.print(v.title, view.createPrintDocumentAdapter(v.title),
                    PrintAttributes.Builder().setMediaSize(PrintAttributes.MediaSize.ISO_A4).build())
                // A later print call may already have replaced keep, so only this view's own
                // reference is cleared.
                if (keep === view) keep = null
            }
        }
        // onPageFinished above fires after this string is rendered, so the print starts only once
        // layout is ready.
        wv.loadDataWithBaseURL(null, html(v, author, lang), "text/html", "utf-8", null)
    }
}
